/*
 * Exercises acmn on its own: menus driven by cmd_ctrl, message typing and paging by msg_ctrl,
 * touch-list tracking, key trigger timing and the queued draw list. frame mimics one game frame:
 * it clears, checks touches, then runs the open menu in mode 3 and ORs each return value into got.
 * So key and tap each run a press frame and a release frame and report everything the menu
 * returned over both.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private acmn cm;

	@Before
	public void setUp() throws Exception {
		// Each test builds a fresh activity without downloaded data, so no acmn state carries over
		// between tests.
		cm = new Game(false).cm;
	}

	static MotionEvent ev(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** 出ているメニュー（ゲームと同じく毎フレーム動かす）と、その戻り値をまとめたもの */
	private adrw[] mdp, mfn;
	private int[] mwk;
	private int got;

	private void frame() {
		cm.clr();
		cm.touch_chk();
		// While mwk is still null no menu has been built, so the frame only updates input.
		if (mwk != null) got |= cm.cmd_ctrl(3, mdp, mfn, mwk, null);
	}

	/** 操作の間のメニューの戻り値 */
	private int key(int code) {
		got = 0;
		cm.ky_set(1, code);
		frame();
		cm.ky_set(0, code);
		frame();
		return got;
	}

	private int tap(int x, int y) {
		got = 0;
		cm.touch_start(ev(MotionEvent.ACTION_DOWN, x, y));
		frame();
		cm.touch_end(ev(MotionEvent.ACTION_UP, x, y));
		frame();
		return got;
	}

	@Test
	public void menuChosenAndCancelledByKeysAndTouchGreyedRowsRefused() {
		mdp = new adrw[29];
		mfn = new adrw[3];
		mwk = new int[64];
		mwk[17] = 3;
		// Mode 0 fills mdp and mfn with the menu parts. The row texts and the colour -1 for the
		// second row are then set, and mode 2 shows the menu at the position stored in mwk[0] and
		// mwk[1] (100, 200).
		cm.cmd_ctrl(0, mdp, mfn, mwk, null);
		mfn[0].s = "一";
		mfn[1].s = "二";
		mfn[2].s = "三";
		mfn[1].c = -1;
		mwk[16] |= 0x42;
		mwk[0] = 100;
		mwk[1] = 200;
		cm.cmd_ctrl(2, mdp, mfn, mwk, null);
		assertEquals("出したフレームのキーは使わない", 0, key(KeyEvent.KEYCODE_DPAD_CENTER));

		assertEquals(0, key(KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals("灰色の行は選べない", 0, key(KeyEvent.KEYCODE_DPAD_CENTER));
		// The first down stopped on the grey second row, where the centre key was refused. This
		// second down reaches row index 2, which mwk[18] then holds.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0x80082, key(KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(2, mwk[18]);
		assertEquals(0x102, key(KeyEvent.KEYCODE_SOFT_RIGHT));

		// Rows are fhT pixels tall starting at y 204, so 204 + row / 2 is the middle of the first
		// row and 204 + row + row / 2 the middle of the grey second row. With fhT 24 these are 216
		// and 240.
		int row = cm.fhT;
		assertEquals(0, tap(110, 204 + row + row / 2));
		assertEquals(0x80082, tap(110, 204 + row / 2));
		assertEquals(0, mwk[18]);
		cm.sk[0] = 3;
		assertEquals(0x102, tap(20, 780));

		// With bit 0x10000 set, the first tap on a row only moves the cursor and returns 0x82; a
		// second tap on the same row confirms it.
		mwk[16] |= 0x10000;
		assertEquals("二段の決定: 一度目はカーソルだけ", 0x82, tap(110, 204 + 2 * row + row / 2));
		assertEquals(0x80082, tap(110, 204 + 2 * row + row / 2));
	}

	@Test
	public void messageWithParametersIsTypedPagedAndFinished() {
		// The message sits between zero bytes after a leading string. The first word_str fills the
		// first @ to give "AxB" on page one, and the second fills the later @, which appears as
		// "F" after msg_ctrl 6 turns the page.
		cm.txtbuf = "前\0A@B\nC\nD\nE\n@\0".getBytes();
		cm.msg_ctrl(0);
		cm.msg_wrk[8] = 1;
		cm.msg_ctrl(1);
		cm.word_str = "x";
		cm.msg_ctrl(9);
		cm.word_str = "F";
		cm.msg_ctrl(9);
		cm.msg_wrk[3] = 1;
		cm.msg_ctrl(4);
		frame();
		cm.msg_ctrl(3);
		assertEquals("A", cm.msgfn[0].s);
		for (int i = 0; i != 10; i++) {
			frame();
			cm.msg_ctrl(3);
		}
		assertEquals("AxB", cm.msgfn[0].s);
		assertEquals("E", cm.msgfn[3].s);
		// msg_flg bit 8 marks the fully typed first page; after the last page bit 4 is set
		// instead.
		assertEquals(8, cm.msg_flg & 0xc);
		cm.msg_ctrl(6);
		for (int i = 0; i != 3; i++) {
			frame();
			cm.msg_ctrl(3);
		}
		assertEquals("F", cm.msgfn[0].s);
		assertEquals(4, cm.msg_flg & 0xc);
		cm.msg_ctrl(16);
		assertEquals(5, cm.msg_wrk[20]);
		cm.msg_ctrl(5);
		assertEquals(-1, cm.msg_wrk[3]);
	}

	@Test
	public void touchListHitMoveOffAndRelease() {
		// Registers a 100 by 100 touch area with id 7 at the origin. touch_id_inf then reads 1 on
		// a press inside, 2 after moving out, 3 on release after moving back, and 0 one frame
		// later.
		cm.touch_list_set(0, 0, 100, 100, 7);
		cm.touch_start(ev(MotionEvent.ACTION_DOWN, 50, 50));
		frame();
		assertEquals(1, cm.touch_id_inf);
		assertEquals(7, cm.touch_id_sel);
		cm.touch_move(ev(MotionEvent.ACTION_MOVE, 150, 50));
		frame();
		assertEquals(2, cm.touch_id_inf);
		cm.touch_move(ev(MotionEvent.ACTION_MOVE, 60, 50));
		cm.touch_end(ev(MotionEvent.ACTION_UP, 60, 50));
		frame();
		assertEquals(3, cm.touch_id_inf);
		frame();
		assertEquals(0, cm.touch_id_inf);
	}

	@Test
	public void keyTriggerLastsOneFrame() {
		cm.ky_set(1, KeyEvent.KEYCODE_DPAD_CENTER);
		frame();
		// kt has the key's bit only on the frame the key went down, while kd keeps it for as long
		// as the key is held.
		assertEquals(2, cm.kt & 2);
		frame();
		assertEquals(0, cm.kt);
		assertEquals(2, cm.kd);
		cm.ky_set(0, KeyEvent.KEYCODE_DPAD_CENTER);
		frame();
		assertEquals(0, cm.kd);
	}

	@Test
	public void queuedFrameShowsItsParts() {
		Bitmap g = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		g.eraseColor(Color.GREEN);
		frame();
		cm.fg |= 1;
		cm.cc = Color.BLUE;
		cm.dl_set(new adrw(0, 0, 0, 0, 10, 10, 1, 2, Color.RED));
		cm.dl_set(new adrw(g, 200, 200, 0, 0, 2, 2, 20, 20, 1, 4));
		adrw t = new adrw("■", 300, 400, Color.WHITE, 0);
		cm.fn_set(t);
		// Pixels outside every queued part show cc. The red part covers (5, 5), and the 2 by 2
		// green bitmap, drawn 20 pixels wide from (200, 200), covers (215, 215).
		cm.dl_exec();
		Bitmap s = cm.screen();
		assertEquals(Color.RED, s.getPixel(5, 5));
		assertEquals(Color.BLUE, s.getPixel(100, 100));
		assertEquals(Color.GREEN, s.getPixel(215, 215));
		// The glyph's centre must differ from the background, which shows the text was drawn above
		// its y of 400.
		assertNotEquals(Color.BLUE, s.getPixel(300 + cm.fwT / 2, 400 - cm.faT / 2));
	}
}
