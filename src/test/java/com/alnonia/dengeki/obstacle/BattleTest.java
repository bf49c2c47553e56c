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

	@Test
	public void strongerDeckWins() throws Exception {
		Game g = toBattle(7, 7, 7);
		assertEquals(1, fight(g));
		assertTrue(g.cm.evtlog.contains("勝利"));
	}

	@Test
	public void weakerDeckLoses() throws Exception {
		Game g = toBattle(1);
		assertEquals(2, fight(g));
		assertTrue(g.cm.evtlog.contains("敗北"));
	}

	@Test
	public void turnLimitEndsTheBattle() throws Exception {
		Game g = toBattle(7, 7, 7);
		g.ito.BtlPrmBuf[4] = 1;
		assertEquals(2, fight(g));
	}
}
