package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** スタンドインのサーバーを通した認証、ログイン、ダウンロード、データ引き継ぎ */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandinTest {
	private Device d;

	@Before
	public void setUp() throws Exception {
		d = new Device().open();
	}

	@After
	public void tearDown() {
		d.close();
	}

	/**
	 * Registers uid with the server and also writes it as the saved user id (mode 0, overwritten),
	 * so the next power() starts as that member; it has to run before d.power().
	 */
	private void member(String uid) throws Exception {
		d.server.addMember(uid, "アルノ");
		try (FileOutputStream o = d.am.openFileOutput("userid_save.bin", 0)) {
			o.write(uid.getBytes());
		}
	}

	@Test
	public void memberIsAuthenticatedDownloadsAndReachesTheTopMenu() throws Exception {
		member("u1");
		d.server.notices.add("お知らせ|二行目");
		// With failures = 1, the first request for obstacle_sd.zip fails, which must bring up the
		// retry dialog; answering yes fetches it again.
		d.server.failOnly = "obstacle_sd.zip";
		d.server.failures = 1;
		d.power();
		assertTrue(d.untilDialog("リトライしますか"));
		d.press("yes");
		assertTrue(d.untilDialog("携帯⇒アンドロイド"));
		assertArrayEquals(Files.readAllBytes(new File("target/server/obstacle_sd.zip").toPath()),
			Files.readAllBytes(new File(d.am.getFilesDir(), "obstacle_sd.zip").toPath()));
		assertEquals(1, d.view.gm.svdt[1]);
		// Declining the phone data move leads on to the notice, where the stored "お知らせ|二行目" must
		// show with the bar turned into a line break.
		d.press("no");
		assertTrue(d.untilDialog("お知らせ\n二行目"));
		d.press("ok");
		assertTrue(d.untilJob(2));
	}

	@Test
	public void nonMemberGoesToLoginAndFreeAreaOpensThePortal() throws Exception {
		d.power();
		assertTrue(d.untilJob(40));
		// Device.pump catches the URL this tap opens as a started activity other than payweb and
		// records it in browsed; afterwards job 40 must still be current.
		d.tap(240, 490);
		assertTrue(d.until(() -> d.browsed.contains("http://portal.example/game/"), 20000));
		assertTrue(d.untilJob(40));
	}

	@Test
	public void newerProgramVersionTellsToUpdateAndQuits() throws Exception {
		d.server.prgVer = 2;
		d.power();
		assertTrue(d.untilDialog("最新バージョン"));
		d.press("ok");
		assertTrue(d.until(() -> d.am.isFinishing(), 20000));
	}

	@Test
	public void failedRequestGivenUpSaysSoAndQuits() throws Exception {
		d.server.failures = 1;
		d.power();
		assertTrue(d.untilDialog("リトライしますか"));
		d.press("no");
		assertTrue(d.untilDialog("通信設定を確認"));
		d.press("ok");
		assertTrue(d.until(() -> d.am.isFinishing(), 20000));
	}

	@Test
	public void loginRefusedThenAcceptedSavesTheUser() throws Exception {
		d.server.addAccount("id1", "pw", "u7");
		d.server.addMember("u7", "ミレイ");
		d.power();
		assertTrue(d.untilJob(40));
		d.tap(240, 300);
		assertTrue(d.untilDialog("ログイン画面"));
		d.press("ok");
		assertTrue("空の欄はもう一度", d.untilDialog("ログイン画面"));
		d.type("AMWID_EDIT_TEXT", "id1");
		d.type("AMWPASS_EDIT_TEXT", "bad");
		d.press("ok");
		assertTrue(d.untilDialog("ログイン失敗"));
		d.press("ok");
		assertTrue(d.untilDialog("ログイン画面"));
		d.type("AMWID_EDIT_TEXT", "id1");
		d.type("AMWPASS_EDIT_TEXT", "pw");
		d.press("ok");
		assertTrue(d.untilJob(42));
		// This test never calls member(), so userid_save.bin can hold u7 only because the app
		// wrote it after the accepted login.
		assertEquals("u7", new String(Files.readAllBytes(new File(d.am.getFilesDir(), "userid_save.bin").toPath())));
	}

	@Test
	public void phoneSaveMovedOrUnknownCode() throws Exception {
		// 携帯版のセーブ（2048 語）: カード 100 を 4 枚持っている
		Game phone = new Game(true).start();
		phone.ito.SetFirstPlayGame();
		phone.taka.cardcnt[99] = 4;
		phone.ito.SaveGameWork(64, 2048);
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8192).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i != 2048; i++) b.putInt(phone.gm.svdt[16 + i]);
		d.server.addPhoneSave("code1", b.array());
		member("u1");
		d.power();
		assertTrue(d.untilDialog("携帯⇒アンドロイド"));
		d.press("yes");
		assertTrue(d.untilDialog("データ引き継ぎコード入力"));
		d.type("SAVEMOVE_EDIT_TEXT", "nosuch");
		d.press("ok");
		assertTrue(d.untilDialog("見つかりませんでした"));
		d.press("yes");
		assertTrue(d.untilDialog("データ引き継ぎコード入力"));
		d.type("SAVEMOVE_EDIT_TEXT", "code1");
		d.press("ok");
		assertTrue(d.untilDialog("ダウンロードに\n成功しました"));
		// The moved count must show in the running game, and file_load returning 0 (TakaTest shows
		// it is nonzero when no save exists) proves the moved data was saved again.
		assertEquals(4, d.view.gm.taka.cardcnt[99]);
		assertEquals("移したデータはセーブし直す", 0, d.view.gm.taka.file_load());
	}

	@Test
	public void brokenPhoneSaveReplyQuits() throws Exception {
		d.server.addPhoneSave("short", new byte[100]);
		member("u1");
		d.play(null, "dialog 携帯⇒アンドロイド", "press yes", "dialog データ引き継ぎコード入力",
			"type SAVEMOVE_EDIT_TEXT short", "press ok", "dialog 通信設定を確認", "press ok");
		assertTrue(d.until(() -> d.am.isFinishing(), 20000));
	}

	@Test
	public void malformedAuthenticationReplyQuits() throws Exception {
		// This reply makes the app quit without any dialog being answered; a finishing activity
		// cannot be powered again, so the second case needs a fresh Device.
		d.server.memberReply = "OK,0,0,A01,,x,0,101,54,2,";
		d.power();
		assertTrue(d.until(() -> d.am.isFinishing(), 20000));
		// 十に足りない応答（エラーの文）も同じ
		d.close();
		d = new Device().open();
		d.server.memberReply = "ERROR,";
		d.power();
		assertTrue(d.until(() -> d.am.isFinishing(), 20000));
	}

	/** 会員として始め、携帯のデータは移さずにトップメニューまで */
	private void toTopMenu() throws Exception {
		member("u1");
		d.play(null, "job 41", "dialog 携帯⇒アンドロイド", "press no", "job 2");
	}

	/**
	 * Script lines for Device.play: "next" waits until the current message is fully shown and then
	 * taps it away, and each wait runs the UI for 500 ms between taps.
	 */
	private static final String[] BUY_FIRST_PACK = {
		"tap 240 455", "job 3", "tap 240 235", "job 34", "next", "tap 240 435", "wait 500", "tap 200 200",
		"wait 500", "tap 240 382",
	};

	@Test
	public void paidPackIsBought() throws Exception {
		// Only test code can allow a payment; the purchase goes through payweb, whose result
		// Device.pump hands back to aman.
		d.server.allowPayment("u1");
		toTopMenu();
		d.play(null, BUY_FIRST_PACK);
		assertTrue(d.until(() -> d.server.bought.contains("u1,1"), 20000));
		assertTrue(d.messages.toString(), d.until(() -> d.messages.contains("お買い上げありがとうございます！"), 20000));
	}

	@Test
	public void unpaidPackIsRefused() throws Exception {
		toTopMenu();
		d.play(null, BUY_FIRST_PACK);
		assertTrue(d.messages.toString(), d.until(() -> d.messages.contains("購入できませんでした。"), 20000));
		assertTrue(d.server.bought.isEmpty());
	}

	@Test
	public void nicknameRefusedThenRegistered() throws Exception {
		toTopMenu();
		d.play(null, "tap 240 488", "dialog 登録して", "press ok", "dialog ニックネーム入力",
			"type NAME_EDIT_TEXT", "press ok", "dialog ニックネーム入力",
			"type NAME_EDIT_TEXT とても長いニックネーム", "press ok", "dialog 8文字まで", "press ok",
			"dialog ニックネーム入力", "type NAME_EDIT_TEXT ミレイ", "press ok", "dialog 登録が完了");
		assertEquals("ミレイ", d.server.nickname("u1"));
		assertEquals("ミレイ", d.view.gm.AreaUserName);
	}

	@Test
	public void paymentPageBackCancels() throws Exception {
		android.content.Intent in = new android.content.Intent(d.am, payweb.class);
		in.putExtra("url", "https://payment.example/api/contentc.php");
		in.putExtra("post", "user_id=u1&item_id=item001");
		payweb p = org.robolectric.Robolectric.buildActivity(payweb.class, in).setup().get();
		p.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(p).getResultCode());
	}
}
