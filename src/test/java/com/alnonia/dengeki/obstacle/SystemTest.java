/*
 * Tests the parts beneath the game screens directly on Robolectric: the dialog helpers and their
 * dialogok results, the HTTP retry dialog, an interrupted and retried download into the app's
 * files, and aman's pause, resume and back handling. Where a network is needed, serve() starts a
 * local HttpServer on a free port, and tearDown stops it. TakaTest also uses answer() to press
 * dialog buttons.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) server.stop(0);
	}

	/** 画面に出ている一番新しいダイアログのボタンを押すまで UI スレッドを回す */
	static void answer(int which) throws InterruptedException {
		AlertDialog d = null;
		for (int i = 0; i != 500; i++) {
			ShadowLooper.idleMainLooper();
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& ShadowDialog.getLatestDialog().isShowing()) {
				d = (AlertDialog)ShadowDialog.getLatestDialog();
				break;
			}
			Thread.sleep(10);
		}
		d.getButton(which).performClick();
		d.dismiss();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The first `failures` requests get a 500 with no body (-1); later ones get 200 and the body
	 * in 4096-byte writes, each flushed and followed by a pause of that many ms. For the
	 * 200000-byte body with pause 5, that is 49 writes (48 of 4096 bytes and one of 3392) and at
	 * least about 245 ms of sleeping, long enough to stop the download partway. Port 0 lets the
	 * system pick a free port, which the returned URL carries.
	 */
	private String serve(int failures, byte[] body, int pause) throws Exception {
		AtomicInteger n = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			if (n.getAndIncrement() < failures) {
				x.sendResponseHeaders(500, -1);
			} else {
				x.sendResponseHeaders(200, body.length);
				OutputStream o = x.getResponseBody();
				for (int i = 0; i < body.length; i += 4096) {
					o.write(body, i, Math.min(4096, body.length - i));
					o.flush();
					try { Thread.sleep(pause); } catch (InterruptedException e) { }
				}
			}
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void eachDialogAnsweredBothWays() throws Exception {
		acmn cm = new Game(false).cm;
		cm.showdialog("題", "本文");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, cm.dialogok);
		cm.showseldialog("題", "本文");
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, cm.dialogok);
		cm.showseldialog("題", "本文");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, cm.dialogok);
		cm.showscrolltext("告知", "一行目\n二行目", 0, 2);
		TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.scroll_dialog_text);
		assertEquals("一行目\n二行目", t.getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, cm.dialogok);
		// The main looper is idled for as long as the worker thread lives, so work it posts to the
		// UI can run before the dialog is checked.
		Thread th = new Thread(() -> cm.showprogressdialog("通信中...", "取得中", 100));
		th.start();
		while (th.isAlive()) ShadowLooper.idleMainLooper();
		assertTrue(cm.progressDialog.isShowing());
	}

	@Test
	public void retryDialogRetriesOrGivesUpWithNull() throws Exception {
		acmn cm = new Game(false).cm;
		String url = serve(1, "OK,1,".getBytes(), 0);
		AtomicReference<byte[]> r = new AtomicReference<>();
		// showretryhttpdialog blocks its thread until the dialog is answered, so it runs off the
		// test thread; the first request gets the 500, and the positive answer fetches "OK,1,".
		Thread th = new Thread(() -> r.set(cm.showretryhttpdialog(url)));
		th.start();
		answer(DialogInterface.BUTTON_POSITIVE);
		th.join(10000);
		assertArrayEquals("OK,1,".getBytes(), r.get());
		server.stop(0);
		server = null;
		// r is preset to a non-null array, so the null checked below must come from the call; with
		// the server stopped, the request fails and the negative answer gives up.
		r.set(new byte[1]);
		th = new Thread(() -> r.set(cm.showretryhttpdialog(url)));
		th.start();
		answer(DialogInterface.BUTTON_NEGATIVE);
		th.join(10000);
		assertNull(r.get());
	}

	@Test
	public void downloadInterruptedAndRetried() throws Exception {
		Game g = new Game(false);
		byte[] body = new byte[200000];
		for (int i = 0; i != body.length; i++) body[i] = (byte)i;
		String url = serve(0, body, 5);
		filemg f = new filemg(g.am);
		f.set(1, "dl.bin");
		Http h = g.cm.http;
		h.start(url, null, f);
		while (h.nsize == 0) Thread.sleep(5);
		// stopflg is static; setting it once nsize turns nonzero must end the transfer as not OK
		// and leave no file, and retry() then fetches all 200000 bytes.
		Http.stopflg = 1;
		while (!h.isDone()) Thread.sleep(5);
		assertFalse(h.isOK());
		assertFalse(f.isexists());
		h.retry();
		while (!h.isDone()) Thread.sleep(5);
		assertTrue(h.isOK());
		assertEquals(body.length, h.maxsize);
		assertArrayEquals(body, Files.readAllBytes(new File(g.am.getFilesDir(), "dl.bin").toPath()));
		// 書けない所へは書き込みの失敗（容量不足の知らせ）
		new File(g.am.getFilesDir(), "dir.bin").mkdirs();
		f.set(1, "dir.bin");
		h.start(url, null, f);
		while (!h.isDone()) Thread.sleep(5);
		assertTrue(h.isFileWriteErr());
	}

	@Test
	public void backAsksBeforeQuittingAndPauseStopsTheMusic() throws Exception {
		// Gives every data source a 10000 ms duration and no preparation delay, so the shadow
		// MediaPlayer can play the bgm.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource d) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ActivityController<aman> c = Robolectric.buildActivity(aman.class).setup();
		aman a = c.get();
		acan v = (acan)((ViewGroup)a.findViewById(android.R.id.content)).getChildAt(0);
		v.cm = new acmn(v);
		v.gm = new agam(v.cm);
		v.qa = 3;
		// surfaceCreated starts the frame loop; the finally block runs surfaceDestroyed even when
		// an assertion fails.
		v.surfaceCreated(v.getHolder());
		try {
			v.cm.bgm_play(2);
			assertTrue(v.cm.mplayer.isPlaying());
			// Pausing and stopping must halt the music and set Http.stopflg to 1; the restart must
			// resume the same bgm number 2.
			c.pause().stop();
			assertFalse(v.cm.mplayer.isPlaying());
			assertEquals(1, Http.stopflg);
			c.restart().start().resume();
			assertTrue(v.cm.mplayer.isPlaying());
			assertEquals(2, v.cm.bgmno);

			// Back asks first: a negative answer leaves qa at 3 and the activity running, and a
			// positive one finishes it; each outcome is polled for up to about 2 s.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			answer(DialogInterface.BUTTON_NEGATIVE);
			for (int i = 0; i != 200 && v.qa != 3; i++) Thread.sleep(10);
			assertEquals(3, v.qa);
			assertFalse(a.isFinishing());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			answer(DialogInterface.BUTTON_POSITIVE);
			for (int i = 0; i != 200 && !a.isFinishing(); i++) Thread.sleep(10);
			assertTrue(a.isFinishing());
		} finally {
			v.surfaceDestroyed(v.getHolder());
		}
	}
}
