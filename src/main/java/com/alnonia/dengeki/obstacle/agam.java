/*
 * Runs the app's per-frame state machine. Each main() call dispatches on job: 0–19 go to taka,
 * 20–39 to logic, and 40 and up to the system screens here; a job change resets stp so the new
 * screen starts at step 0. System screens run authentication (41), then data download (42), then
 * game setup (45), with login (40) and site jump (46) as detours; setup ends by handing off to job
 * 33 with nextjob 29. Screens share images, drawParts and work, which freejob releases when a job
 * ends. svdt holds the save words that save() and load() convert to and from core.savework bytes.
 */
package com.alnonia.dengeki.obstacle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

final public class agam {
	/** アプリのモード */
	public int AppMode = 0;
	/** スレッドからのコンテキスト */
	public acan ca;
	/** コア */
	private acmn core;
	/** 描画オブジェクトの配列 */
	private adrw[] drawParts;
	/** 描画オブジェクトの個数 */
	private int drawPartCount;
	/** 描画オブジェクトの配列 */
	private adrw[] frontParts;
	/** 最前面描画オブジェクトの個数 */
	private int frontPartCount;
	/** スプライトの配列 */
	private aspr[] sprites;
	/** スプライトの個数 */
	private int spriteCount;
	/** 画像の配列 */
	private Bitmap[] images;
	/** 画像の個数 */
	private int imageCount;
	/** パッドの状態 */
	public int[] sk = { 0, 0, 0, 0 };
	/** ジョブIDの値 */
	public int job;
	/** 次にセットするジョブIDの値 */
	public int nextjob;
	/** ステップを保持する値 */
	public volatile int stp;		// UI スレッドのダイアログも書く
	/** 一時的な作業領域 */
	private int[] work;
	/** BGM番号 */
	private int bgmNo;

	/** フラグ */
	private int flags;
	public int rno;
	private int seno;
	/** 背景画像 */
	public Bitmap[] baseim;
	/** 背景描画オブジェクト */
	public adrw basedp;
	/** データを語データに */
	public short[] dat;
	/** セーブデータ */
	public int[] svdt;
	
	// ゲームのワーク変数
	/** ゲームロジック本体へのオブジェクト */
	private cito logic;
	/** セーブ・ロード機能のオブジェクト */
	public ctaka taka;
	/** データファイル取得用のURL */
	public String aURL = "http://game-server.example/android/";
	public String PhpURL = "http://game-server.example/android/";
	/** ゲームのアップデート判定用データ */
	public int DatVer1;
	/**
	 * DatVer1 keeps the last two digits of the server's combined data version and DatVer2 the
	 * rest; resload compares them with svdt[1] and svdt[2].
	 */
	public int DatVer2;
	public int PrgVer;
	/**
	 * Transfer code typed into the dialog; it is written on the UI thread and read by agaminit at
	 * step 5.
	 */
	public String SaveMoveId;
	/** タイマー */
	public int playtime;
	
	public int OldSaveDataFlg;		// 1の時、旧端末データロード
	
	/**
	 * Reset to 0 on every well-formed authentication reply.
	 */
	public int NoticeCnt;
	
	/**
	 * Counts main() calls; it is incremented before the job runs.
	 */
	public int ptm;
	// 有料領域対応(amw)
	public String AmwCPayId;		// ID
	public String AmwCPayPass;		// Pass
	public String AmwURL = "https://payment.example/api/";
	/**
	 * Read from userid_save.bin before each authentication request, and replaced and written back
	 * by a successful login.
	 */
	public String AmwUseId;
	
	/**
	 * Comma-split authentication reply: [0] status, [3] area id, [4] user name, [5] jump target
	 * used by sitemain, [6] program version, [7] combined data version, [9] count of extra fields.
	 */
	public String[] NinTxt;
	public String AreaID;
	public String AreaUserName;
	
	/**
	 * Unpacks the raw data buffer into 16-bit words, loads the save data and starts at
	 * authentication (job 41).
	 */
	public agam(acmn c) {
		// 作業領域の割り当て
		core = c;
		ca = core.ca;
		// データを語データに
		dat = new short[core.dat[0].length / 2];
		// Pairs are little-endian; bytes 0x34,0x12 give 0x1234. Only a1 needs the +256 fix,
		// because a2's sign bits land above bit 15 and the short cast drops them: bytes -1,-1 give
		// 255 | -256 = -1, stored as 0xFFFF.
		for(int i=0;i<core.dat[0].length;i+=2){
			int a1 = core.dat[0][i + 0];
			int a2 = core.dat[0][i + 1];
			if (a1 < 0) a1 += 256;
			int b = a1 | (a2 << 8);
			dat[i / 2] = (short)b;
		}
		// データのメモリはこれで解放
		core.dat[0] = null;
		// セーブデータ関連
		svdt = new int[38224];			// 確保ロード関数に渡すためのデータ
		load();								// セーブデータのロード
		job = 41;
	}

	/** ゲームのメイン処理 */
	public void main() {
		// The handler can change job; the comparison after it clears stp so the next job never
		// inherits a stale step.
		ptm++;
		// ジョブのチェック
		int old = job;
		// Negative jobs fall through to sysmain, which ignores any job it does not list.
		if(job >= 0 && job < 20){
			taka.main();
		}else if(job >= 20 && job < 40){
			logic.main();
		}else{
			sysmain();
		}
		// Only a change made during this frame resets stp; a screen moving between its own steps
		// keeps its value.
		if (job != old) stp = 0;

		// キーの状態のコピー
		for (int i = 0; i != 2; i++)
			core.sk[i] = sk[i];
		// 再生時間のカウント
		playtime++;
		// 再描画のフラグを設定
		core.fg |= 0x100;
	}

	/** ジョブのオブジェクトを解放 */
	private void freejob() {
		// Frees screen-local resources: images through core.clrimg, sprites through delaspr, then
		// drops the arrays. Each count gates its loop, so a screen that allocated nothing is
		// skipped. The counts are zeroed so the next screen's step 0 can allocate afresh.
		core.fg |= 0x80;

		if (imageCount != 0) {
			for (int i = 0; i != imageCount; i++) {
				if (images[i] != null) {
					core.clrimg(images, i);
				}
			}
			images = null;
			imageCount = 0;
		}
		if (spriteCount != 0) {
			for (int i = 0; i != spriteCount; i++) {
				if (sprites[i] != null) {
					sprites[i].delaspr();
					if (sprites[i].wk != null) {
						sprites[i].wk = null;
					}
					sprites[i] = null;
				}
			}
			sprites = null;
			spriteCount = 0;
		}
		if (drawPartCount != 0) {
			for (int i = 0; i != drawPartCount; i++) {
				if (drawParts[i] != null) {
					drawParts[i] = null;
				}
			}
			drawParts = null;
			drawPartCount = 0;
		}
		if (frontPartCount != 0) {
			for (int i = 0; i != frontPartCount; i++) {
				if (frontParts[i] != null) {
					frontParts[i] = null;
				}
			}
			frontParts = null;
			frontPartCount = 0;
		}
		work = null;
		core.fg |= 0x80;
	}

/** セーブ関数 */
	public int save(){
		int i,k;
		// Splits each word into four bytes, least significant first, so 0x12345678 becomes 78 56
		// 34 12 at savework[k..k+3]; the result is core.save()'s return value.
		for(i=0,k=0;i!=svdt.length;i+=1,k+=4){
				// セーブ用のデータを4つのバイトに変換
			core.savework[k+0] = (byte)(svdt[i] & 0xff);
			core.savework[k+1] = (byte)((svdt[i] & 0xff00) >> 8);
			core.savework[k+2] = (byte)((svdt[i] & 0xff0000) >> 16);
			core.savework[k+3] = (byte)((svdt[i] & 0xff000000) >> 24);
		}
		return core.save();
	}
	/** ロード関数 */
	public int load(){
		int i,k;
		int a,b,c,d,e;
		// The masks cancel byte sign extension: byte -1 at k+1 gives (-1 << 8) & 0xff00 = 0xff00.
		// The four fields never overlap, so adding equals OR-ing. It returns 1 whatever the bytes
		// contain.
		for(i=0,k=0;i!=svdt.length;i+=1,k+=4){
			a = core.savework[k+0] & 0xff;
			b = (core.savework[k+1] << 8) & 0xff00;
			c = (core.savework[k+2] << 16) & 0xff0000;
			d = (core.savework[k+3] << 24) & 0xff000000;
			e = a + b + c + d;
			svdt[i] = e;
		}
		// 正常終了
		return 1;
	}

	public void PrintMem(){
	}

	/**
	 * Loads the background and its full 480×800 draw part only on first use, then queues it on
	 * every call; after clrbaseim the next call reloads it.
	 */
	public void dispbaseim(){
		if(baseim == null ){
			baseim = new Bitmap[1];
			core.getimg(baseim, 0, 31, 0);
			basedp = new adrw(baseim[0], 0, 0, 0, 0, 480, 800, 0, 0);
		}
		core.dl_set(basedp);
	}

	public void clrbaseim(){
		if(baseim != null){
			core.clrimg(baseim, 0);
			baseim = null;
			basedp = null;
		}
	}

/** システムのメイン処理 */
	private void sysmain(){
		// Job 43 is accepted but does nothing.
		if(job == 41){		// 認証処理
			ninmain();
		}else if(job == 42){	// アップデート処理
			resload();
		}else if(job == 43){
		}else if(job == 45){	// 本編の初期化処理
			agaminit();
		}else if(job == 46){	// サイトへジャンプ
			sitemain();
		}else if(job == 40){	// CPAYログイン処理
			logincmain();
		}
	}

/** 認証処理 */
	private void ninmain(){
		// Step 0 only advances, so one frame with the background is drawn before the blocking
		// request at step 1.
		if(stp == 0){
			stp = 1;
		}else if(stp == 1){		// リトライによるデータロードチェック
			byte[] b;
			byte[] c;
			// With no stored id, an empty uid is sent.
			c = core.loadfile("userid_save.bin");
			if(c == null){
				AmwUseId = "";
			} else {
				AmwUseId = new String(c);
			}
			// サーバーへユーザーIDを送信
			b = core.showretryhttpdialog(PhpURL+"bin/member_cpay.php?uid="+Uri.encode(AmwUseId));
			if (b == null) {
				core.showdialog("通信エラー", "アプリの通信設定を確認してから電波状況のよい場所で再起動して下さい。");
				stp = 4;
			} else {
				NoticeCnt = 0;
				String s = new String(b);
				NinTxt = core.java_SplitLine(s, ',');
				// The reply must have exactly 10 + NinTxt[9] fields; "2" in field 9 requires 12.
				// The length check runs first so field 9 exists before it is parsed. Return skips
				// this frame's drawing and leaves ca.qa at 4, the value every exit path here uses.
				if(NinTxt.length < 10 || NinTxt.length != 10+Integer.parseInt(NinTxt[9])){		// 命令数
					ca.qa = 4;				// 通信エラーで終了
					return;
				}
				PrgVer = Integer.parseInt(NinTxt[6]);
				int dver = Integer.parseInt(NinTxt[7]);
				// A combined version of 1203 gives DatVer1 = 3 and DatVer2 = 12.
				DatVer1 = dver % 100;
				DatVer2 = dver / 100;
				AreaUserName = NinTxt[4];
				if(AreaUserName == null) AreaUserName = "";
				AreaID = NinTxt[3];
				// A non-zero program version stops at the update notice. Otherwise an "OK" status
				// proceeds to download, and any other status goes to login.
				if(PrgVer == 0){
					if(NinTxt[0].startsWith("OK")){
						// Replaces the jump target sitemain would open.
						NinTxt[5] = "http://portal.example/game/";
						stp = 2;
					}else{	// 要ログイン
						job = 40;
					}
				}else{
					stp = 3;
				}
			}
		}else if(stp == 2){		//アップデート処理
			job = 42;
		}else if(stp == 3){	// 新バージョンのお知らせ
			core.showdialog("", "最新バージョンが配信されています。\nアプリを更新してください。");
			stp = 4;
		}else if(core.dialogok == 1){		// ダイアログの割込みなど終了時
			ca.qa = 4;
		}
		// ジョブ終了時のデータ開放
		if(job !=41) freejob();
		// 背景の表示
		dispbaseim();
		// テロップ
		if (drawParts != null) {
			core.dl_set(drawParts[0]);
		}
		core.fg |= 1;
		core.cc = Color.rgb(0, 0, 0);
	}

/** データファイルのダウンロード処理 */
	private void resload(){
		if (stp == 0) {
			// ゲーム開始時はパッドステートを0にする
			sk[0] = 0;
			sk[1] = 0;
			// File 1 is fetched when the saved version differs or the file is missing; otherwise
			// the flow jumps to file 2 at step 10.
			if (svdt[1] != DatVer1 || !core.filebuf[1].isexists()) {
				// インターネットよりロードする
				core.showprogressdialog("通信中...", "データファイル１取得中", 100);
				core.http.start(aURL + "obstacle10.bin", null, core.filebuf[1]);
				stp += 1;
			} else {
				stp = 10;
			}
		} else if (stp == 1) {
			// ダウンロードの完了待ち
			if (core.http.isDone()) {
				if (core.http.isOK()) {
					core.progressDialog.setProgress(100);
					// Recording the version and saving at once lets later launches skip this
					// download.
					svdt[1] = DatVer1;
					save();
					stp = 10;
				} else {
					core.showseldialog("通信エラー", "リトライしますか？");
					stp = 3;
				}
				core.progressDialog.dismiss();
			} else {
				// Sizes are reduced to KB before multiplying, to keep the product small. 524288 of
				// 2097152 bytes gives 512 × 100 / 2048 = 25 percent. A maxsize of 0 (size not yet
				// known) skips the update.
				if (core.http.maxsize != 0)
					core.progressDialog
							.setProgress(core.http.nsize / 1024 * 100 / (core.http.maxsize / 1024));
			}
		} else if (stp == 3) {
			// dialogok 1 restarts the same transfer and returns to waiting; 2 exits.
			if (core.dialogok == 1) {
				core.showprogressdialog("通信中...", "データファイル１取得中", 100);
				core.http.retry();
				stp = 1;
			} else if (core.dialogok == 2) {
				ca.qa = 4;
			}
		} else if (stp == 10) {
			if (svdt[2] != DatVer2 || !core.filebuf[2].isexists()) {
				// インターネットよりロードする
				core.showprogressdialog("通信中...", "データファイル２取得中", 100);
				core.http.start(aURL + "obstacle_sd.zip", null, core.filebuf[2]);
				stp += 1;
			} else {
				stp = 12;
			}
		} else if (stp == 11) {
			// ダウンロードの完了待ち
			if (core.http.isDone()) {
				if (core.http.isOK()) {
					core.progressDialog.setProgress(100);
					svdt[2] = DatVer2;
					save();
					stp = 12;
				} else {
					if (core.http.isFileWriteErr()) {
						// Rounds up to whole MB: a maxsize of 5500000 gives 5 + 1 = 6.
						int maxMB = core.http.maxsize / 1024 / 1024 + 1;
						core.showdialog("ファイル書き込みエラー", "SDカードの容量が足りません。\n" + maxMB + "MB以上の空き容量が必要です。");
						stp = 14;
					} else {
						core.showseldialog("通信エラー", "リトライしますか？");
						stp = 13;
					}
				}
				core.progressDialog.dismiss();
			} else {
				if (core.http.maxsize != 0)
					core.progressDialog
							.setProgress(core.http.nsize / 1024 * 100 / (core.http.maxsize / 1024));
			}
		} else if (stp == 12) {
			// Both files are present and current, so game setup (job 45) follows.
			core.setreshead(1);
			job = 45;
		} else if (stp == 13) {
			if (core.dialogok == 1) {
				core.showprogressdialog("通信中...", "データファイル２取得中", 100);
				core.http.retry();
				stp = 11;
			} else if (core.dialogok == 2) {
				ca.qa = 4;
			}
		} else if (stp == 14) {
			if (core.dialogok == 1) {
				ca.qa = 4;
			}
		}
		// ジョブ終了時のデータ開放
		if (job != 42)
			freejob();
		dispbaseim();
		core.fg |= 1;
		core.cc = Color.rgb(0, 0, 0);
	}
/** 本編の初期化処理 */
	private void agaminit(){
		// Step 0 builds ctaka and cito and links each to the other before InitGameWork. dl_exec
		// draws the background immediately, so it shows during this blocking setup.
		if(stp == 0){
			core.showprogressdialog("", "データ展開中...", 0);
			dispbaseim();
			core.dl_exec();
			// 担当クラス作成
			taka = new ctaka(core, this);
			logic = new cito(core, this);
			logic.taka = taka;
			taka.ito = logic;
			// ゲームの初期化を行う
			logic.InitGameWork();
			if(core.progressDialog != null) core.progressDialog.dismiss();			// ダイアログを消す
			int ret = taka.file_load();
			// セーブデータがない場合は最初から
			if(ret != 0){
				logic.SetFirstPlayGame();
				stp = 1;
			}else{
				stp = 10;
			}
			// ボリューム設定
			core.bgm_vol_set(taka.conf[3]);
		}else{
			if(stp == 1){
				core.showseldialog("携帯⇒アンドロイド\nデータ引き継ぎサービス", "携帯アプリのセーブデータを\nAndroid版に移行しますか？\n\n※携帯版セーブデータ移行には\nデータ引き継ぎコードが必要です。"); 
				stp = 2;
			}else if(stp == 2){
				if(core.dialogok == 1){
					stp = 3;
				}else if(core.dialogok == 2){
					stp = 10;
				}
			}else if(stp == 3){
				// ダイアログを表示する場合は、UIスレッドで行う
				((Activity) ca.context).runOnUiThread(new Runnable() {   
					@Override  
					public void run() {               
						// ダイアログ用のレイアウトを読み込む   
						final View layoutForDialog = LayoutInflater.from(ca.context).inflate(R.layout.savemove, null);   
							// ビルダーを使ってダイアログを構築
						AlertDialog.Builder ad = new AlertDialog.Builder(ca.context);   
						ad.setView(layoutForDialog);
						ad.setTitle("データ引き継ぎコード入力");
						
						// OKボタンの処理   
						ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {   
							@Override   
							public void onClick(DialogInterface dialog, int which) {                          
								EditText edit = (EditText)layoutForDialog.findViewById(R.id.SAVEMOVE_EDIT_TEXT);       //ダイアログのレイアウトからIDを指定   
								SaveMoveId = edit.getText().toString();                            //EditTextの文字列のみ取得   
								stp = 5;
							   	}   
							});     //キャンセルボタンの処理   
						ad.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {   
								@Override   
								public void onClick(DialogInterface dialog, int which) {   
									stp = 1;
								}   
						});   
							//ダイアログを構築して表示   
					   	AlertDialog alertDialog = ad.create();
					   	alertDialog.show();
					   	// ダイアログ外をタッチした時は「CANCEL」とみなす
					   	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								// Button listeners set stp before the dialog dismisses, so only a
								// touch outside the dialog still leaves 4 here, and that is
								// treated as cancel.
								if(stp == 4) stp = 1;
							}
					   	});
					}   
				});
				stp = 4;
			}else if(stp == 4){
				// ダイアログの入力待ち
			}else if(stp == 5){
				// An empty code reopens the input dialog.
				if(SaveMoveId.equals("")){
					stp = 3;
				}else{
					stp = 6;
				}
			}else if(stp == 6){
				byte[] b;
				b = core.showretryhttpdialog("http://mobile-data.example/data/appli/game/arena/moving_load.php?mvcode="+Uri.encode(SaveMoveId));
				if (b == null) {
					stp = 20;
				}else if(b[0] == 'N' && b[1] == 'G'){
					core.showseldialog("失敗", "【データ引き継ぎコード】に対応する\nセーブデータが見つかりませんでした。\n\n【データ引き継ぎコード】を再入力しますか？");
					stp = 7;
				}else if(b[0] == 'O' && b[1] == 'K'){
					// 8194 bytes is the two status bytes plus 8192 payload bytes; decoding starts
					// at k = 2.
					if(b.length != 8194){
						stp = 20;			// 通信エラー
					}else{
						// 2048ワードの値をセーブデータに
						int i,k;
						int size = ctaka.OLDSIZE;
						int svdat[] = new int[size];
						int a,b1,c,d,e;
						for(i=0,k=2;i<size;i++){
							// Each word is little-endian. d is not corrected, because its sign
							// becomes bit 31; bytes 78 56 34 12 give 0x12345678.
							a = b[k++]; if(a < 0) a += 256;
							b1 = b[k++]; if(b1 < 0) b1 += 256;
							c = b[k++]; if(c < 0) c += 256;
							d = b[k++];
							e = (d << 24) | (c << 16) | (b1 << 8) | a;
							svdat[i] = e;
						}
						// セーブデータの移行
						logic.SaveGameWork_dw(ctaka.OLDPOS, size, svdat);
						// 旧データとしてロードし、保存し直す
						OldSaveDataFlg = 1;
						taka.file_load();
						OldSaveDataFlg = 0;
						taka.file_save();
						// メッセージ
						core.showdialog("確認", "携帯版セーブデータのダウンロードに\n成功しました。");
						stp = 11;
					}
				}
			}else if(stp == 11){
				if(core.dialogok == 1){
					stp = 10;
				}
			}else if(stp == 7){
				if(core.dialogok == 1){
					stp = 3;
				}else if(core.dialogok == 2){
					stp = 10;
				}
			}else if(stp == 10){
				// Setup is finished: control passes to the game job range, with nextjob 29 queued.
				nextjob = 29;
				job = 33;
			}else if(stp == 20){		// エラー処理へジャンプ
				core.showdialog("通信エラー", "アプリの通信設定を確認してから電波状況のよい場所で再起動して下さい。");
				stp = 21;
			}else if(stp == 21){		// ダイアログの割込みなど終了時
				if(core.dialogok == 1){
					ca.qa = 4;
				}
			}
			dispbaseim();
			core.fg |= 1;
			core.cc = Color.rgb(0, 0, 0);
		}
	}
/** サイトへジャンプ処理 */
	private void sitemain(){
		if(stp == 0){
			// Opens NinTxt[5] with ACTION_VIEW and switches to nextjob in the same frame; from
			// login that is 40, which returns to the login screen.
			Uri uri = Uri.parse(NinTxt[5]);
//			 暗黙的Intentでインスタンス化
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
//			アクセスしている処理に対してIntentを発行する
			core.ca.context.startActivity(i);
			job = nextjob;
		}
	}

	/**
	 * Flattens XML into one string per text event. Each string is the open tag names, each
	 * followed by a comma, then the text with CR, LF and spaces removed, then a comma. <a><b> x
	 * </b>\n</a> yields "a,b,x," and "a,,". Nesting deeper than 8 overflows tag; that exception,
	 * like any other, returns null.
	 */
	public ArrayList<String> parse(String txt) {
	    XmlPullParser xpp;
		ArrayList<String> ar = new ArrayList<String>();
		String str = "";
		String tag[] = new String[8];
		try{
			xpp = android.util.Xml.newPullParser();
	        xpp.setInput(new StringReader(txt));
			while (true) {
				int eventType = xpp.next();
				if(eventType == XmlPullParser.START_DOCUMENT){
				} else if (eventType == XmlPullParser.START_TAG) {
					int n = xpp.getDepth()-1;
					tag[n] = xpp.getName();
				}else if (eventType == XmlPullParser.TEXT) {
					str = "";
					for(int i=0;i!=xpp.getDepth();i++) str += tag[i] + ",";
					String te = xpp.getText();
					te = te.replace("\r", "");
					te = te.replace("\n", "");
					te = te.replace(" ", "");
					str += te + ",";
					ar.add(str);
				} else if (eventType == XmlPullParser.END_TAG) {
					int n = xpp.getDepth()-1;
					tag[n] = "";
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
		}catch(Exception e){
			ar = null;
		}
		return ar;
	}

	/** CPayログイン処理 */
	private void logincmain() {
		// Step 0 loads two button images and registers touch areas with ids 0 and 1 matching their
		// drawParts indexes. work[0] holds the highlighted button, -1 for none.
		if (stp == 0) {
			// 画像の読み込み
			imageCount = 2;
			images = new Bitmap[imageCount];
			core.getimg(images, 0, 32, 0);
			core.getimg(images, 1, 33, 0);
			// 表示部品の作成。ここに表示させたい画像の番号と座標を設定。
			drawPartCount = 2;
			drawParts = new adrw[drawPartCount];
			drawParts[0] = new adrw(images[0], 32, 268, 0, 0, 416, 72, 2, 0);		// 有料エリア
			drawParts[1] = new adrw(images[1], 32, 460, 0, 0, 416, 72, 2, 0);		// 無料エリア
			// タッチパネルを使用するには座標リストを作成しなければならない
			core.touch_list_clr();
			for (int i = 0; i != 2; i++) {
				adrw d = drawParts[i];
				if (d != null)
					core.touch_list_set(d.x, d.y, d.w, d.h, i);
			}
			work = new int[8];
			work[0] = -1;		// 選択したボタンの位置
			// ゲーム開始時はパッドステートを0にする
			sk[0] = 0;
			sk[1] = 0;
			// 次はパッドに切り替え
			stp = 1;
		} else if (stp == 1) {
			boolean push = false;
			// touch_id_inf 1 highlights the touched id, 2 clears the highlight, and 3 confirms
			// whatever is highlighted.
			if (core.touch_id_inf == 1) {
				work[0] = core.touch_id_sel;
				push = false;
			} else if (core.touch_id_inf == 2) {
				work[0] = -1;
			} else if (core.touch_id_inf == 3) {
				push = true;
			}
			for (int i = 0; i != 2; i++) {
				adrw d = drawParts[i];
				if (d != null) {
					// v is set to the part's height for the highlighted button and to 0 for the
					// other.
					if (work[0] == i)
						d.v = d.h;
					else
						d.v = 0;
				}
			}
			// Button 0 opens the paid-area login dialog (step 3). Button 1 jumps to the site (step
			// 2), with nextjob 40 so the flow comes back here.
			if (push && work[0] >= 0) {
				if(work[0] == 0){
					stp = 3;			// 有料エリア
				}
				if(work[0] == 1) stp = 2;
				// 選ばれたらリセット
				work[0] = -1;
			}
		} else if (stp == 2) {		//　無料領域
			job = 46;			// サイトへジャンプ
			nextjob = 40;		// サイトへ移動時のジョブ
		} else if (stp == 3) {		// 有料領域。AMWログイン
			((Activity) ca.context).runOnUiThread(new Runnable() {   
				@Override  
				public void run() {               
					// ダイアログ用のレイアウトを読み込む   
					final View layoutForDialog = LayoutInflater.from(ca.context).inflate(R.layout.amw, null);   
						// ビルダーを使ってダイアログを構築
					AlertDialog.Builder ad = new AlertDialog.Builder(ca.context);   
					ad.setView(layoutForDialog);
					ad.setTitle("ログイン画面");
					
					// OKボタンの処理   
					ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {   
						@Override   
						public void onClick(DialogInterface dialog, int which) {                          
							EditText edit = (EditText)layoutForDialog.findViewById(R.id.AMWID_EDIT_TEXT);       //ダイアログのレイアウトからIDを指定   
							AmwCPayId = edit.getText().toString();                            //EditTextの文字列のみ取得   
							EditText edit1 = (EditText)layoutForDialog.findViewById(R.id.AMWPASS_EDIT_TEXT);       //ダイアログのレイアウトからIDを指定   
							AmwCPayPass = edit1.getText().toString();                            //EditTextの文字列のみ取得   
							stp = 5;
						   	}   
						});     //キャンセルボタンの処理   
					ad.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {   
							@Override   
							public void onClick(DialogInterface dialog, int which) {   
								stp = 1;
							}   
					});   
						//ダイアログを構築して表示   
				   	AlertDialog alertDialog = ad.create();
				   	alertDialog.show();
				   	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(stp == 4) stp = 1;
						}
				   	});
				}   
			});

			stp = 4;
		} else if (stp == 4) {			// ダイアログの終了待機
		} else if (stp == 5) {
			// Either field empty reopens the dialog.
			if(AmwCPayId.equals("") || AmwCPayPass.equals(""))
				stp = 3;
			else
				stp = 8;
		} else if (stp == 6) {
			core.showdialog("", "ゲームを終了します。");
			stp = 7;
		} else if (stp == 7){
			if(core.dialogok == 1){
				ca.qa = 4;
			}
		} else if (stp == 8) {		//通信
			byte[] b;
			// サーバーへID, PASSを送信
			b = core.showretryhttpdialog(PhpURL+"bin/login.php?amwid="+Uri.encode(AmwCPayId)+"&amwpass="+Uri.encode(AmwCPayPass));
			if (b == null) {
				stp = 20;
			} else {
				String s = new String(b);
				String[] tx = core.java_SplitLine(s, ',');
				// 認証できなかったときのエラーチェック
				if(tx == null || tx.length != 2){
					stp = 20;
				}else{
					if(tx[0].startsWith("OK")){
						AmwUseId = tx[1];
						core.savefile("userid_save.bin", AmwUseId.getBytes());
						job = 41;
					}else{
						stp = 9;
					}
				}
			}
		}else if (stp == 9) {
			core.showdialog("ログイン失敗", "CPayIDかCPayPASSが間違っています。\nもう一度入力してください。");
			stp = 10;
		} else if (stp == 10){
			if(core.dialogok == 1){
				stp = 3;
			}
		} else if (stp == 20) {
			// エラー処理
			core.showdialog("通信エラー", "アプリの通信設定を確認してから電波状況のよい場所で再起動して下さい。");
			// Step 7 exits once the error dialog is acknowledged.
			stp = 7;
		}
		// ジョブ終了時のデータ開放
		if (job != 40)
			freejob();
		// 表示部品を描画リストに登録する
		if (drawParts != null) {
			core.dl_set(drawParts[0]);
			core.dl_set(drawParts[1]);
		}
		// 背景の表示
		dispbaseim();
		core.fg |= 1;
		core.cc = Color.rgb(0, 0, 0);
	}

}
