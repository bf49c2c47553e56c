/*
 * Shared runtime for the game: it reads resources from archive files through filemg, collects adrw
 * draw items each frame and renders them into a 480x800 offscreen bitmap that is scaled onto the
 * surface, and turns keys and touches into bit flags. It also runs list menus, windows and paged
 * messages made of adrw items, and wraps dialogs, an HTTP retry loop and MediaPlayer sound. Within
 * a frame clr must come first, because it snapshots the keys into kd and kt and empties the lists.
 * touch_chk, the menu and message routines and other callers then add to kt and to the lists, and
 * dl_exec draws everything. Menus and messages keep their state in int arrays (WK, msg_wrk)
 * indexed by fixed slots.
 */
package com.alnonia.dengeki.obstacle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ゲームの共通部分。データファイル、描画リスト、キーとタッチ、ウィンドウとメニュー、
 * メッセージ、ダイアログ、サウンド。画面は 480x800 のゲーム座標。
 */
public final class acmn {
	/** 同梱データファイル（ファイル0）のアセット名 */
	public static final String DATA0 = "obstacle00.bin";
	/** ダウンロードするファイル１、２ */
	public static final String DATA1 = "obstacle10.bin";
	public static final String DATA2 = "obstacle_sd.zip";
	private static final String SAVE = "save.bin";

	public acan ca;
	/**
	 * Bit 1 asks dl_exec to fill the screen with cc (alpha forced opaque) before drawing; dl_exec
	 * clears the bit after each frame, so callers set it again every frame they need it.
	 */
	public int fg;
	public int cc;
	public int dw = 480;
	public int dh = 800;
	/**
	 * dx and dy are subtracted from touch positions in gx/gy and from the rectangles given to
	 * touch_area_chk, so both sides use the same shifted coordinates.
	 */
	public int dx;
	public int dy;

	// データ
	public byte[][] dat = new byte[1][];
	/**
	 * Header tables from readhead, one per file, holding absolute byte offsets; entry fills a
	 * missing table on first use.
	 */
	public int[][] him = new int[3][];
	/**
	 * Each ArcDecode replaces this buffer, so a caller must keep the reference before the next
	 * decode.
	 */
	public byte[] decbuf;
	public Bitmap[] im = new Bitmap[16];
	/**
	 * Save image of 38224*4 bytes; the constructor copies at most that many bytes from the save
	 * file, and save writes the whole buffer.
	 */
	public byte[] savework;
	public filemg[] filebuf = new filemg[3];
	public Http http = new Http();
	public int gethttpsize;

	// 文字
	public Paint tpaint;
	/**
	 * Font metrics taken in the constructor for the three sizes (T 24, M 20, S 16); the row
	 * heights fhT and fhM add 4 px of padding to ascent plus descent.
	 */
	public int fhT, fhM, fwT, faT, fdT, faS, fdS;
	private static final float SIZE_T = 24, SIZE_M = 20, SIZE_S = 16;
	public String io_str;
	public String evtlog;
	public int evtlogflg;

	// キー
	public int kd;
	/**
	 * kd holds the keys held at the last clr; kt holds presses latched since the previous clr,
	 * plus the tap, soft-key and swipe bits that touch_chk ORs in.
	 */
	public int kt;
	public int[] sk = new int[4];
	/**
	 * Written by the input thread through ky_set; keylatch keeps a press that was released again
	 * before the next clr.
	 */
	private volatile int keyraw;
	private volatile int keylatch;

	// タッチ
	public int touch_id_inf;
	/**
	 * touch_id_inf is 0 when no list entry is touched, 1 while inside the entry where the touch
	 * began, 2 once it moves outside, 3 on release inside; touch_id_sel keeps the last entry's id.
	 */
	public int touch_id_sel = -1;
	public int swipe_on;
	public int swipe_dir;
	public int list_scroll_on;
	private TOUCH_LIST touchlist;
	/**
	 * Raw touch state written from the event thread by touch_start/move/end/cancel; touch_chk
	 * copies it once per frame into the plain fields below, so the rest of a frame sees fixed
	 * values.
	 */
	private volatile boolean tdown, tup, tnew;
	private volatile int tsx, tsy, tcx, tcy;
	private boolean touching, released, pressed, swiped, moved;
	private int fsx, fsy, fcx, fcy;
	/**
	 * Pixel anchor for dragging a list in cmd_ctrl: the list top in pixels plus the start y; -1
	 * means no drag is in progress.
	 */
	private int scrollRef = -1;

	// ダイアログ
	public volatile int dialogok;
	/**
	 * Set by showprogressdialog on the UI thread.
	 */
	public ProgressDialog progressDialog;

	// サウンド
	public MediaPlayer mplayer;
	/**
	 * bgmvol is a percentage from 0 to 100, applied to both channels.
	 */
	public int bgmno = -1;
	private MediaPlayer seplayer;
	private int bgmvol = 100;

	// メッセージ
	public int[] msg_wrk = new int[32];
	/**
	 * Bit 0x10 marks a started message; 8 means the page is fully shown and more pages follow, 4
	 * that the last page is fully shown.
	 */
	public int msg_flg;
	public byte[] txtbuf;
	public String[] msgstr = new String[64];
	public adrw[] msgfn;
	public String word_str;
	public byte[] wordbuf2;
	/**
	 * Queued by msg_ctrl(9); msg_text takes them in order for each @.
	 */
	private ArrayList<String> words = new ArrayList<String>();
	private adrw[] msgwin;
	private String info;
	private int infoy, infotm;

	// 描画
	private ArrayList<adrw> dl = new ArrayList<adrw>();
	/**
	 * fl holds text items, drawn between the dl items with g below 5 and those with g of 5 or
	 * more.
	 */
	private ArrayList<adrw> fl = new ArrayList<adrw>();
	/**
	 * scr is drawn every frame; shown is the copy that screen() returns, guarded by its own
	 * monitor so another thread never reads it half-written.
	 */
	private Bitmap scr, shown;
	private Canvas sc;
	private Paint ip = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint rp = new Paint();
	private float vscale = 1, vx, vy;
	private Bitmap[] softkey = new Bitmap[28];
	private int[] fadewk;
	/**
	 * Incremented by every clr; cmd_ctrl compares it with WK[35] to find menus that were not
	 * polled in the previous frame.
	 */
	private int frameno = 1;
	private Random rnd = new Random();

	public acmn(acan c) {
		ca = c;
		Context ctx = ca.context;
		tpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tpaint.setTextSize(SIZE_T);
		Paint.FontMetricsInt m = tpaint.getFontMetricsInt();
		faT = -m.ascent;
		fdT = m.descent;
		// For example an ascent of -23 and a descent of 6 give faT 23 and fhT 33.
		fhT = faT + fdT + 4;
		fwT = (int)tpaint.measureText("0");	// 半角一文字の幅
		tpaint.setTextSize(SIZE_M);
		m = tpaint.getFontMetricsInt();
		fhM = -m.ascent + m.descent + 4;
		tpaint.setTextSize(SIZE_S);
		m = tpaint.getFontMetricsInt();
		faS = -m.ascent;
		fdS = m.descent;
		tpaint.setTextSize(SIZE_T);

		scr = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		shown = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		sc = new Canvas(scr);

		filebuf[0] = new filemg(ctx);
		// Index 0 is the bundled asset, 1 and 2 the downloaded files; these indices are the file
		// argument of entry, getimg and ArcDecode.
		filebuf[0].set(3, DATA0);
		filebuf[1] = new filemg(ctx);
		filebuf[1].set(1, DATA1);
		filebuf[2] = new filemg(ctx);
		filebuf[2].set(2, DATA2);
		// Only file 0's header is read here; entry reads the others when they are first needed.
		setreshead(0);
		dat[0] = entry(0, 0);
		// Resources 4 to 9 of file 0 are decoded into image slots 4 to 9.
		for (int i = 4; i != 10; i++) getimg(im, i, i, 0);

		savework = new byte[38224 * 4];
		byte[] s = loadfile(SAVE);
		// A shorter save file leaves the rest of savework zero and a longer one is cut off; when
		// none can be read, the buffer stays all zero.
		if (s != null) System.arraycopy(s, 0, savework, 0, Math.min(s.length, savework.length));
		// Sets the default message settings in a fresh msg_wrk.
		msg_ctrl(0);
	}

	// ---------------------------------------------------------------- データ

	/** 書庫の見出し: 2バイトの個数 n、2バイト空き、表の後ろからの 4バイト位置 n 個 */
	private static int[] readhead(filemg f, int pos) {
		f.open();
		f.skipBytes(pos);
		// Little-endian 16-bit count, followed by 2 unused bytes.
		int n = f.readUnsignedByte() | (f.readUnsignedByte() << 8);
		f.skipBytes(2);
		int[] h = new int[n];
		for (int i = 0; i != n; i++) {
			h[i] = f.readUnsignedByte() | (f.readUnsignedByte() << 8)
				| (f.readUnsignedByte() << 16) | (f.readUnsignedByte() << 24);
			// Offsets are stored relative to the end of the table; with pos 0 and n 3 the table
			// ends at 16, so a stored 32 becomes 48.
			h[i] += pos + 4 + n * 4;
		}
		f.close();
		return h;
	}

	private static byte[] readpart(filemg f, int[] h, int part) {
		// A part's length is the distance to the next offset, so part must be below h.length - 1;
		// the last offset only marks where the part before it ends.
		byte[] b = new byte[h[part + 1] - h[part]];
		f.open();
		f.skipBytes(h[part]);
		f.readFully(b);
		f.close();
		return b;
	}

	public void setreshead(int file) {
		him[file] = readhead(filebuf[file], 0);
	}

	private byte[] entry(int file, int resno) {
		if (him[file] == null) setreshead(file);
		return readpart(filebuf[file], him[file], resno);
	}

	/**
	 * Reads an archive nested at absolute position pos inside the file: its header first, then the
	 * chosen part, which goes to decbuf.
	 */
	public void ArcDecode(int pos, int part, int file) {
		filemg f = filebuf[file];
		decbuf = readpart(f, readhead(f, pos), part);
	}

	public void getimg(Bitmap[] m, int slot, int resno, int file) {
		getimgmem(m, slot, entry(file, resno));
	}

	public void getimg(Bitmap[] mim, Bitmap[] m, int slot, int resno, int file) {
		getimgmem(mim, m, slot, entry(file, resno));
	}

	public void getimgmem(Bitmap[] m, int slot, byte[] b) {
		// BitmapFactory returns null for bytes it cannot decode, so the slot ends up null in that
		// case too.
		m[slot] = (b == null) ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public void getimgmem(Bitmap[] mim, Bitmap[] m, int slot, byte[] b) {
		// The mim slot receives the same Bitmap object as m.
		getimgmem(m, slot, b);
		mim[slot] = m[slot];
	}

	public void clrimg(Bitmap[] m, int slot) {
		m[slot] = null;
	}

	public void clrimg(Bitmap[] mim, Bitmap[] m, int slot) {
		mim[slot] = null;
		m[slot] = null;
	}

	/** 0 区切りの n 番目の文字列 */
	public String txt1str(byte[] buf, int n) {
		// For the bytes "ab\0cd\0", n 1 gives top 3 and the result "cd"; the String uses the
		// platform default charset.
		int top = entrypos(buf, n);
		int btm = top;
		while (btm < buf.length && buf[btm] != 0) btm++;
		return new String(buf, top, btm - top);
	}

	/**
	 * Counts zero bytes until n separators have been passed; n 0 starts at index 0.
	 */
	private static int entrypos(byte[] buf, int n) {
		int top = 0;
		for (int i = 0; i != n; top++) {
			if (buf[top] == 0) i++;
		}
		return top;
	}

	// ---------------------------------------------------------------- 保存

	public int save() {
		// Returns 1 if the whole buffer was written, 0 on an IOException.
		return savefile(SAVE, savework) ? 1 : 0;
	}

	public byte[] loadfile(String name) {
		try (FileInputStream in = ca.context.openFileInput(name)) {
			// A missing file or read error gives null, which the constructor treats as no save.
			return readall(in);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean savefile(String name, byte[] b) {
		try (FileOutputStream out = ca.context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(b);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] readall(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) o.write(b, 0, n);
		return o.toByteArray();
	}

	// ---------------------------------------------------------------- 描画

	public void clr() {
		// Starts a frame: both draw lists are emptied, and the key latch is moved into kt and
		// cleared, so a press shows in kt for one frame.
		frameno++;
		dl.clear();
		fl.clear();
		kd = keyraw;
		kt = keylatch;
		keylatch = 0;
	}

	public void dl_set(adrw d) {
		if (d != null) dl.add(d);
	}

	public void fn_set(adrw d) {
		if (d != null) fl.add(d);
	}

	public void dl_exec() {
		// The info line from info_msg_set is queued as centred shadowed text (f 17 is 0x10 | 1)
		// until infotm counts down to zero.
		if (info != null) {
			adrw d = new adrw(info, dw / 2, infoy, Color.WHITE, Color.BLACK, 0);
			d.f = 17;
			fn_set(d);
			if (--infotm <= 0) info = null;
		}
		if ((fg & 1) != 0) sc.drawColor(cc | 0xff000000);
		fg &= ~1;
		// Items are drawn from a sorted copy; Collections.sort is stable, so items with equal g
		// keep the order they were added.
		ArrayList<adrw> l = new ArrayList<adrw>(dl);
		java.util.Collections.sort(l, (a, b) -> a.g - b.g);
		for (adrw d : l) if (d.g < 5) draw(d);
		for (adrw d : fl) draw(d);
		for (adrw d : l) if (d.g >= 5) draw(d);
		// Soft-key images: sk[0] at bottom left, sk[1] at bottom right.
		for (int i = 0; i != 2; i++) {
			Bitmap b = softkey(sk[i]);
			if (b != null) sc.drawBitmap(b, i == 0 ? 0 : dw - b.getWidth(), dh - b.getHeight(), null);
		}
		// The finished frame is copied under the lock before it is posted, so screen() on another
		// thread always gets a whole frame.
		synchronized (shown) {
			shown.eraseColor(0);
			new Canvas(shown).drawBitmap(scr, 0, 0, null);
		}
		Canvas c = ca.getHolder().lockCanvas();
		if (c != null) {
			// Letterboxing: a 1080x2400 surface gives scale min(2.25, 3.0) = 2.25 and a 1080x1800
			// image with vy = 300; gx and gy use these values to map touches back.
			vscale = Math.min(c.getWidth() / (float)dw, c.getHeight() / (float)dh);
			vx = (c.getWidth() - dw * vscale) / 2;
			vy = (c.getHeight() - dh * vscale) / 2;
			c.drawColor(Color.BLACK);
			c.save();
			c.translate(vx, vy);
			c.scale(vscale, vscale);
			c.drawBitmap(scr, 0, 0, ip);
			c.restore();
			ca.getHolder().unlockCanvasAndPost(c);
		}
	}

	/** 最後に描き終えた画面（480x800）の写し */
	public Bitmap screen() {
		synchronized (shown) {
			return shown.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private Bitmap softkey(int n) {
		// n 1 to 27 maps to softkey01 + n - 1, decoded once and cached; 0 or out of range draws
		// nothing.
		if (n <= 0 || n > 27) return null;
		if (softkey[n] == null) {
			softkey[n] = BitmapFactory.decodeResource(ca.getResources(), R.drawable.softkey01 + n - 1);
		}
		return softkey[n];
	}

	private void draw(adrw d) {
		// Items with a string, or with text flags but no image that are not rectangles, go to
		// drawtext; a text item whose s is null draws nothing there.
		if (d.s != null || d.f != 0 && d.m == null && d.t != 2) {
			drawtext(d);
			return;
		}
		if (d.t == 2) {
			rp.setColor(d.c);
			// d.alpha scales the colour's own alpha; for example colour alpha 255 with d.alpha 128
			// gives 128.
			if (d.alpha != 0 && d.alpha != 255) rp.setAlpha(Color.alpha(d.c) * d.alpha / 255);
			sc.drawRect(d.x, d.y, d.x + d.w, d.y + d.h, rp);
			return;
		}
		if (d.m == null) return;
		// ip is shared by all image items, so its alpha is set per item and put back to 255 after
		// drawing.
		ip.setAlpha(d.alpha);
		Rect src = new Rect(d.u, d.v, d.u + d.w, d.v + d.h);
		// t 4 stretches the source to w2 x h2; t 6 scales, rotates around the centre of the scaled
		// image, and then moves to x, y.
		if (d.t == 4) {
			sc.drawBitmap(d.m, src, new Rect(d.x, d.y, d.x + d.w2, d.y + d.h2), ip);
		} else if (d.t == 6) {
			Matrix mx = new Matrix();
			mx.postScale(d.scalex, d.scaley);
			mx.postRotate(d.rotation, d.w * d.scalex / 2, d.h * d.scaley / 2);
			mx.postTranslate(d.x, d.y);
			sc.save();
			sc.concat(mx);
			sc.drawBitmap(d.m, src, new Rect(0, 0, d.w, d.h), ip);
			sc.restore();
		} else {
			sc.drawBitmap(d.m, src, new Rect(d.x, d.y, d.x + d.w, d.y + d.h), ip);
		}
		ip.setAlpha(255);
	}

	/**
	 * 文字。t2 は 0 標準、1 小、2 中、ほかはその大きさ。f の 1 単色、2 影、8 縁取り（c2）。
	 * 0x10 のときは下位 1 中央、4 右揃え
	 */
	private void drawtext(adrw d) {
		if (d.s == null) return;
		// t2 above 2 is taken as a pixel size.
		tpaint.setTextSize(d.t2 > 2 ? d.t2 : d.t2 == 2 ? SIZE_M : d.t2 == 1 ? SIZE_S : SIZE_T);
		tpaint.setTextAlign(Paint.Align.LEFT);
		int f = d.f;
		// In the 0x10 mode the low bits choose the alignment, and the text then always gets a
		// shadow.
		if ((f & 0x10) != 0) {
			if ((f & 1) != 0) tpaint.setTextAlign(Paint.Align.CENTER);
			else if ((f & 4) != 0) tpaint.setTextAlign(Paint.Align.RIGHT);
			f = 2;
		}
		if ((f & 8) != 0) {
			tpaint.setColor(d.c2);
			// Four copies at (-1,-1), (1,-1), (-1,1) and (1,1) form the outline.
			for (int i = 0; i != 4; i++) sc.drawText(d.s, d.x + (i & 1) * 2 - 1, d.y + (i >> 1) * 2 - 1, tpaint);
		} else if ((f & 2) != 0) {
			tpaint.setColor(d.c2);
			sc.drawText(d.s, d.x + 2, d.y + 2, tpaint);
		}
		// A colour of 0 means white.
		tpaint.setColor(d.c == 0 ? Color.WHITE : d.c);
		sc.drawText(d.s, d.x, d.y, tpaint);
		// tpaint is shared with java_StrDotLength and the constructor, so alignment and size go
		// back to the defaults.
		tpaint.setTextAlign(Paint.Align.LEFT);
		tpaint.setTextSize(SIZE_T);
	}

	// ---------------------------------------------------------------- フェード

	public void fadeinit(int out, int frames, int col) {
		// fadewk holds direction, length in frames, current step and colour.
		fadewk = new int[] { out, frames, 0, col };
	}

	public int fadecont() {
		if (fadewk == null) return 1;
		// Alpha is step * 255 / frames, reversed when out is 0: with 10 frames, step 5 gives 127
		// for a fade-out and 128 for a fade-in.
		int a = fadewk[2] * 255 / fadewk[1];
		if (fadewk[0] == 0) a = 255 - a;
		adrw d = new adrw(0, 0, 0, 0, dw, dh, 6, 2, (fadewk[3] & 0xffffff) | (a << 24));
		dl_set(d);
		// Returns 1 on the call that draws the last step, and on every call after it; without
		// fadeinit it returns 1 at once.
		if (fadewk[2] < fadewk[1]) {
			fadewk[2]++;
			return 0;
		}
		return 1;
	}

	// ---------------------------------------------------------------- キー

	public void ky_set(int down, int key) {
		// Keys not listed map to 0 and change nothing.
		int b = 0;
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			b = 2;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			b = 0x80000;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			b = 0x20000;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			b = 0x10000;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			b = 0x40000;
			break;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			b = 0x200000;
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			b = 0x400000;
			break;
		case KeyEvent.KEYCODE_D:
			b = 0x400;
			break;
		}
		if (down != 0) {
			// A release clears only keyraw, so a press latched earlier still reaches kt at the
			// next clr.
			keyraw |= b;
			keylatch |= b;
		} else {
			keyraw &= ~b;
		}
	}

	// ---------------------------------------------------------------- タッチ

	private int gx(MotionEvent e) {
		// Inverse of the letterbox transform in dl_exec, using the scale and offsets of the last
		// frame drawn.
		return (int)((e.getX() - vx) / vscale) - dx;
	}

	private int gy(MotionEvent e) {
		return (int)((e.getY() - vy) / vscale) - dy;
	}

	public void touch_start(MotionEvent e) {
		tsx = tcx = gx(e);
		tsy = tcy = gy(e);
		tnew = true;
		tdown = true;
		tup = false;
	}

	public void touch_move(MotionEvent e) {
		tcx = gx(e);
		tcy = gy(e);
	}

	public void touch_end(MotionEvent e) {
		tcx = gx(e);
		tcy = gy(e);
		tup = true;
	}

	public void touch_cancel(MotionEvent e) {
		// Clearing without tup means a cancelled touch never produces a release or a tap.
		tdown = false;
		tup = false;
	}

	/** 1 フレームに 1 回。押した、触れている、離したを決め、タップとスワイプをキーにする */
	public void touch_chk() {
		// tnew is consumed here, so pressed is true for exactly one touch_chk after each
		// touch_start.
		pressed = tnew;
		tnew = false;
		if (pressed) {
			swiped = false;
			moved = false;
		}
		touching = tdown;
		// A release counts only if the touch was down; tdown and tup are then cleared, so the next
		// frame sees no touch.
		released = touching && tup;
		fsx = tsx;
		fsy = tsy;
		fcx = tcx;
		fcy = tcy;
		if (released) {
			tdown = false;
			tup = false;
		}
		swipe_on = 0;
		swipe_dir = 0;
		if (touching) {
			int mx = fcx - fsx, my = fcy - fsy;
			// Moving more than 16 px rules out a tap; a swipe needs more than 48 px sideways and
			// over twice the vertical move, once per touch. For example mx -60, my 20 gives a left
			// swipe, 0x10000.
			if (Math.abs(mx) > 16 || Math.abs(my) > 16) moved = true;
			if (!swiped && Math.abs(mx) > 48 && Math.abs(mx) > Math.abs(my) * 2) {
				swiped = true;
				swipe_on = 1;
				swipe_dir = (mx < 0) ? 0x10000 : 0x40000;
				kt |= swipe_dir;
			}
		}
		if (released && !moved) {
			int b = 0;
			// A tap in the bottom 80 px within 160 px of a corner becomes that soft key when the
			// key is shown; any other tap becomes 2, the enter bit.
			if (fcy >= dh - 80) {
				if (sk[0] != 0 && fcx < 160) b = 0x200000;
				if (sk[1] != 0 && fcx >= dw - 160) b = 0x400000;
			}
			kt |= (b != 0) ? b : 2;
		}
		if (!touching) list_scroll_on = 0;
		// 座標リスト
		touch_id_inf = 0;
		if (touching) {
			// Hit-testing uses the start point, and the first matching entry in list order wins.
			TOUCH_LIST t = hit(fsx, fsy);
			if (t != null) {
				touch_id_sel = t.id;
				boolean in = inside(fcx, fcy, t.x, t.y, t.w, t.h);
				touch_id_inf = !in ? 2 : released ? 3 : 1;
			}
		}
	}

	private TOUCH_LIST hit(int x, int y) {
		for (TOUCH_LIST t = touchlist; t != null; t = t.nxt) {
			if (inside(x, y, t.x, t.y, t.w, t.h)) return t;
		}
		return null;
	}

	private static boolean inside(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	public void touch_list_clr() {
		touchlist = null;
		touch_id_inf = 0;
		touch_id_sel = -1;
	}

	public void touch_list_set(int x, int y, int w, int h, int id) {
		// Entries are appended at the tail, so earlier entries take priority in hit.
		TOUCH_LIST t = new TOUCH_LIST();
		t.x = x;
		t.y = y;
		t.w = w;
		t.h = h;
		t.id = id;
		if (touchlist == null) {
			touchlist = t;
		} else {
			TOUCH_LIST l = touchlist;
			while (l.nxt != null) l = l.nxt;
			l.nxt = t;
		}
	}

	/** mode 1 押した位置が中、2 触れている位置が中、4 離した位置が中 */
	public int touch_area_chk(int mode, int x, int y, int w, int h) {
		x -= dx;
		y -= dy;
		// The modes are tested in the order 1, 2, 4, and the first match is returned.
		if ((mode & 1) != 0 && pressed && inside(fsx, fsy, x, y, w, h)) return 1;
		if ((mode & 2) != 0 && touching && !released && inside(fcx, fcy, x, y, w, h)) return 2;
		if ((mode & 4) != 0 && released && !moved && inside(fcx, fcy, x, y, w, h)) return 4;
		return 0;
	}

	// ---------------------------------------------------------------- ウィンドウ

	/** wk[0..4] = x, y, w, h, 色。部品 0 が地、1〜4 が枠 */
	public void win_ctrl(int req, adrw[] d, int[] wk) {
		// req 0 creates the five rectangles, 1 nulls every entry of d, 2 lays them out from wk, 3
		// queues them; req 2 and 3 need req 0 first.
		if (req == 0) {
			for (int i = 0; i != 5; i++) d[i] = new adrw(0, 0, 0, 0, 0, 0, 3, 2, 0);
		} else if (req == 1) {
			for (int i = 0; i != d.length; i++) d[i] = null;
		} else if (req == 2) {
			// A colour of 0 picks a translucent navy background; the frame lines are 2 px wide
			// inside the window edges.
			int col = (wk[4] == 0) ? Color.argb(0xD0, 0x10, 0x18, 0x40) : wk[4];
			int e = Color.rgb(0xE8, 0xE0, 0xC0);
			winpart(d[0], wk[0], wk[1], wk[2], wk[3], col);
			winpart(d[1], wk[0], wk[1], wk[2], 2, e);
			winpart(d[2], wk[0], wk[1] + wk[3] - 2, wk[2], 2, e);
			winpart(d[3], wk[0], wk[1], 2, wk[3], e);
			winpart(d[4], wk[0] + wk[2] - 2, wk[1], 2, wk[3], e);
		} else if (req == 3) {
			for (int i = 0; i != 5; i++) dl_set(d[i]);
		}
	}

	private static void winpart(adrw d, int x, int y, int w, int h, int c) {
		d.x = x;
		d.y = y;
		d.w = w;
		d.h = h;
		d.c = c;
	}

	// ---------------------------------------------------------------- メニュー

	/**
	 * リストメニュー。DP[0..8] 枠、DP[9] カーソル。WK[0],[1] 位置、[2],[3] 大きさ、[16] フラグ
	 * （2 表示、0x40 入力、0x10000 二段の決定、4 最後の行は取り消し、0x20 見せるだけ）、[17] 項目数、
	 * [18] カーソル、[19] 先頭行、[23][24][40] 行の文字と高さ、[25] 余白、[26] 表示行数、
	 * [35] 入力を見たフレーム、[37] 前のカーソル、[41]=2 で二列目（FN[WK[17]+i]、x は呼び出し側）。
	 * 3 の戻り値: 2 終わり、0x80 選んだ、0x80000 決定、0x100 取り消し。
	 */
	public int cmd_ctrl(int req, adrw[] DP, adrw[] FN, int[] WK, Object x) {
		// req 0 initialises, 1 hides, 2 lays out, 3 runs one frame; the item count WK[17] must be
		// set before req 0.
		int n = WK[17];
		if (req == 0) {
			for (int i = 0; i != FN.length; i++) {
				// Existing items are reused; all items get shadowed text.
				if (FN[i] == null) FN[i] = new adrw("", 0, 0, Color.rgb(248, 248, 248), 0);
				FN[i].f = 2;
				FN[i].c2 = Color.rgb(4, 4, 4);
			}
			if (WK[25] == 0) WK[25] = 12;
			WK[18] = 0;
			WK[19] = 0;
			WK[36] = -1;
			win_ctrl(0, DP, null);
			DP[9] = new adrw(0, 0, 0, 0, 0, 0, 3, 2, Color.argb(0x80, 0x20, 0x80, 0xE0));
			return 0;
		}
		if (req == 1) {
			// 消したメニューは出さず、入力も取らない
			win_ctrl(1, DP, null);
			// Clearing bits 2 and 0x40 means req 3 neither draws this menu nor reads input.
			WK[16] &= ~0x42;
			return 0;
		}
		// WK[26] caps the visible rows; 0 or a value above n shows all n items.
		int rows = (WK[26] == 0 || WK[26] > n) ? n : WK[26];
		if (req == 2) {
			int w = 0;
			for (int i = 0; i != n; i++) w = Math.max(w, java_StrDotLength(FN[i].s));
			// 二列目（右揃え）は呼び出し側が左端から WK[63] の所に置く
			if (WK[41] == 2) w = Math.max(w, WK[63]);
			// Width is measured at size 24 and scaled to the row size, plus the margin on both
			// sides: a 200 px label at size 24 with margin 12 gives 224.
			WK[2] = w * textsize(WK) / (int)SIZE_T + WK[25] * 2;
			WK[3] = rows * rowh(WK) + 8;
			// Keeps the cursor valid when the list has shrunk.
			if (WK[18] >= n) WK[18] = Math.max(0, n - 1);
			WK[4] = 0;
			win_ctrl(2, DP, WK);
			cmd_layout(DP, FN, WK, n, rows);
			return 0;
		}
		// [37] は前の呼び出しの終わりのカーソル（呼び出し側が動いたかを比べる）、[36] はその控え
		WK[37] = WK[36];
		int ret = 0;
		// 入力を取り始めたフレームは、メニューを出したキーやタップをもう一度使わない
		boolean fresh = WK[35] != frameno - 1;
		// Stamping the frame means a menu polled every frame reads input from its second frame on;
		// missing even one frame makes the next call fresh again.
		WK[35] = frameno;
		// 0x20 は見せるだけの一覧（カーソルも入力もない）
		boolean input = (WK[16] & 0x40) != 0 && (WK[16] & 0x20) == 0 && !fresh;
		// 取り消し（左右のソフトキー）は項目のない一覧でも効く
		if (input && n == 0 && (kt & 0x600000) != 0) ret = 2 | 0x100;
		if (input && n > 0) {
			int cur = WK[18];
			// Up and down wrap around: with n 5, up from 0 gives 4.
			if ((kt & 0x80000) != 0) cur = (cur + n - 1) % n;
			if ((kt & 0x20000) != 0) cur = (cur + 1) % n;
			int lx = WK[0], ly = WK[1] + 4, lh = rows * fhT;
			// Dragging inside the list scrolls it by whole rows. With WK[19] 2, fhT 33 and fsy 300
			// the anchor is 366; a finger at 234 gives (366-234)/33 = 4, clamped to n - rows.
			if (touching && !released && moved && inside(fsx, fsy, lx, ly, WK[2], lh) && rows < n) {
				list_scroll_on = 1;
				if (scrollRef < 0) scrollRef = WK[19] * fhT + fsy;
				WK[19] = Math.max(0, Math.min(n - rows, (scrollRef - fcy) / fhT));
			}
			if (!touching) scrollRef = -1;
			boolean tap = false;
			if (released && !moved && inside(fcx, fcy, lx, ly, WK[2], lh)) {
				// The tapped row is the top row plus the offset in fhT rows; rows below the last
				// item are clamped to n - 1.
				cur = WK[19] + (fcy - ly) / fhT;
				tap = true;
			}
			if (cur >= n) cur = n - 1;
			// Scrolls just far enough to keep the cursor row visible.
			if (cur < WK[19]) WK[19] = cur;
			if (cur >= WK[19] + rows) WK[19] = cur - rows + 1;
			if ((kt & 0x600000) != 0) {
				ret = 2 | 0x100;
			} else if ((tap || (kt & 2) != 0 && !released) && FN[cur].c != -1) {
				// 0x10000 の項目は二段: 一度目はカーソルを置くだけ、カーソルの項目をもう一度で決定
				ret = 2 | 0x80;
				if ((WK[16] & 0x10000) == 0 || cur == WK[18]) ret |= 0x80000;
				// 4 の一覧の最後の行（店を出る）は取り消しと同じ
				if ((WK[16] & 4) != 0 && cur == n - 1) ret = 2 | 0x100;
			}
			// The cursor is stored even when nothing is chosen, so keys and taps move it across
			// frames.
			WK[18] = cur;
			cmd_layout(DP, FN, WK, n, rows);
		}
		// Saved so that the next req 3 can expose it as WK[37], the cursor at the end of this
		// call.
		WK[36] = WK[18];
		if ((WK[16] & (2 | 0x20)) != 0) {
			win_ctrl(3, DP, null);
			// The cursor bar is drawn only when input is on and the list is not view-only.
			if ((WK[16] & 0x60) == 0x40 && n > 0) dl_set(DP[9]);
			for (int i = WK[19]; i != WK[19] + rows && i < n; i++) {
				// Only visible rows are queued; disabled items are drawn as a grey copy so their
				// colour stays -1.
				fn_set(FN[i].c != -1 ? FN[i] : grey(FN[i]));
				if (WK[41] == 2) fn_set(FN[n + i]);
			}
		}
		return ret;
	}

	/** 選べない項目は灰色で（c の -1 は選べない印） */
	private static adrw grey(adrw d) {
		adrw g = new adrw(d.s, d.x, d.y, Color.GRAY, d.c2, d.t2);
		g.f = d.f;
		return g;
	}

	/** [23] 行の文字の大きさ（0 は標準）、そのときは [24] 行の高さと [40] 行間 */
	private static int textsize(int[] WK) {
		return WK[23] == 0 ? (int)SIZE_T : WK[23];
	}

	private int rowh(int[] WK) {
		return WK[23] == 0 ? fhT : WK[24] + WK[40];
	}

	private void cmd_layout(adrw[] DP, adrw[] FN, int[] WK, int n, int rows) {
		for (int i = 0; i != n; i++) {
			int r = i - WK[19];
			// Baselines are set for every item, including rows scrolled out of view; those get a
			// position but are not queued by req 3.
			int y = WK[1] + 4 + faT * textsize(WK) / (int)SIZE_T + r * rowh(WK);
			if (WK[23] != 0) FN[i].t2 = WK[23];
			FN[i].x = WK[0] + WK[25];
			FN[i].y = y;
			if (FN[i].c != -1) FN[i].c = Color.rgb(248, 248, 248);
			if (WK[41] == 2) FN[n + i].y = y;
		}
		// The cursor bar's colour is kept; its position follows the selected row in fhT steps.
		winpart(DP[9], WK[0] + 4, WK[1] + 4 + (WK[18] - WK[19]) * fhT, WK[2] - 8, fhT, DP[9].c);
	}

	// ---------------------------------------------------------------- メッセージ

	/**
	 * msg_wrk: [0] 型（1 は流す）、[3] メッセージ番号（-1 なし）、[6] 文字色、[7] 影色、[8] 速さ、[9] 文字フラグ、
	 * [10] 1 ページの行数（0 は全部）、[11] 行間、[12]〜[15] 枠、[16][17] 単語リスト、[18] 単語番号、
	 * [20] 行数。内部で [2] 時間、[4] 表示文字数、[5] ページ。
	 */
	public void msg_ctrl(int req) {
		// req 0 resets, 1 builds the line items and window, 2 frees them, 3 draws, 4 starts
		// WK[3]'s message, 5 clears it, 6 turns the page, 9 to 12 handle the word list, 13
		// rewinds, 16 counts lines.
		int[] w = msg_wrk;
		switch (req) {
		case 0:
			// A new array replaces msg_wrk, so any old reference a caller holds is no longer used.
			msg_wrk = w = new int[32];
			w[1] = -1;
			w[3] = -1;
			w[6] = Color.rgb(248, 248, 248);
			w[7] = Color.rgb(4, 4, 4);
			w[9] = 2;
			w[10] = 4;
			w[12] = 8;
			w[13] = 588;
			w[14] = 464;
			// The default window is 464 px wide at (8, 588), tall enough for four rows.
			w[15] = fhT * 4 + 12;
			msg_flg = 0;
			break;
		case 1:
			// 流す型（[0] が 1）は文を一度に全部並べる
			msgfn = new adrw[w[10] == 0 || w[0] == 1 ? msgstr.length : w[10]];
			for (int i = 0; i != msgfn.length; i++) msgfn[i] = new adrw("", 0, 0, w[6], 0);
			msg_place();
			// The frame is built only when a caller has set w[1] to something other than -1.
			if (w[1] != -1) {
				msgwin = new adrw[9];
				win_ctrl(0, msgwin, null);
				win_ctrl(2, msgwin, new int[] { w[12], w[13], w[14], w[15], 0 });
			}
			break;
		case 2:
			msgfn = null;
			msgwin = null;
			w[3] = -1;
			break;
		case 3:
			msg_draw();
			break;
		case 4:
			msg_start();
			break;
		case 5:
			w[3] = -1;
			for (int i = 0; i != msgstr.length; i++) msgstr[i] = null;
			msg_flg &= ~(4 | 8 | 0x10);
			break;
		case 6:
			w[5]++;
			w[4] = 0;
			w[2] = 0;
			msg_flg &= ~(4 | 8);
			break;
		case 9:
			words.add(word_str);
			break;
		case 10:
			// Loads the word list from the archive nested at him[0][w[16]], part w[17].
			ArcDecode(him[0][w[16]], w[17], 0);
			wordbuf2 = decbuf;
			break;
		case 11:
			word_str = txt1str(wordbuf2, w[18]);
			break;
		case 12:
			wordbuf2 = null;
			break;
		case 13:
			w[2] = w[4] = w[5] = 0;
			msg_flg &= ~(4 | 8);
			break;
		case 16:
			// The -1 limit keeps empty trailing lines, so "a\nb\n" counts 3.
			w[20] = msg_text(w[3], false).split("\n", -1).length;
			break;
		}
	}

	/** 番号 no のメッセージ。@ の所へ 9 で積んだ単語を順に入れる */
	private String msg_text(int no, boolean use) {
		String s = txt1str(txtbuf, no);
		StringBuilder b = new StringBuilder();
		int k = 0;
		for (int i = 0; i != s.length(); i++) {
			char c = s.charAt(i);
			// An @ with no word left stays as it is; with use true the queue is emptied, so the
			// words serve one message only.
			if (c == '@' && k < words.size()) b.append(words.get(k++));
			else b.append(c);
		}
		if (use) words.clear();
		return b.toString();
	}

	private void msg_start() {
		int[] w = msg_wrk;
		String s = msg_text(w[3], true);
		String[] l = s.split("\n", -1);
		// Lines past the 64th are not stored.
		for (int i = 0; i != msgstr.length; i++) msgstr[i] = (i < l.length) ? l[i] : null;
		w[20] = l.length;
		w[2] = w[4] = w[5] = 0;
		msg_flg &= ~(4 | 8);
		// Page, counters and the waiting bits restart; 0x10 marks that a message is running.
		msg_flg |= 0x10;
		if (evtlogflg != 0 && evtlog != null) evtlog += s + "\n";
		msg_place();
	}

	/** 行を今の msg_wrk[13] から並べる。行の間隔は行の高さに行間 [11]（流す型は文字の大きさに行間） */
	private void msg_place() {
		int[] w = msg_wrk;
		if (msgfn == null) return;
		// Each row is fhT high (24 for flowing text) plus the extra spacing w[11].
		int pitch = (w[0] == 1 ? (int)SIZE_T : fhT) + w[11];
		for (int r = 0; r != msgfn.length; r++) {
			msgfn[r].x = w[12] + 8;
			msgfn[r].y = w[13] + 4 + faT + r * pitch;
		}
	}

	private void msg_draw() {
		int[] w = msg_wrk;
		if (msgwin != null) win_ctrl(3, msgwin, null);
		if (w[3] == -1 || msgfn == null) return;
		int rows = msgfn.length;
		int top = w[5] * rows;
		int total = 0;
		for (int i = top; i < top + rows && i < w[20]; i++) total += msgstr[i].length();
		if ((msg_flg & 0xc) == 0) {
			w[2]++;
			// Speed 0, or enter once something is shown, reveals the whole page; otherwise one
			// more character every w[8] frames.
			if (w[8] == 0 || (kt & 2) != 0 && w[4] > 0) w[4] = total;
			else if (w[2] % w[8] == 0) w[4]++;
			if (w[4] >= total) {
				w[4] = total;
				// 8 means more pages follow and 4 means this was the last; either stops the
				// counter until msg_ctrl(6) or msg_ctrl(13) clears it.
				msg_flg |= (top + rows < w[20]) ? 8 : 4;
			}
		}
		int left = w[4];
		msg_place();
		for (int r = 0; r != rows; r++) {
			adrw d = msgfn[r];
			d.c = w[6];
			d.c2 = w[7];
			d.f = w[9];
			String s = (top + r < w[20]) ? msgstr[top + r] : null;
			if (s == null || left <= 0) continue;
			// The reveal count runs across lines: with 7 characters and lines of 5 and 4, the
			// first is whole and the second shows 2.
			d.s = (s.length() <= left) ? s : s.substring(0, left);
			left -= s.length();
			fn_set(d);
		}
	}

	public void info_msg_set(int msgno, int y) {
		info = txt1str(txtbuf, msgno);
		infoy = y;
		// Shown for 40 frames by dl_exec.
		infotm = 40;
	}

	// ---------------------------------------------------------------- ダイアログ

	private void ui(Runnable r) {
		((Activity)ca.context).runOnUiThread(r);
	}

	private AlertDialog.Builder builder(String title, String msg) {
		// Not cancelable, so dialogok changes only through a button.
		return new AlertDialog.Builder(ca.context).setTitle(title).setMessage(msg).setCancelable(false);
	}

	public void showdialog(final String title, final String msg) {
		// Reset before posting, so callers that poll wait for this dialog's answer.
		dialogok = 0;
		ui(new Runnable() {
			public void run() {
				builder(title, msg).setPositiveButton("OK", answer(1)).show();
			}
		});
	}

	public void showseldialog(final String title, final String msg) {
		dialogok = 0;
		ui(new Runnable() {
			public void run() {
				builder(title, msg).setPositiveButton("はい", answer(1))
					.setNegativeButton("いいえ", answer(2)).show();
			}
		});
	}

	private DialogInterface.OnClickListener answer(final int r) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				dialogok = r;
			}
		};
	}

	public void showprogressdialog(final String title, final String msg, final int max) {
		final CountDownLatch l = new CountDownLatch(1);
		ui(new Runnable() {
			public void run() {
				ProgressDialog p = new ProgressDialog(ca.context);
				p.setTitle(title);
				p.setMessage(msg);
				p.setCancelable(false);
				if (max > 0) {
					p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					p.setMax(max);
				}
				p.show();
				progressDialog = p;
				l.countDown();
			}
		});
		try {
			// Waits up to 10 s for the UI thread to show the dialog, so progressDialog is normally
			// set when this returns.
			l.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	public void showscrolltext(final String title, final String text, final int end, int b) {
		dialogok = 0;
		ui(new Runnable() {
			public void run() {
				View v = LayoutInflater.from(ca.context).inflate(R.layout.scrolldialog, null);
				((TextView)v.findViewById(R.id.scroll_dialog_title)).setText(title);
				((TextView)v.findViewById(R.id.scroll_dialog_text)).setText(text);
				final ScrollView sv = (ScrollView)v.findViewById(R.id.scroll_dialog_scroll);
				// end 1 scrolls to the bottom once the view has been laid out.
				if (end == 1) {
					sv.post(new Runnable() {
						public void run() {
							sv.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
				AlertDialog d = new AlertDialog.Builder(ca.context).setView(v).setCancelable(false)
					.setPositiveButton("OK", answer(1)).show();
				d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
					ca.getResources().getColor(R.color.scroll_dialog_button_foreground));
			}
		});
	}

	/** GET の応答。失敗したらリトライを聞き、やめたら null */
	public byte[] showretryhttpdialog(String url) {
		// Blocks and polls dialogok every 20 ms, so it is meant for a worker thread; a non-200
		// reply is treated like a failure.
		while (true) {
			try {
				HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				try {
					if (con.getResponseCode() == 200) return readall(con.getInputStream());
				} finally {
					con.disconnect();
				}
			} catch (IOException e) {
			}
			showseldialog("通信エラー", "通信に失敗しました。\nリトライしますか？");
			while (dialogok == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return null;
				}
			}
			// Answer 2, no, gives up; yes loops and tries again.
			if (dialogok != 1) return null;
		}
	}

	// ---------------------------------------------------------------- サウンド

	/** BGM n（0 から）。-1 で止める */
	public void bgm_play(int n) {
		// The previous player is released first; bgmno is recorded even for -1.
		release();
		bgmno = n;
		if (n < 0) return;
		try {
			// Tracks are raw resources counted from bgm01; create returns null on failure, which
			// leaves no player.
			mplayer = MediaPlayer.create(ca.context, R.raw.bgm01 + n);
			if (mplayer != null) {
				mplayer.setLooping(true);
				mplayer.setVolume(bgmvol / 100f, bgmvol / 100f);
				mplayer.start();
			}
		} catch (RuntimeException e) {
			mplayer = null;
		}
	}

	/** 効果音 n（BGM の後のサウンドを 0 から）。-1 で止める */
	public void se_play(int n) {
		// One effect at a time: a new one releases the previous one.
		if (seplayer != null) {
			seplayer.release();
			seplayer = null;
		}
		if (n < 0) return;
		try {
			seplayer = MediaPlayer.create(ca.context, R.raw.j01 + n);
			if (seplayer != null) seplayer.start();
		} catch (RuntimeException e) {
			seplayer = null;
		}
	}

	public void bgm_vol_set(int v) {
		bgmvol = v;
		if (mplayer != null) mplayer.setVolume(v / 100f, v / 100f);
	}

	/** 一時中断で止める。mplayer と bgmno は再開（bgm_play(bgmno)）のため残す */
	public void StopPlayer(int n) {
		// Pausing keeps the player, unlike release.
		if (mplayer != null && mplayer.isPlaying()) mplayer.pause();
	}

	/** 音をすべて解放する */
	public void ClrSound(Object o, int n) {
		release();
		se_play(-1);
	}

	private void release() {
		if (mplayer != null) {
			mplayer.release();
			mplayer = null;
		}
	}

	// ---------------------------------------------------------------- 補助

	public int getrand(int n) {
		// n 0 or below gives 0; otherwise a value from 0 to n-1.
		return (n <= 0) ? 0 : rnd.nextInt(n);
	}

	public String[] java_SplitLine(String s, int delim) {
		return splitLine(s, delim);
	}

	/** 区切りごとに分ける。最後の区切りの後ろは含まない */
	public static String[] splitLine(String s, int delim) {
		ArrayList<String> l = new ArrayList<String>();
		int pos = 0, e;
		// Text after the last delimiter is dropped: "a,b,c" with ',' gives a and b.
		while ((e = s.indexOf(delim, pos)) != -1) {
			l.add(s.substring(pos, e));
			pos = e + 1;
		}
		return l.toArray(new String[0]);
	}

	public int java_StrDotLength(String s) {
		// Always measured at size 24; cmd_ctrl scales the result to other sizes.
		tpaint.setTextSize(SIZE_T);
		return (s == null) ? 0 : (int)tpaint.measureText(s);
	}

	public void java_int2str(int n) {
		io_str = Integer.toString(n);
	}

	public void java_strcat(String s) {
		io_str += s;
	}

	public void java_int2cat(int n) {
		io_str += n;
	}
}
