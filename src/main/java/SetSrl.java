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

		// Checked means tefl is false; confirm stores the inverse the same way.
		add(tebox = new Checkbox("ストックを一時置き場に戻せる", !snglrail.tefl));

		// stfl: 0 same suit, 1 alternating colour, 2 same colour, 3 any suit
		add(choice("列に重ねるカード：", new String[] { "同じマーク", "色違い", "同じ色", "自由" },
				stbox, snglrail.stfl));
		// bafl: 0 nothing, 1 only a king, 2 any card
		add(choice("空いた列に置くカード：", new String[] { "置けない", "Ｋのみ", "どれでも" }, babox,
				snglrail.bafl));

		add(msgbox = new Checkbox("置けなくなったら知らせる", snglrail.msgfl));

		Panel btpn = new Panel();
		btpn.add(okbt = new Button("決　定"));
		btpn.add(canbt = new Button("取　消"));
		add(btpn);
		okbt.addActionListener(this);
		canbt.addActionListener(this);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The close box only disposes, so, like cancel, it stores nothing and leaves
				// chngfl unset.
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okbt) {
			snglrail.tefl = !tebox.getState();
			snglrail.stfl = selected(stbox);
			snglrail.bafl = selected(babox);
			snglrail.msgfl = msgbox.getState();
			// Confirm sets chngfl even when no setting changed, so every confirm starts a new
			// game.
			snglrail.chngfl = true;
		}
		dispose();
	}

	// a row of radio buttons under one title, the one for value checked
	Panel choice(String title, String[] names, Checkbox[] boxes, int value) {
		CheckboxGroup grp = new CheckboxGroup();
		Panel pn = new Panel();
		pn.add(new Label(title));
		for (int i = 0; i < names.length; i++)
			pn.add(boxes[i] = new Checkbox(names[i], grp, value == i));
		return pn;
	}

	int selected(Checkbox[] boxes) {
		// This needs one checked box, which choice() sets from the stored value; with none
		// checked, the loop throws ArrayIndexOutOfBoundsException.
		int i = 0;
		while (!boxes[i].getState())
			i++;
		return i;
	}
}
