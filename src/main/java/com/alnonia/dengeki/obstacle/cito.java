/*
 * Runs the map, shop, inn, opening, notice and name-entry modes of a card game, plus an
 * interpreter for the event scripts that drive scenarios, missions and battles. main() dispatches
 * on gm.job. Each mode keeps a step counter (gm.stp or MapModeStep) and does a bounded amount of
 * work per call, so every wait is written as a return and a recheck on the next call. Modes and
 * scripts share state through the GameWork, EvtFlgBuf and EvtWork arrays, and read or write cards
 * and decks through taka. Scripts live in BaseEvtData and are run by ChkEvt: each handler returns
 * the next script address, or 0 to suspend until the next call. Saving and loading write GameWork,
 * EvtFlgBuf and the player name behind a text tag and a checksum.
 */
package com.alnonia.dengeki.obstacle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.net.URLEncoder;

/**
 * Holds one set of part slots (dp, sp, im) and a scratch array wrk that each mode fills on entry
 * and releases on exit. The shop, the inn and the card shop also reuse the same ShopDP, ShopFN and
 * ShopWK arrays. Two modes therefore must not be active together; for example, both the shop and
 * the inn build dp[5], dp[9] and dp[17].
 */
public final class cito {
	// ---------------------------------------------------------------
	// 定数定義
	private static int[] DataFadeTbl = {
		0x05, 0x0c, 0x06, 0x06, 0x07, 0x0e, 0x08, 0x14,
	};
	/**
	 * U and V rows for the message-wait button sprite that EvtCmd_Sys creates in sp[1]; msgbtnanm
	 * is that sprite's animation list.
	 */
	private int[][] msgbtnuv = {
		{ 0, 0x30, 0x60, 0x90, },
		{ 0, 0, 0, 0, },
	};
	private int[] msgbtnanm = {
		4, 0, 4, 1, 4, 0, 4, 2,	4, 3,-8,
	};
	/**
	 * Colours for ContFlash, indexed by FlashWork. Entry 0 is never drawn, because ContFlash
	 * returns at once when FlashWork is 0.
	 */
	private int[] FlashTbl = {
		0, Color.rgb(255,255,255), Color.rgb(255, 20, 34), Color.rgb(255,255,16),
	};
	/**
	 * Image resource number that MapIni loads for each of the eight map objects, in object index
	 * order.
	 */
	private int[] MapObjSortTbl = {	// 表示順
			41, 45, 44, 42,
			40, 0, 46, 47,
	};
	/**
	 * Read as pairs of rows: object i uses rows i*2 and i*2+1. Rows 16 and 17 serve the map
	 * cursor, rows 18 and 19 the status icons, and rows 20 and 21 the selection marker.
	 */
	private int[][] MapObjUV = {	// リソースのＵＶ座標
		{ 0x00, 0x00, 0x00, },
		{ 0x00, 0x3c, 0x78, },
		{ 0x00, 0x00, 0x00, 0x00, },
		{ 0x00, 0x44, 0x88, 0xcc, },

		{ 0x00, 0x00, 0x00, 0x00, },
		{ 0x00, 0x44, 0x88, 0xcc, },
		{ 0x00, 0x00, 0x00, },
		{ 0x00, 0x28, 0x50, },

		{ 0x00, 0x00, },
		{ 0x00, 0x2c, },
		{ 0x00, 0x8c, },
		{ 0x00, 0x00, },
		{ 0x00, 0x00, 0x00, },
		{ 0x00, 0x48, 0x90, },
		{ 0x00, 0x00, 0x00, },
		{ 0x00, 0x30, 0x60, },
		{ 0x00, 0x20, 0x40, },
		{ 0x00, 0x00, 0x00, },
		{ 0x00, 0x00, 0x00, },
		{ 0x00, 0x28, 0x50, },
		{ 0x00, 0x00, 0x00, 0x00, },
		{ 0x00, 0x26, 0x4c, 0x72, },
	};
	/**
	 * Size pairs for the eight map objects: object i gets MapObjWH[i*2] as w and MapObjWH[i*2+1]
	 * as h.
	 */
	private int[] MapObjWH = {		// リソースのＷ、Ｈ
		0x34, 0x3c, 0x48, 0x44,
		0x3c, 0x44, 0x38, 0x28,
		0x34, 0x2c, 0x00, 0x00,
		0x64, 0x48, 0x30, 0x30,
	};
	/**
	 * Row 0 is the still pose given to unselected or closed objects. Rows 1 to 8 belong to objects
	 * 0 to 7 (object i uses row i+1 while selected and open). Row 9 is the moving cursor, row 10
	 * the cursor after a move, row 11 a selected status icon and row 12 the selection marker.
	 */
	private int[][] MapObjAnm = {	// アニメーションテーブル
		{ 0x01, 0x00, -8 },
		{ 0x03, 0x00, 0x03, 0x01, 0x03, 0x02, -8 },
		{ 0x03, 0x01, 0x03, 0x02, 0x03, 0x03, -8 },
		{ 0x03, 0x01, 0x03, 0x02, 0x03, 0x03, -8 },
		{ 0x03, 0x00, 0x03, 0x01, 0x03, 0x00, 0x03, 0x02, -8 },
		{ 0x03, 0x00, 0x03, 0x01, 0x03, 0x00, 0x03, 0x01, -8 },
		{ 0 },
		{ 0x03, 0x01, 0x03, 0x02, -8 },
		{ 0x03, 0x00, 0x03, 0x01, 0x03, 0x02, 0x03, 0x01, -8 },
		{ 0x02, 0x00, -8 },
		{ 0x02, 0x00, 0x02, 0x01, 0x02, 0x02, 0x02, 0x01, -8 },
		{ 0x03, 0x01, 0x03, 0x00, 0x03, 0x02, 0x03, 0x00, -8 },
		{ 0x03, 0x00, 0x03, 0x01, 0x03, 0x02, 0x03, 0x03, -8 },
	};
	/**
	 * Map position of each object in pixels. MapIni multiplies these by 256, because sprite
	 * positions here are kept in 1/256-pixel units.
	 */
	private int[][] MapObjLocate = {// マップオブジェクトロケート座標
		{ 0x9e, 0x78 },
		{ 0x110, 0x58 },
		{ 0x1a4,0x11c, },
		{ 0x16e, 0x17c, },
		{ 0x12a, 0x162, },
		{ 0, 0x50, },
		{ 0x68, 0x124, },
		{ 0xec, 0x124, },
	};
	/**
	 * Indexed by the selected object GameWork[1]. DrawMap multiplies the value by the plate part's
	 * h to get the v it draws with.
	 */
	private int[] MapPNameUV = {	// プレイヤー名表示ＵＶ座標＋ＵＶコードテーブル
		0x00, 0x05, 0x04, 0x03, 0x01, 0x02, 0x06, 0x02,
	};
	/**
	 * Order in which SetKPos steps through the objects: order position GameWork[61] maps to object
	 * GameWork[1].
	 */
	private int[] MapKPosTbl = {
		0, 1, 2, 3, 4, 5, 7, 6,
	};
	/**
	 * Shop number stored in GameWork[36] when an object is entered as a shop. ContKMap uses it for
	 * objects 0, 1, 2, 3 and 6, and CardShop uses it for the same set.
	 */
	private int[] KyotenShopTbl = {
		0, 3, 2, 1, 0, 0, 4, 0,
	};
	/**
	 * Bit d of entry i marks weekday d (the value of GameWork[0]) as a holiday for object i;
	 * SetMapDay tests it with 1 << GameWork[0].
	 */
	private final int[] HoliDayTbl = {
		1, 0x24, 0x44, 9, 0, 0, 8, 0,
	};
	/**
	 * Triples per shop number GameWork[36]. Entry +0 becomes the sign part's u, +1 is the face
	 * number passed to NpcNameWindow, and +2 is the first message number that SetShopMsg adds its
	 * offsets to.
	 */
	private final int[] ShopTbl = {
		0, 3, 24, 15<<3, 6, 35, 20<<3, 7, 46, 25<<3, 8, 57, 30<<3,
		9, 68,  5<<3, 4, 11
	};
	// ---------------------------------------------------------------
	// 変数定義
	private adrw dp[];								// 描画メインデータ
	/**
	 * Slot 1 holds the message-wait button sprite created by EvtCmd_Sys; MapModeMain animates it
	 * only while it exists.
	 */
	private aspr sp[];								// スプライトデータ
	/**
	 * Slots used here: 0 and 10 for the two speaker faces, 1 for the shared frame image, 2 for the
	 * shop sign, 8 for the event picture and 9 for the menu backdrop. ItoFreeJob releases all 16
	 * slots.
	 */
	private Bitmap im[];							// イメージアドレスデータ
	/**
	 * Saved game state; indices seen here: 0 weekday, 1 selected object, 2 scenario, 3 mission, 4
	 * script condition, 5 onward script variables, 22-23 scroll, 24-26 scroll speed and timer, 29
	 * battle result, 30 mission deck, word 33 open-base bits, 34 scenario count, 35 mission count,
	 * 36 shop number, 38-39 deck masks, 40-49 mission per deck slot, 50-58 days left, 59 picture,
	 * 60 first-visit flag, 61 cursor order, 62 skip toggle.
	 */
	public int GameWork[];							// ゲームワーク
	/**
	 * Entry [0] is nonzero while a choice menu is open (message number plus one). Entry [1] is the
	 * chosen row, or -1 for a cancel. Entry [2] becomes 1 once a decision has been taken.
	 */
	private int SelWork[];							// 選択肢ワーク
	/**
	 * Script runtime state: [1] locks map input while a script runs, [2] holds the last fade type,
	 * [7] the running slot, [8] and [9] the current message and speaker, [13] the address of a
	 * pending Select command, and [15] is set while GoChkMsn runs a check script.
	 */
	private int EvtWork[];							// イベントワーク
	/**
	 * State of NameInputMain: [0] is its step and [1] the dialog result (1 for OK, 2 for cancel).
	 * The array is null between runs, and its absence is what restarts the flow.
	 */
	public int NameWork[];							// 名前データ
	/**
	 * Scratch array allocated by each mode on entry. In the shop and the inn, entries 0 to 3
	 * receive the poll results of ShopWK menus 0 to 3, which are then read on the following call.
	 */
	private int[] wrk;								// 汎用ワーク
	private agam gm;								// ゲーム全体状態アドレス
	/**
	 * Only slots 0 and 1 are created. ContKMap reads slot 0's result and InnModeMain reads slot
	 * 1's.
	 */
	private t_button btn[];
	/**
	 * Direction 0 to 3 computed by MakeKeyDir, or -1 when none of its four flags is set.
	 */
	public int KeyDir4;

	/**
	 * Up to four plain windows, addressed by slot ofs in NmlWindow. Each slot has its frame parts,
	 * its frame work array and its text lines.
	 */
	private int[][] nmlwinwk;						// 通常描画ウィンドウレイヤーワークデータ
	private adrw[][] nmlfn;							// 通常描画ウィンドウレイヤーファンクションデータ
	private adrw[][] nmlwindp;						// 通常描画ウィンドウレイヤーメインデータ
	/**
	 * Parts of the single choice menu that InitSelMenu opens and ChkSelMenu releases.
	 */
	private int[] SelWK;							// 選択メニューワークデータ
	private adrw[] SelFN;							// 選択メニューファンクションデータ
	private adrw[] SelDP;							// 選択メニュー描画パーツ
	private AlertDialog WebDialog;

	/**
	 * MapMIM and MapIM are filled and cleared together by getimg and clrimg. Slot 19 holds the
	 * script background loaded by EvtCmd_Back.
	 */
	private Bitmap[] MapIM, MapMIM;					// ＭＡＰ用のイメージ
	private aspr[] MapSP;							// ＭＡＰ用のスプライトデータ
	/**
	 * Step of MapModeMain. Exit paths store the step to enter in GameExitFlg, and MapModeMain
	 * copies it here once the fade has finished.
	 */
	private int MapModeStep;						// マップモードステップ
	private adrw[] MapDP;							// ＭＡＰ用の描画データ
	/**
	 * Scroll offset copied from GameWork[22] and [23] at the start of DrawMap, in 1/256 pixels.
	 */
	private int ObjDispX, ObjDispY;					// ユ〜ザー表示座標

	/**
	 * Parts of MsnListMain. MsnPageFN holds up to five pages of four description lines each, and
	 * the inn's mission view uses the same array.
	 */
	private int[] MsnListWK;						// ミッションリスト画面ワークデータ
	private adrw[] MsnListDP;						// ミッションリスト画面描画データ
	private adrw[] MsnListFN;						// ミッションリスト画面ファンクションデータ
	private adrw[][] MsnPageFN;						// ミッションリスト画面のページ用データ
	/**
	 * Up to four menus each; the shop, the inn and CardShop all use these arrays. ShopWK[i][18] is
	 * read as the highlighted row, [16] as the menu flags and [37] as the row last shown.
	 */
	private int[][] ShopWK;							// ショップワーク
	/**
	 * Card pack indices listed in the current shop, built by MakeShopList; ShopListMax is its
	 * length.
	 */
	private int[] ShopListTbl;						// ショップリストテーブル
	private adrw[][] ShopDP, ShopFN;				// ショップ画面描画データ
	private int ShopListMax;						// ショップリストデータ最大値
	/**
	 * The event slot being run by ChkEvtCmd. Handlers read and write its address, return address
	 * and counters through this reference.
	 */
	private int[] pCurEvtData;						// イベントリストデータ現在ポインタ

	/**
	 * Map input state in ContKMap: 0 idle, 3 command menu, 4 leaving for a base, 7 and 8 waiting
	 * on a message, 10 waiting on the log dialog. Every new map action first requires 0.
	 */
	private int PCSysLock;							// カードコレクトシステムロックフラグ
	/**
	 * GameExitFlg is the MapModeMain step to enter once the current fade has finished; 0 means
	 * stay on the current step.
	 */
	private int GameExitFlg, BtlFlg;
	/**
	 * Base index into gm.dat for this class's tables, read from gm.dat[1] by the constructor.
	 * ContDataFade adds DataFadeTbl offsets to it.
	 */
	public int ItoDataOfs;							// データオフセット
	/**
	 * Job number written to gm.job when MapModeMain leaves the map through step 3, 4 or 7.
	 */
	private int NextJob;							// ネクストジョブ
	/**
	 * Index into FlashTbl; 0 turns the flash off.
	 */
	public int FlashWork;							// フラッシュワーク
	/**
	 * State of ContDataFade: [0] phase (1 playing, 2 holding, 3 releasing, 0 done), [1] pattern
	 * row, [2] direction, [3] table offset, [4] steps left and [7] fade type.
	 */
	public int FadeWork[];							// フェードワーク
	private adrw FadeDP[];							// フェード描画データ
	/**
	 * Decoded once by InitGameWork and used as the text source by SetSysMsgBig and OpMain.
	 */
	public byte[] SysMsgBuf;						// システムメッセージバッファ

	/**
	 * Pending sound requests, consumed by PlayBgm and PlaySe: -1 means none, 0 passes -1 and n
	 * passes n-1.
	 */
	private int SeNo, BgmNo;						// サウンドナンバー
	public ctaka taka;
	private acmn cm;								// 共通セクション
	/**
	 * BtlDecBuf receives the enemy deck from EvtCmd_Btl, and BtlPrmBuf receives the rules from
	 * BtlTurn and BtlWin. BtlPtyDecBuf, when EvtCmd_BtlDeck sets it, replaces the player's deck
	 * for one battle.
	 */
	public int[] BtlDecBuf, BtlPrmBuf;				// 戦闘パラメータ、デコードバッファ
	public int[] BtlPtyDecBuf;
	/**
	 * Set to 1 while CardShop has handed control to taka.map_command, and reset when that returns.
	 */
	public int arena_shopflg;						// アリーナショップフラグ

	/**
	 * The 237 fixed strings loaded once by InitGameWork; all code here refers to them by index.
	 */
	public String[] ItoListStr;						// リスト文字列
	/**
	 * Failure count per scenario number, raised by EvtCmd_MsnEnd and capped at 99.
	 */
	public short[] MsnFailBuf;						// 失敗ミッションバッファ
	/**
	 * Event slots: [0] pause bit, [1] script address (0 means idle), [2] return address, [3] wait
	 * counter or sub-step, [4] event number. ClrEvtRes creates exactly one slot.
	 */
	private int[] EvtData[];						// イベントデータ
	/**
	 * 256 words, giving 8192 flag bits, for WorkBitOn, WorkBitOff and WorkBitChk. A mission
	 * success sets flag 2560+scenario*40+mission, and a failure sets flag scenario*40+mission.
	 */
	public int[] EvtFlgBuf;							// フラッグバッファ
	/**
	 * Three ints per mission (message number, day count, 0), written by EvtCmd_MsnStr; the 120
	 * entries cover 40 missions.
	 */
	public int[] MsnDataBuf;						// データバッファ
	public byte[] EfcDataBuf;						// エフェクトデータバッファ

	/**
	 * Text of the name-entry dialog. The dialog's OK handler writes it on the UI thread, and
	 * NameInputMain reads it.
	 */
	public String EditName;							// 文字入力メッセージ
	/**
	 * Decoded script of the current scenario. Every EvtCmd handler reads its operands from here,
	 * with 16-bit values stored low byte first.
	 */
	private byte[] BaseEvtData;						// 展開元の基のイベントデータ

	/**
	 * Filled by the purchase flow: AmwItemId comes from pack field 6 in step 0, and AmwPayMentId
	 * from the payweb activity's result. Step 1 of BuyCardPack sends both to the server.
	 */
	private String AmwItemId;						// アイテムＩＤ
	private String AmwPayMentId;					// 支払い方法ＩＤ
	private String BuyUrl;							// 購入ＵＲＬ
	/**
	 * Counted down once per main() call; while it is nonzero BuyCardPack returns -10.
	 */
	private int BuyMissTime;						// 購入ミス回数
	/**
	 * Side (0 or 1) of the last speaker face; EvtCmd_Msg flips it for each named line.
	 */
	private int FacePutFlg;

	public String SceTitleStr;
	/**
	 * SceMsgBuf holds the current scenario's message text. SceListMsgBuf holds scelist.txt, two
	 * zero-terminated entries per scenario: entry 2s is the title and entry 2s+1 the description.
	 */
	public byte[] SceMsgBuf, SceListMsgBuf;
	public int[] SceDataBuf;
	/**
	 * Card pack list from the server: seven text fields per pack in CardPackTxt, with fields 0, 1,
	 * 3, 4 and 5 also parsed into CardPackWork. CardPackMax is the number of packs.
	 */
	public String[] CardPackTxt;
	public int CardPackMax;
	public int[] CardPackWork;
	/**
	 * Holds a reply between the two calls of MakeShopData, and the picture bytes in MapModeMain
	 * step 9; null means nothing is pending.
	 */
	private byte[] HttpDataBuf;
	/**
	 * Player name, saved and loaded as the first field after the checksum slot.
	 */
	public String PcName;

	private String io_str;
	// ---------------------------------------------------------------
	public cito(acmn c, agam g){
		cm = c;
		gm = g;
		// Read first so that the fade tables resolve from the right place in gm.dat.
		ItoDataOfs = g.dat[1];
		dp = new adrw[48];
		sp = new aspr[8];
		im = new Bitmap[16];
		btn = new t_button[16];
		SeNo = -1;
		BgmNo = -1;
		HttpDataBuf = null; SceListMsgBuf = null;
		// Called with -1 only to allocate SelWork with [0] = 0, which ChkEvtMsgEnd reads before
		// any menu has been opened.
		InitSelMenu(-1, 0);
		// Must run before the buttons below are built, because they take their label from
		// ItoListStr, which this call loads.
		InitGameWork();

		btn[0] = new t_button(c, ItoListStr[40],
			160, 720,
		 	160, 80, 2
		);

			btn[1] = new t_button(c, ItoListStr[40],
			0, 0,
		 	160, 80, 2
		);
	}

	/**
	 * Releases the per-mode sprites, images and draw parts and clears the touch list. The arrays
	 * themselves stay allocated, so the next mode can refill the same slots without reallocating.
	 */
	public void ItoFreeJob(){
		if(sp!=null){
			for(int i=0; i!=8; i++) {
				if(sp[i]!=null){
					sp[i].delaspr();
					sp[i]=null;
				}
			}
		}
		if(im!=null){
			for(int i=0; i!=16; i++) {
				if(im[i]!=null){
					cm.clrimg(im,i);
				}
			}
		}
		if(dp!=null){
			for(int i=0; i!=48; i++) {
				if(dp[i]!=null){
					dp[i]=null;
				}
			}
		}
		wrk = null;
		cm.touch_list_clr();
	}


	public void PrintMem() {
	}


	public void MakeKeyDir(){
		int dkey = -1;
		int key = cm.kd;

		// Later tests override earlier ones, so when several flags are set the last match wins:
		// with 0x00040000 and 0x00080000 both set, KeyDir4 becomes 0.
		if((key&0x00040000)!=0) dkey = 3;
		if((key&0x00010000)!=0) dkey = 2;
		if((key&0x00020000)!=0) dkey = 1;
		if((key&0x00080000)!=0) dkey = 0;

		KeyDir4 = dkey;
	}

	public void SetOfsDL(adrw d) {
		cm.dl_set(d);
	}
	public void SetOfsFN(adrw d) {
		cm.fn_set(d);
	}
	public int GetRand(int i) {
		return cm.getrand(i);
	}

	// セーブワーク関連
	public int SetSaveString(int[] swork, int wcnt, StringBuffer s) {
		// Writes one char per int followed by a 0 terminator and returns the next free index, so a
		// string of n chars takes n+1 ints. A 0 char inside the string would end it early on load.
		int i, max = s.length();
		for (i=0; i!=max; i++) {
			swork[wcnt++] = s.charAt(i);
		}
		swork[wcnt++] = 0;
		return wcnt;
	}
	public int SetLoadString(int[] swork, int wcnt, StringBuffer s) {
		// Reads until a 0 int and returns the index just after the terminator, which keeps save
		// and load aligned field by field.
		char b;
		while ((b = (char) swork[wcnt++]) != 0) s.append(b);
		return wcnt;
	}

	public int SetSaveShort(int[] swork, int wcnt, short s[]) {
		// Packs two shorts per int, the even index in the low half and the odd index in the high
		// half, so the array length must be even. For example, {1, -1} becomes 0xffff0001.
		for(int i=0; i!=s.length; i+=2) {
			swork[wcnt++] = (s[i+0]&0xffff)|((s[i+1]&0xffff)<<16);
		}
		return wcnt;
	}
	public int SetLoadShort(int[] swork, int wcnt, short s[]) {
		for(int i=0; i!=s.length; i+=2) {
			// Casting each half back to short restores the sign, so 0xffff0001 yields 1 and -1
			// again.
			s[i+0] = (short)((swork[wcnt]>>0) &0xffff);
			s[i+1] = (short)((swork[wcnt]>>16)&0xffff);
			wcnt++;
		}
		return wcnt;
	}
	public int SetSaveInt(int[] swork, int wcnt, int[] s) {
		System.arraycopy(s, 0, swork, wcnt, s.length);
		return wcnt+s.length;
	}
	public int SetLoadInt(int[] swork, int wcnt, int[] s) {
		System.arraycopy(swork, wcnt, s, 0, s.length);
		return wcnt+s.length;
	}

	public void SaveGameWork(int spos, int size) {
		// Layout: the tag "obstacle" as 9 ints (8 chars and a terminator), the checksum slot at
		// index 9, then ItoSave's fields and taka's data. gm.svdt is indexed by spos/4, so spos is
		// a byte offset that should be a multiple of 4.
		int[] savework = new int[size];
		int wcnt = 0;
		int i, sum;

		cm.fg |= 0x80;
		StringBuffer s = new StringBuffer("obstacle");
		wcnt = SetSaveString(savework, wcnt, s);
		int sumpos = wcnt++;
		wcnt = ItoSave(savework, wcnt);
		taka.TakaSave(savework, wcnt);

		// ベリファイ
		sum = 0;
		// The checksum is the int sum of every slot after the checksum slot up to size, wrapping
		// on overflow. It covers taka's data and any unused zero slots as well.
		for(i=sumpos+1; i!=size; i++) sum += savework[i];
		savework[sumpos] = sum;

		System.arraycopy(savework, 0, gm.svdt, spos/4, savework.length);
	}
	// 成功すれば０／失敗すれば１
	public int LoadGameWork(int spos, int size) {
		// Returns 1 when the tag differs or the sum does not match. ItoLoad and TakaLoad run only
		// after both checks pass, so a rejected save leaves the current state untouched.
		int[] savework = new int[size];
		int wcnt = 0;
		int i, sum;

		cm.fg |= 0x80;
		System.arraycopy(gm.svdt, spos/4, savework, 0, savework.length);
		StringBuffer s = new StringBuffer(16);
		wcnt = SetLoadString(savework, wcnt, s);
		if (!s.toString().equals("obstacle")) return 1;

		// ベリファイチェック
		int sumpos = wcnt++;
		sum = 0;
		for(i=sumpos+1; i!=size; i++) sum += savework[i];
		if (savework[sumpos] != sum) return 1;

		wcnt = ItoLoad(savework, wcnt);
		taka.TakaLoad(savework, wcnt);
		return 0;
	}
	/**
	 * Copies a caller-built buffer as it is, adding no tag or checksum; LoadGameWork_up expects
	 * that buffer to carry both already.
	 */
	public void SaveGameWork_dw(int spos, int size, int[] savework){
		cm.fg |= 0x80;
		System.arraycopy(savework, 0, gm.svdt, spos/4, size);
	}
	/**
	 * Same checks as LoadGameWork, but the caller supplies the buffer, which keeps the raw copy
	 * after the call.
	 */
	public int LoadGameWork_up(int spos, int size, int[] savework) {
		int wcnt = 0, i;
		int sum;

		cm.fg |= 0x80;
		System.arraycopy(gm.svdt, spos/4, savework, 0, size);
		
		StringBuffer s = new StringBuffer(16);
		wcnt = SetLoadString(savework, wcnt, s);
		if (!s.toString().equals("obstacle")) return 1;
	
		int sumpos = wcnt++;
		// ベリファイチェック
		sum = 0;
		for(i=sumpos+1; i!=size; i++) sum += savework[i];
		if (savework[sumpos] != sum) return 1;

		wcnt = ItoLoad(savework, wcnt);
		taka.TakaLoad(savework, wcnt);
		return 0;
	}

	public void SetFirstPlayGame(){
		// Resets the work arrays first. It then sets bits 0, 4 and 7 of GameWork word 0x21, which
		// SetMapDay reads as open bases, and gives the starting cards and deck.
		InitGameWork();
		// 患者達解放
		WorkBitOn(GameWork, 0x21, 0);
		WorkBitOn(GameWork, 0x21, 4);
		WorkBitOn(GameWork, 0x21, 7);
		// GameWork[0x22] is the scenario count that MakeSceListMenu lists; 54 is used when
		// gm.NinTxt is missing.
		if(gm.NinTxt != null) GameWork[0x22] = Integer.parseInt(gm.NinTxt[8]);
		else GameWork[0x22] = 54;
		GameWork[0x25] = 100;	// フリーダム
		GameWork[0x02] = 0;		// 初期眠り度
		// カード所有カウント
		taka.cardcnt[3] = 1;
		taka.cardcnt[15] = 2;
		taka.cardcnt[12] = 1;
		taka.cardcnt[9] = 1;
		taka.cardcnt[6] = 1;
		taka.cardcnt[0] = 1;
		taka.cardcnt[57] = 1;
		taka.cardcnt[58] = 1;
		taka.cardcnt[59] = 1;
		// 最初からセットしてるカード
		taka.carduse[6] = 1;
		taka.carduse[12] = 1;
		taka.carduse[57] = 1;
		taka.carduse[3] = 1;
		taka.carduse[15] = 2;
		taka.carduse[9] = 1;
		taka.carduse[59] = 1;
		taka.carduse[0] = 1;
		// Deck slots hold card numbers starting at 1, so slot 0's value 7 is cardcnt[6]. All nine
		// main slots are nonzero, which is what ChkIsDeck requires for a complete deck.
		taka.deckwork[0][0] = 7;
		taka.deckwork[0][1] = 16;
		taka.deckwork[0][2] = 58;
		taka.deckwork[0][3] = 13;
		taka.deckwork[0][4] = 4;
		taka.deckwork[0][5] = 16;
		taka.deckwork[0][6] = 10;
		taka.deckwork[0][7] = 60;
		taka.deckwork[0][8] = 1;	// デッキ登録済み
	}

	// ソート処理
	public void Sort(int[] pb, int type, int maxcnt){
		// Sorts maxcnt records of three ints each, in place, by pairwise exchange. Type 0 puts
		// field 0 ascending, type 1 descending, and records with equal field 0 are ordered by
		// field 2 ascending; any other type orders ties only. Example: type 0 on {5,a,1, 3,b,2}
		// gives {3,b,2, 5,a,1}.
		int tt;
		int m1, m2, i1, i2, flg;
		if(maxcnt<=1) return;
		for(m2=0; m2!=maxcnt-1; m2++){
			for(m1=m2+1; m1!=maxcnt; m1++){
				i1=m1*3;	i2=m2*3;	flg=0;
				if(pb[i2+0]>pb[i1+0]){
					if(type==0) flg=1;
				}
				else if(pb[i2+0]<pb[i1+0]){
					if(type==1) flg=1;
				}
				else if(pb[i2+2]>pb[i1+2]){
					flg=1;
				}
				if(flg!=0){
					tt=pb[i1+0];	pb[i1+0]=pb[i2+0];	pb[i2+0]=tt;
					tt=pb[i1+1];	pb[i1+1]=pb[i2+1];	pb[i2+1]=tt;
					tt=pb[i1+2];	pb[i1+2]=pb[i2+2];	pb[i2+2]=tt;
				}
			}
		}
	}

	public void SetBgm(int no) {
		BgmNo = no;
	}
	public void PlayBgm() {
		// A request is consumed once. BgmNo 1 or more passes BgmNo-1 and sets bit 0x20 of cm.fg; 0
		// passes -1 and clears that bit. BgmNo then returns to -1, so further calls do nothing
		// until the next SetBgm.
		if (BgmNo == -1) return;
		if (BgmNo >= 1) {
			cm.fg |= 0x20;
			cm.bgm_play(BgmNo-1);
		} else if (BgmNo == 0) {
			cm.fg &= ~0x20;
			cm.bgm_play(-1);
		}
		BgmNo = -1;		
	}
	public void PlaySe() {
		// Same one-shot scheme as PlayBgm: SeNo n passes n-1, 0 passes -1, and the request is then
		// cleared.
		if (SeNo == -1) return;
		if (SeNo >= 1) cm.se_play(SeNo-1);
		else if (SeNo == 0) cm.se_play(-1);
		SeNo = -1;
	}
	// データテーブルによるフェード
	public int ContDataFade(int flg, int type, int mode){
		// flg 0 starts a fade of the given type and direction and returns 1; later calls with a
		// nonzero flg advance it one step each. Mode 1 walks the pattern rows forward and ends by
		// holding a full cover until released. Mode 0 starts at the last row, walks backward and
		// releases at once. The call returns 0 when the steps run out or no fade exists, and 1
		// otherwise.
		int x, y, i, adr, dat;
		if(flg==0){
			// Builds a 10 by 10 grid of 48 by 80 tiles, covering the 480 by 800 screen.
			FadeWork = new int[8];
			FadeWork[0] = 1;
			FadeDP = new adrw[100];
			for(y=0; y!=10; y++){
				for(x=0; x!=10; x++){
					FadeDP[y*10+x] = new adrw(x*48,y*80, 0, 0, 48, 80, 5, 2, Color.rgb(0,0,0));
				}
			}
			FadeWork[7] = type;
			FadeWork[2] = mode;
			FadeWork[3] = DataFadeTbl[(type*2)+0];
			FadeWork[4] = DataFadeTbl[(type*2)+1];
			// In mode 0 the row index starts at the last step, so with 12 steps rows 11 down to 0
			// are played.
			if(mode == 0) FadeWork[1] = FadeWork[4]-1;
			cm.fg |= 0x80;
			i = 1;
		}
		else if(FadeWork==null) i = 0;
		else{
			if(FadeWork[0]==1){
				for(y=0; y!=10; y++){
					for(x=0; x!=10; x++){
						// Each pattern step is ten words, one per tile row; bit 9-x of the row's
						// word decides whether tile x is drawn. The table start is read from
						// gm.dat[ItoDataOfs + FadeWork[3]].
						adr = gm.dat[ItoDataOfs+FadeWork[3]]+FadeWork[1]*10+y;
						dat = gm.dat[adr];
						// Type 0 also grows the tiles as the steps run out. With 12 steps left a
						// tile is 4 by 12 pixels, inset by 11; with 1 step left it is 48 by 78 at
						// the tile origin.
						if(FadeWork[7] == 0){
							FadeDP[y*10+x].x = x*48+(FadeWork[4]-1);
							FadeDP[y*10+x].y = y*80+(FadeWork[4]-1);
							FadeDP[y*10+x].w = 52-FadeWork[4]*4;
							FadeDP[y*10+x].h = 84-FadeWork[4]*6;
						}
						if((dat&(1<<(9-x)))!=0) cm.dl_set(FadeDP[y*10+x]);
					}
				}
				if(FadeWork[2]==1) FadeWork[1]++;
				else FadeWork[1]--;
				FadeWork[4]--;
				// When the last step has been played the phase moves to 2 and this call returns 0.
				if(FadeWork[4]==0){
					FadeWork[0]++;
					return 0;
				}
			}
			else if(FadeWork[0]==2){
				// A mode 0 fade needs no cover, so phase 2 passes straight to the release phase. A
				// mode 1 fade keeps drawing every tile until another caller sets phase 3.
				if(FadeWork[2]==0) FadeWork[0]++;
				else{
					for(y=0; y!=10; y++){
						for(x=0; x!=10; x++){
							cm.dl_set(FadeDP[y*10+x]);
						}
					}
				}
			}
			else if(FadeWork[0]==3){
				// Release drops the tiles and returns the phase to 0. FadeWork itself stays
				// allocated, so ChkEvtFadeEnd can still read the phase afterwards.
				if(FadeDP != null) {
					for(i=0; i!=100; i++) FadeDP[i] = null;
					FadeDP = null;
					FadeWork[0] = 0;
					cm.fg |= 0x80;
				}
			}
			i=1;
		}
		return i;
	}
	// パーツフラッシュ
	public void ContFlash(){
		// While FlashWork is nonzero, a new full-screen part in the FlashTbl colour is built in
		// dp[1] and passed to dl_set on every call.
		if(FlashWork==0 || dp==null) return;
		dp[1] = new adrw(0, 0, 0, 0, 0, 0, 5, 2, Color.rgb(0,0,0));
		adrw d = dp[1];
		d.x = 0;		d.y = 0;
		d.w = 480;		d.h = 800;
		d.c = FlashTbl[FlashWork];
		cm.dl_set(d);
	}

	// バトルイン
	public void ContBtlIn(int flg){
		// flg 0 starts a type 0 fade in mode 1. Any other flg forces the release phase and runs
		// one more step, which drops the tiles.
		if(flg==0) ContDataFade(0, 0, 1);
		else{
			FadeWork[0] = 3;
			ContDataFade(1, 0, 0);
		}
	}
	// 文字列最大長取得
	private int GetStrMaxLen(String[] st, int max){
		int len = 0;
		// Sets the paint to white at text size 24 before measuring, so the widths match that size.
		// Returns the widest of the first max strings in whole pixels.
		cm.tpaint.setColor(Color.WHITE);
		cm.tpaint.setTextSize(24.0F);
		for(int i=0; i!=max; i++){
			int x = (int)cm.tpaint.measureText(st[i]);
			if(len<x) len = x;
		}
		return len;
	}
	// 簡易平方根計算
	private int calc_sqrt(int c){
		int i, x, a;
		// Newton's step x = (c/x + x)/2, run a fixed 16 times from x = c. For 100 the values are
		// 50, 26, 14, 10, 10 and so on, giving 10. Zero returns 0 at once, which also avoids a
		// division by zero.
		if(c==0) x = 0;
		else{
			a = c;	x = c;
			for(i=0; i<16; i++){
				x = (a/x+x)/2;
			}
		}
		return x;
	}

	public String[] splitLine(String _str, final int _delim)
	{
		// Counts the delimiters to size the array, then cuts out each piece that ends at a
		// delimiter. Text after the last delimiter is not returned. With '|', "a|b|c" yields {a,
		// b}, and a string with no delimiter yields an empty array.
		int num = 0;
		int pos_s = 0;
		int pos_e = -1;
		// 区切り文字の数をカウント(要素数を知るため)
		while((pos_e = _str.indexOf(_delim, pos_e + 1)) != -1)
			++num;
		// 要素数を定義
		String[] list = new String[num];
		num = 0;
		// 実際に切り分け組み入れ
		while ((pos_e = _str.indexOf(_delim, pos_s)) != -1) {
			list[num] = _str.substring(pos_s, pos_e);
		 	pos_s = pos_e + 1;
		 	++num;
		}
		return(list);
	}

	private void SetSysMsgBig(int msgno, int flg){
		// Shows message msgno from SysMsgBuf. Bit 2 of flg takes msg_wrk[8] from taka.conf[1];
		// otherwise it is 0. The buffer and message number are set before msg_ctrl(4) is called.
		cm.msg_flg = flg;
		cm.msg_ctrl(13);
		cm.txtbuf = SysMsgBuf;
		if((flg&2)!=0) cm.msg_wrk[8] = taka.conf[1];
		else cm.msg_wrk[8] = 0;
		cm.msg_wrk[3] = msgno;
		cm.msg_ctrl(4);
	}
	private void info_msg_set(int msgno, int y){
		cm.txtbuf = SysMsgBuf;
		cm.info_msg_set(msgno, y);
	}

	public void main(){
		// Runs one call's worth of the current job. Whatever job ran, pending BGM and sound
		// requests are then issued and BuyMissTime counts down.
		if(gm.job == 20){
			DebugStart();
		}else if(gm.job == 22){
			// Job 22 takes two calls. The first sets the scenario count GameWork[34] from
			// gm.NinTxt[8], or 54 without it; the second enters the map at step 0.
			if(gm.stp == 0){
				if(gm.NinTxt != null){
					GameWork[34] = Integer.parseInt(gm.NinTxt[8]);
				}else{
					GameWork[34] = 54;
				}
				gm.stp = 1;
			}else{
				gm.job = 21;
				MapModeStep = 0;
			}
		}else if(gm.job == 21){
			MapModeMain();
		}else if(gm.job == 26){
			InnModeMain();
		}else if(gm.job == 27){
			ShopModeMain();
		}else if(gm.job == 28){
			TitleMain();
		}else if(gm.job == 29){
			NoticeMain();
		}else if(gm.job == 30){
			int[] deckp;
			// Job 30 fights with the deck chosen for the mission, or with the script's fixed deck
			// when EvtCmd_BtlDeck has set BtlPtyDecBuf. A nonzero result is stored in
			// GameWork[29], where EvtCmd_Btl waits for it, and control returns to the map.
			deckp = taka.deckwork[GameWork[30]];
			if(BtlPtyDecBuf != null){
				deckp = BtlPtyDecBuf;
			}
			int ret = taka.btl_main(deckp,BtlDecBuf,GameWork[31],BtlPrmBuf);
			if(ret != 0){
				GameWork[29] = ret;
				gm.job = 21;
			}
		}else if(gm.job == 32){
			OpMain();
		}else if(gm.job == 33){
			// Job 33 is a staged load, one stage per call: point check, pack list, scenario list,
			// then the scenario's event data. Each stage returns 0 until its data is in, and
			// gm.nextjob takes over after the last stage.
			if(gm.stp == 0){
				if(GetHttpPoint()!=0){
					gm.stp++;
				}
			}else if(gm.stp == 1){
				if(MakeShopData()!=0){
					gm.stp++;
				}
			}else if(gm.stp == 2){
				if(GetSceListRes() != 0){
					cm.gethttpsize = 0;
					gm.stp++;
				}
			}else if(gm.stp == 3){
				if(GetSceDataRes(GameWork[2]) != 0){
					gm.job = gm.nextjob;
				}
			}
		}else if(gm.job == 34){
			ShopModeMain();
		}
		PlayBgm();
		PlaySe();

		if(BuyMissTime != 0){
			BuyMissTime--;
		}
	}
	public void DebugStart(){
		gm.job = 22;
	}
	public void InitGameWork(){
		// The string list and the system messages are loaded only once. The game arrays below are
		// replaced on every call, which clears all progress.
		if(ItoListStr == null){
			cm.msg_ctrl(0);
			cm.msg_wrk[16] = 75;
			cm.msg_wrk[17] = 1;
			cm.msg_ctrl(10);
			// Each string is fetched by setting its index in msg_wrk[18] and calling msg_ctrl(11),
			// between msg_ctrl(10) and msg_ctrl(12).
			ItoListStr = new String[237]; 
			for(int i=0;i<237;i++){
				cm.msg_wrk[18] = i;
				cm.msg_ctrl(11);
				ItoListStr[i] = cm.word_str;
			}
			cm.msg_ctrl(12);
		}
		if(SysMsgBuf == null){
			cm.ArcDecode(cm.him[0][75],0,0);
			SysMsgBuf = cm.decbuf;
		}
		PcName = "";
		EvtFlgBuf = new int[256];
		GameWork = new int[64];
		MsnFailBuf = new short[64];
		BtlDecBuf = new int[18];
		BtlPrmBuf = new int[7];
		cm.fg |= 0x80;
	}

	private void InitSelMenu(int no, int selmax){
		// SelWork is replaced on every call, so any previous decision is forgotten, and with no =
		// -1 nothing else is built. Otherwise the rows are the first selmax lines of message no in
		// cm.txtbuf, split at line feeds, and the menu is centred on both axes.
		SelWork = new int[16];
		if(no != -1){
			SelWork[0] = no + 1;
			SelDP = new adrw[29];
			SelFN = new adrw[selmax];
			SelWK = new int[64];
			SelWK[17] = selmax;
			SelWK[38] = 0;
			cm.cmd_ctrl(0,SelDP,SelFN,SelWK ,null);
		int msgno = no;

		// 0区切りのメッセージを msgno 個読み飛ばす
		int top = 0;
		int i,btm;
		// Moves top past msgno zero-terminated messages. For "A\0B\0C" with msgno 2, top ends on
		// 'C' at index 4.
		for(i=0;i!=msgno;){
			if(cm.txtbuf[top]==0){
				if(i == msgno){
					top++;
					break;
				}
				i++;
			}
			top++;
		}
		String[] tstr = new String[selmax];
		for(i = 0; i != selmax; i++){
			for(btm = top;cm.txtbuf[btm] != 0x0a && cm.txtbuf[btm]!=0;btm++){}
			tstr[i] = new String(cm.txtbuf,top,btm - top);
			SelFN[i].s = tstr[i];
			top = btm + 1;
		}
		int len = GetStrMaxLen(tstr,selmax);
		SelWK[16] |= 0x42;
		// Centres horizontally from the widest row plus the padding SelWK[25] on each side, and
		// vertically from selmax rows of fhT plus 8.
		SelWK[0] = (cm.dw - (SelWK[25] * 2 + len)) / 2;
		SelWK[1] = (cm.dh - (cm.fhT * selmax+8)) / 2;
		cm.cmd_ctrl(2,SelDP,SelFN,SelWK,null);
		}
	}

	private int ChkSelMenu(){
		// The call that sees a decision stores it and returns 0; the following call closes the
		// menu and returns 1. SelWork[2] stays 1 afterwards, so a new menu must be opened with
		// InitSelMenu before polling again.
		int rt = 0;
		if(SelWork == null)return 0;

		if(SelWork[2]==0){
			int ret = cm.cmd_ctrl(3,SelDP,SelFN,SelWK,null);
			// ret bit 0x02 marks a decision. With 0x80 the highlighted row SelWK[18] is taken, and
			// with 0x100 the result is -1.
			if((ret & 0x02) != 0){
				if((ret & 0x80) != 0){
					SelWork[1] = SelWK[18];
					SelWork[2] = 1;
				}else if((ret & 0x100) != 0){
					SelWork[1] = -1;
					SelWork[2] = 1;
				}
			}
		}else if(SelWork[2]==1){
			cm.cmd_ctrl(1,SelDP,SelFN,SelWK,null);
			SelWK = null;
			SelFN = null;
			SelDP = null;
			SelWork[0] = 0;
			rt = 1;
		}
		return rt;
	}

	private void NmlWindow(int req, int ofs, int max, String[] str,int ypos){
		// req 0 sizes the window to the widest string and centres it: for a 200-pixel string, xpos
		// = (480 - 212) / 2 = 134. Other requests pass a width of zero.
		int wsize = 0;
		int xpos = 0;
		if(req == 0){
			wsize = GetStrMaxLen(str,max);
			xpos = (480 - (wsize+12)) / 2;
		}
		NmlWindow(req,ofs,max,str,xpos,ypos,wsize);
	}

	/**
	 * req 0 builds a framed text window in slot ofs, req 4 a bare frame of the given box, req 1
	 * releases the slot and req 2 draws it. A slot must be created with req 0 or 4 before req 2 is
	 * used on it.
	 */
	private void NmlWindow(int req, int ofs, int max, String[] str,int xpos,int ypos,int wsize){
		if(req == 0 || req == 4){
			if(nmlwindp == null){
				nmlwindp = new adrw[4][];
				nmlwinwk = new int[4][];
				nmlfn = new adrw[4][];
			}
			nmlwindp[ofs] = new adrw[9];
			nmlwinwk[ofs] = new int[9];
			cm.win_ctrl(0,nmlwindp[ofs],nmlwinwk[ofs]);

			if(req == 4){
				// A bare frame extends 2 pixels beyond each side of the given box. Its height is
				// max + 4, because max is a pixel height for this request, not a line count.
				nmlwinwk[ofs][0] = xpos - 2;
				nmlwinwk[ofs][1] = ypos - 2;
				nmlwinwk[ofs][2] = wsize + 4;
				nmlwinwk[ofs][3] = max + 4;
				cm.win_ctrl(2,nmlwindp[ofs],nmlwinwk[ofs]);
			}else{
				nmlwinwk[ofs][0] = xpos;
				int x = xpos;
				nmlwinwk[ofs][1] = ypos;
				// Text windows add 12 pixels of padding on each side, so a 3-line window is 3*fhT
				// + 24 pixels high.
				nmlwinwk[ofs][2] = wsize + 12 + 12;
				nmlwinwk[ofs][3] = cm.fhT * max + 12 + 12;
				cm.win_ctrl(2,nmlwindp[ofs],nmlwinwk[ofs]);

				// The first text line sits 12 pixels below the window top, plus fhT less one; each
				// further line is fhT lower.
				int y = ypos + 12 + cm.fhT - 1;
				if(str != null){
					nmlfn[ofs] = new adrw[max];
					int i;
					for(i = 0; i != max; i++){
						nmlfn[ofs][i] = new adrw(str[i],x + 12, y, Color.rgb(248,248,248),0);
						nmlfn[ofs][i].f = 2;
						nmlfn[ofs][i].c2 = Color.rgb(4,4,4);
						y += cm.fhT;
					}
				}
			}
		}else if(req == 1){
			if(nmlfn != null){
				if(nmlfn[ofs] != null){
					for(int i = 0; i != nmlfn[ofs].length; i++){
						if(nmlfn[ofs][i] != null){
							nmlfn[ofs][i].s = null;
							nmlfn[ofs][i] = null;
						}
					}
					nmlfn[ofs] = null;
					cm.win_ctrl(1,nmlwindp[ofs],nmlwinwk[ofs]);
					nmlwinwk[ofs] = null;
					nmlwindp[ofs] = null;
				}
			}
		}else if(req == 2){
			if(nmlwindp[ofs] != null){
				cm.win_ctrl(3,nmlwindp[ofs],null);
			}
			if(nmlfn[ofs] != null){
				for(int i = 0; i != nmlfn[ofs].length; i++){
					cm.fn_set(nmlfn[ofs][i]);
				}
			}
		}
		cm.fg |= 0x80;
	}

	private void SetObjDispXY(int x,int y){
		ObjDispX = x;
		ObjDispY = y;
	}
	
//********************************************************
//**********		ゲーム汎用
//********************************************************

	private int ItoSave(int[] swork,int wcnt){
		// Writes the player name, then the 64 GameWork ints and the 256 EvtFlgBuf ints, and
		// returns the next free index. ItoLoad must read the same fields in the same order.
		StringBuffer s = new StringBuffer(16);
		s.append(PcName);
		return SetSaveInt(swork,SetSaveInt
			(swork,SetSaveString(swork,wcnt,s),GameWork),EvtFlgBuf);
	}
	
	private int ItoLoad(int[] swork, int wcnt){
		StringBuffer s = new StringBuffer(16);
		int i =	SetLoadInt(swork,SetLoadInt
			(swork,SetLoadString(swork,wcnt,s),GameWork),EvtFlgBuf);
		PcName = new String(s);
		return i;
	}

	private void WorkBitOn(int[] ar,int ofs,int flg){
		// Bit flg lives in word ofs + flg/32 at bit flg%32: flag 2565 with ofs 0 is bit 5 of word
		// 80. WorkBitOff and WorkBitChk address bits the same way.
		ar[flg / 32 + ofs] |= (1 << (flg % 32));
	}
	
	private void WorkBitOff(int[] ar,int ofs,int flg){
		ar[flg / 32 + ofs] &= ~(1 << (flg % 32));
	}
	
	private int WorkBitChk(int[] ar,int ofs,int flg){
		int ret = ar[flg / 32 + ofs] & (1 << (flg % 32));
		return ret;
	}


	private int ChkIsDeck(int no){
		int i;
		// A deck counts as complete only when its first nine slots are all nonzero.
		for(i=0;i!=9;i++){
			if(taka.deckwork[no][i] == 0)return 0;
		}
		return 1;
	}
	private int GetDeckCardNo(int deckno,int pos,int item){
		int no;
		// item 0 reads the main slots 0 to 8, and item 1 the second set at 9 to 17. The value is a
		// card number starting at 1, with 0 meaning an empty slot.
		if(item == 0){
			no = taka.deckwork[deckno][pos+0];
		}else{
			no = taka.deckwork[deckno][pos+9];
		}
		return no;
	}
	private int GetDeckCardClass(int deckno,int pos,int item){
		int no;
		no = GetDeckCardNo(deckno,pos,item);
		// Card data rows are indexed by card number minus one; an empty slot gives 0 without
		// reading carddat.
		return no == 0 ? 0 : taka.carddat[no-1][3];
	}
	private int GetDeckCardType(int deckno,int pos,int item){
		int no;
		no = GetDeckCardNo(deckno,pos,item);
		return no == 0 ? 0 : taka.carddat[no-1][2];
	}
	private int GetDeckCardCDType(int deckno,int pos,int item){
		int no;
		no = GetDeckCardNo(deckno,pos,item);
		return no == 0 ? 0 : taka.carddat[no-1][0];
	}
	private int GetDeckCardDat(int deckno,int pos,int prm,int item){
		int no;
		no = GetDeckCardNo(deckno,pos,item);
		return no == 0 ? 0 : taka.carddat[no-1][prm];
	}

//********************************************************
//**********		ステージ記述
//********************************************************

	private void SetSceTitleStr(int sceno){
		// The list holds two zero-terminated entries per scenario, so scenario s's title is entry
		// 2s. The loop skips that many entries in the same way as InitSelMenu.
		int no = sceno * 2;
		int i,btm;
		int top = 0;
		for(i=0;i!=no;){
			if(SceListMsgBuf[top] == 0){
				if(i == no){
					top++;
					break;
				}
				i++;
			}
			top++;
		}
		for(btm=top;SceListMsgBuf[btm] != 0x0a && SceListMsgBuf[btm] != 0;btm++){}
		SceTitleStr = new String(SceListMsgBuf,top,btm - top);
		// Pads the number to two digits: scenario 5 gives "005", which is cut to "05".
		String s = "00" + sceno;
		s = s.substring(s.length()-2);
		SceTitleStr = ItoListStr[31] + s + ItoListStr[26] + SceTitleStr;
	}

	private void SetSceTitleWnd(){
		// Writes into MapDP[45], so MapIni must have run before this.
		DeleteSceTitleWnd();
		MapDP[45].s = SceTitleStr;
	}

	private void DispSceTitleWnd(){
		cm.dl_set(MapDP[44]);
		cm.dl_set(MapDP[45]);
	}

	private void DeleteSceTitleWnd(){
	}

	private int ChkGetMsnCard(){
		// Scenario s grants card s+852 once all of its GameWork[35] missions have success flags;
		// for scenario 3 with 4 missions, flags 2681 to 2684 are checked. Returns the card number
		// on the call that grants it. It returns 0 when the card is already held or a flag is
		// missing.
		int cno = GameWork[2] + 852;
		if(taka.cardcnt[cno - 1] == 0){
			int i;
			for(i=0;i!=GameWork[35];i++){
				int fno = 2560 + GameWork[2]*40 + i + 1;
				if(WorkBitChk(EvtFlgBuf,0,fno)==0){
					return 0;
				}
			}
			taka.cardcnt[cno-1] = 1; 
			return cno;
		}
		return 0;
	}
	
	private int ChkGetAllCompCard() {
		return 0;
	}


	private void TitleMain(){
	}

	public void NoticeMain(){
		// Shows the notices in gm.NinTxt one by one: entry 9 holds their count and entries 10
		// onward the texts, with '|' turned into line breaks. Step 0 shows notice NoticeCnt, step
		// 1 waits for the dialog and step 2 moves on. After the last notice, or when there are
		// none, job 2 takes over.
		if(gm.stp == 0){
			gm.sk[1] = 0;
			gm.sk[0] = 0;
			if(gm.NinTxt == null || Integer.parseInt(gm.NinTxt[9]) == 0){
				gm.job = 2;
				return;
			}
			String s = gm.NinTxt[gm.NoticeCnt + 10];
			// An empty notice is skipped without a dialog.
			if(s == null || s.length() == 0){
				gm.stp = 2;
				return;
			}else{
				s = s.replace("|","\n");
				cm.showscrolltext("　　　　告知　　　　",s,0,2);
				gm.stp = 1;
			}
		}else if(gm.stp == 1){
			if(cm.dialogok == 1)gm.stp=2;
		}else if(gm.stp == 2){
			gm.NoticeCnt++;
			if(gm.NoticeCnt >= Integer.parseInt(gm.NinTxt[9])){
				gm.job = 2;
				gm.clrbaseim();
				return;
			}
			gm.stp = 0;
		}
		gm.dispbaseim();
		cm.fg |= 1;
	}

	private void OpMain(){
		// Scrolls the system message upward over a picture framed by bars with graded edges, until
		// a cm.kt flag or the end of the text, then fades to black and starts job 22.
		if(gm.stp == 0){
			cm.getimg(im,8,39,0);
			dp[14] = new adrw(im[8],0,80,0,0,480,480,1,0);//opback
			dp[15] = new adrw(0,0,0,0,480,800,1,2,Color.argb(128,0,0,0));//showtext
			dp[25] = new adrw(0,0,0,0,480,54,5,2,Color.rgb(0,0,0));//top
			int i;
			for(i=0;i!=6;i++){
				// Six 12-pixel strips per edge, with alpha 255-40i-40: from 215 next to the bar
				// down to 15.
				dp[i+26] = new adrw(0,i * 12+54,0,0,480,12,5,2,Color.argb(255-i*40-40,0,0,0));
				dp[i+33] = new adrw(0,630-i*12-12,0,0,480,12,5,2,Color.argb(255-i*40-40,0,0,0));
			}
			dp[32] = new adrw(0,630,0,0,480,200,5,2,Color.rgb(0,0,0));//under

			wrk = new int[2];
			cm.msg_ctrl(2);
			cm.msg_ctrl(0);
			cm.msg_wrk[0] = 1;
			cm.msg_wrk[1] = -1;
			cm.msg_wrk[11] = 12;
			cm.msg_wrk[12] = 24 ;// px
			cm.msg_wrk[13] = 720 ;// py
			cm.msg_wrk[14] = 432;//size
			cm.msg_wrk[15] = (cm.msg_wrk[11] + 24)* 16;
			cm.msg_wrk[8] = 0;//_font_color
			cm.msg_wrk[9] = 2;//_shadow_color
			cm.msg_ctrl(1);
			cm.txtbuf = SysMsgBuf;
			// wrk[0] is the text top in 1/256 pixels. 161280 is 630 pixels, and it drops by 256,
			// one pixel, per call.
			wrk[0] = 161280;
			SetBgm(1);
			gm.sk[0] = 0;
			gm.sk[1] = 7;
			cm.fadeinit(0,30,Color.rgb(0,0,0));
			gm.stp++;
		}else if(gm.stp == 1){
			cm.msg_ctrl(5);
			cm.msg_wrk[3] = 0;
			cm.msg_ctrl(4);
			cm.msg_ctrl(3);
			wrk[0] -= 256;
			cm.msg_wrk[13] = wrk[0] / 256;
			// The scroll ends when the top reaches -msg_wrk[15], which is (12 + 24) * 16 = 576
			// here, so it lasts at most 630 + 576 = 1206 calls.
			if((cm.kt & 0x400000) != 0|| cm.msg_wrk[13] <= -cm.msg_wrk[15]){
				cm.fadeinit(1,30,Color.rgb(0,0,0));
				gm.stp++;
			}
		}
		// The fade is advanced on every call. The mode is left only when the fade returns 1 during
		// step 2, so the parts are not drawn on that last call.
		wrk[1] = cm.fadecont();
		if(wrk[1] == 1 && gm.stp == 2){
			SetBgm(0);
			cm.msg_ctrl(5);
			cm.msg_ctrl(2);
			ItoFreeJob();
			gm.sk[0] = 0;
			gm.sk[1] = 0;
			gm.job = 22;
		}else{
			cm.dl_set(dp[14]);
			cm.dl_set(dp[15]);
			cm.dl_set(dp[25]);
			cm.dl_set(dp[32]);
			int i;
			for(i=0;i!=6;i++){
				cm.dl_set(dp[i+26]);
				cm.dl_set(dp[i+33]);
			}
			cm.fg |= 1;
		}
	}

	private void MapIni(){
		// Allocates the map arrays and builds every map part. Sprite positions are in 1/256
		// pixels, and object 5 gets wk[0] = 1, which DrawMap, SetKPos and SetMapModeTouch all
		// skip.
		MapMIM=new	Bitmap[24];
		MapIM=new	Bitmap[24];
		MapDP=new	adrw[48];
		MapSP=new	aspr[24];

		cm.getimg(MapMIM, MapIM, 0, 34, 0);
		cm.getimg(MapMIM, MapIM, 1, 35, 0);
		cm.getimg(MapMIM, MapIM, 2, 36, 0);
		cm.getimg(MapMIM, MapIM, 3, 37, 0);
		cm.getimg(MapMIM, MapIM, 4, 38, 0);
		cm.getimg(MapMIM, MapIM, 5, 39, 0);
		cm.getimg(MapMIM, MapIM, 14, 48, 0);
		cm.getimg(MapMIM, MapIM, 15, 52, 0);
		cm.getimg(MapMIM, MapIM, 16, 49, 0);
		cm.getimg(MapMIM, MapIM, 17, 50, 0);
		cm.getimg(MapMIM, MapIM, 18, 51, 0);
		cm.getimg(MapMIM, MapIM, 20, 53, 0);

		// Object i gets part MapDP[i+1], sprite MapSP[i], image slot i+6 and a status icon pair
		// MapDP[i+15] and MapSP[i+15].
		for(int	i=0;i!=8;i++){
			cm.getimg(MapMIM, MapIM, i+6, MapObjSortTbl[i], 0);
			MapDP[i+1]	=new	adrw(MapIM[i+6],0,0,
					0,	0,	MapObjWH[i*2+0],	MapObjWH[i*2+1],	1,	0);
			MapSP[i+0]	=new	aspr(MapDP[i+1],
					MapObjUV[i*2+0],MapObjUV[i*2+1],	MapObjAnm[0]);
			MapSP[i+0].x=MapObjLocate[i][0]*256;
			MapSP[i+0].y=MapObjLocate[i][1]*256;
			MapSP[i+0].wk=new int[8];
			if(i==5){
				MapSP[i+0].wk[0]=1;
			}
			MapDP[i+15]	=new	adrw(MapIM[16],0,0,
					0,	0,	60,	40,	1,	0);
			MapSP[i+15]	=new	aspr(MapDP[i+15],
					MapObjUV[18],	MapObjUV[19],	MapObjAnm[0]);
		}

		for(int	i=0;i!=7;i++){
			// Seven weekday markers MapDP[23..29] placed 24 pixels apart, each with a counter part
			// MapDP[30..36] whose u DrawMap sets from the mission count.
			MapDP[i+23]	=new	adrw(MapIM[4],
					20	+	i	*2	*	12,	476,
					i	*2	*	10,	0,	20,	24,	1,	0);
			MapDP[i+30]	=new	adrw(MapIM[3],0,0,
					0,	0,	8,	10,	1,	0);
		}

		MapDP[0]		=new	adrw(MapIM[5],0,0,
				0,	0,	480,480,	0,	0);
		MapDP[9]		=new	adrw(MapIM[0],0,500,
				0,	0,	480,60,		1,	0);
		MapDP[10]		=new	adrw(MapIM[1],16,532,
				0,	0,	160,20,		1,	0);
		MapDP[11]		=new	adrw(MapIM[2],16,508,
				0,	0,	24,20,		1,	0);
		MapDP[12]		=new	adrw(MapIM[15],284,520,
				0,	0,	196,40,		1,	0);
		MapDP[13]		=new	adrw(cm.im[5],0,560,
				0,	0,	480,800-640,3,	0);
		MapDP[43]		=new	adrw(cm.im[7],0,560,
				0,	0,	480,800-640,0,	0);



		MapDP[37]	=new	adrw((Bitmap)null,
				0,	0,	0,	0,	480,720,1,	0);
		MapDP[40]	=new	adrw(
				0,	0,	0,	0,	480,800,1,	2,
				Color.rgb(0, 0, 0));

		MapDP[38]	=new	adrw(MapIM[17],0,0,
				0,	0,	100,38,	1,	0);
		MapDP[38].setalpha(60);
		MapSP[9]	=new	aspr(MapDP[38],
				MapObjUV[20],	MapObjUV[21],	MapObjAnm[12]);

		MapDP[39]	=new	adrw(MapIM[18],0,80,
				0,	0,	480,480,1,	0);
		MapDP[39].setalpha(50);

		MapDP[14]	=new	adrw(MapIM[14],0,0,
				0,	0,	16,24,	2,	0);
		MapSP[8]	=new	aspr(MapDP[14],
				MapObjUV[16],	MapObjUV[17],	MapObjAnm[9]	);
		MapSP[8].fg|=	1;
		MapSP[8].wk=new int[8];

		GameWork[22]=0;
		GameWork[23]=0;


		MapDP[41]	=new	adrw(cm.im[6],
				0,	MapDP[13].y-36,
				0,	0,	10,	36,
				240,36,3,4);
		MapDP[41].setalpha(80);
		MapDP[42]	=new	adrw("",
				(12&0xfffffffe),MapDP[41].y	+	18	-	(cm.faS+cm.fdS)/2,
				Color.rgb(255,255,255),Color.rgb(0,0,0),1);
		MapDP[42].f	=18;
		MapDP[42].g	=4;

		MapDP[44]	=new	adrw(MapIM[20],40,16,
				0,	0,	400,48,3,0	);

		MapDP[45]	=new	adrw(SceTitleStr,
				(240&0xfffffffE),
				(40	-	(cm.faT+cm.fdT)/2),
				Color.rgb(255,255,255),
				Color.rgb(0,0,0),	0	);
		MapDP[45].f	=17;
		MapDP[45].g	=4;

		// SetKPos and SetMapDay need the sprites and their wk arrays built above. The selection is
		// then set to object 4 at order position 4, overriding what SetKPos chose.
		SetKPos(0);

		SetMapDay(0);

		GameWork[1]=4;
		GameWork[61]=4;
	}

	public void MapFree(){
		// Releases every map sprite, image and part and drops the arrays. MapIni must run again
		// before any map drawing, SetKPos or SetMapDay.
		if(MapSP!=null){
			for(int i=0;i!=24;i++){
				if(MapSP[i]!=null){
					MapSP[i].delaspr();
					MapSP[i].wk=null;
					MapSP[i]=null;
				}
			}
			MapSP=null;
		}
		if(MapIM!=null){
			for(int i=0;i!=24;i++){
				if(MapIM[i]!=null){
					cm.clrimg(MapMIM, MapIM, i);
				}
			}
			MapIM=null;
			MapMIM=null;
		}
		if(MapDP!=null){
			for(int i=0;i!=48;i++){
				if(MapDP[i]!=null){
					MapDP[i]=null;
				}
			}
			MapDP=null;
		}
	}

	private void ChkMapScrollRect(){
		// Stops scrolling at the map limits, in 1/256 pixels. A positive X speed stops and snaps X
		// to 0 whenever X is not negative; a negative X speed stops once X is below 0. A positive
		// Y speed stops once Y is at least -81920 (-320 pixels) and snaps Y there; a negative Y
		// speed stops below 0.
		if(GameWork[24]>0){
			if(122880<=GameWork[22]+122880){
				GameWork[24]=0;
				GameWork[22]=0;
			}
		}
		if(GameWork[24]<0){
			if(GameWork[22]<0){
				GameWork[24]=0;
				GameWork[22]=0;
			}
		}
		if(GameWork[25]>0){
			if(122880<=GameWork[23]+204800){
				GameWork[25]=0;
				GameWork[23]=-81920;
			}
		}
		if(GameWork[25]<0){
			if(GameWork[23]<0){
				GameWork[25]=0;
				GameWork[23]=0;
			}
		}
	}

	private void ChkMapScroll(){
		// Applies the scroll speed, then counts GameWork[26] down and clears both speeds when it
		// reaches 0. A timer of 0 leaves the speed running.
		GameWork[22]+=	GameWork[24];
		GameWork[23]+=	GameWork[25];

		if(GameWork[26]!=0){
			GameWork[26]--;
			if(GameWork[26]==0){
				GameWork[24]=
				GameWork[25]=
				0;
			}
		}
		ChkMapScrollRect();
	}

	private int ChkCurMoveMapScroll(){
		// Returns bit 1 when the cursor is moving vertically toward an edge (screen Y at least 760
		// going down, at most 40 going up), and bit 2 for the same test on X (at least 440 or at
		// most 40). Screen position is the world position minus the scroll, divided by 256.
		int	sc=0;
		int	ofsx	=	(MapSP[8].x-GameWork[22])/256;
		int	ofsy	=	(MapSP[8].y-GameWork[23])/256;
		if(MapSP[8].wk[4]>0){
			if(ofsy>=480+280){
				sc=1;
			}
		}
		if(MapSP[8].wk[4]<0){
			if(ofsy<=40){
				sc=1;
			}
		}
		if(MapSP[8].wk[3]>0){
			if(ofsx>=390+50){
				sc|=2;
			}
		}
		if(MapSP[8].wk[3]<0){
			if(ofsx<=40){
				sc|=2;
			}
		}
		return	sc;
	}

	private void	MoveMapCur(){
		if(MapSP[8].wk[2]!=0){	// 2	: MOVE COUNTER
			MapSP[8].wk[2]--;

			MapSP[8].x+=MapSP[8].wk[3];	//3 : X MOVE VALUE
			MapSP[8].y+=MapSP[8].wk[4];	//4 : Y MOVE VALUE
			// While the counter runs, any axis flagged by ChkCurMoveMapScroll adds the cursor's
			// step to the scroll speed, so the map follows the cursor. When the counter ends the
			// cursor switches to animation row 10.
			int	sc=ChkCurMoveMapScroll();
			if(sc!=0){
				if((sc&1)!=0){
					GameWork[25]+=MapSP[8].wk[4];
				}
				if((sc&2)!=0){
					GameWork[24]+=MapSP[8].wk[3];
				}
			}
			if(MapSP[8].wk[2]==0){
				MapSP[8].achg(MapObjAnm[10]);
			}
		}
		else{
			// With no move in progress the scroll speed is cleared, so scrolling happens only
			// while the cursor travels.
			GameWork[24]=GameWork[25]=0;
		}
	}

	private void SetKPos(int add){
		// Steps the order index GameWork[61] by add, wrapping within 0 to 7, maps it through
		// MapKPosTbl and repeats while the object has wk[0] 1; an add of 0 becomes 1 after such a
		// hit. From position 4 with add 1, position 5 maps to object 5, so the loop goes on to
		// position 6 and object 7.
		for(;;){
			GameWork[61]+=add;
			if(GameWork[61]>=8){ GameWork[61]=0; }
			if(GameWork[61]<0) GameWork[61]=7;
			GameWork[1]	=	MapKPosTbl[GameWork[61]];

			if(MapSP[GameWork[1]+0].wk[0]!=1) break;
			if(add==0) add=1;
		}
	}

	private void SetMapCmdStat(){

		// Copies each deck's mission into deckwork[i][19] and its state into [18]: 0 for an
		// incomplete deck, 1 for complete and free, 2 for complete and on a mission.
		for(int	i=0;i!=10;i++){
			taka.deckwork[i][19]=GameWork[i+40];
			if(ChkIsDeck(i)!=0){
				if(GameWork[i	+	40]!=0){
					taka.deckwork[i][18]=2;
				}
				else{
					taka.deckwork[i][18]=1;
				}
			}
			else{
				taka.deckwork[i][18]=0;
			}
		}
	}

	private void ContKMap(){
		// The order matters. The log, save, selection and command-menu actions start only from
		// PCSysLock 0, and the waiting states below are then handled in the same call.
		if(PCSysLock==	0	&&
				EvtWork[1]==1	&&
				gm.sk[1]==26){
			// While a script holds the lock and gm.sk[1] is 26, cm.kt bit 0x00400000 opens the
			// event log, titled with the two-digit mission number; PCSysLock 10 then waits for
			// that dialog.
			if((cm.kt&0x00400000)!=0){
				String str1=	"00"	+	GameWork[3];
				str1=str1.substring(str1.length()-2);
				cm.showscrolltext(ItoListStr[5]+str1,cm.evtlog,1,2);
				PCSysLock=10;
			}
		}

		// With gm.sk[1] at 8, the same cm.kt bit saves the game, shows system message 4 and waits
		// in PCSysLock 8.
		if(PCSysLock==	0	&&
				gm.sk[1]==8){
			//Save Game
			if((cm.kt&0x00400000)!=0){
				taka.file_save();
				cm.txtbuf=SysMsgBuf;
				cm.msg_flg|=2;
				cm.msg_wrk[3]=4;
				cm.msg_ctrl(4);
				PCSysLock=8;
			}
		}

		if(PCSysLock==0	&&	ChkPcEvtLock()==0){
			// cm.kt bit 0x00200000 refreshes the deck states the command menu reads, then hands
			// each later call to taka.map_command through PCSysLock 3.
			if((cm.kt&0x00200000)!=0){
				SetMapCmdStat();
				PCSysLock=3;
			}

			else if(	btn[0].result!=0	||
					(	cm.touch_id_inf==3	&&
							(GameWork[1]==cm.touch_id_sel)
					)	){


				// An object is entered by btn[0] or by tapping the object that is already
				// selected. Open objects (wk[1] 0) act by index: 7 starts exit event 39, 4 goes to
				// the inn, and 0, 1, 2, 3 and 6 go to a shop. A closed object (2) or a holiday (1)
				// only shows a message.
				if(MapSP[GameWork[1]+0].wk[1]==0){
					if(GameWork[1]==7){
						SetCapEvt(39);
						EvtWork[1]=2;
						GameWork[62]=0;
					}
					if(GameWork[1]==4){
						// Shop number 5 makes SetShopMsg read the inn's row of ShopTbl.
						GameWork[36]=5;
						// SetEvtFade(1,1) starts the fade-out. MapModeMain enters step GameExitFlg
						// 7 once ChkEvtFadeEnd reports it done, and step 7 switches gm.job to
						// NextJob while keeping the map.
						SetEvtFade(1,1);
						PCSysLock=4;
						GameExitFlg=7;
						NextJob=26;
					}
					if(GameWork[1]==0	||
							GameWork[1]==1	||
							GameWork[1]==2	||
							GameWork[1]==3	||
							GameWork[1]==6){
						GameWork[36]=KyotenShopTbl[GameWork[1]];
						SetEvtFade(1,1);
						PCSysLock=4;
						GameExitFlg=7;
						NextJob=27;
					}
				}
				else{
					if(MapSP[GameWork[1]+0].wk[1]==2){
						PCSysLock=7;
						SetSysMsgBig(2,2);
					}
					else{
						if(MapSP[GameWork[1]+0].wk[1]==1){
							PCSysLock=7;
							//Holiday
							SetSysMsgBig(1,2);
						}
					}
				}
			}


			// The entry check above runs first. A tap with touch_id_sel of 0 or more then becomes
			// the selection, so a first tap selects and a second tap on the same object enters it.
			if(cm.touch_id_inf==3){
				if(cm.touch_id_sel>=0){
					GameWork[1]=cm.touch_id_sel;
				}
			}
		}
		if(PCSysLock==3){
			// map_command result 1 closes the menu and rebuilds the message box and touch areas.
			// Results 2 and 3 leave the map through step 3, to job 22 or job 2.
			int ret=taka.map_command();
			if(ret==1){
				PCSysLock=0;
				SetEvtMsg();
				SetMapModeTouch();
			}
			else if(ret==3){
				MapModeStep=3;
				NextJob=2;
				gm.sk[0]=0;
				gm.sk[1]=0;
			}

			else if(ret==2){
				MapModeStep=3;
				NextJob=22;
				gm.sk[0]=0;
				gm.sk[1]=0;
			}
		}

		if(PCSysLock==7){
			// A message opened with flag 2 in SetSysMsgBig is closed by cm.kt bit 2 once msg_flg
			// has both 0x02 and 0x04 set.
			if(	(cm.msg_flg&6)==6	&&
					(cm.kt&0x00000002)!=0){
				cm.msg_ctrl(5);
				cm.msg_flg&=~0x10;
				PCSysLock=0;
			}
		}
		if(PCSysLock==8){
			if(	(cm.msg_flg&4)!=0	&&
					(cm.kt&0x00000002)!=0){
				cm.msg_ctrl(5);
				cm.msg_flg&=~0x10;
				// After the save message the text buffer goes back to the scenario messages.
				cm.txtbuf=SceMsgBuf;
				PCSysLock=0;
			}
		}

		if(EvtWork[1]!=0){
			if(	(gm.sk[0]==20)	||
					(gm.sk[0]==18)	){
				if((cm.kt&0x00200000)!=0){
					// During a script, cm.kt bit 0x00200000 toggles GameWork[62], which
					// ChkEvtMsgEnd and EvtCmd_Sys treat as skip mode when taka.conf[5] is 1.
					GameWork[62]^=1;
				}
			}
		}
		if(PCSysLock==10){

			if(	cm.dialogok==1	){
				PCSysLock=0;
			}
		}

	}

	private void	DrawMap(){
		if(taka.btl_active==0
				&&	MapDP!=null){
			// Draws nothing while a battle is active. Screen position is (world - scroll) / 256.
			SetObjDispXY(GameWork[22],GameWork[23]);
			int i;
			for(i=0;i!=8;i++){
				if(MapSP[i+0]!=null
						&&	MapSP[i+0].wk[0]!=1){
					adrw	d	=MapSP[i+0].dp;
					d.x=(MapSP[i+0].x-ObjDispX)/256;
					d.y=(MapSP[i+0].y-ObjDispY)/256;
					// The selected object gets the marker MapDP[38], centred on it and aligned
					// with its bottom edge. The selected object plays its own row i+1 only when
					// open; every other object shows row 0.
					if(GameWork[1]==i){
						MapDP[38].x=	d.x	+
								(d.w)/2	-
								(MapDP[38].w)/2;
						MapDP[38].y=	d.y	+
								(d.h)-
								(MapDP[38].h);
						MapSP[9].anim(cm);
						if(MapSP[i+0].wk[1]==0){
							if(MapSP[i+0].an!=MapObjAnm[i+1]){
								MapSP[i+0].achg(MapObjAnm[i+1]);
							}
						}
						else{
							MapSP[i+0].achg(MapObjAnm[0]);
						}
					}
					else{
						MapSP[i+0].achg(MapObjAnm[0]);
					}
					MapSP[i+0].anim(cm);
					// Closed and holiday objects also get their status icon centred on them,
					// animated only while selected.
					if(MapSP[i+0].wk[1]!=0){
						MapDP[i+15].x=	d.x	+
								(d.w	-	MapDP[i+15].w)/2;
						MapDP[i+15].y=	d.y	+
								(d.h	-	MapDP[i+15].h)/2;
						if(GameWork[1]==i){
							if(MapSP[i+15].an!=MapObjAnm[11]){
								MapSP[i+15].achg(MapObjAnm[11]);
							}
						}
						else{
							MapSP[i+15].achg(MapObjAnm[0]);
						}
						MapSP[i+15].anim(cm);
					}
				}
			}
			if(GameWork[1]==1	&&
					MapSP[1].wk[1]==	0 ){
				SetOfsDL(MapDP[39]);
			}
			// The background follows the scroll and sits 80 pixels down.
			MapDP[0].x=-(GameWork[22]/256);
			MapDP[0].y=	-(GameWork[23]/256)	+	80	;
			SetOfsDL(MapDP[0]);
			SetOfsDL(MapDP[9]);

			MapDP[43].setalpha(40);
			SetOfsDL(MapDP[43]);

			// The weekday part moves along the day strip: for day 3 with a part 24 wide, x is 92
			// and u is 72.
			MapDP[11].x		=	20	+	GameWork[0]	*	MapDP[11].w;
			MapDP[11].u		=					GameWork[0]	*	MapDP[11].w;
			SetOfsDL(MapDP[11]);

			MapDP[10].v	=GameWork[0]	*	MapDP[10].h;
			SetOfsDL(MapDP[10]);

			MapDP[12].v	=MapPNameUV[GameWork[1]]	*	MapDP[12].h;
			SetOfsDL(MapDP[12]);

			// count pending missions per weekday slot
			for(i=0;i!=7;i++){
				int	cnt	=	0;
				for(int m=0;m!=9;m++){
					if(GameWork[m	+	40]!=0){
						// A mission's weekday is today plus its days left, wrapped once: today 5
						// with 3 days left counts on weekday 1. Only one 7 is subtracted, so a sum
						// of 14 or more matches no marker.
						int day=GameWork[0]	+	GameWork[m	+	50];
						if(day>=7){ day-=7; }
						if(i==day){
							cnt++;
						}
					}
				}
				if(cnt!=0){
					SetOfsDL(MapDP[i+23]);
					// The counter's u is its w times the count, selecting cell cnt of its image.
					MapDP[i+30].u=MapDP[i+30].w	*	cnt;
					MapDP[i+30].x=MapDP[i+23].x+6;
					MapDP[i+30].y=MapDP[i+23].y+4;
					SetOfsDL(MapDP[i+30]);
				}
			}

			// While a script holds the lock the full-screen part MapDP[40] is drawn. The script
			// background MapDP[37] is drawn only after EvtCmd_Back has loaded one.
			if(EvtWork[1]==	1	){
				SetOfsDL(MapDP[40]);
			}

			if(MapDP[37].m!=null){
				SetOfsDL(MapDP[37]);
			}
		}
	}

	private void SetMapDay(int add){
		// Advances the weekday by add with a single wrap, so add must stay below 7, then
		// recomputes each object's wk[1]. The value is 2 when the object's bit in GameWork word 33
		// is clear, 1 when it has wk[0] 0 and HoliDayTbl marks today, and 0 otherwise.
		GameWork[0]+=add;
		if(GameWork[0]>=7){ GameWork[0]-=7; }

		for(int i=0;i!=8;i++){
			MapSP[i+0].wk[1]=0;
			if(WorkBitChk(GameWork,33,i)==0){
				MapSP[i+0].wk[1]=2;
			}
			else{
				if(MapSP[i+0].wk[0]==0	&&
						(HoliDayTbl[i]&(1<<	GameWork[0])	)!=0){
					MapSP[i+0].wk[1]=1;
				}
			}
		}
		if(add!=0){

			// When a day passes, each set mission's days left drop by add, but not below 0;
			// ChkMsnGo then finds the missions that have reached 0.
			for(int	i=0;i!=9;i++){
				if(GameWork[i	+	40]!=0){
					GameWork[i+50]-=add;
					if(GameWork[i+50]<0){
						GameWork[i+50]=0;
					}
				}
			}
		}
	}

	private	int	ChkMsnGo(){


		// Returns the first deck slot, from 0 to 8, whose mission is set and has 0 days left, or
		// -1 if there is none.
		for(int	i=0;i!=9;i++){
			if(GameWork[i+40]!=0	&&
					GameWork[i+50]==0){
					return	i;
			}
		}
		return	-1;
	}

	private	void	ChkMapMsnGo(){
		// A due mission starts only when the map is idle and no script holds the lock, so it waits
		// out menus and messages.
		if(PCSysLock==0	&&	ChkPcEvtLock()==0){
			int i;
			i=ChkMsnGo();
			if(i>=0){
				GoMsn(GameWork[i+40],	i);
			}
		}

	}

    private void DeleteMsn(int mno) {
        // Only the first slot holding mission mno is cleared.
        for (int i = 0; i != 9; i++) {
            if (GameWork[40+i] == mno) {
                GameWork[40+i] = 0;
                GameWork[50+i] = 0;
                break;
            }
        }
    }
    /* 目的のミッションiが何番目にセットされているか調べる */
    /* mno=-1の時 ミッションセットされている先頭(なければ-1)を返す */
    private int SearchSetMsn(int mno) {
        if (mno == -1) {
            for (int i = 0; i != 9; i++) {
                if (GameWork[40+i] != 0) {
                    return i;
                }
            }
            return -1;
        } else {
            int i;
            for (i = 0; i != 9; i++) {
                if (GameWork[40+i] == mno) {
                    break;
                }
            }
            if (i == 9) {
                i = -1;
            }
            return i;
        }
    }
    /* posの位置にミッションと日数をセットする */
    /* 戻り値 日数0なら1 それ以外は0 */
    private int SetMsn(int pos, int mno, int msnday) {
        GameWork[40+pos] = mno;
        GameWork[50+pos] = msnday;
        if (msnday == 0) {
            return 1;
        }
        return 0;
    }
    private void SetMapModeTouch() {
        cm.touch_list_clr();
        // Registers a touch box for every object with wk[0] other than 1, padded 10 pixels on each
        // side and tagged with the object index that ContKMap compares with touch_id_sel. The
        // boxes use world coordinates, with no scroll offset subtracted.
        for ( int i = 0; i != 8; i++) {
            if (MapSP[0+i] != null && MapSP[0+i].wk[0] != 1) {
                aspr spr = MapSP[0+i];
                adrw drw = MapDP[1+i];
                cm.touch_list_set(spr.x/256-10, spr.y/256-10, drw.w+20, drw.h+20, i);
            }
        }
    }
    private void SetMapSFKey() {
        // Sets gm.sk each call: 10 and 8 when the map is free. On map step 2 during a script,
        // sk[0] is 20 or 18 by the skip toggle when taka.conf[5] is 1, and sk[1] is 26 while an
        // event log exists. Both are 0 in other locked states, and PCSysLock 3 leaves them as they
        // are.
        if (PCSysLock != 0 || ChkPcEvtLock() != 0) {
            if (PCSysLock == 3) {
                return;
            }else if (gm.job == 21 && EvtWork[1] != 0 && MapModeStep == 2) {
                if (taka.conf[5] == 1) {
                    if (GameWork[62] == 0) {
                        gm.sk[0] = 20;
                    } else {
                        gm.sk[0] = 18;
                    }
                } else {
                    gm.sk[0] = 0;
                }
                if (cm.evtlog != null) {
                    gm.sk[1] = 26;
                } else {
                    gm.sk[1] = 0;
                }
            } else {
                gm.sk[0] = 0;
                gm.sk[1] = 0;
            }
        } else {
            gm.sk[0] = 10;
            gm.sk[1] = 8;
        }
    }
    private void MapModeMain() {
        // Step 0 builds the map. On the first visit (GameWork[60] 0) it goes straight to the inn
        // through step 7, with object 4 selected and shop number 5.
        if (MapModeStep == 0) {
            GameExitFlg = 0;
            BtlFlg = 0;
            PCSysLock = 0;
            MapIni();
            if (GameWork[60] == 0) {
                GameWork[1] = 4;
                GameWork[36] = 5;
                MapModeStep = 7;
                NextJob = 26;
                GameWork[60] = 1;
            } else {
                MapModeStep++;
            }
        }
        // Step 1 sets up the script message box, gm.sk, BGM 4, touch areas and title, then falls
        // through to step 2 in the same call.
        if (MapModeStep == 1) {
            SetEvtMsg();
            SetMapSFKey();
            SetBgm(4);
            SetMapModeTouch();
            SetSceTitleWnd();
            MapModeStep++;
        }
        if (MapModeStep == 2) {
            MakeKeyDir();
            // Order in step 2: a due mission is started first, then input, then the running
            // script, then cursor motion and scrolling, so a script started here runs in the same
            // call.
            ChkMapMsnGo();
            ContKMap();
            ChkEvt();
            MoveMapCur();
            ChkMapScroll();
            // While an event picture is loaded in dp[14], it is drawn instead of the map.
            if (dp[14] == null) {
                if (MapModeStep != 3) {
                    DrawMap();
                }
            } else {
                SetOfsDL(dp[14]);
            }
            if (sp[1] != null) {
                sp[1].anim(cm);
            }
            if (PCSysLock != 3) {
                if (EvtWork[1] == 0) {
                    DispSceTitleWnd();
                }
                if (cm.msg_wrk[3] != -1) {
                    SetOfsDL(MapDP[12+1]);
                    MapDP[43].setalpha(40);
                }
                if (EvtWork[9] != 0) {
                    SetOfsDL(MapDP[40+1]);
                    SetOfsDL(MapDP[40+2]);
                }
                cm.msg_ctrl(3);
                NpcNameWindow(0, 2, 0, 0, 0);
                NpcNameWindow(1, 2, 0, 0, 0);
            }
            // Leaving step 2 waits for the fade that the exit path started; GameExitFlg holds the
            // step to enter.
            if (GameExitFlg != 0 && ChkEvtFadeEnd() != 0) {
                gm.stp = 0;
                NpcNameWindow(0, 4, 0, 0, 0);
                NpcNameWindow(1, 4, 0, 0, 0);
                MapModeStep = GameExitFlg;
            }
            if (PCSysLock == 9 && ChkEvtFadeEnd() != 0) {
                PCSysLock = 0;
            }
        } else if (MapModeStep == 6 || MapModeStep == 10) {
            // Steps 6 and 10 show a mission's outcome (6 after EvtCmd_MsnEnd type 0, 10
            // otherwise), plus a card line when ChkGetMsnCard grants a card. cm.kt bit 2 closes
            // the window, and the map returns to step 1.
            if (gm.stp == 0) {
            	String[] strArr = new String[1];
                if (MapModeStep == 6) {
                    strArr[0] = ItoListStr[36];
                    SeNo = 36;
                } else {
                    strArr[0] = ItoListStr[37];
                    SeNo = 37;
                }
                NmlWindow(0, 0, 1, strArr, 320+16);
                int cardIx = ChkGetMsnCard();
                if (cardIx != 0) {
                	int strLen = 2;
                    int ix = ChkGetAllCompCard();
                    if (ix != 0) {
                    	strLen++;
                    }
                    strArr = new String[strLen];
                    strArr[0] = ItoListStr[38];
                    // The line for card c is taa.st[c - 1 + 566] followed by ItoListStr[39].
                    strArr[1] = taka.st[cardIx - 1 + 566]+ ItoListStr[39];
                    if (ix != 0) {
                        strArr[2] = taka.st[ix - 1 + 566]+ ItoListStr[39];
                    }
                    NmlWindow(0, 1, strLen, strArr, 320+80);
                }
                // Phase 3 releases the fade cover so the window can be seen.
                FadeWork[0] = 3;
                gm.stp++;
            } else {
                if (gm.stp == 1) {
                    if ((cm.kt & 2) != 0) {
                        gm.stp++;
                    } else {
                        NmlWindow(2, 0, 0, null, 0);
                        NmlWindow(2, 1, 0, null, 0);
                    }
                } else {
                    NmlWindow(1, 0, 0, null, 0);
                    NmlWindow(1, 1, 0, null, 0);
                    MapSP[8].fg |= 1;
                    // The return resets the scroll, drops the script background in slot 19 and
                    // starts a fade-in.
                    GameWork[22] = 0;
                    GameWork[23] = 0;
                    cm.clrimg(MapMIM, MapIM, 19);
                    MapDP[36+1].m = null;
                    SeNo = 0;
                    SetBgm(4);
                    
                    SetEvtFade(0, 1);
                    GameExitFlg = 0;
                    PCSysLock = 0;
                    EvtWork[1] = 0;
                    MapModeStep = 1;
                }
            }
        } else if (MapModeStep == 4) {
            // Step 4 releases the battle fade and switches to NextJob (30, set by EvtCmd_Btl)
            // without freeing the map, so step 2 resumes when the battle returns to job 21.
            ContBtlIn(1);
            if (FadeWork[0] == 0) {
                GameExitFlg = 0;
                gm.job = NextJob;
                MapModeStep = 2;
                cm.msg_ctrl(2);
                cm.touch_list_clr();
            }
        } else if (MapModeStep == 3) {
            // Step 3 frees the map and the per-mode parts and switches to NextJob; the next map
            // entry starts again at step 0.
            GameExitFlg = 0;
            gm.job = NextJob;
            MapModeStep = 0;
            MapFree();
            ItoFreeJob();
            DeleteSceTitleWnd();
        } else if (MapModeStep == 7) {
            // Step 7 leaves for the inn or a shop while keeping the map, and sets step 8 for the
            // return.
            GameExitFlg = 0;
            gm.job = NextJob;
            MapModeStep = 8;
            ItoFreeJob();
            DeleteSceTitleWnd();
        } else if (MapModeStep == 8) {
            // Step 8 runs on return to the map. It shows a one-line window (ItoListStr 21 after
            // the inn, 20 after a shop), keeps it for 40 calls, then advances the day by one.
            PCSysLock = 6;
            if (gm.stp == 0) {
            	String[] strArr = new String[1];
                if (GameWork[1] == 4) {
                    strArr[0] = ItoListStr[21];
                } else {
                    strArr[0] = ItoListStr[20];
                }
                NmlWindow(0, 0, 1, strArr, 320+80);
                SeNo = 38;
                FadeWork[0] = 3;
                gm.stp++;
            } else {
                if (gm.stp >= 1 && gm.stp <= 40) {
                    NmlWindow(2, 0, 0, null, 0);
                    gm.stp++;
                } else {
                    NmlWindow(1, 0, 0, null, 0);
                    SetMapDay(1);
                    SetEvtFade(0, 1);
                    GameExitFlg = 0;
                    PCSysLock = 0;
                    EvtWork[1] = 0;
                    MapModeStep = 1;
                }
            }
        } else if (MapModeStep == 9) {
            // Step 9 reloads picture GameWork[59]-1 from the archive, using the same two-digit
            // name as EvtCmd_Pic, and returns to step 2.
            if (HttpDataBuf == null) {
                String s1 = "00" + (GameWork[59] - 1);s1 = s1.substring(s1.length()-2);
                HttpDataBuf = cm.filebuf[2].UnZipData("pic/pic" + s1 + ".jpg");
                cm.clrimg(im, 8);
                dp[14] = null;
                cm.getimgmem(im, 8, HttpDataBuf);
                dp[14] = new adrw(im[8],0,102,0,0,240,240,480,480,1,4);
                HttpDataBuf = null;
                MapModeStep = 2;
            }
        }
        // These run on every step: gm.sk, the fade, the flash, and one GetRand call per main()
        // call.
        SetMapSFKey();
        ContDataFade(1, 0, 0);
        ContFlash();
        GetRand(100);
        cm.fg |= 1;
    }
    /* ミッション一覧 */
    public int MsnListMain() {
        // Builds the list on the first call (MsnListDP null): one row per deck slot 0 to 9,
        // showing its mission and days left, or its empty or incomplete state. Returns 1 on the
        // call that closes the list and 0 otherwise.
        if (MsnListDP == null) {
            wrk = new int[16];
            cm.txtbuf = SceMsgBuf;
            cm.msg_ctrl(2);
            cm.msg_ctrl(0);
            cm.msg_wrk[1] = -1;
            cm.msg_wrk[10] = 4;
            cm.msg_wrk[12] = 8;
            cm.msg_wrk[13] = 800 - (cm.fhT * 4 + 8 + 4 + 80);
            cm.msg_wrk[14] = 464;
            cm.msg_wrk[15] = cm.fhT * 4 + 8 + 4;
            cm.msg_wrk[6] = Color.rgb(248, 248, 248);
            cm.msg_wrk[7] = Color.rgb(4, 4, 4);
            cm.msg_wrk[8] = 0;
            cm.msg_wrk[9] = 2;
            cm.msg_flg = 0;
            cm.msg_ctrl(1);
            MsnListDP = new adrw[29];
            adrw[] ftb = new adrw[10];
            MsnListFN = ftb;
            MsnListWK = new int[64];
            MsnListWK[17] = 10;
            MsnListWK[26] = 5;
            gm.sk[0] = 3;
            gm.sk[1] = 0;
            cm.cmd_ctrl(0, MsnListDP, MsnListFN, MsnListWK, null);
            MsnListWK[16] |= 0x10042;
            MsnListWK[39] = 0;
            MsnListWK[37] = -1;
            int i;
            //一覧の各行テキスト
            for (i = 0; i != 10; i++) {
                ftb[i].s = Integer.toString(i + 1) + " ";
                if (GameWork[i + 40] == 0) {
                    if (ChkIsDeck(i) != 0) {
                        ftb[i].s = ftb[i].s + ItoListStr[25];
                        ftb[i].c = -1;
                    } else {
                        ftb[i].s = ftb[i].s + ItoListStr[16];
                        ftb[i].c = -1;
                    }
                } else {
                    String s = "00" + GameWork[i + 40];
                    s = s.substring(s.length() - 2);
                    ftb[i].s = ftb[i].s + ItoListStr[5] + s + "  "
                            + ItoListStr[17] + Integer.toString(GameWork[i + 50]) + ItoListStr[7];
                }
            }
            MsnListWK[0] = 0;
            MsnListWK[1] = 0;
            cm.cmd_ctrl(2, MsnListDP, MsnListFN, MsnListWK, null);
            int y = cm.msg_wrk[13] + cm.msg_wrk[15] - 18;
            dp[39] = new adrw(cm.im[9], 0, y, 0, 16, 16, 18, 5, 0);
            dp[11] = new adrw(cm.im[9], 0, y, 34, 16, 16, 18, 5, 0);
            int x = cm.msg_wrk[12] + cm.msg_wrk[14] - 12;
            y = cm.msg_wrk[13] - cm.fhT;
            //ページ番号
            adrw pageDrw = new adrw((String) null, x, y, Color.rgb(248, 248, 248), Color.rgb(16, 16, 16), 0);
            dp[10] = pageDrw;
            pageDrw.f = 20;
            pageDrw.g = 5;
            //ミッション名
            adrw titleDrw = new adrw((String) null, (480 - cm.fwT * 3) / 2, y, Color.rgb(248, 248, 248),
                    Color.rgb(16, 16, 16), 0);
            dp[18] = titleDrw;
            titleDrw.f = 17;
            titleDrw.g = 5;
            NmlWindow(0, 0, 6, null, 0, 800 - (cm.fhT * 6 + 80 + 24), 456);
            MsnPageFN = new adrw[5][];
            for (i = 0; i != 5; i++) {
                MsnPageFN[i] = new adrw[4];
            }
        }
        // wrk[0] holds the previous call's poll result. A confirm only restores the cursor flag; a
        // cancel tears everything down and returns 1.
        if ((wrk[0] & 2) != 0) {
            if ((wrk[0] & 0x80) != 0) {
                MsnListWK[16] |= 2;
            } else if ((wrk[0] & 0x100) != 0) {
                //終了
                cm.cmd_ctrl(1, MsnListDP, MsnListFN, MsnListWK, null);
                MsnListDP = null;
                MsnListFN = null;
                MsnListWK = null;
                wrk = null;
                NmlWindow(1, 0, 0, null, 0, 0, 0);
                cm.txtbuf = SceMsgBuf;
                cm.msg_ctrl(2);
                for (int i = 0; i != 5; i++) {
                    if (MsnPageFN[i] != null) {
                        for (int l = 0; l != 4; l++) {
                            if (MsnPageFN[i][l] != null) {
                                MsnPageFN[i][l].s = null;
                                MsnPageFN[i][l] = null;
                            }
                        }
                        MsnPageFN[i] = null;
                    }
                }
                MsnPageFN = null;
                return 1;
            }
        }
        if ((MsnListWK[16] & 0x40) != 0) {
            wrk[0] = cm.cmd_ctrl(3, MsnListDP, MsnListFN, MsnListWK, null);
            int spos = MsnListWK[18];
            if (GameWork[spos + 40] != 0) {
                int mset = 0;
                // The description is rebuilt only when the highlighted row differs from
                // MsnListWK[37].
                if (spos != MsnListWK[37]) {
                    mset = 1;
                }
                if (mset != 0) {
                    //選択中ミッションの説明文をページ分けする
                    cm.txtbuf = SceMsgBuf;
                    cm.msg_ctrl(13);
                    cm.msg_wrk[8] = 0;
                    cm.msg_wrk[3] = MsnDataBuf[(GameWork[spos + 40] - 1) * 3 + 0] + 1;
                    cm.msg_ctrl(16);
                    // Pages hold four lines, so 9 lines make 9/4 = 2 pages plus one for the
                    // remainder, 3 in all. Each line is placed at page*480, so the pages sit side
                    // by side and are slid into view.
                    wrk[4] = cm.msg_wrk[20] / 4;
                    if (cm.msg_wrk[20] % 4 != 0) {
                        wrk[4]++;
                    }
                    int sy = cm.msg_wrk[13];
                    cm.msg_ctrl(4);
                    int i = 0;
                    for (int page = 0; page != wrk[4]; page++) {
                        for (int l = 0; l != 4; l++) {
                            if (cm.msgstr[i] != null) {
                                MsnPageFN[page][l] = new adrw(cm.msgstr[i], 0, 0, 0, 0);
                                MsnPageFN[page][l].g = 5;
                                MsnPageFN[page][l].x = page * 480 + cm.msg_wrk[12];
                                MsnPageFN[page][l].y = cm.msgfn[l].y;
                                MsnPageFN[page][l].f = cm.msg_wrk[9] | 0x10;
                                MsnPageFN[page][l].c = cm.msg_wrk[6];
                                MsnPageFN[page][l].c2 = cm.msg_wrk[7];
                            } else if (MsnPageFN[page][l] != null) {
                                MsnPageFN[page][l].s = null;
                                MsnPageFN[page][l] = null;
                            }
                            i++;
                        }
                    }
                    cm.msg_ctrl(5);
                    wrk[10] = 0;
                    wrk[8] = 0;
                    wrk[9] = 0;
                    wrk[1] = 0;
                    cm.msg_wrk[13] = sy;
                    dp[18].s = GetMsnTitle(GameWork[spos + 40] - 1);
                }
            } else {
                cm.msg_ctrl(5);
            }
        }
        int spos = MsnListWK[18];
        if (GameWork[spos + 40] != 0) {
            //スワイプでページ送り
            if (cm.list_scroll_on == 0
                    && cm.touch_area_chk(2, cm.msg_wrk[12], cm.msg_wrk[13], cm.msg_wrk[14], cm.msg_wrk[15]) != 0
                    && wrk[10] == 0 && cm.swipe_on != 0) {
                // A swipe starts a slide of 4 calls at 120 pixels each, 480 in all. Direction
                // 65536 goes to the next page and 262144 to the previous one, and wrk[10] blocks
                // another swipe until the slide ends.
                if (cm.swipe_dir == 65536 && wrk[1] < wrk[4] - 1) {
                    wrk[10] = 1;
                    wrk[1] = wrk[1] + 1;
                    wrk[9] = 4;
                    wrk[8] = -480 / wrk[9];
                }
                if (cm.swipe_dir == 262144 && wrk[1] > 0) {
                    wrk[10] = 1;
                    wrk[1] = wrk[1] - 1;
                    wrk[9] = 4;
                    wrk[8] = 480 / wrk[9];
                }
            }
            cm.java_int2str(wrk[1] + 1);
            cm.java_strcat(taka.st[2]);
            cm.java_int2cat(wrk[4]);
            dp[10].s = cm.io_str;
            SetOfsDL(dp[10]);
            // wrk[2] and wrk[3] hold the arrow wobble state for SetPageCur.
            int m = SetPageCur(wrk, 2);
            if (wrk[1] != 0) {
                adrw arrow = dp[11];
                arrow.x = 478 - arrow.w - m;
                SetOfsDL(arrow);
            }
            if (wrk[1] != wrk[4] - 1) {
                adrw arrow = dp[39];
                arrow.x = m + 2;
                SetOfsDL(arrow);
            }
            for (int page = 0; page != wrk[4]; page++) {
                for (int l = 0; l != 4; l++) {
                    if (MsnPageFN[page][l] != null) {
                        MsnPageFN[page][l].x += wrk[8];
                        SetOfsDL(MsnPageFN[page][l]);
                    }
                }
            }
            // When no slide runs, wrk[9] keeps counting below 0, but wrk[8] is 0 then, so nothing
            // moves.
            wrk[9]--;
            if (wrk[9] == 0) {
                wrk[10] = 0;
                wrk[8] = 0;
            }
            NmlWindow(2, 0, 0, null, 0, 0, 0);
            SetOfsDL(dp[18]);
        }
        return 0;
    }
    /* ページ矢印の揺れ位置を更新して返す */
    private int SetPageCur(int[] wrk, int pos) {
        // Makes the value in wrk[pos] rise for four calls and fall for four, with the phase kept
        // in wrk[pos+1]. Starting from 0 and 0 it returns 1, 2, 3, 4, 3, 2, 1, 0 and then repeats.
        int m = wrk[pos];
        int c = wrk[pos + 1];
        if (c >= 0) {
            m++;
            if (++c > 3) {
                c = -1;
            }
        } else {
            m--;
            if (--c < -4) {
                c = 0;
            }
        }
        wrk[pos] = m;
        wrk[pos + 1] = c;
        return m;
    }

	private void ShopModeMain(){
		int i; int ret;

		// Step 0 builds the shop for shop number GameWork[36]. Job 34 arrives without a map, so it
		// runs MapIni first, because the title window and MapDP parts are used here.
		if (gm.stp==0) {
			if (gm.job==34) MapIni();
			cm.getimg(im, 9, 1, 1);

			/* ワークを確保 */
			wrk=new int[16];

			cm.txtbuf=SceListMsgBuf;
			cm.msg_ctrl(2);
			cm.msg_ctrl(0);

			cm.msg_wrk[1]=-1;
			cm.msg_wrk[10]=4;
			cm.msg_wrk[12]=12;
			cm.msg_wrk[13]=588;
			cm.msg_wrk[14]=464;
			cm.msg_wrk[15]=(cm.fhT*4)+8+4;
			cm.msg_wrk[6]=Color.rgb(248,248,248);
			cm.msg_wrk[7]=Color.rgb(4,4,4);
			cm.msg_wrk[8]=0;
			cm.msg_wrk[9]=2;
			cm.msg_flg=0;

			cm.msg_ctrl(1);

			ShopDP=new adrw[4][29];
			ShopFN=new adrw[4][];
			ShopWK=new int[4][64];

			/* １つ目お店選択リスト */
			ShopFN[0]=new adrw[2];
			// The top menu has two rows; only row 0 opens the pack list.
			ShopWK[0][17]=2; ShopWK[0][16]=4;
			cm.cmd_ctrl(0, ShopDP[0], ShopFN[0], ShopWK[0], null);
			ShopFN[0][0].s=ItoListStr[18];
			ShopFN[0][1].s=ItoListStr[32];
			i=cm.java_StrDotLength(ItoListStr[18])+(ShopWK[0][25]*2);
			ShopWK[0][0]=(480-i)/2; ShopWK[0][1]=416;
			cm.cmd_ctrl(2, ShopDP[0], ShopFN[0], ShopWK[0], null);

			cm.getimg(im, 2, 52, 0);

			dp[9]=new adrw(0,0,0,0, 480,800,0, 2,Color.rgb(56,27,16));
			// The sign's v and the speaker face come from ShopTbl for this shop.
			dp[6]=new adrw(im[2], (480-196)/2,66,0, ShopTbl[(GameWork[36]*3)+0],196,40,1,0);
			dp[5]=new adrw(cm.im[5],        0,560,0, 0,480,160,2,0);

			dp[17]=new adrw(im[9],  0,0,0, 0,480,720,0,0);


			NpcNameWindow(0, 0,0,0);
			NpcNameWindow(3, ShopTbl[(GameWork[36]*3)+1], 112,148);

			/* ようこそメッセージ */
			SetShopMsg(0,5,2);

			/* リストつくる */
			MakeShopList(GameWork[36]);

			SetSceTitleWnd();
			SetBgm(2);

			SetEvtFade(0,1);

			gm.stp=1;
		}else if (gm.stp==1) {
			// wrk[0] is the top menu's result from the previous call. Confirming row 0 opens the
			// pack list, and a cancel shows message 10 and leaves through step 2.
			if ((wrk[0]&2) != 0) {
				if ((wrk[0]&0x80) != 0) {
					/* 購入ボタンが押された */
					if (ShopWK[0][18] == 0) {
						ShopWK[0][16]&=~0x42;
						SetShopMsg(5, 0, 0);

						MakeShopMenuList();

						gm.stp=4;
					}
				}else if ((wrk[0]&0x100) != 0) {
					ShopWK[0][16]&=~0x42;
					SetShopMsg(10, 0, 2);

					gm.stp=2;
				}
			}else {
				// While the greeting is shown, cm.kt bit 2 closes it and re-enables the menu.
				if ((cm.msg_flg&6)==6) {
					if ((cm.kt&2) != 0) {
						cm.msg_ctrl(5);

						ShopWK[0][16]|=0x42;
					}
				}
			}
		}else if (gm.stp==4) {
			if ((wrk[1]&2) != 0) {
				if ((wrk[1]&0x80) != 0) {
					i=ShopWK[1][18];

					cm.word_str=CardPackTxt[(ShopListTbl[i]*7)+2];
					cm.msg_ctrl(9);

					SetShopMsg(6, 0, 0);
					InitSelMenu(23, 2);
					ShopWK[1][16]&=~0x42;
					gm.stp=6;
				}else if ((wrk[1]&0x100) != 0) {
					cm.cmd_ctrl(1, ShopDP[1], ShopFN[1], ShopWK[1], null);
					ShopFN[1]=null;

					ShopWK[0][16]|=0x42;

					cm.msg_ctrl(5);
					gm.stp=1;
				}
			}
		}else if (gm.stp==6) {
			ret=ChkSelMenu();

			if (ret==1) {
				if (SelWork[1]==0) gm.stp=9;
				else {
					SetShopMsg(9, 0, 2);
					gm.stp=7;
				}
			}
		}else if (gm.stp==7) {
			if ((cm.msg_flg&6) == 6) {
				if ((cm.kt&2) != 0) {
					cm.msg_ctrl(5);

					ShopWK[1][16]|=0x42;

					SetShopMsg(5, 0, 0);
					gm.stp=4;
				}
			}
		}else if (gm.stp==8) {
			if ((cm.msg_wrk[3]==-1)|| (((cm.msg_flg&6)==6)&& ((cm.kt&2) != 0))) {
				cm.msg_ctrl(5);

				ShopWK[1][16] |= 0x42;

				SetShopMsg(5, 0, 0);
				gm.stp=4;
			}
		}
		else if (gm.stp==2) {
			if ((cm.msg_flg&6)==6) {
				if ((cm.kt&2) != 0) {
					cm.msg_ctrl(5);
					SetEvtFade(1,1);

					gm.stp=5;
				}
			}
		}else if (gm.stp==5) {
			if (ChkEvtFadeEnd() != 0) gm.stp=3;
		}
		else if (gm.stp==3) {
			/*     やめました                       */
			for (i=0;i!=4;i++) {
				if (ShopFN[i]!=null)
					cm.cmd_ctrl(1, ShopDP[i],ShopFN[i], ShopWK[i], null);

				ShopDP[i]=null;
				ShopFN[i]=null;
				ShopWK[i]=null;
			}
			ShopDP=null; ShopFN=null; ShopWK=null;

			wrk=null;

			/* 各リスト破棄 */
			NpcNameWindow(4, 0,0,0);

			DeleteSceTitleWnd();

			cm.msg_ctrl(2);

			SetBgm(0);
			ItoFreeJob();

			if (gm.job==34) {
				MapFree();

				gm.job= 3;
			}
			else gm.job=21;

			SetEvtFade(0,1);

		}
		else if (gm.stp==9) {
			wrk[15]=0;

			ret=BuyCardPack(0, ShopWK[1][18]);

			if (ret == -10)
			{
				SetSysMsgBig(10, 2);
				gm.stp=8;
			}
			else if (ret == -1)
			{
				SetSysMsgBig(6, 2);
				gm.stp=8;
			}
			else if (ret == -2)
			{
				SetSysMsgBig(8, 2);
				gm.stp=8;
			}
			else gm.stp=12;
		}
		else if (gm.stp==12) {
			//アンマーケットの返事を待機中
			if (gm.ca.actreq==1)
			{
				// 購入キャンセル
				if (gm.ca.actcode==0)
				{
					SetShopMsg(9, 0, 2);
					gm.stp=7;
				}
				else if (gm.ca.actcode == -1)
				{
					//決済画面の結果を受け取る
					AmwPayMentId=gm.ca.actdata.getStringExtra("payid");
					ret=gm.ca.actdata.getIntExtra("ret", -1);

					if (ret==1)
					{
						//次の処理へ（php)
						gm.stp=10;
					}
					else if (ret==0)
					{
						//購入失敗
						SetSysMsgBig(8,2);
						gm.stp=8;
					}
					else if (ret==-2)
					{
						//購入失敗
						SetSysMsgBig(9,2);
						gm.stp=8;
					}
					else
					{
						SetSysMsgBig(6,2);
						gm.stp=8;
					}
				}
			}
		}
		else if (gm.stp==10) {
			ret=BuyCardPack(1, ShopWK[1][18]);

			if (ret==1) {
				//購入成功
				SetShopMsg(8, 0, 2);
				gm.stp=8;
			}
			else if (ret==-1) {
				//購入失敗
				SetSysMsgBig(7, 2);
				gm.stp=8;
			}
			else if (ret==-2) {
				//サーバーからNGが返った（ダイアログ表示中）

				cm.msg_ctrl(5);

				gm.stp=11;
			}
		}
		else if (gm.stp==11) {
			if (cm.dialogok!=0) gm.stp=8;
		}
		/* タイトル枠表示 */
		if (ShopWK != null)
		{
			if ((ShopWK[0][16] & 0x0002)!=0); //常に表示

			DispSceTitleWnd();
			
			/* パッド設定指定 */
			gm.sk[0]=0; gm.sk[1]=0;
			for (i=0;i!=4;i++)
			{
				if ((ShopWK[i][16]&0x0002)!=0) gm.sk[0]=3;
				if ((ShopWK[i][16]&0x0040)!=0)
				{
					wrk[i+0]=cm.cmd_ctrl(3, ShopDP[i], ShopFN[i], ShopWK[i], null);
				}
			}

			if (gm.stp==6) gm.sk[0]=3;
		}

		/* メインプライオリティリストセット */
		if (dp[5] !=null) {
			SetOfsDL(dp[9]);
			SetOfsDL(dp[17]);

			SetOfsDL(dp[6]);

			SetOfsDL(dp[5]);

			NpcNameWindow(2,0,0,0);

			if (cm.msg_wrk[3] != -1)
				cm.msg_ctrl(3);
		}

		/* フェードセット */
		ContDataFade(1, 0, 0);

		cm.fg|=1;
	}

	private void SetShopMsg(int base, int rand, int flg) {
		int no;

		no=ShopTbl[(GameWork[36]*3)+2]+base;

		if (rand != 0)
			no+=GetRand(rand);

		SetSysMsgBig(no, flg);
	}

	private void MakeShopList(int pos) {
		int[] tmp;
		int i,fno;

		tmp=new int[CardPackMax];
		ShopListMax=0;
		for (i=0;i!=CardPackMax;i++) {
			if (CardPackWork[(i*7)+1]==pos) {
				/* イベントフラグが立っていないパックは並べない */
				if (CardPackWork[(i*7)+4]!=0) {
					fno=(CardPackWork[(i*7)+4]*40)+CardPackWork[(i*7)+5]+2560;
					if (WorkBitChk(EvtFlgBuf, 0, fno)==0) continue;
				}

				tmp[ShopListMax++] = i;
			}
		}

		ShopListTbl=new int[ShopListMax];

		for (i=0;i!=ShopListMax;i++)
			ShopListTbl[i]=tmp[i];
	}

	private void MakeShopMenuList() {
		int x; int i;
		String s0;
		String str;

		adrw[] ftb=ShopFN[1];
		int[] itb=ShopWK[1];

		if (ShopFN[1]==null) {
			itb[63]=32*cm.fwT;
		
			itb[41]=2;
			ftb=new adrw[ShopListMax*2];
			ShopFN[1]=ftb;

			itb[17]=ShopListMax;
			itb[26]=5;
			
			cm.cmd_ctrl(0, ShopDP[1], ftb, itb, null);
		}
		x=480-((32*cm.fwT)+(itb[25]*2)+16);
		x=x/2;
		
		itb[16]|=0x42;
		
		for (i=0;i!=ShopListMax;i++){
			s0=CardPackTxt[ShopListTbl[i]*7+2];
			ftb[i].s=s0;
			
			
			str = Integer.toString(CardPackWork[(ShopListTbl[i]*7)+3]);
			ftb[itb[17]+i].f = 20;
			ftb[itb[17]+i].s=str;
			ftb[i+itb[17]].x=x+itb[25]+itb[63];
		}	

		itb[0]=x;
		itb[1]=180;

		cm.cmd_ctrl(2, ShopDP[1], ftb, itb, null);

	}

	private int MakeShopData() {
		String s = null;
		String url;
		int i;

		if (HttpDataBuf==null) {
			url=gm.aURL+"bin/packlist_cpay.php?";
			HttpDataBuf=cm.showretryhttpdialog(url);
			i=0;
		}else {
			s = new String(HttpDataBuf);

			HttpDataBuf = null;

			/* 接続 */
			if (s.startsWith("OK")) {
				CardPackTxt=splitLine(s.substring(3,s.length()), 44);

				CardPackMax=CardPackTxt.length/7;

				if (CardPackWork==null)
					CardPackWork=new int[CardPackMax*7];

				for (i=0;i!=CardPackMax;i++) {
					CardPackWork[(i*7)+0]=Integer.parseInt(CardPackTxt[(i*7)+0]);
					CardPackWork[(i*7)+1]=Integer.parseInt(CardPackTxt[(i*7)+1]);
					CardPackWork[(i*7)+3]=Integer.parseInt(CardPackTxt[(i*7)+3]);
					CardPackWork[(i*7)+4]=Integer.parseInt(CardPackTxt[(i*7)+4]);
					CardPackWork[(i*7)+5]=Integer.parseInt(CardPackTxt[(i*7)+5]);
				}
			}else if (s.startsWith("NG")) {
				gm.job=44;
				return 0;
			}

			i=1;
		}

		return i;
	}
	private int GetHttpPoint() {
		return 1;
	}

	private int BuyCardPack(int step, int pos) {
		int i;
		String url;
		String PostStr;
		byte[]  HttpDataBuf3;
		String s;
		String[] str;

		i=0;

		if (BuyMissTime != 0) i=-10;
		else if (step==0) {
			AmwItemId=CardPackTxt[(ShopListTbl[pos]*7)+6];
			url=gm.AmwURL+"contentc.php";
			PostStr="user_id="+gm.AmwUseId+"&item_id="+AmwItemId;
			gm.ca.actreq=0;
			Intent intent = new Intent(gm.ca.context,payweb.class);
			intent.putExtra("url",url);
			intent.putExtra("post",PostStr);
			gm.ca.am.startActivityForResult(intent,1);
		}else if (step==1) {
			url=gm.PhpURL+"bin/buycard_cpay.php?uid="+gm.AmwUseId+"&pid="+CardPackTxt[(ShopListTbl[pos]*7)+0]+"&cid="+AmwItemId+"&pay="+AmwPayMentId;

			HttpDataBuf3=cm.showretryhttpdialog(url);

			if (HttpDataBuf3==null) i=-1;
			else {
				/* splitして */
				s=new String(HttpDataBuf3);
				str=splitLine(s,44);

				if (str==null) i=-1;
				else {
					if (str[0].startsWith("OK")) i=1;
					else if (str[0].startsWith("NG")) {
						s=str[2].replace("|", "\n");

						cm.showdialog("カードパック購入",s);

						i=-2;/* 購入失敗 */
					}
				}
			}
		}

		return i;
	}
	
	/*===========================================================*
	 * カードショップ
	 *===========================================================*/
   public int CardShop(){
	   int i,j,ret;
	   ret=0;
	   
	   if (ShopWK==null) {		
		   ShopDP=new adrw[1][29];
		   ShopFN=new adrw[1][];
		   ShopWK=new int[1][64];
		   /* ワークをとる */
		   wrk=new int[32];
		   
		   j=0;
		   
		   for (i=0;i!=8;i++) {
			   if ((i==0)||(i==1)||(i==2)||(i==3)||(i==6))
			   if (WorkBitChk(GameWork, 33, i)!=0) j=j+1;
			}
		   /* 戻るの分を加える */
		   j=j+1;
		
			ShopFN[0]=new adrw[j];
			ShopWK[0][17]=j;
			cm.cmd_ctrl(0, ShopDP[0],ShopFN[0], ShopWK[0],  null);
			ShopWK[0][16]|=0x42;
			
			//テキストをセットしてみる
			j=0;
			for(i=0;i!=8;i++) {
				if ((i==0)||(i==1)||(i==2)||(i==3)||(i==6))
				if(WorkBitChk(GameWork, 33, i)!=0) {
					ShopFN[0][j].s=ItoListStr[i+228];
					// Maps each menu row to its base index from wrk[2], past the map-return flag in
					// wrk[1], and the back row maps to -1.
					wrk[j+2]=i;
					j=j+1;
				}	
			}			
			ShopFN[0][j].s=ItoListStr[236];
			wrk[j+2]=-1;
			
			ShopWK[0][0]=240-(cm.java_StrDotLength(ItoListStr[228])+40)/2;
			ShopWK[0][1]=215;
			cm.cmd_ctrl(2, ShopDP[0],ShopFN[0], ShopWK[0],  null);
			
			gm.sk[0]=3;
			gm.sk[1]=0;	   
	   }
	   
	   if ((wrk[0]&2)!=0) {
		   if ((wrk[0] & 0x80) != 0) {//決定ボタンが押された時
			   //選択した項目で処理分け
			   if (wrk[ShopWK[0][18]+2]==-1){
				   /* 戻るを選んだ時はマップへ */
				   arena_shopflg=1;
				   taka.map_command();
				   taka.menuwk[1]=7;
				   String str = cm.txt1str(taka.TakaMsgBuf,17);
				   cm.showseldialog(taka.st[19], str);
				   taka.menuwk[9]=1;
				   wrk[1]=1;
				   }else {
				   GameWork[36]=KyotenShopTbl[wrk[ShopWK[0][18]+2]];
				   ret=2;
			   }
		   }else if ((wrk[0] & 0x100) != 0) {
			   //戻るボタンが押された時
			   ShopWK[0][16]&=~0x42;
			   ret=1;
		   }
	   }
	   // Returns 0 while open, 1 when cancelled or going back to the map, and 2 when a shop is
	   // chosen; any nonzero result releases the menu.
	   if (ret==0) {
		   if ((ShopWK[0][16]&0x40)!=0) {
			   wrk[0]=cm.cmd_ctrl(3, ShopDP[0],ShopFN[0], ShopWK[0],  null);
		   }
			
		   //マップに戻っているとき
		   if (wrk[1]==1){
			   j=taka.map_command();
			   if (j==0){
				   if (taka.menuwk[1]==2) taka.menuwk[1]=1;   
			   }else{
				   gm.sk[0]=3;
				   gm.sk[1]=0;
				   arena_shopflg=0;
				   wrk[1]=0;
				   ShopWK[0][16]|=0x42;
				   // マップに戻るなら一覧を放す
				   if (taka.menuwk[9]==2) ret=1;
			   }
		   }
	   }
	   if (ret!=0) {
		   i=0;
		   {
			   if (ShopFN[i]!=null) {
				   cm.cmd_ctrl(1, ShopDP[i],ShopFN[i], ShopWK[i],  null);
				}

			   ShopDP[i]=null;
			   ShopFN[i]=null;
			   ShopWK[i]=null;
			}
		   ShopDP=null;
		   ShopFN=null;
		   ShopWK=null;
		   wrk=null;
		}
	   
	   cm.fg|=1;
	   return(ret);
   }

	// Inn mode: runs the inn's state machine and redraws its windows and menus each frame.
	private void InnModeMain() {
		int takadeckflg = 0;
		if(gm.stp==0) {
			//テクスチャ読み込み
			cm.getimg(im, 9, 1, 1);
			wrk=new int[16];
			SetInnMsgMode();
			ShopDP=new adrw[4][29];
			ShopFN=new adrw[4][];
			ShopWK=new int[4][64];
			MsnPageFN=new adrw[5][];
			//お店トップ
			ShopFN[0]=new adrw[4];
			ShopWK[0][17]=4;
			cm.cmd_ctrl(0, ShopDP[0], ShopFN[0], ShopWK[0], null);
			MakeINNTopMenu();
			int w=cm.java_StrDotLength(ItoListStr[28])+ShopWK[0][25]*2;
			ShopWK[0][0]=(480-w)/2;
			ShopWK[0][1]=304;
			cm.cmd_ctrl(2, ShopDP[0], ShopFN[0], ShopWK[0], null);
			//私服表示
			cm.getimg(im, 2, 52, 0);
			dp[9]=new adrw(0, 0, 0, 0, 480, 800, 0, 2, Color.rgb(56, 27, 16));
			dp[6]=new adrw(im[2], 142, 66, 0, 40, 196, 40, 1, 0);
			dp[5]=new adrw(cm.im[5], 0, 560, 0, 0, 480, 160, 2, 0);
			dp[17]=new adrw(im[9], 0, 0, 0, 0, 480, 720, 0, 0);
			NpcNameWindow(0,0,0,0);//NPCウィンドウ設定
			NpcNameWindow(3,4,112,116);
			SetShopMsg(0,5,2);//会話モード設定
			int y=MapDP[13].y-8;
			dp[39]=new adrw(cm.im[9],0,y,0,16,16,18,3,0);
			dp[11]=new adrw(cm.im[9],0,y,34,16,16,18,3,0);
			y=cm.msg_wrk[13]+cm.fhT-18;//ページ数表示
			dp[10]=new adrw((String)null,472,y,Color.rgb(248,248,248),Color.rgb(4, 4, 4),0);
			dp[10].f=20;
			dp[10].g=3;
			dp[18]=new adrw((String)null,(480-3*cm.fwT)/2,y,Color.rgb(248, 248, 248),Color.rgb(4, 4, 4),0);//任務会話用
			dp[18].f=17;
			dp[18].g=3;
			SetSceTitleWnd();
			NmlWindow(0, 0, 6, null, 0, 800-(cm.fhT*6+80+12), 468);//メッセージ枠
			SetBgm(2);//BGM再生
			SetEvtFade(0,1);//背景フェードイン準備
			gm.stp=1;
		}else if(gm.stp==1) {//メニュー選択
			if((wrk[0]&2)==0&&btn[1].result==0) {//通常
				if((cm.msg_flg&6)==6&&(cm.kt&2)!=0) {
					cm.msg_ctrl(5);//メッセージ操作抑止
					ShopWK[0][16]|=2+64+65536;
				}
			}else if(btn[1].result==0&&(wrk[0]&0x80000)==0){
				if((wrk[0]&0x80)!=0) {
					ShopWK[0][16]|=2;
				}else if((wrk[0]&256)!=0) {//とじる
					ShopWK[0][16]&=~(2+64);
					SetSysMsgBig(22,2);
					gm.stp=2;
				}
			}else {//選択された時
				ShopWK[0][16]&=~(2+64);
				int i=ShopWK[0][18];
				if(i==0) {//任務派遣
					MakeMsnListMenu();
					MakeInnDecMenu(ShopWK[1][18]);
					gm.stp=4;
				}else if(i==1) {//もどる
					SetMapCmdStat();
					cm.msg_ctrl(5);//メッセージ操作抑止
					ShopWK[0][16]&=~(64);
					SetBgm(3);
					gm.stp=14;
				}else if(i==2) {//酒場
					MakeSceListMenu();
					gm.stp=5;
				}else if(i==3) {//ゲーム終了
					SetSysMsgBig(22,2);
					gm.stp=2;
				}
				ShopWK[0][16]&=~(2+64);
			}
		}else if(gm.stp==4) {//任務派遣メニュー
			if((wrk[1]&2)!=0||btn[1].result!=0) {//通常
				if(btn[1].result==0&&(wrk[1]&0x80000)==0){
					if((wrk[1]&0x80)!=0) {
						ShopWK[1][16]|=2;
					}else if((wrk[1]&256)!=0) {//とじる
						cm.cmd_ctrl(1, ShopDP[1], ShopFN[1], ShopWK[1], null);
						ShopFN[1]=null;
						cm.cmd_ctrl(1, ShopDP[3], ShopFN[3], ShopWK[3], null);
						ShopFN[3]=null;
						ShopWK[0][16]|=2+64;
						gm.stp=1;
					}
				}else{//選択された時
					ShopWK[1][16]&=~(2+64);
					ShopWK[3][18]=0;
					ShopWK[3][16]&=~32;
					gm.stp=9;
				}
			}
		}else if(gm.stp==9) {
			ShopWK[3][16]&=~(64);
			int ret=taka.deck_command(0,0);
			if(ret==0) {//戦闘中
				takadeckflg=1;
			}else if(ret==-1){//キャンセル
				SetInnMsgMode();
				ShopWK[1][16]|=2+64;
				ShopWK[3][16]|=32+64;
				gm.stp=4;
			}else {//決定
				SetInnMsgMode();
				ShopWK[3][18]=ret-1;
				int i=ShopWK[3][18];
				cm.word_str="00"+(ShopWK[1][18]+1);
				cm.word_str = cm.word_str.substring(cm.word_str.length() - 2);//0を付加する
				cm.msg_ctrl(9);
				cm.word_str=Integer.toString(i+1);
				cm.msg_ctrl(9);
				SetSysMsgBig(3,0);
				InitSelMenu(23, 2);
				ShopWK[1][16]&=~64;
				gm.stp=15;
			}
		}else if(gm.stp==10) {//任務選択時の会話モード
			if((cm.msg_flg&6)==6&&(cm.kt&2)!=0) {
				cm.msg_ctrl(5);//メッセージ操作抑止
				if(ChkMsnGo()>=0) {
					SetSysMsgBig(22,2);
					gm.stp=2;
				}else {
					MakeMsnListMenu();
					MakeInnDecMenu(ShopWK[1][18]);
					ShopWK[1][16]|=2;
					ShopWK[3][16]|=32;
					gm.stp=4;
				}
			}
		}else if(gm.stp==5) {//酒場
			if((wrk[2]&2)!=0||btn[1].result!=0) {//通常
				if(btn[1].result==0&&(wrk[2]&0x80000)==0){
					if((wrk[2]&0x80)!=0) {
						ShopWK[2][16]|=2;
					}else if((wrk[2]&256)!=0) {//とじる
						ShopWK[2][16]&=~64;
						cm.cmd_ctrl(1, ShopDP[2], ShopFN[2], ShopWK[2], null);
						ShopFN[2]=null;
						ShopWK[0][16]|=2+64;
						gm.stp=1;
					}
				}else{//選択された時
					ShopWK[2][16]&=~(2+64);
					int i=ShopWK[2][18];
					if(SearchSetMsn(-1)!=-1) {//既に任務受注してる
						SetSysMsgBig(18,2);
						gm.stp=6;
					}else {
						cm.word_str="00"+i;
						cm.word_str = cm.word_str.substring(cm.word_str.length() - 2);//0を付加する
						cm.msg_ctrl(9);
						SetSysMsgBig(19,0);
						InitSelMenu(23, 2);
						ShopWK[2][16]&=~(2+64);
						gm.stp=7;
					}
				}
			}
		}else if(gm.stp==7) {//シナリオ強制参加
			if(ChkSelMenu() == 1){
				cm.msg_ctrl(5);//メッセージ操作抑止
				if(SelWork[1]==0){
					cm.gethttpsize=0;
					gm.stp=8;
				}else {
					SetSysMsgBig(21,2);
					gm.stp=12;
				}
			}
		}else if(gm.stp==12) {//シナリオ強制参加(キャンセル)
			if((cm.msg_flg&6)==6&&(cm.kt&2)!=0) {
				cm.msg_ctrl(5);//メッセージ操作抑止
				ShopWK[2][16]|=2+64;
				gm.stp=5;
			}
		}else if(gm.stp==8) {//シナリオロード
			if(GetSceDataRes(ShopWK[2][18])!=0) {
				cm.word_str="00"+ShopWK[2][18];
				cm.word_str = cm.word_str.substring(cm.word_str.length() - 2);//0を付加する
				cm.msg_ctrl(9);
				SetSysMsgBig(20,2);
				gm.stp=13;
			}
		}else if(gm.stp==13) {//酒場更新
			if((cm.msg_flg&6)==6&&(cm.kt&2)!=0) {
				cm.msg_ctrl(5);//メッセージ操作抑止
				cm.cmd_ctrl(1, ShopDP[2], ShopFN[2], ShopWK[2], null);//一旦破棄
				ShopFN[2]=null;
				MakeINNTopMenu();
				DeleteSceTitleWnd();
				SetSceTitleWnd();
				MakeSceListMenu();
				gm.stp=5;
			}
		}else if(gm.stp==6) {//既に任務を受注している
			if((cm.msg_flg&6)==6&&(cm.kt&2)!=0) {
				cm.msg_ctrl(5);//メッセージ操作抑止
				ShopWK[2][16]|=2+64;
				gm.stp=5;
			}
		}else if(gm.stp==2) {
			if((cm.msg_flg&6)==6&&(cm.kt&2)!=0) {
				cm.msg_ctrl(5);//メッセージ操作抑止
				SetEvtFade(1,1);//背景フェードアウト準備
				gm.stp=11;
			}
		}else if(gm.stp==11) {
			if(ChkEvtFadeEnd()!=0){
				gm.stp=3;
			}
		}else if(gm.stp==3) {
			int i,c;
			for(i=0;i!=4;i++) {//メニューパラメータクリア
				if(ShopFN[i]!=null)cm.cmd_ctrl(1, ShopDP[i], ShopFN[i], ShopWK[i], null);
				ShopDP[i]=null;ShopFN[i]=null;ShopWK[i]=null;
			}
			ShopDP=null;ShopFN=null;ShopWK=null;
			for(i=0;i!=5;i++) {//文字破棄
				if(MsnPageFN[i]!=null) {
					for(c=0;c!=4;c++) {
						if(MsnPageFN[i][c]!=null) {
							MsnPageFN[i][c].s=null;
							MsnPageFN[i][c]=null;
						}}
					MsnPageFN[i]=null;
				}}
			MsnPageFN=null;
			wrk=null;
			NpcNameWindow(4,0,0,0);
			DeleteSceTitleWnd();//シナリオタイトルウィンドウ
			NmlWindow(1, 0, 0, null, 0, 0, 0);//メッセージ枠
			cm.msg_ctrl(2);
			SetBgm(0);
			ItoFreeJob();//グラフィック破棄
			gm.job=21;
			SetEvtFade(0,1);//背景フェードイン準備
		}else if(gm.stp==14) {
			//旅立ちに行く時のカットイン
			if(taka.deck_command(1, 0)!=0) {//完了
				SetBgm(2);//BGM再生
				SetInnMsgMode();
				ShopWK[0][16]|=2+64;
				gm.stp=1;
			}else {
				takadeckflg=1;
			}
		}else if(gm.stp==15) {//任務選択
			if(ChkSelMenu() == 1){
				cm.msg_ctrl(5);//メッセージ操作抑止
				if(SelWork[1]==0){
					SetMsn(ShopWK[3][18], ShopWK[1][18]+1, MsnDataBuf[3*ShopWK[1][18]+1]);
					int i=ShopWK[3][18];
					cm.word_str="00"+GameWork[i+40];
					cm.word_str = cm.word_str.substring(cm.word_str.length() - 2);//0を付加する
					cm.msg_ctrl(9);//キャラの名字を設定
					cm.word_str=Integer.toString(i+1);
					cm.msg_ctrl(9);//キャラの数字を設定
					cm.word_str=Integer.toString(GameWork[i+50]);
					cm.msg_ctrl(9);//決まってるAGI値
					if(GameWork[i+50]==0) {
						SetSysMsgBig(17, 2);
					}else {
						SetSysMsgBig(16, 2);
					}
					gm.stp=10;
				}else {
					gm.stp=9;
				}
			}
		}
		if(takadeckflg!=0) {
			if(taka.btl_active==0) {
			    SetOfsDL(dp[9]);
			    SetOfsDL(dp[17]);
			    SetOfsDL(dp[6]);
			    SetOfsDL(dp[5]);
				NpcNameWindow(2,0,0,0);//NPCウィンドウ描画
				cm.fg |= 1;
			}
		}else {
			int i,c;
			if(ShopWK!=null){
				gm.sk[0]=0;
				gm.sk[1]=0;
				//お店トップ
				if((ShopWK[0][16]&2)!=0) {//通常
					int bx=308;
					int by=ShopWK[0][1]+(ShopWK[0][3]-80)/2;
					if(btn[1].winwk[0]!=bx&&btn[1].winwk[1]!=by){
						//ゴールドウィンドウ
					}
					if(ShopWK[0][18]!=ShopWK[0][37])SetSysMsgBig(79+ShopWK[0][18],0);
				}else {
					ShopWK[0][37]=-1;
				}
				//任務表示モード
				if((ShopWK[1][16]&2)!=0) {//通常
					int bx=160;
					int by=MapDP[13].y-92;
					if(btn[1].winwk[0]!=bx&&btn[1].winwk[1]!=by){
						//シナリオタイトルウィンドウ
					}
					if(ShopFN[1]!=null&&ShopWK[1][18]!=GameWork[35]) {
						boolean mset=false;
						if(ShopWK[1][18]!=ShopWK[1][37])mset=true;
						if(mset) {
							cm.txtbuf=SceMsgBuf;
							cm.msg_ctrl(13);//スクリプト設定
							cm.msg_flg=0;
							cm.msg_wrk[8]=0;
							cm.msg_wrk[3]=MsnDataBuf[3*ShopWK[1][18]+0]+1;//行指定
							cm.msg_ctrl(16);//読み込んでページ数が得られる
							wrk[7]=cm.msg_wrk[20]/4;
							if(cm.msg_wrk[20]%4!=0)wrk[7]+=1;
							int sy=cm.msg_wrk[13];
							cm.msg_wrk[13]+=12;//ページ表示分だけ下げる
							cm.msg_ctrl(4);//テキストセット
							for(i=c=0;i!=wrk[7];i++) {
								int j;for(j=0;j!=4;j++) {
									if(cm.msgstr[c]!=null) {
										MsnPageFN[i][j]=new adrw(cm.msgstr[c],0,0,0,0);
										MsnPageFN[i][j].g=3;
										MsnPageFN[i][j].x=i*480+cm.msg_wrk[12];//パラメータセット
										MsnPageFN[i][j].y=cm.msgfn[j].y;
										MsnPageFN[i][j].f=cm.msg_wrk[9]|16;
										MsnPageFN[i][j].c=cm.msg_wrk[6];
										MsnPageFN[i][j].c2=cm.msg_wrk[7];
									}else {
										if(MsnPageFN[i][j]!=null){
											MsnPageFN[i][j].s=null;
											MsnPageFN[i][j]=null;
										}
									}
									c++;
								}
							}
							cm.msg_ctrl(5);//メッセージ操作抑止
							wrk[10]=0;
							wrk[8]=0;
							wrk[9]=0;
							wrk[4]=0;
							cm.msg_wrk[13]=sy;
							dp[18].s=GetMsnTitle(ShopWK[1][18]);
						}
						ShopWK[3][16]|=64;
					}else {
						cm.msg_ctrl(5);//メッセージ操作抑止
						ShopWK[3][16]&=~64;
					}
					if(ShopWK[1][18]!=ShopWK[1][37]){//リスト再構築
						MakeInnDecMenuList(ShopWK[1][18]);
					}
				}else {
					ShopWK[1][37]=-1;
				}
				//酒場表示モード
				if((ShopWK[2][16]&2)!=0) {//通常
					int bx=160;
					int by=MapDP[13].y-92;
					if(btn[1].winwk[0]!=bx&&btn[1].winwk[1]!=by){
						//シナリオタイトル
					}
					if(ShopWK[2][18]!=GameWork[34]){
						cm.txtbuf=SceListMsgBuf;
						cm.msg_ctrl(13);//スクリプト設定
						cm.msg_flg=0;
						cm.msg_wrk[8]=0;
						cm.msg_wrk[3]=ShopWK[2][18]*2+1;//行指定設定
						cm.msg_ctrl(4);//テキストセット
					}else {
						cm.msg_ctrl(5);//メッセージ操作抑止
					}
				}
				//テキスト
				DispSceTitleWnd();
				boolean btnf=false;
				if((ShopWK[0][16]&2)!=0&&ShopFN[0][ShopWK[0][18]].c!=ShopWK[0][20]) {
					btnf=true;
				}else if((ShopWK[1][16]&2)!=0&&ShopFN[1][ShopWK[1][18]].c!=ShopWK[1][20]) {
					btnf=true;
				}else if((ShopWK[2][16]&2)!=0&&GameWork[2]!=ShopWK[2][18]) {
					btnf=true;
				}
				for(i=0;i!=4;i++) {//カーソル描画
					if((ShopWK[i][16]&2)!=0) {
						gm.sk[0]=3;
					}
					if((ShopWK[i][16]&64)!=0) {
						wrk[i+0]=cm.cmd_ctrl(3, ShopDP[i], ShopFN[i], ShopWK[i], null);
					}
				}
				if(gm.stp==15||gm.stp==7){
					gm.sk[0]=3;
				}
			}
			//枠描画
			if(dp[5]!=null) {
			    SetOfsDL(dp[9]);
			    SetOfsDL(dp[17]);
			    SetOfsDL(dp[6]);
			    SetOfsDL(dp[5]);
				NpcNameWindow(2,0,0,0);//NPCウィンドウ描画
				if((ShopWK[1][16]&64)!=0) {//最後選ばれたメインメニュー描画値ON
					adrw obj=dp[5];
					boolean swok=true;
					if(cm.list_scroll_on!=0)swok=false;
					if(swok&&cm.touch_area_chk(2,obj.x,obj.y,obj.w,obj.h)==0)swok=false;
					if(wrk[10]!=0)swok=false;
					if(cm.swipe_on==0)swok=false;
					if(swok){//設定値変更
						if(cm.swipe_dir==1<<16&&wrk[4]<wrk[7]-1) {
							wrk[10]=1;
							wrk[4]+=1;
							wrk[9]=4;
							wrk[8]=-480/wrk[9];
						}
						if(cm.swipe_dir==1<<18&&wrk[4]>0) {
							wrk[10]=1;
							wrk[4]-=1;
							wrk[9]=4;
							wrk[8]=480/wrk[9];
						}
					}
					cm.java_int2str(wrk[4]+1);
					cm.java_strcat(taka.st[2]);
					cm.java_int2cat(wrk[7]);
					dp[10].s=cm.io_str;
				    SetOfsDL(dp[10]);
				    int m=SetPageCur(wrk,5);
				    if(wrk[4]!=0) {
				    	obj=dp[11];
				    	obj.x=480-obj.w-2-m;
					    SetOfsDL(obj);
				    }
				    if(wrk[4]!=wrk[7]-1) {
				    	obj=dp[39];
				    	obj.x=m+2;
					    SetOfsDL(obj);
				    }
					SetOfsDL(dp[18]);//任務会話用タイトル
					for(i=0;i!=wrk[7];i++) {
						int j;for(j=0;j!=4;j++) {
							if(MsnPageFN[i][j]!=null) {
								MsnPageFN[i][j].x+=wrk[8];
								SetOfsDL(MsnPageFN[i][j]);
							}
						}
					}
					wrk[9]--;
					if(wrk[9]==0) {
						wrk[10]=0;
						wrk[8]=0;
					}
				}
				cm.msg_ctrl(3);//メッセージ（リスト）時の描画
			}
			ContDataFade(1,0,0);
			cm.fg|=1;
		}
	}


    //--------------------------------------------------------------
    // message

    private void SetInnMsgMode()
    {
        cm.txtbuf = SceListMsgBuf;
        cm.msg_ctrl(2);
        cm.msg_ctrl(0);

        cm.msg_wrk[1]  = -1;
        cm.msg_wrk[10] = 4;
        cm.msg_wrk[12] = 8;
        cm.msg_wrk[13] = 640-24-28;
        cm.msg_wrk[14] = 480-8-8;
        cm.msg_wrk[15] = cm.fhT * 4 + 8 + 4;

        cm.msg_wrk[6] = Color.rgb(248,248,248);
        cm.msg_wrk[7] = Color.rgb(4,4,4);
        cm.msg_wrk[8] = 0;
        cm.msg_wrk[9] = 2;

        cm.msg_flg = 0;

        cm.msg_ctrl(1);
    }

    //--------------------------------------------------------------
    // SHOP

    // ***** INN
    private void MakeINNTopMenu()
    {
        adrw[] ftb = ShopFN[0];

        if( GameWork[2] >= 0 )
        {
            ftb[0].s = ItoListStr[ 3+24 ];
        }
        else
        {
            ftb[0].s = ItoListStr[ 2 ];
            ftb[0].c   = -1;
        }

        ftb[1].s = ItoListStr[ 3+25 ];
        ftb[2].s = ItoListStr[ 3+26 ];
        ftb[3].s = ItoListStr[ 3+27 ];


        int no = 2 + 1;
        if( WorkBitChk( EvtFlgBuf, 0, no + 10 * 256 ) == 0 ) ftb[ no-1 ].c = -1;
    }

    // ***** Mission List

    private void MakeMsnListMenu()
    {
        adrw[] ftb = ShopFN[1];
        int[] itb        = ShopWK[1];

        if( ShopFN[1] == null )
        {
            ftb =
            ShopFN[1] = new adrw[ GameWork[35] ];
            itb[17] = GameWork[35];
            itb[26] = 6;
            cm.cmd_ctrl( 0, ShopDP[1],ftb,itb,null );

            for( int i = 0; i != 5; i++ )
            {
                MsnPageFN[i] = new adrw[4];
            }
        }

        itb[16] |= 0x10042;

        for( int i = 0; i != GameWork[35]; i++ )
        {
            int no;

            String tit = "00" + ( i + 1 );
            tit = tit.substring( tit.length() - 2 );

            ftb[i].s = ItoListStr[22] + tit + ItoListStr[6] + Integer.toString(MsnDataBuf[ i*3+1 ]) + ItoListStr[7];

            no = GameWork[2] * 40 + ( i+1 );
            if( SearchSetMsn( i+1 ) != -1 )
            {
                ftb[i].s += ItoListStr[9];
                ftb[i].c    = -1;
            }
            else
            if( WorkBitChk( EvtFlgBuf, 0, no + 10 * 256 ) != 0 )
            {
                ftb[i].s += ItoListStr[ 8 ];
            }
            else
            {
                if( WorkBitChk( EvtFlgBuf, 0, no + 0 * 256 ) != 0 )
                {
                    ftb[i].s += ItoListStr[ 11 ];
                }
                else
                {
                    ftb[i].s += ItoListStr[ 10 ];
                }
            }
        }

        int x= (480 - (cm.java_StrDotLength("MSN00:0日\u3000\u3000\u3000")+40+48));
        itb[0]=x;
        itb[1]=116;
        cm.cmd_ctrl(2,ShopDP[1],ftb,itb,null );
    }

    // ***** Story List

    private void MakeSceListMenu()
    {
        int i, x;
        int[] itb = ShopWK[2];

        String tit;
        String msg;

        int len = cm.java_StrDotLength("第00話 \u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
        itb[63] = len;
        itb[41] = 2;

        adrw[] ftb =
        ShopFN[2] = new adrw[ GameWork[34] * 2 ];
        itb[17] = GameWork[34];
        itb[26] = 6;
        cm.cmd_ctrl(0,ShopDP[2],ftb,itb,null );
        itb[16] |= 0x10042;

        x = (480 - ( len+40+16 ) ) / 2;

        cm.msg_ctrl(12);

        cm.wordbuf2 = SceListMsgBuf;

        for( i = 0; i != GameWork[34]; i++ )
        {
            tit = "00" + i;
            tit = tit.substring( tit.length() - 2 );

            cm.msg_wrk[ 18 ] = i*2;
            cm.msg_ctrl(11);

            // cut the title down to 216 dots
            if( cm.java_StrDotLength(cm.word_str) > 216 )
            {
                for(int m=0;;m++)
                {
                    String head = cm.word_str.substring(0,m+1);
                    if(cm.java_StrDotLength(head) > 216)
                    {
                        cm.word_str = cm.word_str.substring(0,m);
                        break;
                    }
                }
            }

            ftb[i].s = ItoListStr[0] + tit + ItoListStr[1] + ItoListStr[26]+cm.word_str;

            if( taka.cardcnt[ i + 852 - 1 ] != 0 )
            {
                msg = ItoListStr[12];
            }
            else
            if( taka.cardcnt[ i + 774 - 1 ] != 0 )
            {
                msg = ItoListStr[ 8 ];
            }
            else
            {
                msg = ItoListStr[ 10 ];
            }

            ftb[itb[17]+i].f = 20;
            ftb[itb[17]+i].s = msg;
            ftb[itb[17]+i].x = itb[63] + x + itb[25];
            if( i == GameWork[2] )
            {
                ftb[i].c = -1;
                ftb[itb[17]+i].c = -1;
	        }
        }

        itb[0] = x;
        itb[1] = 116;
        cm.cmd_ctrl(2,ShopDP[2],ftb,itb,null );
    }

    // ***** Deck
    private void MakeInnDecMenu( int pos )
    {
        int[] itb = ShopWK[3];

        if( ShopFN[3] == null )
        {
            adrw[] ftb =
            ShopFN[3] = new adrw[10];
            itb[17] = 10;
            itb[26] = 10;
            itb[16] = 32;
            itb[40] = 2;
            itb[23] = 14;
            itb[24] = 14;
            cm.cmd_ctrl(0,ShopDP[3],ftb,itb,null);
        }

        itb[0] = 12;
        itb[1] = 116;

        MakeInnDecMenuList( pos );
    }

    // *** InnDeckListDebug

    private void MakeInnDecMenuListDebug()
    {
        if( (cm.kt &0x400) == 0 ) return;

        MakeInnDecMenuList( ShopWK[1][18] );
    }

    // *** InnMenuList

    private void MakeInnDecMenuList( int pos )
    {
        GoChkMsn(pos+1);

        int[] itb = ShopWK[3];

        adrw[] ftb = ShopFN[3];

        for( int i = 0; i != 10; i++ )
        {
            ftb[i].s = Integer.toString(i+1) + ItoListStr[33];

            if( ChkIsDeck( i ) != 0 )
            {
                if( GameWork[i+40] != 0 )
                {
                    ftb[i].s += ItoListStr[13];
                    ftb[i].c    = -1;
                    taka.deckwork[i][18]=2;
                }
                else
                {
                    ftb[i].s += ItoListStr[14];
                    taka.deckwork[i][18]=1;
                    if( ( GameWork[39] & (1<<i) ) == 0 )
                    {
                        ftb[i].c    = -1;
                        taka.deckwork[i][18]=3;
                    }
                }
            }
            else
            {
                ftb[i].s += ItoListStr[23];
                ftb[i].c    = -1;
                taka.deckwork[i][18]=0;
            }
        }
        cm.cmd_ctrl(2,ShopDP[3],ftb,itb,null);
    }


    //--------------------------------------------------------------------------
    // INN

    // *** LoadList

    private int GetSceListRes()
    {
        int fin = 0;

        if( SceListMsgBuf == null )
        {
            filemg fm = new filemg(cm.ca.context);

            fm.set( 3,"scelist.txt" );
            fm.open();

	        SceListMsgBuf = new byte[fm.available()];

	        fm.readFully( SceListMsgBuf );

            fm.close();
        }
        else
        {
            SceDataBuf    = new int[64];
            fin = 1;
        }

        return(fin);
    }

    private int GetSceDataRes(int sceno)
    {
        int fin = 0;

        if( cm.gethttpsize==0 )
        {
            GetEvtRes( sceno );
        }
        else
        {
            cm.gethttpsize = 0;

            fin = 1;

            GameWork[35] = 0;

            WorkBitOn( GameWork, 33, 1 );
            WorkBitOn( GameWork, 33, 2 );
            WorkBitOn( GameWork, 33, 3 );
            WorkBitOn( GameWork, 33, 6 );

            ClrEvtRes();
            SetEvtRes();

            ChkEvt();

            SetSceTitleStr( sceno );
        }

        return(fin);
    }

    // ****

    private String GetMsnTitle( int mno )
    {
        String str=null;
        int pos,btm;

        {
            // skip the zero-terminated entries before this mission's title
            int cnt =  MsnDataBuf[ mno*3+0 ];
            int ofs = 0;
            pos=0;
            for(;;)
            {
                if( ofs==cnt ) break;

                if( cm.txtbuf[pos]==0 )
                {
                    ofs++;
                    if( ofs==cnt )
                    {
                        pos++;
                        break;
                    }
                }

                pos++;
            }


            btm=pos;
            while( cm.txtbuf[btm]!=0x0a && cm.txtbuf[btm]!=0x00 )
            {
                btm++;
            }

            str = new String( cm.txtbuf, pos, btm - pos );
        }

        return(str);
    }

    // ****

    private void DebugSetCard()
    {
        int i;

        for( i = 0; i != 61; i++ )
        {
            if( taka.cardcnt[ i ] < 10 )
            taka.cardcnt[ i ] += 10;
        }
        for( i = 117; i != 361; i++ ) // 244
        {
            if( taka.cardcnt[ i ] < 10 )
            taka.cardcnt[ i ] += 10;
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    //  EVT	DATA

    private int GetEvtRes( int scedatano )
    {
        GameWork[2] = scedatano;

        cm.gethttpsize = 1;

        return(0);
    }

    private void ClrEvtRes()
    {
        BaseEvtData = null;
        SceMsgBuf = null;

        EvtWork = new int[16];
        // One event stream with eight slots.
        EvtData = new int[1][8];

        MsnDataBuf = new int[120];

        cm.fg |= 0x80;
    }

    private void GoMsn( int mno, int decno )
    {
        EvtWork[15] = 0;
        GameWork[3] = mno;
        GameWork[30] = decno;

        SetCapEvt(mno);
        EvtData[0][1] = (BaseEvtData[2+(mno*2*2)+0] & 0xff) + (BaseEvtData[2+(mno*2*2)+0+1] & 0xff) * 256;
        EvtWork[1] = 1; // PC LOCK

        MapSP[8].fg    &= ~1;
        MapSP[8].x    = MapSP[5].x;
        MapSP[8].y    = MapSP[5].y;
        GameWork[62]  = 0;
        cm.evtlog = "";

        cm.evtlogflg = 1;
    }

    private void GoChkMsn( int mno )
    {
        EvtWork[15] = 1;
        GameWork[3] = mno;

        SetCapEvt(mno);
        EvtWork[1] = 1; // PC LOCK
        {
            GameWork[39] = 0;
            GameWork[38] = 0;
        }
        for( int i = 0; i != 10; ++i )
        {
            if( ChkIsDeck(i) != 0 ) GameWork[ 38 ] |= (1<<i);
        }
        ChkEvt();
        EvtWork[15] = 0;
        EvtWork[1] = 0; // PC LOCK
    }

    private void SetCapEvt( int capno )
    {
        for( int i = 0; i != 8; ++i )
        {
            EvtData[0][i] = 0;
        }

        EvtData[0][1] = (BaseEvtData[(capno*2*2)+0] & 0xff) + (BaseEvtData[(capno*2*2)+0+1] & 0xff) * 256;
        EvtData[0][4] = capno;
    }

    private int GetEvtDataBinAdr( int pos )
    {
        filemg reader;

        int spos = cm.him[1][2];
        reader = cm.filebuf[1];
        reader.open();
        reader.skipBytes( spos );
        int pn = reader.readUnsignedByte() + (reader.readUnsignedByte()) * 256;
        reader.skipBytes( 2 );
        int sz,ofs;
        ofs = pn*4+4;

        reader.skipBytes( pos * 4 );
        sz = reader.readUnsignedByte();
        sz += reader.readUnsignedByte()*0x100;
        sz += reader.readUnsignedByte()*0x10000;
        sz += reader.readUnsignedByte()*0x1000000;

        sz += ofs + spos;

        reader.close();

        return sz;
    }

    private byte[] GetEvtDataBin( int pos )
    {
        filemg reader;

        int spos = GetEvtDataBinAdr( pos );
        int epos = GetEvtDataBinAdr( pos+1 );
        reader = cm.filebuf[1];
        reader.open();
        reader.skipBytes( spos );
        byte[] d = new byte[ epos - spos ];
        reader.readFully( d );
        reader.close();

        return(d);
    }

    private void SetEvtRes()
    {
        int spos = GetEvtDataBinAdr( 0 );
        cm.ArcDecode( spos, (GameWork[2]*2)+0, 1 );
        BaseEvtData = cm.decbuf;

        SetCapEvt(0);
// Message

        spos = GetEvtDataBinAdr( 0 );
        cm.ArcDecode( spos, 1 + GameWork[2] * 2, 1 );

        SceMsgBuf = cm.decbuf;

        cm.fg |= 0x80;
    }


    /////////////////////////////////////////////////////////////////////////////



    private void SetSplEvt( int[] pevt, int evtno )
    {
        int ofs;
        ofs = (BaseEvtData[0] & 0xff) + (BaseEvtData[1] & 0xff) * 256;
        ofs = (BaseEvtData[ofs+4] & 0xff) + (BaseEvtData[ofs+4+1] & 0xff) * 256;
        pevt[1] = (BaseEvtData[evtno*2+ofs] & 0xff) + (BaseEvtData[evtno*2+ofs+1] & 0xff) * 256;

        pevt[3] = 0;
        pevt[2] = 0;
        pevt[4] = evtno;
    }

    private int ChkPcEvtLock()
    {
        return( EvtWork[1] );
    }


// ********************************
//
// cmd evtproc

    private int ChkEvtFadeEnd()
    {
        int fin = 1;

        if( FadeWork == null ) return(1);
        if( EvtWork[2] == 0 || EvtWork[2] == 1 || EvtWork[2] == 2 || EvtWork[2] ==3 )
        {
            if( FadeWork[0] == 0 || FadeWork[0] == 2 ) fin=1;
            else fin = 0;
        }

        return(fin);
    }

    private void SetEvtFade( int out, int type )
    {
        EvtWork[2] = type;

        if( type == 0 )
        {
            if( out == 1 ) ContDataFade(0,0,1);
            else           ContDataFade(0,0,0);
        }
        else
        if( type == 1 )
        {
            if( out == 1 ) ContDataFade(0,1,1);
            else           ContDataFade(0,1,0);
        }
        else
        if( type == 2 )
        {
            if( out == 1 ) ContDataFade(0,2,1);
            else           ContDataFade(0,2,0);
        }
        else
        if( type == 3 )
        {
            if( out == 1 ) ContDataFade(0,3,1);
            else           ContDataFade(0,3,0);
        }
    }

    private int EvtCmd_End( int psp )
    {
        if( EvtWork[7] == 0 )
        {
            if( pCurEvtData == EvtData[0] ) // main
            {
                if( pCurEvtData[4] == 39 ) // exitevt
                {
                    GameExitFlg = 8;
                    SetEvtFade( 1, 1 );
                }
                else
                {
                    EvtWork[1] = 0; // PC lock off
                }
            }
        }

        pCurEvtData[1] = 0;
        pCurEvtData[4] = 0;

        return(0);
    }

    private int EvtCmd_Jp( int psp )
    {
        return(  (BaseEvtData[psp+1] & 0xff) + (BaseEvtData[psp+1+1] & 0xff) * 256 );
    }

    private int EvtCmd_Call( int psp )
    {
        pCurEvtData[2] = psp+2+1;

        return( (BaseEvtData[psp+1] & 0xff) + (BaseEvtData[psp+1+1] & 0xff) * 256 );
    }

    private int EvtCmd_Ret( int psp )
    {
        return( pCurEvtData[2] );
    }

    private int EvtCmd_FlgOn( int psp )
    {
        WorkBitOn( EvtFlgBuf, 0, (BaseEvtData[psp+1] & 0xff) );
        psp += 2;

        return( psp );
    }

    private int EvtCmd_FlgOff( int psp )
    {
        WorkBitOff( EvtFlgBuf, 0, (BaseEvtData[psp+1] & 0xff) );
        psp += 2;

        return( psp );
    }

    private int EvtCmd_FlgOnJp( int psp )
    {
        if( WorkBitChk( EvtFlgBuf, 0, (BaseEvtData[psp+1] & 0xff) ) != 0 )
        {
            psp = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+2+1] & 0xff) * 256;
        }
        else
        {
            psp += 4;
        }

        return( psp );
    }

    private int EvtCmd_FlgOffJp( int psp )
    {
        if( WorkBitChk( EvtFlgBuf, 0, (BaseEvtData[psp+1] & 0xff) ) == 0 )
        {
            psp = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+2+1] & 0xff) * 256;
        }
        else
        {
            psp += 4;
        }

        return( psp );
    }

    private int EvtCmd_ChkOnJp( int psp )
    {
        if( GameWork[4] != 0 )
        {
            psp = (BaseEvtData[psp + 1] & 0xff) + (BaseEvtData[psp + 1 + 1] & 0xff) * 256;
        }
        else
        {
            psp += 3;
        }

        return( psp );
    }

    private int EvtCmd_ChkOffJp( int psp )
    {
        if( GameWork[4] == 0 )
        {
            psp = (BaseEvtData[psp + 1] & 0xff) + (BaseEvtData[psp + 1 + 1] & 0xff) * 256;
        }
        else
        {
            psp += 3;
        }

        return( psp );
    }

    private int EvtCmd_Wait( int psp )
    {
        if( pCurEvtData[3] != 0 )
        {
            pCurEvtData[3]--;

            if( pCurEvtData[3] == 0 )
            {
                psp += 2;
                return(psp);
            }
        }
        else
        {
            pCurEvtData[3] = (((BaseEvtData[psp + 1] & 0xff))/3) + 1;
        }

        return(0);
    }

    private int EvtCmd_ValSet( int psp )
    {
        int val = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+3] & 0xff) * 256;
        GameWork[5 + (BaseEvtData[psp+1] & 0xff)] = val;
        psp += 4;

        return( psp );
    }


    private int EvtCmd_ValChk( int psp )
    {
        int val = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+3] & 0xff) * 256;

        if( GameWork[5 + (BaseEvtData[psp+1] & 0xff)] == val )
        {
            GameWork[4] = 1;
        }
        else
        {
            GameWork[4] = 0;
        }
        psp += 4;

        return( psp );
    }

    private int EvtCmd_ValUChk( int psp )
    {
        int val = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+3] & 0xff) * 256;

        if( GameWork[5 + (BaseEvtData[psp+1] & 0xff)] >= val )
        {
            GameWork[4] = 1;
        }
        else
        {
            GameWork[4] = 0;
        }
        psp += 4;

        return( psp );
    }

    private int EvtCmd_ValDChk( int psp )
    {
        int val = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+3] & 0xff) * 256;

        if( GameWork[5 + (BaseEvtData[psp+1] & 0xff)] <= val )
        {
            GameWork[4] = 1;
        }
        else
        {
            GameWork[4] = 0;
        }
        psp += 4;

        return( psp );
    }


    private int EvtCmd_EvtGo(int psp) { return pCurEvtData[1]; }

    private int EvtCmd_ValAdd(int psp) {
        int val = (BaseEvtData[psp+2]&0xff)+(BaseEvtData[psp+3]&0xff)*256;
        GameWork[5+(BaseEvtData[psp+1]&0xff)] += val;
        return psp+4;
    }

    private int EvtCmd_ValSub(int psp) {
        int val = (BaseEvtData[psp+2]&0xff)+(BaseEvtData[psp+3]&0xff)*256;
        GameWork[5+(BaseEvtData[psp+1]&0xff)] -= val;
        return psp+4;
    }

    private int EvtCmd_Sys(int psp) {
        int cmd = (BaseEvtData[psp+1]&0xff);
        switch(cmd) {
            case 0:
                boolean m = (taka.conf[5]==1&&GameWork[62]!=0);
                if((cm.kt&2)==0&&!m) {
                    if(dp[16]==null) {
                        dp[16] = new adrw(cm.im[4],416,656,0,0,48,48,3,0);
                        sp[1] = new aspr(dp[16],msgbtnuv[0],msgbtnuv[1],msgbtnanm);
                    }
                    // wait here while the message button is shown
                    return 0;
                }else {
                    dp[16] = null;
                    sp[1] = null;
                }
                break;
            default:
                break;
        }
        return psp+2;
    }

    private int EvtCmd_RndJp(int psp) {
        int maxcnt = (BaseEvtData[psp+1]&0xff);
        int cnt = GetRand(maxcnt);
        return (BaseEvtData[psp+2+cnt*2]&0xff)+(BaseEvtData[psp+2+cnt*2+1]&0xff)*256;
    }

    private int EvtCmd_GameOver(int psp) {
        MapModeStep = 3; NextJob = 25;
        pCurEvtData[1] = 0; pCurEvtData[4] = 0;
        return 0;
    }

    private int EvtCmd_GameEnd(int psp) {
        MapModeStep = 3; NextJob = 25;
        pCurEvtData[1] = 0; pCurEvtData[4] = 0;
        return 0;
    }

    private int EvtCmd_Quake(int psp) {
        GameWork[27] = (BaseEvtData[psp+1]&0xff);
        GameWork[28] = 0;
        return psp+2;
    }

    private int EvtCmd_Pic(int psp) {
        int i, no = (BaseEvtData[psp+1]&0xff);
        if(pCurEvtData[3]==0) {
            if(no==255) {
                cm.clrimg(im, 8);
                dp[14] = null;
                GameWork[59] = 0;
            }else {
                GameWork[59] = no+1;
                String s = "00"+(GameWork[59]-1);
                s = s.substring(s.length()-2); 
                byte[] b = cm.filebuf[2].UnZipData("pic/pic"+s+".jpg");
                cm.clrimg(im, 8);
                dp[14] = null;
                cm.getimgmem(im, 8, b);
                dp[14] = new adrw(im[8],0,0,0,0,480,800,1,0);
            }
            pCurEvtData[3] = 1; i = 0;
        }else {
            pCurEvtData[3] = 0; i = psp+2;
        }
        return i;
    }

    private int EvtCmd_PcDi(int psp) {
        EvtWork[1] = 1; return psp+1;
    }

    private int EvtCmd_PcEi(int psp) {
        EvtWork[1] = 0; return psp+1;
    }

    private void NpcNameWindow(int req,int no,int xpos,int ypos) {
        NpcNameWindow(0,req,no,xpos,ypos);
    }

    private void NpcNameWindow(int pos,int req,int no,int xpos,int ypos) {
        int dfpos,dwpos,impos;
        if(pos==0) {
            dfpos = 3; dwpos = 4; impos = 0;
        }else {
            dfpos = 20; dwpos = 21; impos = 10;
        }
        if(req==0) {
            if(im[1]==null) cm.getimg(im,1,54,0);
            if(dp[dwpos]==null) {
                dp[dwpos] = new adrw(im[1],0,0,0,0,256,256,2,0);
            }
        }else if(req==1) {
            if(dp[dwpos]!=null) {
                NpcNameWindow(pos, 4, 0, 0, 0);
                dp[dwpos] = null;
            }
        }else if(req==2) {
            if(dp[dfpos] != null) {
                int al = dp[dfpos].c;
                if(dp[dfpos].c2==1) {
                    al += 20;
                    if(al>100){ al = 100; dp[dfpos].c2 = 0; }
                    dp[dfpos].c = al;
                    dp[dwpos].setalpha(al);
                    dp[dfpos].setalpha(al);
                }else if(dp[dfpos].c2==2) {
                    al -= 20;
                    if(al<0){ al = 0; dp[dfpos].c2 = 0; }
                    dp[dfpos].c = al;
                    if(al==0) {
                        NpcNameWindow(pos, 4, 0, 0, 0);
                        return;
                    }
                    dp[dwpos].setalpha(al);
                    dp[dfpos].setalpha(al);
                }
                SetOfsDL(dp[dfpos]);
                if(dp[dfpos].w==256) {
                    SetOfsDL(dp[dwpos]);
                }
            }
        }else if(req==3) {
            NpcNameWindow(pos, 4, 0, 0, 0);
            if((no&0x1000)!=0) {
                byte[] d = GetEvtDataBin(no+1-4096);
                cm.getimgmem(im, impos, d);
            }else {
                cm.getimg(im, impos, no+55-1, 0);
            }
            int w = im[impos].getWidth();
            int h = im[impos].getHeight();
            if(w!=256) {
                xpos = ypos = 0;
            }
            dp[dfpos] = new adrw(im[impos],xpos,ypos,0,0,w,h,2,0);
            dp[dwpos].x = xpos;
            dp[dwpos].y = ypos;
        }else if(req==4) {
            cm.clrimg(im, impos);
            dp[dfpos] = null;
        }else if(req==5) {
            dp[dfpos].w2 = xpos;
            dp[dfpos].h2 = ypos;
            dp[dfpos].t = 4;
            dp[dwpos].w2 = xpos;
            dp[dwpos].h2 = ypos;
            dp[dwpos].t = 4;
        }else if(req==6) {
            NpcNameWindow(pos, 3, no, xpos, ypos);
            dp[dwpos].setalpha(0);
            dp[dfpos].setalpha(0);
            dp[dfpos].c2 = 1;
            dp[dfpos].c = 0;
            dp[dfpos].f = no + 1;
        }else if(req==7) {
            if(dp[dfpos] != null) {
                dp[dwpos].setalpha(100);
                dp[dfpos].setalpha(100);
                dp[dfpos].c2 = 2;
                dp[dfpos].c = 100;
            }
        }
        cm.fg |= 0x80;
    }

    private void SetEvtMsg() {
        cm.msg_ctrl(2);
        cm.msg_ctrl(0);
        cm.msg_wrk[0] = 0x01;
        cm.msg_wrk[1] = -1;
        cm.msg_wrk[10] = 4; 
        cm.msg_wrk[12] = 8;
        cm.msg_wrk[13] = 588;
        cm.msg_wrk[14] = 464;
        cm.msg_wrk[15] = cm.fhT*4+8+4;
        cm.msg_wrk[6] = Color.rgb(248,248,248);
        cm.msg_wrk[7] = Color.rgb( 4, 4, 4);
        cm.msg_wrk[8] = taka.conf[1];
        cm.msg_wrk[9] = 2;
        cm.msg_flg |= 0x02;
        cm.msg_ctrl(1);
        cm.txtbuf = SceMsgBuf;
        NpcNameWindow(0, 0, 0, 0, 0+136);
        NpcNameWindow(1, 0, 0, 0, 0+136);
    }

    private int ChkEvtMsgEnd() {
        if(SelWork[0]!=0) {
            if(ChkSelMenu()==1) return 1;
        }else {
            if(cm.msg_wrk[3]==-1) return 1;
            cm.msg_wrk[8] = taka.conf[1];
            if((cm.msg_flg&0x01)==0) {
                boolean skip = false;
                if(taka.conf[5]==1&&GameWork[62]!=0) {
                    cm.msg_wrk[8] = 0;
                    skip = true;
                }
                if((cm.msg_flg&0x08)!=0) {
                    if((cm.msg_flg&0x02)==0||(cm.msg_flg&0x02)!=0&&((cm.kt&2)!=0)||skip) {
                        cm.msg_ctrl(6);
                    }
                }else if((cm.msg_flg&0x04)!=0) {
                    if(GameWork[32]!=0) {
                        return ((cm.kt&2)!=0)?1:0;
                    }else{
                        if((cm.msg_flg&0x02)==0||(cm.msg_flg&0x02)!=0&&((cm.kt&2)!=0)||skip) {
                            if(EvtWork[13]!=0) {
                                cm.msg_flg &= ~0x02;
                                InitSelMenu((BaseEvtData[EvtWork[13]+1]&0xff)*256+
                                    (BaseEvtData[EvtWork[13]+2]&0xff),
                                    BaseEvtData[EvtWork[13]+3]&0xff);
                                return 0;
                            }
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    private int EvtCmd_Msg(int psp) {
        int i, msgno = ((BaseEvtData[psp+2]&0xff)*256+(BaseEvtData[psp+1]&0xff));
        int pos = ((BaseEvtData[psp+4]&0xff)*256+(BaseEvtData[psp+3]&0xff));
        int nameno = pos&0x7fff;
        if(ChkEvtFadeEnd()==0){ i=0; }
        else if(ChkEvtMsgEnd()!=0) {
            EvtWork[9] = nameno; 
            EvtWork[8] = msgno;
            cm.msg_flg |= 0x02;
            cm.msg_ctrl(13);
            cm.msg_wrk[3] = msgno;
            if(EvtWork[13]!=0) {
                cm.msg_wrk[6] = Color.rgb(103,100,250);
                cm.msg_wrk[7] = Color.rgb(4, 4, 4);
            }else {
                cm.msg_wrk[6] = Color.rgb(248,248,248);
                cm.msg_wrk[7] = Color.rgb(4, 4, 4);
            }
            if(nameno!=0) {
                String s = ItoListStr[nameno-1+44];
                MapDP[42].s = s;
                cm.tpaint.setTextSize(30);
                int len = (int)cm.tpaint.measureText(s);
                MapDP[41].w2 = len+24;
                if(cm.evtlog!=null) {
                    cm.evtlog = cm.evtlog+s+'\n';
                }
            }
            cm.txtbuf = SceMsgBuf;
            cm.msg_ctrl(4);
            if(nameno!=0) { 
                int x = 112;
                FacePutFlg ^= 1;
                NpcNameWindow(FacePutFlg, 6, nameno+4096-1, x, 160);
                if(dp[3]!=null&&dp[20]!=null) {
                if(dp[3].f!=0&&dp[3].f==dp[20].f) {
                    if(FacePutFlg==0) {
                        dp[3].c = 100;
                        NpcNameWindow(1, 4, 0, 0, 0);
                    }else {
                        NpcNameWindow(0, 4, 0, 0, 0);
                        dp[20].c = 100;
                    }
                }}
            }
            i = psp+5;
        }else i = 0;
        return i;
    }

    private int EvtCmd_MsgClose(int psp) {
        int i;
        if(ChkEvtMsgEnd()!=0) {
            cm.msg_ctrl(5);
            cm.msg_flg &= ~0x10;
            if(EvtWork[9]!=0) {
                NpcNameWindow(FacePutFlg, 7, 0, 0, 0);
                EvtWork[9] = 0;
            }
            if(cm.evtlog!=null) cm.evtlog = cm.evtlog+"\n";
            if(EvtWork[13]==0) {
                i = psp+1;
            }else {
                if(SelWork[1]>=0) {
                    EvtWork[13] += SelWork[1]*2+4;
                    i = (BaseEvtData[EvtWork[13]]&0xff)+(BaseEvtData[EvtWork[13]+1]&0xff)*256;
                }else
                    i = psp+1;
                EvtWork[13] = 0; SelWork[0] = 0;
            }
        }else i = 0;
        return i;
    }

    private int EvtCmd_MsgWait(int psp) {
        int i;
        if(ChkEvtMsgEnd()!=0) {
            cm.msg_flg &= ~0x02;
            i = psp+1;
        }else i = 0;
        return i;
    }

    private int EvtCmd_Select(int psp) {
        int i;
        if(ChkEvtMsgEnd()!=0) {
            EvtWork[13] = psp; 
            i = psp+(BaseEvtData[psp+3]&0xff)*2+4;
        }else i = 0;
        return i;
    }

    private int EvtCmd_Bgm(int psp) {
        int no = (BaseEvtData[psp+1]&0xff);
        SetBgm(no); EvtWork[14] = no;
        EvtWork[11] = 0;
        return psp+2;
    }

    private int EvtCmd_BgmStop(int psp) {
        SetBgm(0);
        return psp+2;
    }

    private int EvtCmd_BgmDi(int psp) {
        return psp+1;
    }

    private int EvtCmd_BgmEi(int psp) {
        return psp+1;
    }

    private int EvtCmd_BgmWait(int psp) {
        return psp+1;
    }

    private int EvtCmd_Se(int psp) {
        SeNo = (BaseEvtData[psp+1]&0xff);
        EvtWork[12] = 0;
        return psp+2;
    }

    private int EvtCmd_SeStop(int psp) {
        SeNo = 0;
        return psp+2;
    }

    private int EvtCmd_SeWait(int psp) {
        return psp+1;
    }

    private int EvtCmd_FadeIn(int psp) {
        SetEvtFade(0, (BaseEvtData[psp+1]&0xff));
        return psp+2;
    }

    private int EvtCmd_FadeOut(int psp) {
        SetEvtFade(1, (BaseEvtData[psp+1]&0xff));
        return psp+2;
    }

    private int EvtCmd_FadeWait(int psp) {
        int i;
        if(ChkEvtFadeEnd()==1) {
            NpcNameWindow(0, 4, 0, 0, 0);
            NpcNameWindow(1, 4, 0, 0, 0);
            i = psp+1;
        }else
            i = 0;
        return i;
    }

    private int EvtCmd_Flash(int psp) {
        FlashWork = (BaseEvtData[psp+1]&0xff);
        return psp+2;
    }

    private int EvtCmd_MsnStr(int psp) {
        int no, day, msgno;
        no = (BaseEvtData[psp+1]&0xff);
        day = (BaseEvtData[psp+2]&0xff);
        msgno = (BaseEvtData[psp+4]&0xff)*256+(BaseEvtData[psp+3]&0xff);
        MsnDataBuf[(no-1)*3+0] = msgno;
        MsnDataBuf[(no-1)*3+1] = day;
        MsnDataBuf[(no-1)*3+2] = 0;
        if(no>GameWork[35]) GameWork[35] = no;
        return psp+5;
    }

    private int EvtCmd_MsnEnd(int psp) {
        int no, type;
        no = GameWork[2]*40+GameWork[3];
        type = (BaseEvtData[psp+1]&0xff);
        if(type==0) {
            no += 2560;
            GameExitFlg = 6;
        }else {
            if(MsnFailBuf[GameWork[2]]<99) MsnFailBuf[GameWork[2]]++;
            GameExitFlg = 10;
        }
        SetBgm(0);
        WorkBitOn(EvtFlgBuf, 0, no);
        DeleteMsn(GameWork[3]);
        if(FadeWork==null||FadeWork[0]!=2) SetEvtFade(1, 1);
        pCurEvtData[1] = 0; cm.evtlog = null;
        return 0;
    }

    private int ChkMsnEnd(int type, int sno, int mno) {
        int no = sno*40+mno;
        if(type==0) {
            no += 2560;
        }
        return WorkBitChk(EvtFlgBuf, 0, no);
    }

    private int EvtCmd_MsnEndChk(int psp) {
        int type, sno, mno, i;
        type = (BaseEvtData[psp+1]&0xff);
        mno = (BaseEvtData[psp+2]&0xff);
        sno = GameWork[2];
        if(mno==255) {
            for(i=0;i!=GameWork[35];i++) {
                if(i==GameWork[3]) continue;
                GameWork[4] = ChkMsnEnd(type, sno, i+1);
                if(GameWork[4]==0) break;
            }
        }else {
            GameWork[4] = ChkMsnEnd(type, sno, mno);
        }
        return psp+3;
    }

    private int EvtCmd_MsnEndChk2(int psp) {
        int type, sno, mno, i;
        type = (BaseEvtData[psp+1]&0xff);
        mno = (BaseEvtData[psp+2]&0xff);
        sno = (BaseEvtData[psp+3]&0xff);
        if(mno==255) {
            for(i=0;i!=GameWork[35];i++) {
                if(i==GameWork[3]) continue;
                GameWork[4] = ChkMsnEnd(type, sno, i+1);
                if(GameWork[4]==0) break;
            }
        }else
            GameWork[4] = ChkMsnEnd(type, sno, mno);
        return psp+4;
    }

    private int EvtCmd_SceStr(int psp) {
        int no = (BaseEvtData[psp+1]&0xff);
        int msgno = (BaseEvtData[psp+3]&0xff)*256+(BaseEvtData[psp+2]&0xff);
        SceDataBuf[no] = msgno;
        return psp+4;
    }

    private int EvtCmd_EndChk(int psp) {
        return psp+2;
    }

	// Event command handlers that set, check and clear card, party, base and battle state,
	// plus the mission battle start routine.
	
	private int EvtCmd_CurSet(final int psp) {
		//カーソル位置をセット

		int pos = psp;
		
		int xpos = (BaseEvtData[pos + 1] & 0xff) + (BaseEvtData[pos + 2] & 0xff) * 256;
		int ypos = (BaseEvtData[pos + 3] & 0xff) + (BaseEvtData[pos + 4] & 0xff) * 256;
		
		MapSP[8].x = xpos * 256;
		MapSP[8].y = ypos * 256;
		
		pos += 5;
		return pos;
	}

	private int EvtCmd_CurMove(final int psp) {
		//カーソルを指定位置に移動

		int pos = psp;
		
		int xpos = (BaseEvtData[pos + 1] & 0xff) + (BaseEvtData[pos + 2] & 0xff) * 256;
		int ypos = (BaseEvtData[pos + 3] & 0xff) + (BaseEvtData[pos + 4] & 0xff) * 256;
		
		final int MOVE_TIME = 4;
		MapSP[8].wk[0] = xpos * 256;
		MapSP[8].wk[1] = ypos * 256;
		xpos -= MapSP[8].x / 256;
		ypos -= MapSP[8].y / 256;
		int k = xpos * xpos + ypos * ypos;
		k = calc_sqrt(k) / MOVE_TIME;
		if (k == 0) {
			k = 1;
		}
		MapSP[8].wk[3] = xpos * 256 / k;
		MapSP[8].wk[4] = ypos * 256 / k;
		MapSP[8].wk[2] = k;
		MapSP[8].achg(MapObjAnm[9]);
		
		pos += 5;
		return pos;
	}

	private int EvtCmd_CardSet(final int psp) {
		//カードを増やす

		int pos = psp;

		int no = (BaseEvtData[pos + 1] & 0xff) + (BaseEvtData[pos + 2] & 0xff) * 256;
		int cnt = BaseEvtData[pos + 3] & 0xff;

		taka.cardcnt[no - 1] += cnt;
		if (taka.cardcnt[no - 1] > 99) taka.cardcnt[no - 1] = 99;

		pos += 4;
		return pos;
	}

	private int EvtCmd_CardUChk(final int psp) {
		//カード保持判定（枚数分）

		int pos = psp;

		int no = (BaseEvtData[pos + 1] & 0xff) + (BaseEvtData[pos + 2] & 0xff) * 256;	//カード番号
		int cnt = BaseEvtData[pos + 3] & 0xff;
		
		GameWork[4] = 0;
		if (taka.cardcnt[no - 1] >= cnt) {
			GameWork[4] = 1;
		}

		pos += 4;
		return pos;
	}

	private int EvtCmd_CardDChk(final int psp) {
		//指定枚数以下のときに分岐

		int pos = psp;

		int no = (BaseEvtData[pos + 1] & 0xff) + (BaseEvtData[pos + 2] & 0xff) * 256;
		int cnt = BaseEvtData[pos + 3] & 0xff;
		
		GameWork[4] = 0;
		if (taka.cardcnt[no - 1] <= cnt) {
			GameWork[4] = 1;
		}

		pos += 4;
		return pos;
	}

	private int EvtCmd_CurWait(final int psp) {
		//カーソルの移動を待つ

		int pos = psp;
		
		if (MapSP[8].wk[2] != 0) {
			pos = 0;
		} else {
			pos++;
		}
		
		return pos;
	}

	private int EvtCmd_KyotenOpen(final int psp) {
		//拠点を登録（引数：拠点No）

		int pos = psp;
		
		final int basestno = 33;
		int i = BaseEvtData[pos + 1] & 0xff;
		WorkBitOn(GameWork, basestno, i);
		MapSP[i + 0].wk[1] = 0;
		
		pos += 2;
		return pos;
	}

	private int EvtCmd_KyotenClose(final int psp) {
		//拠点を解放（引数：拠点No）

		int pos = psp;
		
		final int basestno = 33;
		int i = BaseEvtData[pos + 1] & 0xff;
		WorkBitOff(GameWork, basestno, i);
		
		pos += 2;
		return pos;
	}
	
	private int EvtCmd_MsnSet(final int psp) {
		//ミッション番号をセット

		int pos = psp;
		
		if (EvtWork[15] != 0) {
			GameWork[39] = GameWork[38];
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos++;
		}
		
		return pos;
	}
	
	private int EvtCmd_EndOn(final int psp) {
		//引数を読み飛ばすだけ

		int pos = psp;
		
		// The argument is unused; the 2-byte skip still keeps the stream aligned.
		pos += 2;
		return pos;
	}

	private int EvtCmd_EndOff(final int psp) {
		//引数を読み飛ばすだけ

		int pos = psp;
		
		pos += 2;
		return pos;
	}
	
	private int EvtCmd_CardNum(final int psp) {
		//カード枚数チェック

		int pos = psp;

		final int MAXCARD = 1000;			//カード種類
		
		int type = BaseEvtData[pos + 1] & 0xff;	//タイプ：0:所持チェック 1:編成総数 2:強制 3:抜擢 4:限定
		int no;									//番号：65535:総数絞込無し
		no = (BaseEvtData[pos + 2] & 0xff) + (BaseEvtData[pos + 2 + 1] & 0xff) * 256;
		int kcnt = BaseEvtData[pos + 4] & 0xff;	//枚数
		
		int type2 = type & 0x80;	//0:枚数以上  0x80:枚数以下
		type &= 0x7f;
		if (type == 0) {
			//常に所持カードを判定
			
			int cnt = 0;
			if (no == 65535) {
				for (int i = 0; i != MAXCARD; i++) {
					cnt += taka.cardcnt[i];
				}
			} else {
				cnt = taka.cardcnt[no - 1];
			}
			if (type2 == 0) {
				if (cnt < kcnt) {
					GameWork[38] = 0;
				}
			} else {
				if (cnt > kcnt) {
					GameWork[38] = 0;
				}
			}
		} else if ((type == 1) || (type == 2) || (type == 3) || (type == 4)) {
			int item;
			if (taka.carddat[no - 1][0] == 2) item = 1; else item = 0;
			
			for (int i = 0; i != 10; i++) {
				if ((GameWork[38] & (1 << i)) != 0) {
					int cnt = 0;
					if (type == 1) {
						//編成総数を判定
						
						for (int m = 0; m != 9; m++) {
							if (GetDeckCardNo(i, m, item) == no) cnt++;
						}
					} else {
						if (type == 2) {
							//強制を判定
							
							if (GetDeckCardNo(i, 0, item) == no) cnt++;
							if (GetDeckCardNo(i, 1, item) == no) cnt++;
							if (GetDeckCardNo(i, 2, item) == no) cnt++;
							if (GetDeckCardNo(i, 3, item) == no) cnt++;
						} else if (type == 3) {
							//抜擢を判定
							
							if (GetDeckCardNo(i, 5, item) == no) cnt++;
							if (GetDeckCardNo(i, 6, item) == no) cnt++;
							if (GetDeckCardNo(i, 7, item) == no) cnt++;
							if (GetDeckCardNo(i, 4, item) == no) cnt++;							
						} else if (type == 4) {
							//限定を判定
							
							if (GetDeckCardNo(i, 8, item) == no) cnt++;
						}
					}
					if (type2 == 0) {
						if (cnt < kcnt) {
							GameWork[38] &= ~(1 << i);
						}
					} else {
						if (cnt > kcnt) {
							GameWork[38] &= ~(1 << i);
						}
					}
				}
			}
		}
		
		if (GameWork[38] == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 5;
		}

		return pos;
	}

	private int EvtCmd_CardClass(final int psp) {
		//カード種別（属性）チェック
		
		int pos = psp;

		int type = BaseEvtData[pos + 1] & 0xff;					//タイプ：0:所持チェック 1:編成総数 2:強制 3:抜擢 4:限定
		int clas = BaseEvtData[pos + 2] & 0xff;					//種別（属性）
		int kcnt = BaseEvtData[pos + 3] & 0xff;					//枚数

		if (ChkCardMsnChkBit(type, clas, kcnt, 3, 0) == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 4;
		}
		
		return pos;
	}

	private int EvtCmd_CardType(final int psp) {
		//カードタイプのチェック
		
		int pos = psp;

		int type = BaseEvtData[pos + 1] & 0xff;					//タイプ：0:所持チェック 1:編成総数 2:強制 3:抜擢 4:限定
		int clas = BaseEvtData[pos + 2] & 0xff;					//カードタイプ
		int kcnt = BaseEvtData[pos + 3] & 0xff;					//枚数

		if (ChkCardMsnChkBit(type, clas, kcnt, 2, 0) == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 4;
		}
		
		return pos;
	}
	
	private int EvtCmd_CardCDType(final int psp) {
		//カードCDタイプのチェック

		int pos = psp;

		int type = BaseEvtData[pos + 1] & 0xff;					//タイプ：0:所持チェック 1:編成総数 2:強制 3:抜擢 4:限定
		int clas = BaseEvtData[pos + 2] & 0xff;					//CDタイプ
		int kcnt = BaseEvtData[pos + 3] & 0xff;					//枚数

		int item = 0;
		if (clas == 2) {
			item = 1;
		}
		
		if (ChkCardMsnChkBit(type, clas, kcnt, 0, item) == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 4;
		}
		
		return pos;
	}

	private int ChkCardMsnChkBit(final int type_in, final int clas, final int kcnt, final int prm, final int item) {
		//指定パラメータをもつカードを判定

		final int MAXCARD = 1000;			//カード種類
		
		int type = type_in;
		int type2 = type & 0x80;	//0:枚数以上  0x80:枚数以下
		
		type &= 0x7f;
		if (type == 0) {
			//常に所持カードを判定
			int cnt = 0;
			for (int i = 0; i != MAXCARD; i++) {
				if (taka.cardcnt[i] != 0) {
					if (taka.carddat[i][prm] == clas) {
						cnt++;
					}
				}
			}
			if (type2 == 0) {
				if (cnt < kcnt) {
					GameWork[38] = 0;
				}
			} else {
				if (cnt > kcnt) {
					GameWork[38] = 0;
				}
			}
		} else if ((type == 1) || (type == 2) || (type == 3) || (type == 4)) {
			for (int i = 0; i != 10; i++) {
				if ((GameWork[38] & (1 << i)) != 0) {
					int cnt = 0;
					if (type == 1) {
						//編成総数を判定
						for (int m = 0; m != 9; m++) {
							if (GetDeckCardDat(i, m, prm, item) == clas) cnt++;
						}
					} else {
						if (type == 2) {
							//強制を判定
							if (GetDeckCardDat(i, 0, prm, item) == clas) cnt++;
							if (GetDeckCardDat(i, 1, prm, item) == clas) cnt++;
							if (GetDeckCardDat(i, 2, prm, item) == clas) cnt++;
							if (GetDeckCardDat(i, 3, prm, item) == clas) cnt++;
						} else if (type == 3) {
							//抜擢を判定
							if (GetDeckCardDat(i, 5, prm, item) == clas) cnt++;
							if (GetDeckCardDat(i, 6, prm, item) == clas) cnt++;
							if (GetDeckCardDat(i, 7, prm, item) == clas) cnt++;
							if (GetDeckCardDat(i, 4, prm, item) == clas) cnt++;							
						} else if (type == 4) {
							//限定を判定
							if (GetDeckCardDat(i, 8, prm, item) == clas) cnt++;
						}
					}
					if (type2 == 0) {
						if (cnt < kcnt) {
							GameWork[38] &= ~(1 << i);
						}
					} else {
						if (cnt > kcnt) {
							GameWork[38] &= ~(1 << i);
						}
					}
				}
			}
		}
		
		if (GameWork[38] == 0) {
			return 0;
		}
		return 1;
	}

	private int GetSceOutCome(final int type, final int sno) {
		final int MAXMSNNUM = 40;			//シナリオ中の最大ミッション数
		final int MISSIONBUF = 2560;	//ミッション初期フラグ
		
		int cnt = 0;
		if ((type & 0x01) == 0) {

			//ミッションフラグから認識する
			for (int i = 0; i != MAXMSNNUM; i++) {
				int fno = sno * MAXMSNNUM + i + MISSIONBUF;
				if (WorkBitChk(EvtFlgBuf, 0, fno) != 0) cnt++;
			}
		} else {
			//専用バッファから認識する
			cnt = MsnFailBuf[sno];
		}
		
		return cnt;
	}
	
	private int EvtCmd_MsnSceOutCome(final int psp) {
		//ミッションシナリオ戦果をチェック

		int pos = psp;

		int type = BaseEvtData[pos + 1] & 0xff;					//タイプ＆分岐条件（ビット０）　0:ミッション戦果から判定する 1:専用バッファから判定する
		int sno = BaseEvtData[pos + 2] & 0xff;					//シナリオ番号　255:全体
		int kcnt = BaseEvtData[pos + 3] & 0xff;					//必要戦果（ミッション成功数など）

		int cnt = 0;
		if (sno != 255) {
			cnt = GetSceOutCome(type, sno);
		} else {
			for (int i = 0; i != 64; i++) {
				cnt += GetSceOutCome(type, i);
			}
		}
		
		if ((type & 0x80) == 0) {
			//以上判定
			if (cnt < kcnt) {
				GameWork[38] = 0;
			}
		} else {
			//以下判定
			if (cnt > kcnt) {
				GameWork[38] = 0;
			}
		}
		
		if (GameWork[38] == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 4;
		}

		return pos;
	}

	private int EvtCmd_PtyPrm(final int psp) {
		//パーティパラメータにより絞り込み
		
		int pos = psp;
		
		int type = BaseEvtData[pos + 1] & 0xff;
		int kcnt = (BaseEvtData[pos + 2] & 0xff) + (BaseEvtData[pos + 2 + 1] & 0xff) * 256;	//基準値

		int cnt = 0;
		
		for (int i = 0; i != 10; i++) {
			if ((GameWork[38] & (1 << i)) != 0) {
				switch (type & 0x7f) {
				case 0:
					cnt = taka.deckwork[i][21];
					break;
				case 1:
					cnt = taka.deckwork[i][22];
					break;
				case 2:
					cnt = taka.deckwork[i][23];
					break;
				case 3:
					cnt = taka.deckwork[i][24];
					break;
				case 4:
					cnt = taka.deckwork[i][25];
					break;
				case 5:
					cnt = taka.deckwork[i][26];
					break;
				case 6:
					cnt = taka.deckwork[i][27];
					break;
				case 7:
					cnt = taka.deckwork[i][20];
					break;
				}
				if ((type & 0x80) == 0) {
					if (cnt < kcnt) {
						GameWork[38] &= ~(1 << i);
					}
				} else {
					if (cnt > kcnt) {
						GameWork[38] &= ~(1 << i);
					}
				}
			}
		}

		if (GameWork[38] == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 4;
		}
		
		return pos;
	}

	private int EvtCmd_PtyAtb(final int psp) {
		//パーティ属性値で絞り込み
		
		int pos = psp;
		
		int atb = BaseEvtData[pos + 1] & 0xff;
		int type = atb & 0xc0;

		int suji = 0;
		for (int i = 0; i != 10; i++) {

			if ((GameWork[38] & (1 << i)) != 0) {

				//数値を取得
				switch (atb & 0x1f) {
				case 0:
					suji = taka.deckwork[i][28];
					break;
				case 1:
					suji = taka.deckwork[i][29];
					break;
				case 2:
					suji = taka.deckwork[i][30];
					break;
				case 3:
					suji = taka.deckwork[i][31];
					break;
				}

				//分岐判定
				boolean flg = false;
				if (type == 0) {
					flg = (suji <= 0);
				} else {
					if ((type & 0x40) != 0) {
						flg = (suji >= 0);
					} else {
						flg = (suji != 0);
					}
				}
				if (flg) {
					GameWork[38] &= ~(1 << i);
				}
			}
		}

		if (GameWork[38] == 0) {
			pCurEvtData[1] = 0;
			pos = 0;
		} else {
			pos += 2;
		}
		
		return pos;
	}
	
	private int EvtCmd_Back(final int psp) {
		//背景画像を登録

		int pos = psp;
		
		int no = BaseEvtData[pos + 1] & 0xff;
		cm.clrimg(MapMIM, MapIM, 19);
		MapDP[37].m = null;
		if (no != 255) {
			byte[] d = GetEvtDataBin(no + 301);
			cm.getimgmem(MapMIM, MapIM, 19, d);
			
			MapDP[37].m = MapIM[19];
		}

		pos += 2;
		return pos;
	}
	
	private int EvtCmd_Btl(final int psp) {
		//対ミッションバトルを行う

		int pos = psp;
		
		final int MISSIONBUF = 2560;	//ミッション初期フラグ

		if (pCurEvtData[3] == 0) {
			//ミッションフラグから達成フラグを選択
			int no = GameWork[2] * 40 + GameWork[3];
			no += MISSIONBUF;
			if (WorkBitChk(EvtFlgBuf, 0, no) != 0) {
				FadeWork[0] = 3;
				String str = cm.txt1str(SysMsgBuf, 5);
				cm.showseldialog(taka.st[19], str);
				pCurEvtData[3]++;
			} else {
				pCurEvtData[3] = 2;
			}
		} else if (pCurEvtData[3] == 1) {
			if (cm.dialogok == 1) {
				pCurEvtData[3] = pCurEvtData[3] + 2;
				GameWork[29] = 1;
			} else if (cm.dialogok == 2) {
				pCurEvtData[3]++;
			}
		} else if (pCurEvtData[3] == 2) {
			//敵デッキデータ（1枚2バイト）を読み込む
			GameWork[31] = BaseEvtData[pos + 1] & 0xff;
			
			BtlDecBuf[0] = (BaseEvtData[pos + 2] & 0xff) + (BaseEvtData[pos + 2 + 1] & 0xff) * 256;
			BtlDecBuf[9] = (BaseEvtData[pos + 4] & 0xff) + (BaseEvtData[pos + 4 + 1] & 0xff) * 256;
			BtlDecBuf[1] = (BaseEvtData[pos + 6] & 0xff) + (BaseEvtData[pos + 6 + 1] & 0xff) * 256;
			BtlDecBuf[10] = (BaseEvtData[pos + 8] & 0xff) + (BaseEvtData[pos + 8 + 1] & 0xff) * 256;
			BtlDecBuf[2] = (BaseEvtData[pos + 10] & 0xff) + (BaseEvtData[pos + 10 + 1] & 0xff) * 256;
			BtlDecBuf[11] = (BaseEvtData[pos + 12] & 0xff) + (BaseEvtData[pos + 12 + 1] & 0xff) * 256;
			BtlDecBuf[3] = (BaseEvtData[pos + 14] & 0xff) + (BaseEvtData[pos + 14 + 1] & 0xff) * 256;
			BtlDecBuf[12] = (BaseEvtData[pos + 16] & 0xff) + (BaseEvtData[pos + 16 + 1] & 0xff) * 256;
			BtlDecBuf[4] = (BaseEvtData[pos + 18] & 0xff) + (BaseEvtData[pos + 18 + 1] & 0xff) * 256;
			BtlDecBuf[13] = (BaseEvtData[pos + 20] & 0xff) + (BaseEvtData[pos + 20 + 1] & 0xff) * 256;
			BtlDecBuf[5] = (BaseEvtData[pos + 22] & 0xff) + (BaseEvtData[pos + 22 + 1] & 0xff) * 256;
			BtlDecBuf[14] = (BaseEvtData[pos + 24] & 0xff) + (BaseEvtData[pos + 24 + 1] & 0xff) * 256;
			BtlDecBuf[6] = (BaseEvtData[pos + 26] & 0xff) + (BaseEvtData[pos + 26 + 1] & 0xff) * 256;
			BtlDecBuf[15] = (BaseEvtData[pos + 28] & 0xff) + (BaseEvtData[pos + 28 + 1] & 0xff) * 256;
			BtlDecBuf[7] = (BaseEvtData[pos + 30] & 0xff) + (BaseEvtData[pos + 30 + 1] & 0xff) * 256;
			BtlDecBuf[16] = (BaseEvtData[pos + 32] & 0xff) + (BaseEvtData[pos + 32 + 1] & 0xff) * 256;
			BtlDecBuf[8] = (BaseEvtData[pos + 34] & 0xff) + (BaseEvtData[pos + 34 + 1] & 0xff) * 256;
			BtlDecBuf[17] = (BaseEvtData[pos + 36] & 0xff) + (BaseEvtData[pos + 36 + 1] & 0xff) * 256;
			
			if (BtlPrmBuf[6] == 0) {
				BtlPrmBuf[6] = 8;
			} else {
				BtlPrmBuf[6] = 9;
			}
			ContBtlIn(0);
			
			NextJob = 30;
			GameExitFlg = 4;
			GameWork[29] = 0;
			pCurEvtData[3]++;
			cm.evtlogflg = 0;
		} else if (pCurEvtData[3] == 3) {
			if (GameWork[29] != 0) {
				//ログにミッション名を書き込む
				
				cm.evtlogflg = 1;
				cm.evtlog += ItoListStr[(GameWork[29] - 1) + 41] + "\n\n";
				
				SetEvtMsg();
				pCurEvtData[3] = 0;
				GameWork[5] = GameWork[29] - 1;

				BtlPrmBuf = null;
				BtlPrmBuf = new int[7];
				BtlPtyDecBuf = null;
				pos += 38;
				return pos;
			}
		}

		return 0;
	}
	
	//	バトルパラメータコマンド
	//	ターン設定
	private int EvtCmd_BtlTurn(int psp)
	{
		BtlPrmBuf[4] = BaseEvtData[psp+1+0]&0xff;
		BtlPrmBuf[5] = BaseEvtData[psp+1+1]&0xff;
		return psp+1+2;
	}

	private int EvtCmd_BtlWin(int psp)
	{
		//	バトル勝利条件設定
		BtlPrmBuf[0] = BaseEvtData[psp+1+0]&0xff;
		BtlPrmBuf[1] = BaseEvtData[psp+1+1]&0xff;
		BtlPrmBuf[2] = BaseEvtData[psp+1+2]&0xff;
		BtlPrmBuf[3] = (BaseEvtData[psp+1+3]&0xff)+(BaseEvtData[psp+1+4]&0xff)*256;
		BtlPrmBuf[6] = BaseEvtData[psp+1+5]&0xff;
		return psp+1+6;
	}
	
	//	デッキ設定
	private int EvtCmd_BtlDeck(int psp)
	{
		BtlPtyDecBuf = new int[18];
		BtlPtyDecBuf[ 0] = (BaseEvtData[psp+1+0*2+0]&0xff)+(BaseEvtData[psp+1+0*2+1]&0xff)*256;
		BtlPtyDecBuf[ 9] = (BaseEvtData[psp+1+1*2+0]&0xff)+(BaseEvtData[psp+1+1*2+1]&0xff)*256;
		BtlPtyDecBuf[ 1] = (BaseEvtData[psp+1+2*2+0]&0xff)+(BaseEvtData[psp+1+2*2+1]&0xff)*256;
		BtlPtyDecBuf[10] = (BaseEvtData[psp+1+3*2+0]&0xff)+(BaseEvtData[psp+1+3*2+1]&0xff)*256;
		BtlPtyDecBuf[ 2] = (BaseEvtData[psp+1+4*2+0]&0xff)+(BaseEvtData[psp+1+4*2+1]&0xff)*256;
		BtlPtyDecBuf[11] = (BaseEvtData[psp+1+5*2+0]&0xff)+(BaseEvtData[psp+1+5*2+1]&0xff)*256;
		BtlPtyDecBuf[ 3] = (BaseEvtData[psp+1+6*2+0]&0xff)+(BaseEvtData[psp+1+6*2+1]&0xff)*256;
		BtlPtyDecBuf[12] = (BaseEvtData[psp+1+7*2+0]&0xff)+(BaseEvtData[psp+1+7*2+1]&0xff)*256;
		BtlPtyDecBuf[ 4] = (BaseEvtData[psp+1+8*2+0]&0xff)+(BaseEvtData[psp+1+8*2+1]&0xff)*256;
		BtlPtyDecBuf[13] = (BaseEvtData[psp+1+9*2+0]&0xff)+(BaseEvtData[psp+1+9*2+1]&0xff)*256;
		BtlPtyDecBuf[ 5] = (BaseEvtData[psp+1+10*2+0]&0xff)+(BaseEvtData[psp+1+10*2+1]&0xff)*256;
		BtlPtyDecBuf[14] = (BaseEvtData[psp+1+11*2+0]&0xff)+(BaseEvtData[psp+1+11*2+1]&0xff)*256;
		BtlPtyDecBuf[ 6] = (BaseEvtData[psp+1+12*2+0]&0xff)+(BaseEvtData[psp+1+12*2+1]&0xff)*256;
		BtlPtyDecBuf[15] = (BaseEvtData[psp+1+13*2+0]&0xff)+(BaseEvtData[psp+1+13*2+1]&0xff)*256;
		BtlPtyDecBuf[ 7] = (BaseEvtData[psp+1+14*2+0]&0xff)+(BaseEvtData[psp+1+14*2+1]&0xff)*256;
		BtlPtyDecBuf[16] = (BaseEvtData[psp+1+15*2+0]&0xff)+(BaseEvtData[psp+1+15*2+1]&0xff)*256;
		BtlPtyDecBuf[ 8] = (BaseEvtData[psp+1+16*2+0]&0xff)+(BaseEvtData[psp+1+16*2+1]&0xff)*256;
		BtlPtyDecBuf[17] = (BaseEvtData[psp+1+17*2+0]&0xff)+(BaseEvtData[psp+1+17*2+1]&0xff)*256;
		return psp+1+2*18;
	}

	//	ミッションフラグ操作（type 0 は 2560 番以降の領域）
	private void EvtCmd_SetMsnFlg(int fmode,int type,int sno,int mno)
	{
		int no = sno*40 + mno;
		
		if(type==0)	{no+=2560;}
		
		if(fmode==0)	{WorkBitOn(EvtFlgBuf,0,no);}
		else			{WorkBitOff(EvtFlgBuf,0,no);}
	}
	
	private int EvtCmd_MsnFlg(int psp)
	{
		int fmode;
		int type;
		int mno;
		int sno;
		
		fmode = BaseEvtData[psp+1+0]&0xff;
		type  = BaseEvtData[psp+1+1]&0xff;
		mno   = BaseEvtData[psp+1+2]&0xff;
		sno = GameWork[2];
		
		EvtCmd_SetMsnFlg(fmode,type,sno,mno);
		
		return psp+1+3;
	}
	private int EvtCmd_MsnFlg2(int psp)
	{
		int fmode;
		int type;
		int mno;
		int sno;
		
		fmode = BaseEvtData[psp+1+0]&0xff;
		type  = BaseEvtData[psp+1+1]&0xff;
		mno   = BaseEvtData[psp+1+2]&0xff;
		sno = BaseEvtData[psp+1+3]&0xff;
		
		EvtCmd_SetMsnFlg(fmode,type,sno,mno);
		
		return psp+1+4;
	}

	//	イベントコマンドを順に実行する（コマンドが0を返すまで）
	private void ChkEvtCmd(int pevt[])
	{
		int psp;
		int cmd;
		
		pCurEvtData = pevt;
		psp = pevt[1];
		while(true)
		{
			cmd = BaseEvtData[psp]&0xff;
			switch(cmd)
			{
				case  0:	psp = EvtCmd_End(psp);				break;
				case  1:	psp = EvtCmd_Jp(psp);				break;
				case  2:	psp = EvtCmd_Call(psp);				break;
				case  3:	psp = EvtCmd_Ret(psp);				break;
				case  4:	psp = EvtCmd_FlgOn(psp);			break;
				case  6:	psp = EvtCmd_FlgOff(psp);			break;
				case  8:	psp = EvtCmd_FlgOnJp(psp);			break;
				case 10:	psp = EvtCmd_FlgOffJp(psp);			break;
				case 12:	psp = EvtCmd_ChkOnJp(psp);			break;
				case 13:	psp = EvtCmd_ChkOffJp(psp);			break;
				case 14:	psp = EvtCmd_Wait(psp);				break;
				case 15:	psp = EvtCmd_ValSet(psp);			break;
				case 16:	psp = EvtCmd_ValChk(psp);			break;
				case 17:	psp = EvtCmd_ValUChk(psp);			break;
				case 18:	psp = EvtCmd_ValDChk(psp);			break;
				case 19:	psp = EvtCmd_ValAdd(psp);			break;
				case 20:	psp = EvtCmd_ValSub(psp);			break;
				case 21:	psp = EvtCmd_EvtGo(psp);			break;
				case 22:	psp = EvtCmd_RndJp(psp);			break;
				case 23:	psp = EvtCmd_Sys(psp);				break;
				case 24:	psp = EvtCmd_GameOver(psp);			break;
				case 25:	psp = EvtCmd_GameEnd(psp);			break;
				case 26:	psp = EvtCmd_Quake(psp);			break;
				case 27:	psp = EvtCmd_Pic(psp);				break;
				case 28:	psp = EvtCmd_PcDi(psp);				break;
				case 29:	psp = EvtCmd_PcEi(psp);				break;
				case 30:	psp = EvtCmd_Msg(psp);				break;
				case 31:	psp = EvtCmd_MsgClose(psp);			break;
				case 32:	psp = EvtCmd_MsgWait(psp);			break;
				case 33:	psp = EvtCmd_Select(psp);			break;
				case 34:	psp = EvtCmd_Bgm(psp);				break;
				case 35:	psp = EvtCmd_BgmStop(psp);			break;
				case 36:	psp = EvtCmd_Se(psp);				break;
				case 37:	psp = EvtCmd_SeStop(psp);			break;
				case 38:	psp = EvtCmd_BgmDi(psp);			break;
				case 39:	psp = EvtCmd_BgmEi(psp);			break;
				case 40:	psp = EvtCmd_BgmWait(psp);			break;
				case 41:	psp = EvtCmd_SeWait(psp);			break;
				case 42:	psp = EvtCmd_FadeIn(psp);			break;
				case 43:	psp = EvtCmd_FadeOut(psp);			break;
				case 44:	psp = EvtCmd_FadeWait(psp);			break;
				case 45:	psp = EvtCmd_Flash(psp);			break;
				case 47:	psp = EvtCmd_MsnStr(psp);			break;
				case 48:	psp = EvtCmd_MsnEnd(psp);			break;
				case 49:	psp = EvtCmd_CurSet(psp);			break;
				case 50:	psp = EvtCmd_CurMove(psp);			break;
				case 51:	psp = EvtCmd_Btl(psp);				break;
				case 52:	psp = EvtCmd_CardSet(psp);			break;
				case 53:	psp = EvtCmd_CardUChk(psp);			break;
				case 54:	psp = EvtCmd_CurWait(psp);			break;
				case 55:	psp = EvtCmd_KyotenOpen(psp);		break;
				case 56:	psp = EvtCmd_SceStr(psp);			break;
				case 57:	psp = EvtCmd_MsnSet(psp);			break;
				case 58:	psp = EvtCmd_CardDChk(psp);			break;
				case 59:	psp = EvtCmd_MsnEndChk(psp);		break;
				case 60:	psp = EvtCmd_CardNum(psp);			break;
				case 61:	psp = EvtCmd_CardClass(psp);		break;
				case 62:	psp = EvtCmd_CardType(psp);			break;
				case 63:	psp = EvtCmd_CardCDType(psp);		break;
				case 64:	psp = EvtCmd_MsnEndChk2(psp);		break;
				case 65:	psp = EvtCmd_MsnSceOutCome(psp);	break;
				case 66:	psp = EvtCmd_PtyPrm(psp);			break;
				case 67:	psp = EvtCmd_PtyAtb(psp);			break;
				case 68:	psp = EvtCmd_Back(psp);				break;
				case 69:	psp = EvtCmd_BtlTurn(psp);			break;
				case 70:	psp = EvtCmd_BtlWin(psp);			break;
				case 71:	psp = EvtCmd_BtlDeck(psp);			break;
				case 72:	psp = EvtCmd_MsnFlg(psp);			break;
				case 73:	psp = EvtCmd_MsnFlg2(psp);			break;
				case 74:	psp = EvtCmd_KyotenClose(psp);		break;
				default:										break;
			}
			if(psp==0){return;}
			pevt[1] = psp;
		}
	}

	//	有効で停止していないイベントを実行する
	private void ChkEvt()
	{
		for(int i=0;i!=1;i++){
			if(EvtData[i][1]!=0 && (EvtData[i][0]&1)==0){
				EvtWork[7] = i;
				ChkEvtCmd(EvtData[i]);
			}
		}
	}

	public void SetScrollViewText()
	{
		if(gm.stp==0)
		{
			((Activity)cm.ca.context).runOnUiThread(new Runnable(){
				public void run(){
					LinearLayout ll;
					cm.ca.am.setContentView(R.layout.samplescoll);
					ll = (LinearLayout)cm.ca.am.findViewById(R.id.samplescroll_layout);
					ll.removeViewAt(0);
					cm.ca.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,100));
					ll.addView(cm.ca,0);
					TextView stv = (TextView)cm.ca.am.findViewById(R.id.samplescroll_text);
					String ss;
					ss = "";
					for(int i=0;i!=50;i++){
						ss += "メッセージ"+i+"\n";
					}
					stv.setText(ss);
				}
			});
			gm.stp = 1;
		}
		cm.cc = Color.rgb(0xff,0x00,0x00);
		cm.fg|=1;
	}
	
	public int NameInputMain(int type)
	{
		int	ret;
		ret = 0;
		if(NameWork==null){
			NameWork = new int[8];
			EditName = gm.AreaUserName;
			if(type==0){
				NameWork[0] = 0;
			}else{
				NameWork[0] = 10;
			}
		}
		if(NameWork[0]==0)
		{
			cm.showdialog("ニックネーム登録","ARENAで対戦するには\nニックネームを登録して\nいただく必要があります。");
			NameWork[0] = 1;
		}else if(NameWork[0]==1){
			if(cm.dialogok!=0) {NameWork[0] = 2;}
		}else if(NameWork[0]==2){
			NameWork[1] = 0;
			((Activity)gm.ca.context).runOnUiThread(new Runnable(){
				public void run(){
					final View layoutForDialog = LayoutInflater.from(gm.ca.context).inflate(R.layout.name,null);
					AlertDialog.Builder ad = new AlertDialog.Builder(gm.ca.context);
					ad.setView(layoutForDialog);
					ad.setTitle("ニックネーム入力");
					EditText edit = (EditText)layoutForDialog.findViewById(R.id.NAME_EDIT_TEXT);
					edit.setText(EditName);
					ad.setPositiveButton("OK",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which)
						{
							if(NameWork!=null){
								NameWork[1] = 1;
								EditText edit = (EditText)layoutForDialog.findViewById(R.id.NAME_EDIT_TEXT);
								EditName = edit.getText().toString();
							}
						}
					});
					ad.setNegativeButton("CANCEL",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which)
						{
							NameWork[1] = 2;
						}
					});
					AlertDialog alertDialog = ad.create();
					alertDialog.show();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						public void onDismiss(DialogInterface dialog)
						{
							if(NameWork!=null){
								if(NameWork[1]==0){NameWork[1] = 2;}
							}
						}
					});
				}
			});
			NameWork[0] = 3;
		}else if(NameWork[0]==3){
			if(NameWork[1]==1){
				NameWork[0] = 5;
			}else if(NameWork[1]==2){
				NameWork[0] = 4;
			}
		}else if(NameWork[0]==4){
			ret = 2;
		}else if(NameWork[0]==5){
			if(EditName.equals("")){
				NameWork[0] = 2;
			}else{
				byte r[];
				r = null;
				try{
					r = cm.showretryhttpdialog(gm.PhpURL +"bin/name.php?uid="+gm.AmwUseId+"&name="+URLEncoder.encode(EditName,"UTF-8"));
				}catch(Exception e){
					r = null;
					System.err.println(e);
				}
				if(r!=null){
					String s = new String(r);
					String ss[] = cm.java_SplitLine(s,44);
					if(ss.length==3){
						if(ss[0].equals("OK")){
							gm.AreaUserName = EditName;
							cm.showdialog("確認","ニックネーム登録が完了しました。");
							NameWork[0] = 6;
						}else if(ss[0].equals("NG")){
							cm.showdialog("登録エラー",ss[2]);
							NameWork[0] = 1;
						}
					}else{
						NameWork[0] = 2;
					}
				}else{
					NameWork[0] = 2;
				}
			}
		}else if(NameWork[0]==6){
			if(cm.dialogok!=0) {ret = 1;}
		}else if(NameWork[0]==10){
	        cm.showseldialog("ニックネーム修正",gm.AreaUserName+"\nニックネームを修正しますか？");
	        NameWork[0] = 11;
		}else if(NameWork[0]==11){
			if(cm.dialogok==1) {NameWork[0] = 2;}
			else if(cm.dialogok==2) {ret = 2;}
		}
		if(ret!=0){NameWork = null;}
		return ret;
	}
}
