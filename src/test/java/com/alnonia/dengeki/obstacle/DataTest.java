/*
 * Checks three things: that the real frame loop creates the game and draws the title, that the
 * shipped and downloaded data fill the expected text tables, images and scenario-0 values, and
 * that saved game work survives a restart while altered saves are refused.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {
	@Test
	public void frameLoopCreatesTheGameAndDrawsTheTitle() throws Exception {
		Game g = new Game(false);
		acan v = (acan)((ViewGroup)g.am.findViewById(android.R.id.content)).getChildAt(0);
		v.surfaceCreated(v.getHolder());
		long end = System.currentTimeMillis() + 20000;
		// Polls the main looper every 20 ms until the frame thread has set gm and painted the
		// title colour at pixel (10, 10). It gives up after 20 seconds so a stalled loop fails the
		// asserts below.
		while ((v.gm == null || v.cm.screen().getPixel(10, 10) != 0xff183060) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// The surface is destroyed before asserting, so the frame loop stops even when a check
		// fails.
		v.surfaceDestroyed(v.getHolder());
		assertNotNull(v.gm);
		assertEquals(0xff183060, v.cm.screen().getPixel(10, 10));
	}

	@Test
	public void readersGiveTheShippedDataAndScenarioZeroLoads() throws Exception {
		Game g = new Game(true).start();
		assertEquals("閉じる", g.ito.ItoListStr[40]);
		assertEquals("はい\nいいえ", g.cm.txt1str(g.ito.SysMsgBuf, 23));
		assertEquals("／", g.taka.st[2]);
		assertEquals("騎士", g.taka.st[566 + 7 - 1]);
		assertEquals(480, g.cm.im[5].getWidth());
		Bitmap[] m = new Bitmap[1];
		g.cm.getimg(m, 0, 1, 1);
		assertEquals(720, m[0].getHeight());
		// The image bytes come from inside the zip behind filebuf[2], so this line also exercises
		// filemg.UnZipData.
		g.cm.getimgmem(m, 0, g.cm.filebuf[2].UnZipData("pic/pic01.jpg"));
		assertEquals(800, m[0].getHeight());
		// 読み込み（ジョブ 33）の物語一覧とシナリオ 0
		g.load(99);
		assertEquals(99, g.gm.job);
		assertEquals("第00　砦の盗賊", g.ito.SceTitleStr);
		assertEquals(3, g.ito.GameWork[35]);
		assertEquals("盗賊退治", g.cm.txt1str(g.ito.SceMsgBuf, 0));
		assertTrue(g.cm.txt1str(g.ito.SceMsgBuf, 1).startsWith("盗賊のアジト"));
	}

	@Test
	public void saveRoundTripAndBadSavesAreRefused() throws Exception {
		Game g = new Game(true).start();
		g.ito.SetFirstPlayGame();
		g.ito.PcName = "アルノ";
		g.ito.GameWork[3] = 7;
		g.ito.SaveGameWork(0, 4000);
		// The save goes through gm.save, and the second Game reads it back with its own start, so
		// the values must have reached storage.
		g.gm.save();
		Game h = new Game(true).start();
		assertEquals(0, h.ito.LoadGameWork(0, 4000));
		assertEquals("アルノ", h.ito.PcName);
		assertEquals(7, h.ito.GameWork[3]);
		// Both a changed byte inside svdt and a changed first byte make LoadGameWork return 1
		// instead of 0.
		h.gm.svdt[20]++;
		assertEquals(1, h.ito.LoadGameWork(0, 4000));
		h.gm.svdt[0] = 'x';
		assertEquals(1, h.ito.LoadGameWork(0, 4000));
	}
}
