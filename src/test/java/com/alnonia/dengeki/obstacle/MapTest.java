/*
 * Drives the map and its menus with soft keys, the centre key and taps, then checks the job
 * number, message text, menu state and drawn pixels that follow. Most tests start from map, which
 * loads scenario 0, sets GameWork[60], enters job 22 and expects the map job 21 four frames later.
 * keys lets a message finish before each centre press, so presses are not spent on text still
 * being typed.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** マップ: 拠点の休みと閉まり、セーブ、イベントのログとスキップ、スクロールの見本、店と宿屋のメニュー */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, LEFT = KeyEvent.KEYCODE_SOFT_LEFT,
		RIGHT = KeyEvent.KEYCODE_SOFT_RIGHT, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;

	/** 物語 0 を読み、宿屋を見た後のマップへ。closed の拠点は閉める */
	private static Game map(int... closed) throws Exception {
		Game g = new Game(true).start();
		g.load(99);
		// Each listed base is closed by clearing its bit in GameWork[33]; map(3) ANDs it with ~8.
		for (int b : closed) g.ito.GameWork[33] &= ~(1 << b);
		g.ito.GameWork[60] = 1;
		g.gm.job = 22;
		g.frames(4);
		assertEquals(21, g.gm.job);
		return g;
	}

	private static void tap(Game g, int x, int y) {
		g.cm.touch_start(EngineTest.ev(android.view.MotionEvent.ACTION_DOWN, x, y));
		g.frame();
		g.cm.touch_end(EngineTest.ev(android.view.MotionEvent.ACTION_UP, x, y));
		g.frames(2);
	}

	private static void tapBase(Game g, int x, int y) {
		for (int i = 0; i != 2; i++) tap(g, x, y);
	}

	@Test
	public void holidayAndClosedBasesSaySoAndOpenBaseIsEntered() throws Exception {
		Game g = map(3);
		tapBase(g, 184, 150);		// 拠点 0 は日曜が休み
		assertEquals("今日はお休みです。", g.cm.msgstr[0]);
		// Thirty frames let the message finish before the centre key dismisses it and the next
		// base is tried.
		g.frames(30);
		g.key(OK);
		tapBase(g, 392, 400);		// 拠点 3 は閉めた
		assertEquals("まだ行くことができません。", g.cm.msgstr[0]);
		g.frames(30);
		g.key(OK);
		tapBase(g, 344, 148);		// 拠点 1（魔法屋）
		g.frames(40);
		assertEquals(27, g.gm.job);
		assertEquals(3, g.ito.GameWork[36]);
	}

	@Test
	public void saveFromTheMapIsLoadedAtTheNextStart() throws Exception {
		Game g = map();
		g.ito.GameWork[3] = 2;
		g.key(RIGHT);
		assertEquals("セーブしました。", g.cm.msgstr[0]);
		Game h = new Game(true).start();
		// A fresh Game reads back the value 2 saved by the right soft key, so the map save reached
		// storage.
		assertEquals(0, h.taka.file_load());
		assertEquals(2, h.ito.GameWork[3]);
	}

	@Test
	public void eventLogShowsWhatWasSaidAndSkipToggles() throws Exception {
		Game g = map();
		g.taka.conf[5] = 1;
		g.ito.GameWork[40] = 1;
		g.ito.GameWork[50] = 0;
		g.frames(40);
		assertEquals("スキップ", 20, g.gm.sk[0]);
		g.key(LEFT);
		assertEquals(1, g.ito.GameWork[62]);
		g.key(LEFT);
		assertEquals(0, g.ito.GameWork[62]);
		assertEquals("ログ", 26, g.gm.sk[1]);
		g.key(RIGHT);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("MSN01", ((TextView)d.findViewById(R.id.scroll_dialog_title)).getText().toString());
		assertTrue(((TextView)d.findViewById(R.id.scroll_dialog_text)).getText().toString().contains("ここが盗賊のアジトか。"));
	}

	@Test
	public void debugKeyOnTheTopMenuShowsTheScrollSampleUnderTheGame() throws Exception {
		Game g = new Game(true).start();
		g.load(2);
		g.frame();
		g.key(KeyEvent.KEYCODE_D);
		assertEquals(4, g.gm.job);
		g.frame();
		LinearLayout l = g.am.findViewById(R.id.samplescroll_layout);
		assertTrue(l.getChildAt(0) == g.view);
		TextView t = g.am.findViewById(R.id.samplescroll_text);
		assertTrue(t.getText().toString().startsWith("メッセージ0\n"));
	}

	private static void keys(Game g, int... codes) {
		for (int c : codes) {
			// Frames run, at most 60, until msg_flg has bit 4 or 8 set or msg_wrk[3] is -1.
			// EngineTest reaches these states after a typed page, after the last page and after
			// msg_ctrl 5.
			if (c == OK) for (int i = 0; i != 60 && (g.cm.msg_flg & 0xc) == 0 && g.cm.msg_wrk[3] != -1; i++) g.frame();
			g.key(c);
		}
	}

	@Test
	public void tavernLoadsAnotherScenario() throws Exception {
		Game g = new Game(true).start();
		g.ito.EvtFlgBuf[2563 / 32] |= 1 << (2563 % 32);	// 任務 3 を終えると酒場が開く
		// The reply line is split on commas into NinTxt before loading. The game takes the story
		// count from it, which the assertion below expects to be 3.
		g.gm.NinTxt = acmn.splitLine("OK,0,0,A01,アルノ,x,0,101,3,0,", ',');	// 物語は 3 話
		g.load(22);
		g.frames(40);
		assertEquals("物語の数は認証の応答から", 3, g.ito.GameWork[34]);
		assertEquals("はじめてのマップは宿屋へ", 26, g.gm.job);
		keys(g, OK, DOWN, DOWN, OK, DOWN, OK, OK);
		keys(g, OK);
		g.frames(4);
		assertEquals(1, g.ito.GameWork[2]);
		assertEquals("第01　物語01", g.ito.SceTitleStr);
		assertEquals("第01話の物語を", g.cm.msgstr[0]);
	}

	@Test
	public void shopIsLeftByItsLastRowByKeyAndByTap() throws Exception {
		Game g = map();
		tapBase(g, 344, 148);
		g.frames(40);
		keys(g, OK, DOWN, OK);
		assertEquals("またのお越しを", 27, g.gm.job);
		keys(g, OK);
		g.frames(30);
		assertEquals(21, g.gm.job);
		tapBase(g, 344, 148);
		g.frames(40);
		keys(g, OK);
		// Taps the middle of the list's second row. Rows are fhT pixels tall starting at y 420
		// (416 + 4), so with fhT 24 the tap lands at y 456.
		tap(g, 240, 416 + 4 + g.cm.fhT + g.cm.fhT / 2);
		keys(g, OK);
		g.frames(30);
		assertEquals(21, g.gm.job);
	}

	@Test
	public void emptyPackListClosesWithTheSoftKey() throws Exception {
		Game g = new Game(true).start();
		g.load(3);
		g.frame();
		keys(g, DOWN, OK);
		assertEquals("魔法屋", 34, g.gm.job);
		g.frames(40);
		keys(g, OK, OK);
		assertEquals(4, g.gm.stp);
		keys(g, LEFT);
		assertEquals(1, g.gm.stp);
		keys(g, DOWN, OK, OK);
		g.frames(30);
		assertEquals("カードショップの一覧へ", 3, g.gm.job);
	}

	/** はじめての宿屋で任務の受注を開く */
	private static Game missionOrders() throws Exception {
		Game g = new Game(true).start();
		g.load(22);
		g.frames(40);
		keys(g, OK, OK);
		g.frames(2);
		return g;
	}

	@Test
	public void innMissionListShowsTheDeckPanelBesideIt() throws Exception {
		Game g = missionOrders();
		android.graphics.Bitmap s = g.cm.screen();
		int edge = 0xffe8e0c0, y = 200, right = 0;
		assertEquals("一覧の左に枠", edge, s.getPixel(12, y));
		// Scans row 200 rightwards from x 16 for the next pixel of the frame colour. The panel's
		// right edge must be found past x 100 and before x 199, where the mission list starts.
		for (int x = 16; x != 199 && right == 0; x++) if (s.getPixel(x, y) == edge) right = x;
		assertTrue("任務の一覧（x 199 から）の手前で終わる", right > 100);
		keys(g, DOWN);
		assertEquals("キーは任務の一覧へ", 2, g.ito.GameWork[3]);
		assertEquals(edge, g.cm.screen().getPixel(12, y));
	}

	@Test
	public void openingScrollsWithMusicAndIsSkipped() throws Exception {
		Game g = new Game(true).start();
		g.load(32);
		g.frames(3);
		assertEquals(0, g.cm.bgmno);
		int y = g.cm.msg_wrk[13];
		g.frames(5);
		assertEquals("文が上へ流れる", y - 5, g.cm.msg_wrk[13]);
		assertTrue(g.cm.msgstr[0].startsWith("遠い昔"));
		g.key(RIGHT);
		g.frames(40);
		assertEquals("飛ばせばマップ、はじめては宿屋", 26, g.gm.job);
	}

	@Test
	public void deckOutOnAMissionCannotBeEditedFromTheMapMenu() throws Exception {
		Game g = map();
		g.ito.GameWork[40] = 2;		// 1 番デッキは任務 2 に出ている
		g.ito.GameWork[50] = 2;
		g.key(LEFT);
		g.frame();
		keys(g, DOWN, OK);
		assertEquals("デッキの一覧", 1, g.taka.menuwk[2]);
		keys(g, OK);
		assertEquals("出ているデッキは開かない", 1, g.taka.menuwk[2]);
		keys(g, DOWN, OK);
		assertEquals("空のデッキは開く", 2, g.taka.menuwk[2]);
		keys(g, LEFT, LEFT);
		g.ito.GameWork[40] = 0;		// 任務が終わった
		g.frames(4);
		g.key(LEFT);
		g.frame();
		keys(g, DOWN, OK, OK);
		assertEquals("戻ったデッキは開く", 2, g.taka.menuwk[2]);
	}

	/** 白い文字の一番上の行（x0〜x1、y0〜y1 の中）、なければ -1 */
	private static int topOfText(android.graphics.Bitmap s, int x0, int x1, int y0, int y1) {
		for (int y = y0; y != y1; y++) {
			// A pixel counts as white text when the top three bits of every colour channel are
			// set, meaning each channel is at least 0xe0 (224).
			for (int x = x0; x != x1; x++) if ((s.getPixel(x, y) & 0xe0e0e0) == 0xe0e0e0) return y;
		}
		return -1;
	}

	@Test
	public void openingShowsAllSixteenLinesPassingUpAndEndsInTheInn() throws Exception {
		Game g = new Game(true).start();
		g.load(32);
		g.frames(3);
		assertEquals("遠い昔、大陸の東に", g.cm.msgfn[0].s);
		assertEquals(g.cm.msgfn[0].y + 15 * (24 + 12), g.cm.msgfn[15].y);
		while (g.cm.msgfn[15].y > 300) g.frame();
		int y = g.cm.msgfn[15].y;
		assertEquals("十六行目が画面に", y - 22, topOfText(g.cm.screen(), 24, 300, y - 28, y + 4), 3);
		for (int i = 0; i != 400 && g.gm.job == 32; i++) g.frame();
		g.frames(4);
		assertEquals(26, g.gm.job);
	}

	@Test
	public void innMissionTextStartsBelowItsTitle() throws Exception {
		Game g = missionOrders();
		// The title's lower edge is taken as msg_wrk[13] + fhT - 18, and the first white row near
		// it must lie below that edge.
		int title = g.cm.msg_wrk[13] + g.cm.fhT - 18;
		assertTrue(topOfText(g.cm.screen(), 8, 160, title - 30, title + 40) > title);
	}

	@Test
	public void missionListInTheMapMenuSwipesPages() throws Exception {
		Game g = map();
		g.ito.GameWork[40] = 1;
		g.ito.GameWork[50] = 3;
		g.key(LEFT);
		g.frame();
		g.key(OK);
		g.frames(2);
		assertEquals("任務 1 の説明は 2 ページ", "1／2", g.cm.io_str);
		int y = g.cm.msg_wrk[13] + 20;
		// Dragging left from x 400 to x 200 across the message area, then releasing, turns the
		// mission text from page 1 to page 2.
		g.cm.touch_start(EngineTest.ev(android.view.MotionEvent.ACTION_DOWN, 400, y));
		g.frame();
		g.cm.touch_move(EngineTest.ev(android.view.MotionEvent.ACTION_MOVE, 200, y));
		g.frames(2);
		g.cm.touch_end(EngineTest.ev(android.view.MotionEvent.ACTION_UP, 200, y));
		g.frames(6);
		assertEquals("2／2", g.cm.io_str);
	}
}
