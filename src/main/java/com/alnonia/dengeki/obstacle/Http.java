/*
 * Downloads a URL into the file behind a filemg on a background thread, sending the post bytes as
 * a request body when they are given. start records the request and calls retry, which resets the
 * counters and starts a fresh thread for run, so retry alone repeats the same request. Callers
 * poll maxsize and nsize for progress, and isDone, isOK and isFileWriteErr for the outcome.
 */
package com.alnonia.dengeki.obstacle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ファイルのダウンロード。start() で別スレッドが dest のファイルへ書き込む。
 */
public final class Http implements Runnable {
	/** 一時中断で 1 になり、転送を止める */
	public static volatile int stopflg;
	public volatile int maxsize;
	public volatile int nsize;
	private volatile int state;		// 0:未使用 1:転送中 2:成功 3:通信失敗 4:書き込み失敗
	private String url;
	private byte[] post;
	private filemg dest;
	private Thread thread;

	public void start(String u, byte[] p, filemg d) {
		url = u;
		post = p;
		dest = d;
		retry();
	}

	public void retry() {
		stopflg = 0;
		maxsize = 0;
		nsize = 0;
		state = 1;
		thread = new Thread(this);
		thread.start();
	}

	public boolean isDone() {
		return state >= 2;
	}

	public boolean isOK() {
		return state == 2;
	}

	public boolean isFileWriteErr() {
		return state == 4;
	}

	public void run() {
		HttpURLConnection con = null;
		// r is the result state to publish: it is 4 only while the file is opened or a block is
		// written, so an IOException there counts as a write failure, and 3 otherwise.
		int r = 3;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			if (post != null) {
				con.setDoOutput(true);
				con.getOutputStream().write(post);
			}
			if (con.getResponseCode() == 200) {
				maxsize = con.getContentLength();
				InputStream in = con.getInputStream();
				r = 4;
				OutputStream out = new FileOutputStream(dest.file());
				r = 3;
				try {
					byte[] b = new byte[8192];
					int n;
					while ((n = in.read(b)) > 0) {
						if (stopflg != 0) throw new IOException("stop");
						r = 4;
						out.write(b, 0, n);
						r = 3;
						nsize += n;
					}
				} finally {
					out.close();
				}
				// A missing content length (-1) counts as success; otherwise every byte must have
				// arrived, e.g. 10000 of 10000.
				if (maxsize <= 0 || nsize == maxsize) r = 2;
			}
		} catch (IOException e) {
		} finally {
			if (con != null) con.disconnect();
		}
		// Any result but success deletes the partial file before state changes, so isDone never
		// reports a finished download with a half-written file.
		if (r != 2) dest.file().delete();
		state = r;
	}
}
