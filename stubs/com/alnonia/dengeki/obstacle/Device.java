package com.alnonia.dengeki.obstacle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 【スタンドイン】端末。Robolectric の上で aman を電話のように動かす: 画面を作り、UI スレッドを
 * 回し、ゲーム座標でタップし、キーを押し、ダイアログのボタンを押して文字を打ち、payweb の
 * WebView の役をする。スクリプトから動かすと、画面写真とダイアログの文を target/device に書く。
 *
 * 支払いを許すのはテストのコード（GameServer.allowPayment）だけで、スクリプトからはできない。
 * スクリプト（1 行 1 命令）: member uid 名前（この端末の利用者にする） / account id pass uid / phonesave code /
 * notice 文 / version n / fail n / job n / dialog [文] / press ok|yes|no / type 欄 文 /
 * tap x y / next（メッセージが出終わったら送る） / tapto n（ジョブ n までタップ） / key 名前 / back /
 * wait ms / shot 名前
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	static final File OUT = new File("target/device");
	GameServer server;
	ActivityController<aman> controller;
	aman am;
	acan view;
	/** 見たダイアログの文 */
	final List<String> seen = new ArrayList<>();
	/** 出たメッセージの一行目 */
	final List<String> messages = new ArrayList<>();
	/** ブラウザで開いた URL */
	final List<String> browsed = new ArrayList<>();
	private Dialog last;

	/** スタンドインのサーバーを立て、aman を起こす（フレームループはまだ回さない） */
	Device open() throws IOException {
		server = new GameServer(new File("target/server"));
		server.useAsProxy();
		controller = Robolectric.buildActivity(aman.class).setup();
		am = controller.get();
		view = (acan)((ViewGroup)am.findViewById(android.R.id.content)).getChildAt(0);
		return this;
	}

	/** 画面ができた: フレームループが回り出す */
	Device power() {
		// ゲームのスレッドが例外で止まったら、その跡を出す
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		view.surfaceCreated(view.getHolder());
		return this;
	}

	void close() {
		view.surfaceDestroyed(view.getHolder());
		server.stop();
	}

	/** UI スレッドを回し、出たダイアログを記録し、始まった Activity の役をする */
	void pump() throws IOException {
		ShadowLooper.idleMainLooper();
		String m = (view.cm != null && view.cm.msg_wrk[3] != -1) ? view.cm.msgstr[0] : null;
		if (m != null && (messages.isEmpty() || !m.equals(messages.get(messages.size() - 1)))) messages.add(m);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != last && d.isShowing()) {
			last = d;
			seen.add(text(d));
		}
		ShadowActivity sa = shadowOf(am);
		Intent next;
		while ((next = sa.getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(payweb.class.getName())) {
				Intent r = payment(next);
				// Unlike a real activity result, a payweb that does not end with RESULT_OK (-1)
				// reaches aman as RESULT_CANCELED (0) with no data.
				sa.receiveResult(next, r == null ? 0 : -1, r);
			} else {
				browsed.add(String.valueOf(next.getData()));
			}
		}
	}

	/** cond が満ちるまで回す */
	boolean until(java.util.function.BooleanSupplier cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			pump();
			Thread.sleep(10);
		}
		pump();
		return true;
	}

	void waitms(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump();
			Thread.sleep(10);
		}
	}

	/** ジョブ job になり、その画面が出るまで（数フレーム）待つ */
	boolean untilJob(int job) throws Exception {
		if (!until(() -> view.gm != null && view.gm.job == job, 20000)) return false;
		frames(4);
		return true;
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return (d != null && d.isShowing()) ? d : null;
	}

	/** 文 s を含むダイアログが出るまで待つ */
	boolean untilDialog(String s) throws Exception {
		return until(() -> dialog() != null && text(dialog()).contains(s), 20000);
	}

	static String text(Dialog d) {
		StringBuilder b = new StringBuilder();
		if (d instanceof AlertDialog) {
			ShadowAlertDialog s = shadowOf((AlertDialog)d);
			if (s.getTitle() != null) b.append(s.getTitle());
			if (s.getMessage() != null) b.append('\n').append(s.getMessage());
		}
		texts(d.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(android.view.View v, StringBuilder b) {
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView)v).getText().length() > 0
				&& b.indexOf(((TextView)v).getText().toString()) < 0) {
			b.append('\n').append(((TextView)v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i != ((ViewGroup)v).getChildCount(); i++) texts(((ViewGroup)v).getChildAt(i), b);
		}
	}

	/** ok/yes は肯定、no は否定のボタン */
	void press(String which) throws Exception {
		until(() -> dialog() != null, 20000);
		Dialog d = dialog();
		((AlertDialog)d).getButton(which.equals("no") ? DialogInterface.BUTTON_NEGATIVE
			: DialogInterface.BUTTON_POSITIVE).performClick();
		if (d.isShowing()) d.dismiss();
		pump();
	}

	/** ダイアログの欄（R.id の名前）に打つ */
	void type(String field, String s) throws Exception {
		until(() -> dialog() != null, 20000);
		int id = R.id.class.getField(field).getInt(null);
		((EditText)dialog().findViewById(id)).setText(s);
	}

	/** ゲームが n フレーム進むまで待つ */
	void frames(int n) throws Exception {
		if (view.gm == null) {
			waitms(60L * n);
			return;
		}
		int end = view.gm.ptm + n;
		until(() -> view.gm.ptm >= end, 20000);
	}

	void tap(int x, int y) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(2);
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		frames(4);
	}

	/** 出ているメッセージが終わりまで出たら、メッセージ枠をタップする */
	boolean next() throws Exception {
		if (!until(() -> (view.cm.msg_flg & 0xc) != 0 && view.cm.msg_wrk[3] != -1, 20000)) return false;
		tap(240, 650);
		return true;
	}

	/** ジョブ job になるまで画面をタップし続ける（戦闘を終わらせるときなど） */
	boolean tapTo(int job) throws Exception {
		for (int i = 0; i != 100 && view.gm.job != job; i++) tap(240, 650);
		return untilJob(job);
	}

	void key(int code) throws Exception {
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(2);
		view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(2);
	}

	void back() throws Exception {
		am.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitms(120);
	}

	void shot(String name) throws IOException {
		OUT.mkdirs();
		Bitmap b = view.cm.screen();
		try (OutputStream o = new FileOutputStream(new File(OUT, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** payweb を動かし、WebView の役をする: POST し、転送先を読み、ページの HTML を渡す */
	private Intent payment(Intent in) throws IOException {
		payweb p = Robolectric.buildActivity(payweb.class, in).setup().get();
		WebView w = p.findViewById(R.id.AMW_BUY_WEBVIEW);
		android.webkit.WebViewClient c = shadowOf(w).getWebViewClient();
		String url = in.getStringExtra("url");
		byte[] post = in.getStringExtra("post").getBytes(StandardCharsets.UTF_8);
		String html = "";
		for (int hop = 0; hop != 5 && url != null; hop++) {
			c.onPageStarted(w, url, null);
			// Unlike a real WebView, which would load the https address over TLS and follow
			// redirects itself, this makes the request over plain http and follows redirects here,
			// for at most five hops.
			HttpURLConnection h = (HttpURLConnection)new URL(url.replaceFirst("^https:", "http:")).openConnection();
			h.setInstanceFollowRedirects(false);
			if (post != null) {
				h.setDoOutput(true);
				h.getOutputStream().write(post);
				post = null;
			}
			int code = h.getResponseCode();
			if (code / 100 == 3) {
				url = h.getHeaderField("Location");
				continue;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			h.getInputStream().transferTo(o);
			html = "<html><head></head><body>" + o.toString("UTF-8") + "</body></html>";
			c.onPageFinished(w, url);
			break;
		}
		p.WebViewLogger(html);
		ShadowLooper.idleMainLooper();
		return shadowOf(p).getResultIntent() != null && shadowOf(p).getResultCode() == -1
			? shadowOf(p).getResultIntent() : null;
	}

	/** スクリプトの行を順に動かす。log があれば命令と見たダイアログを書く。時間切れは AssertionError */
	void play(PrintWriter log, String... lines) throws Exception {
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (log != null) log.println("> " + line);
			if (!step(line.split("\\s+", 3))) {
				if (log != null) log.println("!! 時間切れ");
				throw new AssertionError("時間切れ: " + line);
			}
			if (log != null && view.gm != null) log.println("  job " + view.gm.job + " stp " + view.gm.stp);
			for (String s : seen) if (log != null) log.println("ダイアログ: " + s.replace("\n", " / "));
			seen.clear();
			for (String s : browsed) if (log != null) log.println("ブラウザ: " + s);
			browsed.clear();
		}
	}

	/** スクリプトを動かす（mvn test -Dtest=Device -Ddevice.script=ファイル） */
	@Test
	public void run() throws Exception {
		String script = System.getProperty("device.script", "stubs/login.script");
		open();
		OUT.mkdirs();
		try (PrintWriter log = new PrintWriter(new File(OUT, "log.txt"), "UTF-8")) {
			try {
				play(log, Files.readAllLines(new File(script).toPath()).toArray(new String[0]));
			} finally {
				close();
			}
		}
	}

	private boolean powered;

	/** 設定の命令（member から fail まで）の後、最初の操作で画面を作る */
	private boolean step(String[] w) throws Exception {
		if (!powered && !"member account phonesave notice version fail".contains(w[0])) {
			power();
			powered = true;
		}
		switch (w[0]) {
		case "member":
			server.addMember(w[1], w.length > 2 ? w[2] : "");
			try (OutputStream o = am.openFileOutput("userid_save.bin", 0)) {
				o.write(w[1].getBytes());
			}
			break;
		case "account": { String[] a = w[2].split("\\s+"); server.addAccount(w[1], a[0], a[1]); break; }
		case "phonesave": server.addPhoneSave(w[1], new byte[8192]); break;
		case "notice": server.notices.add(w.length > 2 ? w[1] + " " + w[2] : w[1]); break;
		case "version": server.prgVer = Integer.parseInt(w[1]); break;
		case "fail": server.failures = Integer.parseInt(w[1]); break;
		case "job": return untilJob(Integer.parseInt(w[1]));
		case "dialog": return w.length > 1 ? untilDialog(w.length > 2 ? w[1] + " " + w[2] : w[1])
			: until(() -> dialog() != null, 20000);
		case "press": press(w[1]); break;
		case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
		case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "key": key(KeyEvent.class.getField("KEYCODE_" + w[1]).getInt(null)); break;
		case "back": back(); break;
		case "wait": waitms(Long.parseLong(w[1])); break;
		case "next": return next();
		case "tapto": return tapTo(Integer.parseInt(w[1]));
		case "shot": shot(w[1]); break;
		default: throw new IllegalArgumentException(w[0]);
		}
		return true;
	}
}
