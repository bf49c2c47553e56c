/*
 * Reads one data file at a time: an app asset when the kind is 3, otherwise a file of the same
 * name in the app's files directory. set picks the kind and name, open wraps the source in a 64
 * KiB buffered DataInputStream, and the read and skip methods then work on that stream until
 * close. UnZipData instead opens the stored file as a zip on every call. Read errors are swallowed
 * and give 0, null or a partly filled result.
 */
package com.alnonia.dengeki.obstacle;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * データファイルの読み込み。種類 3 はアセット、それ以外はアプリの保存領域のファイル
 * （ダウンロードしたデータ）。
 */
public final class filemg {
	private Context context;
	private int kind;
	private String name;
	private DataInputStream in;

	public filemg(Context ctx) {
		context = ctx;
	}

	public void set(int k, String n) {
		kind = k;
		name = n;
	}

	/** 保存領域のファイル */
	public File file() {
		return new File(context.getFilesDir(), name);
	}

	public boolean isexists() {
		// Assets count as always present, so only stored files are checked on disk.
		if (kind == 3) return true;
		return file().exists();
	}

	public void open() {
		// Closing first means a second open releases the earlier stream instead of leaving it
		// open.
		close();
		try {
			InputStream s = (kind == 3) ? context.getAssets().open(name) : new FileInputStream(file());
			in = new DataInputStream(new java.io.BufferedInputStream(s, 65536));
		} catch (IOException e) {
			in = null;
		}
	}

	public void close() {
		if (in != null) {
			try { in.close(); } catch (IOException e) { }
			in = null;
		}
	}

	public int available() {
		try {
			// For assets this is what the stream reports as readable without blocking; for stored
			// files it is the whole file length cast to int, whatever has been read already.
			return (kind == 3) ? in.available() : (int)file().length();
		} catch (IOException e) {
			return 0;
		}
	}

	public void readFully(byte[] b) {
		try { in.readFully(b); } catch (IOException e) { }
	}

	public void skipBytes(int n) {
		try {
			while (n > 0) {
				int k = in.skipBytes(n);
				// skipBytes may skip fewer bytes than asked, so it loops; a result of 0 or less
				// ends the loop at end of data. For example, asking for 100 with 40 left stops
				// after 40.
				if (k <= 0) break;
				n -= k;
			}
		} catch (IOException e) { }
	}

	public int readUnsignedByte() {
		try { return in.readUnsignedByte(); } catch (IOException e) { return 0; }
	}

	/** zip の中のファイルの中身。無ければ null */
	public byte[] UnZipData(String entry) {
		try (ZipFile z = new ZipFile(file())) {
			ZipEntry e = z.getEntry(entry);
			if (e == null) return null;
			InputStream s = z.getInputStream(e);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = s.read(b)) > 0) o.write(b, 0, n);
			return o.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
