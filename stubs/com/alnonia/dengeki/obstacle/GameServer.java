package com.alnonia.dengeki.obstacle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 【スタンドイン】ゲームサーバー（game-server.example）、携帯データのサーバー
 * （mobile-data.example）、支払いページ（payment.example）の代わり。この機械の 127.0.0.1 で
 * 動き、JVM の http.proxyHost/http.proxyPort をここへ向けると、コードの URL のまま届く。
 * 会員、アカウント、支払い、携帯のセーブは、呼び出し側が登録したものだけがある。
 */
public final class GameServer {
	private final HttpServer http;
	private final File files;
	/** 会員の uid と、そのニックネーム */
	private final Map<String, String> members = new HashMap<>();
	/** ログイン ID → パスワード、uid */
	private final Map<String, String[]> accounts = new HashMap<>();
	/** 支払いを許された uid */
	private final Set<String> payers = new HashSet<>();
	/** 支払いページが出した支払い ID → uid と item_id */
	private final Map<String, String> payments = new HashMap<>();
	/** データ引き継ぎコード → 2048 語のセーブ */
	private final Map<String, byte[]> phoneSaves = new HashMap<>();
	/** 告知 */
	public final List<String> notices = new ArrayList<>();
	/** 0 は最新、それ以外は新しいプログラムがある */
	public int prgVer = 0;
	public int datVer1 = 1, datVer2 = 1;
	/** 認証の応答をこの文に差しかえる（壊れた応答の確認用） */
	public String memberReply;
	/** 応答に失敗する残りの回数（通信エラーの確認用）。failOnly があればその名前で終わる道だけ */
	public int failures = 0;
	public String failOnly = "";
	/** 買われたパック（uid,pid） */
	public final List<String> bought = new ArrayList<>();
	private int paySeq;

	/** files: obstacle10.bin と obstacle_sd.zip のあるフォルダ */
	public GameServer(File files) throws IOException {
		this.files = files;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** JVM の HTTP の通信をこのサーバーへ向ける */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port()));
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addMember(String uid, String name) {
		members.put(uid, name);
	}

	public synchronized void addAccount(String id, String pass, String uid) {
		accounts.put(id, new String[] { pass, uid });
	}

	public synchronized void allowPayment(String uid) {
		payers.add(uid);
	}

	public synchronized void addPhoneSave(String code, byte[] save) {
		phoneSaves.put(code, save);
	}

	public synchronized String nickname(String uid) {
		return members.get(uid);
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		if (q == null) return m;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		in.transferTo(o);
		return o.toByteArray();
	}

	private void handle(HttpExchange x) throws IOException {
		URI u = x.getRequestURI();
		String path = u.getPath();
		Map<String, String> q = query(u.getRawQuery());
		if ("POST".equals(x.getRequestMethod())) q.putAll(query(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8)));
		byte[] body;
		int status = 200;
		String location = null;
		synchronized (this) {
			if (failures > 0 && path.endsWith(failOnly)) {
				failures--;
				x.sendResponseHeaders(503, -1);
				x.close();
				return;
			}
			if (path.endsWith("/bin/member_cpay.php")) {
				body = (memberReply != null) ? text(memberReply) : member(q.get("uid"));
			} else if (path.endsWith("/bin/login.php")) {
				String[] a = accounts.get(q.get("amwid"));
				body = text((a != null && a[0].equals(q.get("amwpass"))) ? "OK," + a[1] + "," : "NG,0,");
			} else if (path.endsWith("/obstacle10.bin") || path.endsWith("/obstacle_sd.zip")) {
				File f = new File(files, path.substring(path.lastIndexOf('/') + 1));
				body = Files.readAllBytes(f.toPath());
			} else if (path.endsWith("/bin/packlist_cpay.php")) {
				// パックごとに 番号,店,名前,値段,出る条件の話,任務（0 は条件なし）,商品ID
				body = text("OK,1,0,ブロンズパック,100,0,0,item001,2,0,シルバーパック,300,0,0,item002,"
					+ "3,1,ゴールドパック,500,0,0,item003,4,4,記念パック,800,1,1,item004,");
			} else if (path.endsWith("/bin/buycard_cpay.php")) {
				String p = payments.remove(q.get("pay"));
				if (p != null && p.equals(q.get("uid") + "," + q.get("cid"))) {
					bought.add(q.get("uid") + "," + q.get("pid"));
					body = text("OK," + q.get("pid") + ",");
				} else {
					body = text("NG,1,支払いが確認できません。|もう一度お試しください。,");
				}
			} else if (path.endsWith("/bin/name.php")) {
				String name = q.get("name");
				if (!members.containsKey(q.get("uid"))) {
					body = text("NG,1,会員ではありません。,");
				} else if (name == null || name.length() > 8) {
					body = text("NG,2,ニックネームは8文字までです。,");
				} else {
					members.put(q.get("uid"), name);
					body = text("OK,0," + name + ",");
				}
			} else if (path.endsWith("/moving_load.php")) {
				byte[] s = phoneSaves.get(q.get("mvcode"));
				if (s == null) {
					body = text("NG");
				} else {
					body = new byte[2 + s.length];
					body[0] = 'O';
					body[1] = 'K';
					System.arraycopy(s, 0, body, 2, s.length);
				}
			} else if (path.endsWith("/contentc.php")) {
				String uid = q.get("user_id");
				String id = "P" + (++paySeq);
				if (payers.contains(uid)) {
					payments.put(id, uid + "," + q.get("item_id"));
					location = "https://payment.example/api/done.php?result=OK&payment_id=" + id;
				} else {
					location = "https://payment.example/api/done.php?result=NG&error_type=unpaid";
				}
				status = 302;
				body = text("");
			} else if (path.endsWith("/done.php")) {
				body = text(q.get("result").equals("OK")
					? "<amwcpay_response><result>OK</result><payment_id>" + q.get("payment_id")
						+ "</payment_id></amwcpay_response>"
					: "<amwcpay_response><result>NG</result><error><error_type>" + q.get("error_type")
						+ "</error_type></error></amwcpay_response>");
			} else {
				status = 404;
				body = text("");
			}
		}
		if (location != null) x.getResponseHeaders().set("Location", location);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length != 0) x.getResponseBody().write(body);
		x.close();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** 認証: OK/NG,0,0,地域ID,ニックネーム,ポータル,プログラム版,データ版,物語の数,告知の数,告知… */
	private byte[] member(String uid) {
		boolean m = uid != null && members.containsKey(uid);
		StringBuilder b = new StringBuilder();
		b.append(m ? "OK" : "NG").append(",0,0,").append(m ? "A01" : "").append(',')
			.append(m ? members.get(uid) : "").append(",http://portal.example/game/,")
			.append(prgVer).append(',').append(datVer1 + datVer2 * 100).append(",54,")
			.append(notices.size()).append(',');
		for (String n : notices) b.append(n).append(',');
		return text(b.toString());
	}
}
