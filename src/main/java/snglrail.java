/*
 * Plays a one-deck patience game as an AWT applet. The four aces start on the foundations and the
 * other 48 cards go face up into a draw pile, from which the player builds onto four columns and
 * the foundations by clicking or dragging. init builds the off-screen buffers and buttons and
 * queues the two image sheets; a background thread (run) waits for them, cuts them into card
 * images, computes the layout, deals and draws. Game state lives in the te, st, ba and di arrays
 * and their counters. Each mouse release changes that state through checkset and daiken, re-runs
 * cardcheck and redraws through playgame into off-screen images that paint copies to the screen.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class snglrail extends Applet implements ActionListener,
		MouseListener, MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;

	// Images
	Image[] cardimg = new Image[54];
	/**
	 * cardimg and darkimg are indexed by card number 1 to 52 (suit * 13 + rank), so 0 can mean "no
	 * card" in every state array; playgame draws darkimg for selected cards.
	 */
	Image[] darkimg = new Image[54];
	static Image[] backimg = new Image[13];
	/**
	 * cdimg is the face sheet, 13 ranks across and 4 suits down; bkimg holds card backs side by
	 * side; dkimg is cdimg passed through DarkFilter.
	 */
	Image cdimg;
	Image bkimg;
	Image dkimg;

	// Off-screen images
	Graphics gfix;
	/**
	 * gfix/imgfix cover the whole applet including the frame; gbf/imgbf hold only the board and
	 * are copied into imgfix at (zx, zy) by paint; gdr/imgdr hold the board minus the dragged
	 * cards, captured when a drag starts.
	 */
	Graphics gbf;
	Graphics gdr;
	Image imgfix;
	Image imgbf;
	Image imgdr;

	// Image tracking
	MediaTracker mt;

	// Thread
	Thread th = null;
	/**
	 * Phase counter: 0 while the sheets load, 1 while the cut images load, 2 during play, then 3
	 * to 17 while the finish message is spelled out one letter per step.
	 */
	int mtnum;

	// Status variables
	int[] te = new int[50]; // temporary cards (0 = empty card)
	int[][] di = new int[3][4]; // foundation piles: [0]=suit [1]=rank [2]=card number
	/**
	 * Row 0 of each column holds its card count and rows 1..20 its cards, bottom card first. A
	 * pile therefore holds at most 20. On an empty pile, ba[0][i] is also read as the top "card",
	 * giving 0.
	 */
	int[][] ba = new int[21][4]; // stack cards ([0] = number of cards)
	/**
	 * te is the face-up draw pile with its top at te[tenum - 1]; st is the waste it feeds, with
	 * its top at st[stnum - 1].
	 */
	int[] st = new int[50]; // stock

	// Card setting
	static int cdw;
	/**
	 * Card width and height in pixels, measured from the face sheet in run.
	 */
	static int cdh;
	static int backmax;
	static int backnum;

	// Setting parameters
	static boolean chngfl;
	/**
	 * tefl true forbids turning the waste back into the draw pile; stfl and bafl select the suit
	 * rule and the empty-column rule in checkset.
	 */
	static boolean tefl;
	static int stfl;
	static int bafl;
	static boolean msgfl; // finish message display

	// Properties
	int w; // horizontal interval
	/**
	 * w and h are set in cardini from the board size; dspm starts as the wanted number of
	 * overlapped rows and is then recomputed from the clamped h.
	 */
	int h; // vertical interval
	int tenum; // temporary cards number
	int stnum; // stock cards number
	int dinum; // number of cards put up stack
	int disth; // height available for a stack
	int dsh; // actual vertical interval
	int dspm = 12; // cards shown with the normal vertical interval
	int difst; // foundation start rank

	// Buttons
	Button trybt;
	Button setbt;

	// Coordinates of each card
	int tex;
	int tey;
	int bax;
	int bay;
	int dix;
	int diy;
	int stx;
	int sty;

	// Operation status
	int prspl; // 0=free position 1=temporary 2=stock 3=stack 4=foundation
	/**
	 * chox/choy hold the column and row hit by the last press and are compared with the release
	 * target. chofl, together with bfpl/bfx/bfy, holds a click selection; bfpl uses the same 1 to
	 * 3 place codes as prspl.
	 */
	int chox;
	int choy;
	boolean chofl;
	/**
	 * drgst lets the first mouseDragged after a press build the gdr snapshot once; distx/disty
	 * keep the grab offset inside the card, and dr1stx/dr1sty keep the press point for the click
	 * test.
	 */
	boolean drgst; // drag start flag
	int drx;
	int dry;
	int distx;
	int disty;
	int dr1stx;
	int dr1sty;

	// Other
	boolean dspfl; // display flag for loading
	boolean finishfl; // finished flag
	int bfx;
	int bfy;
	int bfpl;
	boolean hntfl; // display solvable hints
	int hntcnt; // right click count for hint

	/**
	 * Board origin inside the applet; mouse coordinates are shifted by these values before every
	 * hit test.
	 */
	final int zx = 8; // initial coordinates on frame
	final int zy = 38;
	int allx;
	int ally;

	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!"; // finished message
	/**
	 * Measured once so the message can be centred; kans has 15 characters, matching the 15
	 * animation steps in run.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	// initialization
	public void init() {
		setLayout(null);

		// The board is the applet minus an 8-pixel margin on each side and 61 pixels for the title
		// bar and footer.
		allx = getSize().width - zx * 2;
		ally = getSize().height - 61;

		setBackground(new Color(208, 158, 0)); // color around the frame
		setForeground(Color.black);
		imgfix = createImage(getSize().width, getSize().height);
		gfix = imgfix.getGraphics();

		// This last background colour is what getBackground returns later when openwait, playgame
		// and dragimgfx clear the board.
		setBackground(new Color(0, 128, 0));
		setForeground(Color.black);
		imgbf = createImage(allx, ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx, ally);
		gdr = imgdr.getGraphics();

		dspfl = true;
		tefl = true;
		mtnum = 0;
		stfl = 3;
		bafl = 2;
		msgfl = true;
		difst = 1;

		// Button settings
		add(trybt = new Button("開　始"));
		trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Card image loading
		mt = new MediaTracker(this);
		// Group 0 tracks the two sheets; run waits on this group before it measures the card size.
		cdimg = getImage(getCodeBase(), "trump.gif");
		mt.addImage(cdimg, 0);
		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);
		backnum = 1;

		// The frame is drawn into gfix only here; paint refreshes just the board area inside it.
		dspset(gfix);
	}

	public void cardini() {
		// Needs cdw, cdh and backmax set and both sheets loaded, as run ensures. Every derived
		// image joins group 1 so run can wait for all of them together.
		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter(); // Image filter (class[DarkFilter.java])
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(),
				filter);
		dkimg = createImage(producer); // Create dark image

		mt.addImage(dkimg, 1);
		int i, j, k;
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 13; j++) {
				// Row i is the suit and column j the rank: i = 2, j = 0 gives card 27, the ace of
				// the third suit.
				k = i * 13 + j + 1; // k = card number (row i, rank j + 1)

				cardimg[k] = createImage(new FilteredImageSource(cdimg
						.getSource(), new CropImageFilter(j * cdw, i * cdh,
						cdw, cdh))); // cut the image
				darkimg[k] = createImage(new FilteredImageSource(dkimg
						.getSource(), new CropImageFilter(j * cdw, i * cdh,
						cdw, cdh))); // CUT THE DARK IMAGE

				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}

		// Card back image
		for (i = 0; i < backmax; i++) {
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
					new CropImageFilter(i * cdw, 0, cdw, cdh)));

			mt.addImage(backimg[i], 1);
		}

		// w spreads the width left after five card widths and a 200-pixel reserve over four gaps.
		w = (allx - cdw * 5 - 200) / 4;
		// h aims to fit dspm - 1 overlaps below two card heights and is then clamped; with cdh =
		// 96 it stays between 15 and 20. With ally = 500 and h = 20, dspm becomes (500 - 202) / 20
		// + 1 = 15.
		h = (ally - cdh * 2 - 10) / (dspm - 1);
		if (h < (int) (cdh / 6.4))
			h = (int) (cdh / 6.4);
		else if (h > (cdh / 5 + 1))
			h = cdh / 5 + 1;
		dspm = (ally - cdh * 2 - 10) / h + 1;

		// Card positions
		tex = (allx - (cdw * 5) - (w * 4)) / 2;
		// The draw pile (tey) sits above the waste (sty) in the left column. The foundations (diy)
		// run along the top from dix, and the columns start at bax = dix, one card height plus 5
		// pixels lower.
		diy = (ally - cdh * 2 - (h * (dspm - 1)) - 5) / 2;
		stx = tex;
		tey = diy + cdh + 5;
		dix = tex + cdw + w;
		sty = tey + cdh + 5;
		bax = dix;
		bay = tey;
		// disth is the vertical room for a column's offsets and is used to squeeze piles longer
		// than dspm.
		disth = ally - bay - cdh;
		

		restart();

	}

	/**
	 * Clears all state, deals with cardset, and deals again until cardcheck finds a move. hntfl is
	 * cleared first so the check marks no hint.
	 */
	public synchronized void restart() {
		int i, j;
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 3; j++) {
				di[j][i] = 0;
			}

			for (j = 0; j < 21; j++) {
				ba[j][i] = 0;
			}
		}
		for (i = 0; i < 40; i++) {
			te[i] = 0;
			st[i] = 0;
		}

		bfx = bfy = bfpl = 0;
		prspl = 0;
		finishfl = true;
		chofl = false;
		hntfl = false;
		hntcnt = 0;
		// Setting mtnum back to 2 re-arms the finish animation for the new game.
		mtnum = 2;
		// deal again until the layout has a possible move
		do {
			cardset();

		} while (cardcheck() == false);
	}

	/**
	 * i % 13 == 0 picks cards 1, 14, 27 and 40 for the foundations, each with rank 1 and suit i /
	 * 13. The other 48 cards are compacted to the front of rd, shuffled and copied into te.
	 */
	public void cardset() {
		int[] rd = new int[52];
		int i, j = 0, num = 0, es;

		// Card setting
		for (i = 0; i < 52; i++)
			rd[i] = i + 1;

		// aces go to the foundations, the rest are packed to the front
		for (i = 0; i < 52; i++) {
			if ((i % 13) == 0) {
				di[2][j] = rd[i]; // card number
				di[1][j] = (i % 13) + 1; // rank
				di[0][j] = i / 13; // suit
				j++;
			} else {
				rd[num] = rd[i]; // position re-setting
				num++;
			}
		}

		// shuffle the remaining 48 cards
		for (i = 0; i < 47; i++) {
			// Each step swaps position i with a random position from i to 47, so every remaining
			// card can land anywhere.
			num = (int) (Math.random() * (48 - i));
			es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		for (i = 0; i < 48; i++)
			te[i] = rd[i];

		// The four aces count as placed, so the remaining count shown is 52 - dinum = 48.
		dinum = 4;
		tenum = 48;
		stnum = 0;
	}

	public void paint(Graphics g) {
		// The board is composited onto the framed image first, so the screen receives one complete
		// copy; update calls paint directly, so the screen is not cleared between copies.
		gfix.drawImage(imgbf, zx, zy, this);
		g.drawImage(imgfix, 0, 0, this);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void start() {
		// only an unfinished load is started again; mtnum 2 and above mean the game is up
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}

		repaint();

	}

	public void stop() {
		if (th != null) {
			// Only the reference is dropped; a running thread is not interrupted and finishes its
			// own loop.
			th = null;
		}
	}

	public void destroy() {

		gfix.dispose();
		gbf.dispose();
		gdr.dispose();

		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	/**
	 * Does two jobs, chosen by mtnum: below 2 it performs the first load and deal; at exactly 2,
	 * when playgame starts it after the last card, it animates the finish message.
	 */
	public void run() {
		if (mtnum < 2) {
			dspfl = true;
			// checkID with true also starts the loading; the notice is redrawn every 500 ms until
			// the group is complete.
			while (mt.checkID(0, true) == false) // Check if the loading is done
			{
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}

			// The +1 tolerates a sheet one pixel short of an exact multiple: a width of 935 gives
			// 936 / 13 = 72.
			cdw = (cdimg.getWidth(this) + 1) / 13; // cards's width
			cdh = (cdimg.getHeight(this) + 1) / 4; // card's height

			// Backs are cut at card width across back.gif, and the count is capped at the 13 slots
			// of backimg.
			backmax = (bkimg.getWidth(this) + 1) / cdw;

			// up to 13 backs
			if (backmax > 13) {
				backmax = 13;
			}

			openwait(gbf);
			mtnum = 1;
			cardini(); // card settings

			while (mt.checkID(1, true) == false) // Loading verification
			{
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// mtnum 2 keeps start from loading again and arms the win animation for playgame.
			mtnum = 2;
			stop();
			playgame(gbf);

			return;
		}

		if (mtnum == 2) {
			// Steps mtnum from 3 to 17, so kansei draws 1 to 15 letters 150 ms apart. Afterwards
			// mtnum stays at 17, so playgame draws the full text instead of starting the thread
			// again.
			for (int i = 0; i < 15; i++) {
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
				}
			}
			stop();
			return;
		}
	}

	public void openwait(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(Color.yellow);
		// dspfl flips on every call, so the text is drawn only on every other call and blinks at
		// the 500 ms pace of run.
		if (dspfl == false) {
			dspfl = true;
		} else {
			dspfl = false;
			if (mtnum == 0) {
				g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			} else {
				g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
			}
		}
		repaint();
	}

	public void kansei(Graphics g) {
		// Draws onto gbf without clearing it, each longer prefix over the previous one.
		g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2, ally / 2);
		repaint();
	}

	public void dspset(Graphics g) {
		g.setColor(new Color(208, 158, 0));
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(5, 5, getSize().width - 11, getSize().height - 26);

		g.drawLine(5, 35, allx + 10, 35);

		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("S   I   N   G   L   E   R   A   I   L", allx - 485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("S i n g l e R a i l  Ver1.1", 15, ally + 54);
		g.drawString("Copyright (c) 2006- Mizuki  All rights reserved", allx - 235,
				ally + 54);

		// Darker green lines along the top and left and lighter green lines along the bottom and
		// right give the board a sunken edge.
		g.setColor(new Color(0, 96, 0));
		g.drawLine(6, 36, allx + 9, 36); // Draw border
		g.drawLine(6, 37, allx + 8, 37);
		g.drawLine(6, 38, 6, ally + 39);
		g.drawLine(7, 38, 7, ally + 38);

		g.setColor(new Color(0, 158, 0));
		g.drawLine(allx + 9, 37, allx + 9, ally + 39);
		g.drawLine(allx + 8, 38, allx + 8, ally + 39);
		g.drawLine(8, ally + 38, allx + 7, ally + 38);
		g.drawLine(7, ally + 39, allx + 7, ally + 39);
	}

	/**
	 * Rebuilds the whole board in g from the state arrays after every change. It also starts the
	 * finish animation once all 52 cards are up.
	 */
	public void playgame(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);

		// Remaining card count
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" + (52 - dinum), tex, diy + 20);

		g.setColor(new Color(0, 158, 0));
		// TEMPORARY
		if (tenum > 0) {
			if ((chofl == true) && (bfpl == 1)) {
				g.drawImage(darkimg[te[tenum - 1]], tex, tey, this);
			} else {
				g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
			}
		} else {
			// The empty draw pile gets a red cross when no turn-over is possible (tefl set, game
			// won or waste empty). It gets a green ring when clicking it would turn the waste
			// back.
			g.drawRect(tex, tey, cdw, cdh);
			if ((tefl == true) || (dinum == 52)) {
				batu(g);
			} else {
				if (stnum > 0) {
					maru(g);
				} else {
					batu(g);
				}
			}
		}

		// Stock card
		if (stnum > 0)  {
			if ((chofl == true) && (bfpl == 2))
				g.drawImage(darkimg[st[stnum - 1]], stx, sty, this); // selected card is drawn dark
			else
				g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
	    } else
			g.drawRect(stx, sty, cdw, cdh);

		// Stack
		int i, j;
		int prx, pry;
		for (i = 0; i < 4; i++) {
			prx = bax + i * (cdw + w);
			int mai = ba[0][i];
			if (mai != 0) {
				dsh = h;
				// A long pile is squeezed into disth: with disth = 300 and 20 cards, the step is
				// 300 / 19 + 1 = 16.
				if (mai > dspm)
					dsh = (disth / (mai - 1)) + 1;
				// A selected column is drawn dark from row bfy up to its top, which is the run a
				// click-move would carry.
				if ((chofl == true) && (bfpl == 3) && (bfx == i)) {
					for (j = 1; j <= mai; j++) // top down
					{
						pry = bay + j * dsh - dsh;
						if (j >= bfy)
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						else
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				} else {
					for (j = 1; j <= mai; j++) {
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}

		// Foundation
		for (i = 0; i < 4; i++) {
			prx = dix + (cdw + w) * i;
			// out side is empty
			if (di[2][i] == 0) {
				g.drawRect(prx, diy, cdw, cdh);
			} else {
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		}

		if (finishfl == false) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、", tex, diy + 50);
			g.drawString("置けません。", tex, diy + 70);
		}

		// mtnum 2 means the animation has not yet run for this game; the thread raises mtnum, so
		// later redraws take the else branch.
		if (dinum == 52) {
			g.setColor(Color.black);
			g.setFont(f1);
			if (mtnum == 2) {
				th = new Thread(this);
				th.start();
			} else {
				g.drawString(kans, (allx - kanlen) / 2, ally / 2);
			}
			finishfl = true;
		}

		repaint();
	}

	// cross draw
	public void batu(Graphics g) {
		g.setColor(Color.red);
		int xx1 = tex + 10;
		int yy1 = tey + 10 + (cdh / 2) - (cdw / 2);
		int xx2 = tex + cdw - 16;
		int yy2 = tey + (cdh / 2) + (cdw / 2) - 10;
		// Seven offset strokes per diagonal make the cross 7 pixels thick; the colour is then
		// reset to the outline green for the caller.
		g.drawLine(xx1, yy1, xx2, yy2);
		g.drawLine(xx1 + 1, yy1, xx2 + 1, yy2);
		g.drawLine(xx1 + 2, yy1, xx2 + 2, yy2);
		g.drawLine(xx1 + 3, yy1, xx2 + 3, yy2);
		g.drawLine(xx1 + 4, yy1, xx2 + 4, yy2);
		g.drawLine(xx1 + 5, yy1, xx2 + 5, yy2);
		g.drawLine(xx1 + 6, yy1, xx2 + 6, yy2);
		g.drawLine(xx1, yy2, xx2, yy1);
		g.drawLine(xx1 + 1, yy2, xx2 + 1, yy1);
		g.drawLine(xx1 + 2, yy2, xx2 + 2, yy1);
		g.drawLine(xx1 + 3, yy2, xx2 + 3, yy1);
		g.drawLine(xx1 + 4, yy2, xx2 + 4, yy1);
		g.drawLine(xx1 + 5, yy2, xx2 + 5, yy1);
		g.drawLine(xx1 + 6, yy2, xx2 + 6, yy1);
		g.setColor(new Color(0, 158, 0));
	}

	// Draw a circle
	public void maru(Graphics g) {
		// Draws a green disc and covers it with a smaller board-coloured disc, leaving a ring.
		g.setColor(Color.green);
		g.fillOval(tex + 10, tey + 10 + (cdh / 2) - (cdw / 2), cdw - 20,
				cdw - 20);
		g.setColor(new Color(0, 128, 0));
		g.fillOval(tex + 15, tey + 15 + (cdh / 2) - (cdw / 2), cdw - 30,
				cdw - 30);
	}

	// Create a draggable IMAGE

	// outside stack
	public void dragimgfx(Graphics g) {
		// First layer of the drag snapshot: clears the board and draws what never moves during a
		// drag; the dragimg method for the source then adds the rest.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);

		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" + (52 - dinum), tex, diy + 20);

		g.setColor(new Color(0, 158, 0));
		int prx;
		for (int i = 0; i < 4; i++) {
			prx = dix + (cdw + w) * i;
			// OUTSIDE EMPTY
			if (di[2][i] == 0)
				g.drawRect(prx, diy, cdw, cdh);
			else
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
		}

		if (finishfl == false) {
			g.setColor(Color.red);
			g.drawString("これ以上、", tex, diy + 50);
			g.drawString("置けません。", tex, diy + 70);
		}
	}

	// temporary
	public void dragimgte(Graphics g) {
		int prx = 0;
		int pry = 0;

		// temporary card
		g.setColor(new Color(0, 158, 0));
		// The card under the dragged one, te[tenum - 2], stays in place.
		if (tenum > 1)
			g.drawImage(cardimg[te[tenum - 2]], tex, tey, this);
		else {
			g.drawRect(tex, tey, cdw, cdh);
			if (tefl == true)
				batu(g);
			else {
				if (stnum > 0)
					maru(g);
				else
					batu(g);
			}
		}

		// Stock card
		if (stnum > 0)
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		else
			g.drawRect(stx, sty, cdw, cdh);

		// stack
		int i, j, mai;
		for (i = 0; i < 4; i++) {
			prx = bax + i * (cdw + w);
			mai = ba[0][i];
			if (mai != 0) {
				dsh = h;
				if (mai > dspm)
					dsh = (disth / (mai - 1)) + 1;
				for (j = 1; j <= mai; j++) {
					pry = bay + j * dsh - dsh;
					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}

	// Stock card
	public void dragimgst(Graphics g) {
		int prx = 0;
		int pry = 0;

		// temporary card
		g.setColor(new Color(0, 158, 0));
		if (tenum > 0)
			g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
		else {
			g.drawRect(tex, tey, cdw, cdh);
			if (tefl == true)
				batu(g);
			else {
				if (stnum > 0)
					maru(g);
				else
					batu(g);
			}
		}

		// Stock card
		if (stnum > 1)
			g.drawImage(cardimg[st[stnum - 2]], stx, sty, this);
		else
			g.drawRect(stx, sty, cdw, cdh);

		// stack
		int i, j, mai;
		for (i = 0; i < 4; i++) {
			prx = bax + i * (cdw + w);
			mai = ba[0][i];
			if (mai != 0) {
				dsh = h;
				if (mai > dspm)
					dsh = (disth / (mai - 1)) + 1;
				for (j = 1; j <= mai; j++) {
					pry = bay + j * dsh - dsh;
					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}

	// the stack
	public void dragimgba(Graphics g) {
		int prx = 0;
		int pry = 0;

		// temporary card
		g.setColor(new Color(0, 158, 0));
		if (tenum > 0)
			g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
		else {
			g.drawRect(tex, tey, cdw, cdh);
			if (tefl == true)
				batu(g);
			else {
				if (stnum > 0)
					maru(g);
				else
					batu(g);
			}
		}

		// Stock card
		if (stnum > 0)
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		else
			g.drawRect(stx, sty, cdw, cdh);

		// stack
		int i, j, mai;
		for (i = 0; i < 4; i++) {
			prx = bax + i * (cdw + w);
			mai = ba[0][i];
			if (mai == 0)
				g.drawRect(prx, bay, cdw, cdh);
			else {
				dsh = h;
				if (mai > dspm)
					dsh = (disth / (mai - 1)) + 1;
				// In the source column only rows below choy are drawn, because rows choy to the
				// top travel with the pointer; when choy is 1 the column shows empty.
				if (chox != i) {
					for (j = 1; j <= mai; j++) {
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				} else {
					if (choy != 1) {
						for (j = 1; j < choy; j++) {
							pry = bay + j * dsh - dsh;
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					} else {
						g.drawRect(prx, bay, cdw, cdh);
					}
				}
			}
		}
	}

	/**
	 * Each drag step restores gbf from the snapshot and draws the moving card at the pointer minus
	 * the grab offset, so no trail is left.
	 */
	public void dragamete(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[te[tenum - 1]], drx, dry, this);
	}

	public void dragamest(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[st[stnum - 1]], drx, dry, this);
	}

	public void dragameba(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		int i;
		int mai = ba[0][chox];
		dsh = h;
		if (mai > dspm)
			dsh = (disth / (mai - 1)) + 1;
		// The carried run keeps the column spacing: choy = 4 in a 6-card pile draws rows 4, 5 and
		// 6 at dry, dry + dsh and dry + 2 * dsh.
		for (i = choy; i <= mai; i++) {
			g.drawImage(cardimg[ba[i][chox]], drx, dry + (i - choy) * dsh, this);
		}
	}

	// push the button
	public void actionPerformed(ActionEvent e) {
		// trybt deals a new game at once.
		if (e.getSource() == trybt) {
			restart();
			playgame(gbf);

		} else if (e.getSource() == setbt) {
			// chngfl is cleared before the modal dialog opens, and setVisible blocks until the
			// dialog closes. Only a value set to true meanwhile causes a new deal.
			chngfl = false;
			SetSrl setei = new SetSrl(getFrame(), "設　　定　　変　　更", true);
			setei.setVisible(true);

			if (chngfl == true) {
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	// mouse down
	public void mousePressed(MouseEvent e) {
		// Tests the draw pile, waste, foundations and columns in that order and returns at the
		// first hit. Only the press data changes here, not the game.
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int i, j, mai;

		int sitenx, siteny, taka;

		drgst = true; // drag from start
		sitenx = siteny = 0;
		prspl = 0;
		chox = choy = 0;

		dr1stx = x;
		dr1sty = y;

		// temporary card
		if (x >= tex && x < tex + cdw && y >= tey && y < tey + cdh) {
			distx = x - tex;
			disty = y - tey;
			prspl = 1;
			return;
		}

		// stock card
		if (x >= stx && x < stx + cdw && y >= sty && y < sty + cdh) {
			distx = x - stx;
			disty = y - sty;
			prspl = 2;
			return;
		}

		// foundation card
		if (x >= dix && x < dix + (cdw * 4) + (w * 3) && y >= diy
				&& y < diy + cdh) {
			// A press in a gap between foundations leaves prspl at 0 but still ends the search.
			for (i = 0; i < 4; i++) {
				sitenx = dix + i * (cdw + w);
				if (x >= sitenx && x < sitenx + cdw) {
					prspl = 4;
					chox = i;
					return;
				}
			}
			return;
		}

		// stack
		for (i = 0; i < 4; i++) {
			sitenx = bax + i * (cdw + w);
			if (x >= sitenx && x < sitenx + cdw) {
				mai = ba[0][i];
				if (mai > 0) {
					dsh = h;
					if (mai > dspm)
						dsh = (disth / (mai - 1)) + 1;
					for (j = 1; j <= mai; j++) {

						// Each row's hit box is only dsh tall, except the top card, which gets its
						// full height, so a press lands on the visible strip of a covered card.
						siteny = bay + j * dsh - dsh;
						taka = dsh;
						if (j == mai)
							taka = cdh;
						if (y >= siteny && y < siteny + taka) {
							distx = x - sitenx;
							disty = y - siteny;
							chox = i;
							choy = j;
							prspl = 3;
							return;
						}
					}
				} else {
					// On an empty column choy stays 0, which matches cany 0 from a release on the
					// same spot.
					if (y >= bay && y < bay + cdh) {
						chox = i;
						prspl = 3;
						return;
					}
				}
			}
		}
	}

	// mouse up
	public void mouseReleased(MouseEvent e) {
		// Finds the release target (rlspl with canx/cany, using the same codes and boxes as
		// mousePressed) and treats the gesture as a click or a drag. It then rechecks for a stuck
		// game and redraws.
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int i, j, mai, nxnum, bfnum, taka, sa, olx, oly;
		int rlspl = 0;
		int sitenx, siteny, canx, cany;
		sitenx = siteny = canx = cany = taka = sa = 0;

		// A click means less than 7 pixels of movement on each axis, a pressed target, and the
		// same column and row at press and release.
		olx = Math.abs(x - dr1stx);
		oly = Math.abs(y - dr1sty);

		if (x >= tex && x < tex + cdw && y >= tey && y < tey + cdh)
			rlspl = 1;
		else if (x >= stx && x < stx + cdw && y >= sty && y < sty + cdh)
			rlspl = 2;
		else if (x >= dix && x < dix + (cdw * 4) + (w * 3) && y >= diy
				&& y < diy + cdh) {
			for (i = 0; i < 4; i++) {
				sitenx = dix + i * (cdw + w);

				if (x >= sitenx && x < sitenx + cdw) {
					rlspl = 4;
					canx = i;
					break;
				}
			}
		} else {
			Loop: for (i = 0; i < 4; i++) {
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x < sitenx + cdw) {
					mai = ba[0][i];
					if (mai > 0) {
						dsh = h;
						if (mai > dspm)
							dsh = (disth / (mai - 1)) + 1;

						for (j = 1; j <= mai; j++) {
							siteny = bay + j * dsh - dsh;
							taka = dsh;
							if (j == mai)
								taka = cdh;

							if (y >= siteny && y < siteny + taka) {
								canx = i;
								cany = j;
								rlspl = 3;
								break Loop;
							}
						}
					} else {
						if (y >= bay && y < bay + cdh) {
							canx = i;
							rlspl = 3;
							break;
						}
					}
				}
			}
		}

		// 動かさずにクリックしたら
		if (olx < 7 && oly < 7 && prspl > 0 && chox == canx && choy == cany) {
			if (chofl == false) {
				// With nothing selected, a click on a top card sends it to a foundation when
				// daiken allows; otherwise the card becomes the selection. A covered column card
				// is only selected, together with its run to the top.
				switch (rlspl) {
				case 1: // 一時カード
					if (tenum > 0) {
						bfnum = te[tenum - 1];
						if (daiken(bfnum, 1, 1, true, 0) == false) {
							chofl = true;
							bfpl = 1;
						}
					} else {
						// Turns the waste over onto the draw pile: waste 5, 9, 12 (12 on top)
						// becomes te 12, 9, 5 with 5 on top.
						if (tefl == false) {
							if (stnum > 0) {
								for (i = 0; i < stnum; i++) {
									te[stnum - i - 1] = st[i];
									st[i] = 0;
								}
								tenum = stnum;
								stnum = 0;
							}
						}
					}
					break;
				case 2: // ストックカード
					if (stnum > 0) {
						bfnum = st[stnum - 1];
						if (daiken(bfnum, 2, 1, true, 0) == false) {
							chofl = true;
							bfpl = 2;
						}
					}
					break;
				case 3: // 山カード
					mai = ba[0][canx]; // maiに最大値を入れ
					if (mai > 0) {
						if (mai == cany) // 最大値と合っていたら
						{
							bfnum = ba[mai][canx];
							if (daiken(bfnum, 3, canx, true, 0) == false) {
								chofl = true;
								bfx = canx;
								bfy = cany;
								bfpl = 3;

							}
						} else {
							chofl = true;
							bfx = canx;
							bfy = cany;
							bfpl = 3;
						}
					}
					break;
				}
			} else {
				// 選択中のカードを移動する
				chofl = false;
				switch (rlspl) {
				case 2:
					if (bfpl == 1) {
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum++;
					}
					break;
				case 3:
					mai = ba[0][canx]; // maiに最大値を入れ
					nxnum = ba[mai][canx];
					// The target must be hit on its top card and have room below 20. For an empty
					// column mai and cany are both 0, and nxnum = ba[0][canx] = 0, so checkset
					// applies the empty-column rule.
					if (mai == cany && mai < 20) // 最大値と合っていたら
					{
						switch (bfpl) {
						case 1:
							bfnum = te[tenum - 1];
							if (checkset(nxnum, bfnum, 0, false) == true) {
								tenum--;
								ba[mai + 1][canx] = bfnum;
								te[tenum] = 0;
								ba[0][canx]++;
							}
							break;
						case 2:
							bfnum = st[stnum - 1];
							if (checkset(nxnum, bfnum, 0, false) == true) {
								stnum--;
								ba[mai + 1][canx] = bfnum;
								st[stnum] = 0;
								ba[0][canx]++;
							}
							break;
						case 3:
							if (canx != bfx) {
								int num = ba[0][bfx];
								bfnum = ba[bfy][bfx];
								// sa counts the run from bfy to the top: bfy = 4 in a 6-card pile
								// moves 3 cards. Only the lowest card is tested against the
								// target, and the move is refused if the pile would exceed 20.
								sa = num - bfy + 1;
								if (checkset(nxnum, bfnum, 0, false) == true
										&& mai + sa <= 20) {
									for (i = 1; i <= sa; i++) {
										ba[mai + i][canx] = ba[bfy + i - 1][bfx];
										ba[bfy + i - 1][bfx] = 0;
									}
									ba[0][canx] += sa;
									ba[0][bfx] -= sa;
								}
							}
							break;
						}
					}
					break;
				case 4:
					switch (bfpl) {
					case 1:
						if (tenum > 0) {
							// canx + 1 makes daiken test only the clicked foundation, since dp is
							// 1-based and 0 means any foundation.
							daiken(te[tenum - 1], 1, 1, true, canx + 1);
						}
						break;
					case 2:
						if (stnum > 0) {
							daiken(st[stnum - 1], 2, 1, true, canx + 1);
						}
						break;
					case 3:
						mai = ba[0][bfx];
						if (mai > 0) {
							if (mai == bfy)
								daiken(ba[mai][bfx], 3, bfx, true, canx + 1);
						}
						break;
					}
					break;
				}
			}
		}

		else // 動かしたと思われたら
		{
			// A drag applies the same moves, taking the press source prspl and chox/choy instead
			// of the selection.
			switch (rlspl) {
			case 1:

				break;
			case 2:
				if (prspl == 1) {
					if (tenum > 0) {
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum++;
					}
				}
				break;
			case 3:
				mai = ba[0][canx]; // maiに最大値を入れ
				if (mai == cany && mai < 20) // 最大値と合っていたら
				{
					nxnum = ba[mai][canx];
					switch (prspl) {
					case 1:
						bfnum = (tenum > 0) ? te[tenum - 1] : 0;
						if (bfnum > 0) {
							if (checkset(nxnum, bfnum, 0, false) == true) {
								tenum--;
								ba[mai + 1][canx] = bfnum;
								te[tenum] = 0;
								ba[0][canx]++;
							}
						}
						break;
					case 2:
						bfnum = (stnum > 0) ? st[stnum - 1] : 0;
						if (bfnum > 0) {
							if (checkset(nxnum, bfnum, 0, false) == true) {
								stnum--;
								ba[mai + 1][canx] = bfnum;
								st[stnum] = 0;
								ba[0][canx]++;
							}
						}
						break;
					case 3:
						int num = ba[0][chox];
						bfnum = ba[choy][chox];
						if (num > 0 && canx != chox) {
							sa = num - choy + 1;
							if (checkset(nxnum, bfnum, 0, false) == true
									&& mai + sa <= 20) {
								for (i = 1; i <= sa; i++) {
									ba[mai + i][canx] = ba[choy + i - 1][chox];
									ba[choy + i - 1][chox] = 0;
								}
								ba[0][canx] += sa;
								ba[0][chox] -= sa;
							}
						}
						break;
					}
				}
				break;
			case 4:
				switch (prspl) {
				case 1:
					if (tenum > 0) {
						daiken(te[tenum - 1], 1, 1, true, canx + 1);
					}
					break;
				case 2:
					if (stnum > 0) {
						daiken(st[stnum - 1], 2, 1, true, canx + 1);
					}
					break;
				case 3:
					mai = ba[0][chox];
					if (mai > 0) {
						if (mai == choy)
							daiken(ba[mai][chox], 3, chox, true, canx + 1);
					}
					break;
				}
				break;
			}
			// A drag always clears a pending selection, whether or not it moved a card.
			chofl = false;
		}
		// finishfl false makes playgame show the red notice; with msgfl false the check is
		// skipped.
		if (msgfl == true)
			finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Uses raw applet coordinates: the hot spot is the top-right strip above the frame, right
		// button only. The hint fires on the second such click without mouse movement, since
		// mouseMoved resets the counter.
		int p = e.getButton();

		// ヒント設定
		if (x > allx + 10 && y < 10 && p == MouseEvent.BUTTON3) // 右ボタン
		{
			hntcnt++;
			if (hntcnt == 2) {
				chofl = false;
				bfpl = 0;
				bfx = bfy = 0;
				hntcnt = 0;
				hntfl = true;
				// With hntfl set, cardcheck marks the first move it finds as the selection, which
				// playgame then draws dark.
				cardcheck();
				playgame(gbf);
			}
		}

	}

	public void mouseMoved(MouseEvent e) {
		// Any movement cancels a half-entered hint and stops later checks from marking moves.
		hntcnt = 0;
		hntfl = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;

		// Nothing is dragged without a press target or while a click selection is pending.
		if (prspl <= 0 || chofl == true)
			return;

		drx = x - distx;
		dry = y - disty;

		// The snapshot is built once per press; a press on a foundation (prspl 4) consumes drgst
		// but moves nothing.
		if (drgst == true) {
			drgst = false;
			dragimgfx(gdr);
			switch (prspl) {
			case 1:
				if (tenum > 0)
					dragimgte(gdr);
				break;
			case 2:
				if (stnum > 0)
					dragimgst(gdr);
				break;
			case 3:
				if (ba[0][chox] > 0)
					dragimgba(gdr);
				break;
			}
		}

		// データの確認・移動・カード図形の入ったイメージの表示
		switch (prspl) {
		case 1:
			if (tenum > 0)
				dragamete(gbf);
			break;
		case 2:
			if (stnum > 0)
				dragamest(gbf);
			break;
		case 3:
			if (ba[0][chox] > 0)
				dragameba(gbf);
			break;
		}

		repaint();
	}

	// ++++++++++++++++++++++++++++++++++++++++++++ 条件の設定 ++++++++++++++++++++++++++++++++++++++++++++
	// 第１引数＝先にあるカードの番号 第２引数＝上に乗せようとするカードの番号 第３引数＝0:一つ小さい 1:一つ大きい 2:どちらでも
	// 第４引数＝AとKをつなぐか

	public boolean checkset(int nn, int bn, int ud, boolean akfl) {
		int nc, ns, bc, bs;
		boolean flg = false;
		boolean ofl = false;
		if (bn > 0) {
			nc = (nn - 1) % 13 + 1;
			ns = (nn - 1) / 13;
			bc = (bn - 1) % 13 + 1;
			bs = (bn - 1) / 13;

			// Empty column: bafl 1 accepts only a king, bafl 2 accepts any card, and other values
			// accept none.
			if (nn == 0) {
				switch (bafl) {
				case 1:
					if (bc == 13)
						flg = true;
					break;
				case 2:
					flg = true;
					break;
				}
			} else {
				if (bc > 0) {
					switch (ud) {
					// ud 0 needs bn one rank below nn; with akfl, an ace at nn counts as 14. For
					// example, nn = 25 (suit 1, rank 12) and bn = 11 (suit 0, rank 11) pass this
					// test.
					case 0:
						if (akfl == true) {
							if (nc == 1) {
								nc = 14;
							}
						}
						if ((bc + 1) == nc) {
							ofl = true;
						}
						break;
					case 1:
						if (akfl == true) {
							if (nc == 13) {
								nc = 0;
							}
						}
						if ((bc - 1) == nc) {
							ofl = true;
						}
						break;
					case 2:
						if (akfl == true) {
							if ((bc == 1 && nc == 13)
									|| (bc == 13 && nc == 1)) {
								ofl = true;
							}
						}
						if (ofl == false) {
							if ((bc - 1) == nc || (bc + 1) == nc) {
								ofl = true;
							}
						}
						break;
					}
				}
				if (ofl == true) {
					// Suit rule on suit index 0 to 3: stfl 0 same suit, 1 opposite parity, 2 same
					// parity, 3 any. For the example, stfl 1 passes because 0 and 1 differ in
					// parity, while stfl 0 fails.
					switch (stfl) {
					case 0:
						if (bs == ns) {
							flg = true;
						}
						break;
					case 1:
						if (bs % 2 != ns % 2) {
							flg = true;
						}
						break;
					case 2:
						if (bs % 2 == ns % 2) {
							flg = true;
						}
						break;
					case 3:
						flg = true;
						break;
					}
				}
			}
		}

		return flg;
	}

	// ++++++++++++++++++++++++++++++++++++++++++++ 台に出す ++++++++++++++++++++++++++++++++++++++++++++
	// 引数＝カード ff=trueだと移動する、ff=falseだと移動しない dp＝移動位置
	public boolean daiken(int num, int pl, int xx, boolean ff, int dp) {

		// Tests whether card num fits a foundation: a blank one takes rank difst, otherwise the
		// same suit one rank higher. dp 0 takes the first fitting foundation and dp k tests only
		// foundation k - 1. With ff true it also places the card and removes it from source pl (1
		// draw pile, 2 waste, 3 top of column xx).
		int ii, bst, bcd, nst, ncd, stn;
		boolean sfl = false;
		if (num > 0) {
			ncd = (num - 1) % 13 + 1; // 数字
			nst = (num - 1) / 13; // マーク
			stn = 0;

			if (dp <= 0) {
				for (ii = 0; ii < 4; ii++) {
					bst = di[0][ii];
					bcd = di[1][ii];
					stn = ii;
					if (bcd == 0) {
						if (ncd == difst) {
							sfl = true;
							break;
						}
					} else {
						// Counting 13 as 0 lets an ace follow a king: a foundation at rank 13
						// accepts rank 1 of the same suit.
						if (bcd == 13) {
							bcd = 0;
						}
						if ((bcd + 1) == ncd && bst == nst) {
							sfl = true;
							break;
						}
					}
				}
			} else {
				dp--;
				ii = stn = dp;
				bst = di[0][ii];
				bcd = di[1][ii];
				if (bcd == 0) {
					if (ncd == difst) {
						sfl = true;
					}
				} else {
					if (bcd == 13) {
						bcd = 0;
					}
					if ((bcd + 1) == ncd && bst == nst) {
						sfl = true;
					}
				}
			}

			// Removal takes the top of the named source, so callers pass that source's top card
			// whenever ff is true.
			if (sfl == true) {
				if (ff == true) {
					// 台にカードを出す
					di[0][stn] = nst;
					di[1][stn] = ncd;
					di[2][stn] = num;
					dinum++;

					switch (pl) // カードを除外する
					{
					case 1: // 一時カード外す
						tenum--;
						te[tenum] = 0;
						break;
					case 2: // ストックカード外す
						stnum--;
						st[stnum] = 0;
						break;
					case 3:
						int mai = ba[0][xx]; // maiに最大値を入れ
						ba[mai][xx] = 0;
						ba[0][xx]--;
						break;
					}
				}
			}
		}
		return sfl;
	}

	/**
	 * Returns true when at least one move exists, checking in a fixed order and stopping at the
	 * first one found. With hntfl set it also marks that move's source as the selection; the calls
	 * use ff false, so the game is not changed.
	 */
	public boolean cardcheck() {
		boolean chkfl = false;
		int num;
		num = 0;
		// First the waste's top card is tried, against the foundations and then every column top
		// with room.
		if (stnum > 0) {
			num = st[stnum - 1];
			if (daiken(num, 2, 0, false, 0) == true) {
				chkfl = true;
				if (hntfl == true) {
					bfpl = 2;
					chofl = true;
				}
			}
			if (chkfl == false) {
				for (int i = 0; i < 4; i++) {
					int mai = ba[0][i]; // maiに最大値を入れ

					if (mai > 0) {
						int bfnum = ba[mai][i];
						if (checkset(bfnum, num, 0, false) == true
								&& mai < 20) {
							chkfl = true;
							if (hntfl == true) {
								bfpl = 2;
								chofl = true;
							}
							break;
						}
					}
				}
			}
		}
		if (chkfl == false) {
			int i, j, k;
			int bfnum, nxnum, mai;
			// Then each column top: to a foundation, under the whole of another column (its bottom
			// card ba[1][j]), or under a covered card k whose lower neighbour ba[k - 1][j] could
			// then go up.
			Loop: for (i = 0; i < 4; i++) {
				mai = ba[0][i];
				nxnum = ba[mai][i];
				if (mai > 0) // stack
				{
					if (daiken(nxnum, 3, i, false, 0) == true) {
						chkfl = true;
						if (hntfl == true) {
							bfx = i;
							bfy = mai;
							bfpl = 3;
							chofl = true;
						}
						break;
					}

					for (j = 0; j < 4; j++) {
						num = ba[0][j]; // num右側にある山の枚数

						if (num > 0 && i != j) {
							bfnum = ba[1][j];
							if (checkset(nxnum, bfnum, 0, false) == true
									&& mai > 0 && mai < 20) {
								chkfl = true;
								if (hntfl == true) {
									bfx = j;
									bfy = 1;
									bfpl = 3;
									chofl = true;
								}
								break Loop;
							}
	
							for (k = num; k > 0; k--) {
								bfnum = ba[k][j];
								if (checkset(nxnum, bfnum, 0, false) == true
										&& mai + num - k < 20 && k > 1) {
									bfnum = ba[k - 1][j];
									if (daiken(bfnum, 3, i, false, 0) == true) {
										chkfl = true;
										if (hntfl == true) {
											bfx = j;
											bfy = k;
											bfpl = 3;
											chofl = true;
										}
										break Loop;
									}

								}
							}
						}
					}
				} else {
					// An empty column counts as a move when it takes any card (bafl 2), or when
					// bafl is 1 and the waste shows a king.
					if (bafl == 2) {
						chkfl = true;
						break;
					}else
					if(bafl == 1 && stnum > 0)
					{
						num = (st[stnum-1] - 1) % 13 + 1; // 数字
						if (num == 13)
						{
						    chkfl = true;
							if (hntfl == true) {
							    bfpl = 2;
							    chofl = true;
						}
                             break;
                            }
				      }
		     }
		   }
		 }
        // Every draw-pile card is tried, not only the top, since the cards above it can be moved
        // to the waste one by one.
        if (chkfl == false && tenum > 0) {
			Loop: for (int i = 0; i < tenum; i++) {
				int bfnum = te[i];
				if (daiken(bfnum, 1, 0, false, 0) == true) {
					if (hntfl == true) {
						bfpl = 1;
						chofl = true;
					}
					chkfl = true;
					break;
				}
				for (int j = 0; j < 4; j++) {
					int mai = ba[0][j]; // maiに最大値を入れ
					int nxnum = ba[mai][j];
					if (checkset(nxnum, bfnum, 0, false) == true && mai < 20) {
						if (hntfl == true) {
							bfpl = 1;
							chofl = true;
						}
						chkfl = true;
						break Loop;
					}
				}
			}
		}
		// Waste cards are searched as well when the waste can still be turned over.
		if (chkfl == false && tefl == false && stnum > 0) {
			Loop: for (int i = 0; i < stnum; i++) {
				int bfnum = st[i];
				if (daiken(bfnum, 2, 0, false, 0) == true) {
					chkfl = true;
					break;
				}
				for (int j = 0; j < 4; j++) {
					int mai = ba[0][j]; // maiに最大値を入れ
					int nxnum = ba[mai][j];
					if (checkset(nxnum, bfnum, 0, false) == true && mai < 20) {
						chkfl = true;
						break Loop;
					}
				}
			}
		}
		// With tefl set, a non-empty draw pile always counts as a move, because its cards can
		// still go to the waste.
		if (tefl == true && tenum > 0) {
			chkfl = true;
		}
		if (msgfl == false || dinum == 52)
			chkfl = true;

		return chkfl;
	}

	/**
	 * Walks up the container chain to the first Frame, which owns the settings dialog; returns
	 * null when there is none.
	 */
	public Frame getFrame() {
		Container parent = this.getParent();
		while (!(parent instanceof Frame) && parent != null) {
			parent = parent.getParent();
		}
		return (Frame) parent;
	}
}
