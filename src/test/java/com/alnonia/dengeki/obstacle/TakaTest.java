/*
 * Drives the card system's logic on a Game without any server or Device: frame(), frames() and
 * key() step the game, while map_command and deck_command are called by hand after key states are
 * set with cm.ky_set and cm.clr. Tests change GameWork and taka arrays directly to reach a state,
 * then read job values, return codes and arrays. Dialogs are pressed with SystemTest.answer.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** カードシステム: トップメニュー、カードショップの一覧、マップのコマンド、デッキ、保存 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakaTest {
	/**
	 * BACK is the soft-left key, not Android's back key.
	 */
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN, OK = KeyEvent.KEYCODE_DPAD_CENTER,
		BACK = KeyEvent.KEYCODE_SOFT_LEFT;

	private static void down(Game g, int n) {
		for (int i = 0; i != n; i++) g.key(DOWN);
	}

	@Test
	public void topMenuLeadsToStoryAndCardShopAndBack() throws Exception {
		Game g = new Game(true).start();
		g.load(2);
		g.frame();
		down(g, 1);
		g.key(OK);
		assertEquals("カードショップ", 3, g.gm.job);
		g.frames(2);
		g.key(BACK);
		assertEquals(2, g.gm.job);
		// With GameWork[60] still 0 the same choice leads to job 32; set to 1 it leads to job 22.
		g.frame();
		g.key(OK);
		assertEquals("はじめてはオープニング", 32, g.gm.job);
		g.gm.job = 2;
		g.ito.GameWork[60] = 1;
		g.frame();
		g.key(OK);
		assertEquals("それからはマップ", 22, g.gm.job);
	}

	@Test
	public void cardShopListGoesToAShopOrBackToTheMap() throws Exception {
		Game g = new Game(true).start();
		g.load(3);
		g.frame();
		down(g, 1);
		g.key(OK);
		assertEquals(34, g.gm.job);
		assertEquals("魔法屋", 3, g.ito.GameWork[36]);
		g.gm.job = 3;
		g.frame();
		down(g, 5);
		g.key(OK);
		SystemTest.answer(DialogInterface.BUTTON_POSITIVE);
		g.frames(2);
		assertEquals(22, g.gm.job);
		// 拠点 0 が閉まっていれば一行目は拠点 1 の店
		g.ito.GameWork[33] &= ~1;
		g.gm.job = 3;
		g.frames(2);
		g.key(OK);
		assertEquals(34, g.gm.job);
		assertEquals("魔法屋", 3, g.ito.GameWork[36]);
	}

	/** ゲームと同じに毎フレーム call（map_command や deck_command）を呼び、キーを一つ押す。0 以外の戻り値 */
	private static int press(Game g, int code, java.util.function.IntSupplier call) {
		int r = 0;
		for (int down = 1; down >= 0; down--) {
			g.cm.ky_set(down, code);
			g.cm.clr();
			int k = call.getAsInt();
			if (k != 0) r = k;
		}
		return r;
	}

	private static int press(Game g, int code) {
		return press(g, code, g.taka::map_command);
	}

	/** メニューを出し（出すフレームと、入力を取り始めるフレーム）、row 行目を選ぶ */
	private static int menu(Game g, int row) {
		for (int i = 0; i != 2; i++) {
			g.cm.clr();
			g.taka.map_command();
		}
		for (int i = 0; i != row; i++) press(g, DOWN);
		return press(g, OK);
	}

	@Test
	public void mapMenuReturnValuesAndSettings() throws Exception {
		Game g = new Game(true).start();
		g.load(99);
		assertEquals("閉じる", 1, menu(g, 5));
		assertEquals("トップメニュー", 3, menu(g, 4));
		assertEquals(0, menu(g, 2));
		int speed = g.taka.conf[1];
		// OK on this row steps conf[1] by one modulo 4, so a speed of 3 becomes 0.
		assertEquals(0, press(g, OK));
		assertEquals((speed + 1) % 4, g.taka.conf[1]);
		assertEquals("設定の後はマップをやり直す", 2, press(g, BACK));
	}

	@Test
	public void deckPickedOnlyAmongUsableRowsOrCancelled() throws Exception {
		Game g = new Game(true).start();
		g.taka.deckwork[0][18] = 3;
		g.taka.deckwork[1][18] = 1;
		g.taka.deck_command(0, 0);
		g.cm.ky_set(1, OK);
		g.cm.clr();
		assertEquals("使えない行は選べない", 0, g.taka.deck_command(0, 0));
		g.cm.ky_set(0, OK);
		g.cm.ky_set(1, DOWN);
		g.cm.clr();
		g.taka.deck_command(0, 0);
		g.cm.ky_set(0, DOWN);
		g.cm.ky_set(1, OK);
		g.cm.clr();
		assertEquals(2, g.taka.deck_command(0, 0));
		g.cm.ky_set(0, OK);
		g.taka.deck_command(0, 0);
		g.cm.ky_set(1, BACK);
		g.cm.clr();
		assertEquals(-1, g.taka.deck_command(0, 0));
		g.cm.ky_set(0, BACK);
	}

	private static int deck(Game g, int code) {
		return press(g, code, () -> g.taka.deck_command(1, 0));
	}

	@Test
	public void deckEditedTakesAnOwnedCardAndChangesItsValues() throws Exception {
		Game g = new Game(true).start();
		g.ito.SetFirstPlayGame();
		g.cm.clr();
		g.taka.deck_command(1, 0);
		int atk = g.taka.deckwork[0][21];
		assertEquals(9, g.taka.deckwork[0][31]);
		deck(g, OK);			// 1 番デッキ
		deck(g, OK);			// 人 1（騎士）
		deck(g, DOWN);
		deck(g, OK);			// 持ち札で一番強い、余っている札
		int now = g.taka.deckwork[0][0];
		assertNotEquals(7, now);
		assertEquals(1, g.taka.carduse[now - 1]);
		assertEquals(0, g.taka.carduse[7 - 1]);
		// Column 21 changes by the difference in column 4 between the new card and card 7: with
		// atk 30, carddat[6][4] = 5 and carddat[now - 1][4] = 8, it must become 33.
		assertEquals(atk - g.taka.carddat[6][4] + g.taka.carddat[now - 1][4], g.taka.deckwork[0][21]);
		deck(g, BACK);
		assertTrue("閉じれば 0 以外", deck(g, BACK) != 0);
	}

	@Test
	public void saveAndLoadKeepCardsDecksSettingsAndFailures() throws Exception {
		Game g = new Game(true).start();
		assertNotEquals("セーブがなければ 0 以外", 0, g.taka.file_load());
		g.ito.SetFirstPlayGame();
		g.taka.cardcnt[99] = 5;
		g.taka.conf[3] = 50;
		g.ito.MsnFailBuf[2] = 3;
		g.taka.file_save();
		Game h = new Game(true).start();
		// A fresh Game must find the save just written; carduse[15] and deckwork[0][2] are set by
		// SetFirstPlayGame, not by the test.
		assertEquals(0, h.taka.file_load());
		assertEquals(5, h.taka.cardcnt[99]);
		assertEquals(2, h.taka.carduse[15]);
		assertEquals(58, h.taka.deckwork[0][2]);
		assertEquals(50, h.taka.conf[3]);
		assertEquals(3, h.ito.MsnFailBuf[2]);
	}
}
