import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the game, each through the applet hosted as SnglrailLauncher hosts it, with events
 * sent to the applet's own listeners; then the rules they rest on. Card n is suit (n - 1) / 13,
 * rank (n - 1) % 13 + 1. Runs under Xvfb.
 */
public class SnglrailTest {

	SnglrailLauncher host;
	snglrail a;

	@Before
	public void open() throws Exception {
		host = new SnglrailLauncher();
		a = host.applet;
		a.th.join(); // loading, cutting the cards and the first deal
	}

	@After
	public void close() {
		// dispose() fires no windowClosing, so System.exit is not reached.
		host.dispose();
	}

	void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	// x, y are in the play area, as the applet's handlers count them
	void mouse(int id, int x, int y, int button) throws Exception {
		// The event is built with click count 1 and no modifiers; the button alone tells left from
		// right.
		MouseEvent e = new MouseEvent(a, id, 0, 0, x + a.zx, y + a.zy, 1, false, button);
		// invokeAndWait returns only after the handler has run, so state is settled for the
		// asserts.
		edt(() -> a.dispatchEvent(e));
	}

	void click(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1);
	}

	void drag(int x0, int y0, int x1, int y1) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1);
	}

	void press(Component c) throws Exception {
		edt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
	}

	int rgb(int x, int y) {
		// Alpha is masked off, so only the colour is compared.
		return ((BufferedImage) a.imgbf).getRGB(x, y) & 0xffffff;
	}

	int count(int rgb, int x, int y, int w, int h) {
		int n = 0;
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (rgb(i, j) == rgb)
					n++;
		return n;
	}

	// points on the temporary card, the stock, column i's card j and foundation i
	int tex() { return a.tex + 30; }
	int tey() { return a.tey + 40; }
	int stx() { return a.stx + 30; }
	int sty() { return a.sty + 40; }
	int bax(int i) { return a.bax + i * (a.cdw + a.w) + 30; }
	/**
	 * Column cards overlap a.h apart; +5 stays in the strip of card j left visible.
	 */
	int bay(int j) { return a.bay + (j - 1) * a.h + 5; }
	int dix(int i) { return a.dix + i * (a.cdw + a.w) + 30; }

	void column(int i, int... cards) {
		// Row 0 of ba holds each column's count, and rows 1 and up hold its cards, top down.
		a.ba[0][i] = cards.length;
		for (int j = 0; j < cards.length; j++)
			a.ba[j + 1][i] = cards[j];
	}

	void temporary(int... cards) {
		Arrays.fill(a.te, 0);
		System.arraycopy(cards, 0, a.te, 0, cards.length);
		a.tenum = cards.length;
	}

	void stock(int... cards) {
		Arrays.fill(a.st, 0);
		System.arraycopy(cards, 0, a.st, 0, cards.length);
		a.stnum = cards.length;
	}

	// an empty temporary pile and a five of each suit in the columns: nothing can move
	void stuck() {
		temporary();
		for (int i = 0; i < 4; i++)
			column(i, i * 13 + 5);
	}

	@Test
	public void startDealsAcesUpAndTheRestToTheTemporaryPile() throws Exception {
		// di[2] holds each foundation's top card, and di[1] its rank.
		assertArrayEquals(new int[] { 1, 14, 27, 40 }, a.di[2]);
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, a.di[1]);
		assertEquals(4, a.dinum); // 残り枚数：48
		assertEquals(48, a.tenum);
		assertEquals(0, a.stnum);
		assertArrayEquals(new int[4], a.ba[0]);
		int[] dealt = Arrays.copyOf(a.te, 48);
		Arrays.sort(dealt);
		// The expected order skips the aces: after 13 comes 15.
		for (int i = 0, n = 2; i < 48; i++, n += (n % 13 == 0) ? 2 : 1)
			assertEquals(n, dealt[i]);
		assertEquals(71, a.cardimg[52].getWidth(null));
		assertEquals(96, a.darkimg[52].getHeight(null));
		assertEquals(0xffffff, rgb(tex(), tey())); // the temporary top card is shown
		// Table green shows where no card lies.
		assertEquals(0x008000, rgb(stx(), sty())); // the stock is empty
		a.stop(); // the browser leaves the page and comes back
		a.start();
		if (a.th != null)
			a.th.join();
		assertEquals(2, a.mtnum); // no finish message over the game
	}

	@Test
	public void newGameDealsAfresh() throws Exception {
		// One card is moved to the stock, so a new game must empty it too.
		stock(a.te[47]);
		a.tenum = 47;
		int[] before = a.te.clone();
		press(a.trybt);
		assertEquals(0, a.stnum);
		assertEquals(48, a.tenum);
		assertFalse(Arrays.equals(before, a.te));
	}

	@Test
	public void clickingMovesCardsUpSelectsAndMovesThem() throws Exception {
		temporary(26, 13, 2);
		// The last card given is the top: 2 is the two of suit 0, onto the ace.
		click(tex(), tey()); // the two of suit 0 goes up
		assertEquals(2, a.di[2][0]);
		assertEquals(5, a.dinum);
		click(tex(), tey()); // the king fits no foundation: selected and drawn dark
		assertTrue(a.chofl);
		// bfpl records the source: 1 is the temporary pile, 2 the stock, 3 a column.
		assertEquals(1, a.bfpl);
		// The dark copy halves white to 0x7f7f7f.
		assertEquals(0x7f7f7f, rgb(tex(), tey()));
		click(bax(0), bay(1)); // onto the empty column
		assertFalse(a.chofl);
		assertEquals(1, a.ba[0][0]);
		assertEquals(13, a.ba[1][0]);
		assertEquals(1, a.tenum);

		// These are the king, queen and jack of suit 2; a click on the first card picks all three.
		column(1, 39, 38, 37);
		click(bax(1), bay(1)); // a card above the top takes those below along
		assertEquals(3, a.bfpl);
		click(bax(2), bay(1));
		assertEquals(0, a.ba[0][1]);
		assertArrayEquals(new int[] { 3, 39, 38, 37 }, new int[] { a.ba[0][2], a.ba[1][2],
				a.ba[2][2], a.ba[3][2] });
		click(bax(2), bay(1));
		click(bax(0), bay(1)); // a king on a king does not fit
		assertEquals(1, a.ba[0][0]);
	}

	@Test
	public void draggingFollowsThePointerAndLandsOrGoesBack() throws Exception {
		temporary(13, 2, 12);
		int x = a.tex + 20, y = a.ally - 50; // an empty spot
		mouse(MouseEvent.MOUSE_PRESSED, tex(), tey(), MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, x, y, MouseEvent.BUTTON1);
		// The dragged card is painted white at the pointer; after release the spot is green again.
		assertEquals(0xffffff, rgb(x, y)); // the card follows the pointer
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
		assertEquals(3, a.tenum); // and goes back
		assertEquals(0x008000, rgb(x, y));

		// A queen onto an empty column is allowed while bafl is 2.
		drag(tex(), tey(), bax(0), bay(1));
		assertEquals(12, a.ba[1][0]);
		drag(tex(), tey(), dix(0), a.diy + 40);
		assertEquals(2, a.di[2][0]);
		column(1, 24, 23);
		drag(bax(1), bay(1), bax(2), bay(1)); // a column card takes the one below along
		assertEquals(2, a.ba[0][2]);
		assertEquals(0, a.ba[0][1]);
	}

	@Test
	public void temporaryTopGoesToTheStock() throws Exception {
		temporary(12, 13);
		click(tex(), tey());
		click(stx(), sty());
		assertEquals(1, a.tenum);
		// The stock fills bottom first, so the first card put there stays at index 0.
		assertArrayEquals(new int[] { 13, 0 }, Arrays.copyOf(a.st, 2));
		drag(tex(), tey(), stx(), sty());
		assertEquals(0, a.tenum);
		assertArrayEquals(new int[] { 13, 12 }, Arrays.copyOf(a.st, 2));
	}

	@Test
	public void stockTurnsOverOnlyWhenTheRulesAllowIt() throws Exception {
		temporary();
		// The top of the stock is 7.
		stock(5, 6, 7);
		click(tex(), tey());
		assertEquals(3, a.stnum);
		// With tefl true, the empty temporary pile shows a red cross and the stock cannot turn
		// over.
		assertEquals(0xff0000, rgb(a.tex + 35, a.tey + 48)); // red cross

		snglrail.tefl = false;
		// Redrawn on the event thread so the mark reflects the new tefl.
		edt(() -> a.playgame(a.gbf));
		assertEquals(0x00ff00, rgb(a.tex + 12, a.tey + 48)); // green circle
		click(tex(), tey());
		assertEquals(0, a.stnum);
		assertEquals(3, a.tenum);
		// Turning over reverses the pile: the stock's top 7 goes to the bottom and 5 ends on top.
		assertArrayEquals(new int[] { 7, 6, 5 }, Arrays.copyOf(a.te, 3));
	}

	@Test
	public void stuckGameShowsTheMessage() throws Exception {
		stuck();
		click(a.tex + 20, a.ally - 50);
		assertFalse(a.finishfl);
		assertTrue(count(0xff0000, a.tex, a.diy + 36, 90, 40) > 0); // これ以上、置けません。
	}

	@Test
	public void lastCardUpSpellsOutTheMessage() throws Exception {
		temporary(13);
		// Every foundation is full but suit 0, at its queen, so this king is card 52.
		a.di[1] = new int[] { 12, 13, 13, 13 };
		a.di[2] = new int[] { 12, 26, 39, 52 };
		a.dinum = 51;
		click(tex(), tey());
		assertEquals(52, a.dinum);
		// The letters are drawn by th; mtnum counts up from 2 to 17 as they appear.
		Thread.sleep(200);
		assertTrue(a.mtnum > 2 && a.mtnum < 17); // one letter at a time
		a.th.join();
		assertEquals(17, a.mtnum);
		assertTrue(count(0, (a.allx - a.kanlen) / 2, a.ally / 2 - 25, a.kanlen, 30) > 100);
	}

	@Test
	public void twoRightClicksInTheCornerDarkenAMovableCard() throws Exception {
		stock(2);
		// This point is in the right-hand corner outside the play area; zx and zy are taken off
		// because mouse() adds them.
		int x = a.allx + 12 - a.zx, y = 5 - a.zy;
		for (int i = 0; i < 2; i++) {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3);
			mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3);
			// Selection changes only on the click event, not on press or release.
			assertFalse(a.chofl);
			mouse(MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON3);
		}
		assertTrue(a.chofl);
		assertEquals(2, a.bfpl);
		assertEquals(0x7f7f7f, rgb(stx(), sty()));
	}

	SetSrl openSettings() throws Exception {
		// invokeLater keeps this thread free to find the dialog, since a modal show() holds its
		// caller until close.
		EventQueue.invokeLater(() -> a.setbt.dispatchEvent(
				new ActionEvent(a.setbt, ActionEvent.ACTION_PERFORMED, "")));
		for (;;) {
			for (Window w : Window.getWindows())
				if (w instanceof SetSrl && w.isShowing())
					return (SetSrl) w;
			Thread.sleep(50);
		}
	}

	void waitClosed(SetSrl d) throws Exception {
		while (d.isShowing())
			Thread.sleep(50);
		edt(() -> { }); // actionPerformed has returned
	}

	@Test
	public void settingsChangeTheRulesForANewGame() throws Exception {
		SetSrl d = openSettings();
		assertFalse(d.tebox.getState());
		// The defaults: tefl true, stfl 3, bafl 2, msgfl true.
		assertTrue(d.stbox[3].getState() && d.babox[2].getState() && d.msgbox.getState());
		int[] before = a.te.clone();
		d.tebox.setState(true);
		// setState(true) in a CheckboxGroup unchecks the group's other box.
		d.stbox[0].setState(true);
		d.babox[1].setState(true);
		d.msgbox.setState(false);
		press(d.okbt);
		waitClosed(d);
		assertFalse(snglrail.tefl);
		assertEquals(0, snglrail.stfl);
		assertEquals(1, snglrail.bafl);
		assertFalse(snglrail.msgfl);
		// A changed te shows that chngfl brought a new deal.
		assertFalse(Arrays.equals(before, a.te));
		// A first argument of 0 stands for an empty column; 12 is a queen.
		assertFalse(a.checkset(0, 12, 0, false)); // an empty column now takes only a king
	}

	@Test
	public void cancelOrCloseChangesNothing() throws Exception {
		int[] before = a.te.clone();
		SetSrl d = openSettings();
		d.babox[0].setState(true);
		press(d.canbt);
		waitClosed(d);
		SetSrl d2 = openSettings();
		d2.babox[0].setState(true);
		edt(() -> d2.dispatchEvent(new WindowEvent(d2, WindowEvent.WINDOW_CLOSING)));
		waitClosed(d2);
		assertEquals(2, snglrail.bafl);
		// te is unchanged, so no new game was dealt.
		assertArrayEquals(before, a.te);
	}

	@Test
	public void checksetFollowsTheSuitAndEmptyColumnRules() {
		// on the king of suit 0: the queen of suit 0, of suit 1 (other parity), of suit 2
		int[][] fits = { { 1, 0, 0 }, { 0, 1, 0 }, { 1, 0, 1 }, { 1, 1, 1 } };
		for (int s = 0; s < 4; s++) {
			snglrail.stfl = s;
			assertEquals(fits[s][0] == 1, a.checkset(13, 12, 0, false));
			assertEquals(fits[s][1] == 1, a.checkset(13, 25, 0, false));
			assertEquals(fits[s][2] == 1, a.checkset(13, 38, 0, false));
		}
		assertFalse(a.checkset(13, 11, 0, false)); // not one lower
		snglrail.bafl = 0;
		assertFalse(a.checkset(0, 13, 0, false));
		snglrail.bafl = 1;
		assertTrue(a.checkset(0, 13, 0, false));
		assertFalse(a.checkset(0, 12, 0, false));
		snglrail.bafl = 2;
		assertTrue(a.checkset(0, 12, 0, false));
	}

	@Test
	public void daikenBuildsEachFoundationUpBySuit() {
		temporary(15);
		// The last argument is the foundation index plus one: 2 means foundation 1.
		assertFalse(a.daiken(16, 1, 1, true, 0)); // a three on the aces
		assertTrue(a.daiken(15, 1, 1, false, 0)); // the two of suit 1
		assertEquals(1, a.tenum); // ff false moves nothing
		assertFalse(a.daiken(15, 1, 1, true, 1)); // not on foundation 0
		assertTrue(a.daiken(15, 1, 1, true, 2));
		assertEquals(15, a.di[2][1]);
		assertEquals(0, a.tenum);
		a.di[1][2] = 13; // a king wraps to the ace of its suit
		// Foundation 2 is set to rank 13, so the ace 27 goes on it.
		assertTrue(a.daiken(27, 1, 1, false, 3));
	}

	@Test
	public void cardcheckCountsWhatCanStillMove() {
		stuck();
		stock(2, 11);
		// Jack 11 fits nowhere, and the 2 under it cannot be reached while the stock cannot turn
		// over.
		assertFalse(a.cardcheck());
		snglrail.tefl = false; // the stock's lower cards count once it can be turned over
		assertTrue(a.cardcheck());
		snglrail.tefl = true;
		temporary(11); // a temporary card can always go to the stock
		assertTrue(a.cardcheck());
		temporary();
		// With msgfl false, cardcheck() reports true, so no message is shown.
		snglrail.msgfl = false;
		assertTrue(a.cardcheck());
	}
}
