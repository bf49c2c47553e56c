/*
 * Drives mission 1 from the map into a battle and back by pressing the centre key frame by frame
 * through the Game harness. toBattle sets the deck and mission work values and presses until job
 * 30. fight presses until job 21 and returns GameWork[29] as the result (1 for the win, 2 for the
 * losses below). finish presses until GameWork[40] is cleared. Each loop stops after 300 presses,
 * so a stuck state fails the assertion instead of hanging.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 任務 1 のイベントの Btl 命令から cito のジョブ 30 で戦う */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER;

	/** マップで任務 1 を 1 番デッキ（人 cards）で始め、会話を送って「戦う」を選び、戦闘の前まで */
	private static Game toBattle(int... cards) throws Exception {
		Game g = new Game(true).start();
		g.load(99);
		g.ito.GameWork[60] = 1;
		g.gm.job = 22;
		g.frames(3);
		// The first 18 slots of deck 0 are cleared before the cards are copied in, so a short deck
		// keeps nothing from the loaded data.
		java.util.Arrays.fill(g.taka.deckwork[0], 0, 18, 0);
		System.arraycopy(cards, 0, g.taka.deckwork[0], 0, cards.length);
		g.ito.GameWork[40] = 1;
		g.ito.GameWork[50] = 0;
		for (int i = 0; i != 300 && g.gm.job != 30; i++) g.key(OK);
		assertEquals(30, g.gm.job);
		return g;
	}

	/** 戦闘を送って終わらせ、イベントに戻った後の結果 */
	private static int fight(Game g) {
		for (int i = 0; i != 300 && g.gm.job == 30; i++) g.key(OK);
		assertEquals(21, g.gm.job);
		g.frame();
		return g.ito.GameWork[29];
	}

	/** 勝ち負けの後のイベントを任務の終わりまで送る */
	private static void finish(Game g) {
		for (int i = 0; i != 300 && g.ito.GameWork[40] != 0; i++) g.key(OK);
		assertEquals(0, g.ito.GameWork[40]);
	}

	@Test
	public void strongerDeckWinsAndTheLastMissionGivesTheStageCard() throws Exception {
		Game g = toBattle(7, 7, 7);
		// Event flags are packed 32 to an int: flag 2562 is bit 2 of EvtFlgBuf[80], since 2562 /
		// 32 = 80 and 2562 % 32 = 2.
		for (int f : new int[] { 2562, 2563 }) g.ito.EvtFlgBuf[f / 32] |= 1 << (f % 32);
		assertEquals(1, fight(g));
		assertTrue(g.cm.evtlog.contains("勝利"));
		finish(g);
		assertEquals(1, (g.ito.EvtFlgBuf[2561 / 32] >> (2561 % 32)) & 1);
		g.frames(30);
		assertEquals("物語 0 の任務を全部終えたステージカード", 1, g.taka.cardcnt[852 - 1]);
	}

	@Test
	public void weakerDeckLosesAndTheMissionFails() throws Exception {
		Game g = toBattle(1);
		assertEquals(2, fight(g));
		assertTrue(g.cm.evtlog.contains("敗北"));
		finish(g);
		assertEquals(1, g.ito.MsnFailBuf[0]);
		assertEquals("失敗の印", 1, (g.ito.EvtFlgBuf[1 / 32] >> 1) & 1);
	}

	@Test
	public void turnLimitEndsTheBattle() throws Exception {
		Game g = toBattle(7, 7, 7);
		g.ito.BtlPrmBuf[4] = 1;
		assertEquals(2, fight(g));
	}
}
