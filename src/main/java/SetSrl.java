import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The settings dialog: edits snglrail's rule settings (tefl, stfl, bafl, msgfl). On confirm it
 * stores them and sets snglrail.chngfl so a new game starts; cancel or the close box change
 * nothing.
 */
public class SetSrl extends Dialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	Checkbox tebox;
	Checkbox[] stbox = new Checkbox[4];
	Checkbox[] babox = new Checkbox[3];
	Checkbox msgbox;
	Button okbt;
	Button canbt;

	public SetSrl(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		setLayout(new GridLayout(0, 1));

		add(tebox = new Checkbox("ストックを一時置き場に戻せる", !snglrail.tefl));

		// stfl: 0 same suit, 1 alternating colour, 2 same colour, 3 any suit
		String[] stname = { "同じマーク", "色違い", "同じ色", "自由" };
		CheckboxGroup stgrp = new CheckboxGroup();
		Panel stpn = new Panel();
		stpn.add(new Label("列に重ねるカード："));
		for (int i = 0; i < 4; i++)
			stpn.add(stbox[i] = new Checkbox(stname[i], stgrp, snglrail.stfl == i));
		add(stpn);

		// bafl: 0 nothing, 1 only a king, 2 any card
		String[] baname = { "置けない", "Ｋのみ", "どれでも" };
		CheckboxGroup bagrp = new CheckboxGroup();
		Panel bapn = new Panel();
		bapn.add(new Label("空いた列に置くカード："));
		for (int i = 0; i < 3; i++)
			bapn.add(babox[i] = new Checkbox(baname[i], bagrp, snglrail.bafl == i));
		add(bapn);

		add(msgbox = new Checkbox("置けなくなったら知らせる", snglrail.msgfl));

		Panel btpn = new Panel();
		btpn.add(okbt = new Button("決　定"));
		btpn.add(canbt = new Button("取　消"));
		add(btpn);
		okbt.addActionListener(this);
		canbt.addActionListener(this);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okbt) {
			snglrail.tefl = !tebox.getState();
			for (int i = 0; i < 4; i++) {
				if (stbox[i].getState())
					snglrail.stfl = i;
			}
			for (int i = 0; i < 3; i++) {
				if (babox[i].getState())
					snglrail.bafl = i;
			}
			snglrail.msgfl = msgbox.getState();
			snglrail.chngfl = true;
		}
		dispose();
	}
}
