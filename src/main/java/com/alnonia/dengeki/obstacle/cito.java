package com.alnonia.dengeki.obstacle;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;

public final class cito {
	// ---------------------------------------------------------------
	// 定数定義
	private static int[] DataFadeTbl = {
		0x05, 0x0c, 0x06, 0x06, 0x07, 0x0e, 0x08, 0x14,
	};
	private int[][] msgbtnuv = {
		{ 0, 0x30, 0x60, 0x90, },
		{ 0, 0, 0, 0, },
	};
	private int[] msgbtnanm = {
		4, 0, 4, 1, 4, 0, 4, 2,	4, 3,-8,
	};
	private int[] FlashTbl = {
		0, Color.rgb(255,255,255), Color.rgb(255, 20, 34), Color.rgb(255,255,16),
	};
	private int[] MapObjSortTbl = {	// 表示順
			41, 45, 44, 42,
			40, 0, 46, 47,
	};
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
	private int[] MapObjWH = {		// リソースのＷ、Ｈ
		0x34, 0x3c, 0x48, 0x44,
		0x3c, 0x44, 0x38, 0x28,
		0x34, 0x2c, 0x00, 0x00,
		0x64, 0x48, 0x30, 0x30,
	};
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
	private int[] MapPNameUV = {	// プレイヤー名表示ＵＶ座標＋ＵＶコードテーブル
		0x00, 0x05, 0x04, 0x03, 0x01, 0x02, 0x06, 0x02,
	};
	private int[] MapKPosTbl = {
		0, 1, 2, 3, 4, 5, 7, 6,
	};
	private int[] KyotenShopTbl = {
		0, 3, 2, 1, 0, 0, 4, 0,
	};
	private final int[] HoliDayTbl = {
		1, 0x24, 0x44, 9, 0, 0, 8, 0,
	};
	private final int[] ShopTbl = {
		0, 3, 24, 15<<3, 6, 35, 20<<3, 7, 46, 25<<3, 8, 57, 30<<3,
		9, 68,  5<<3, 4, 11
	};
	// ---------------------------------------------------------------
	// 変数定義
	private adrw dp[];								// 描画メインデータ
	private aspr sp[];								// スプライトデータ
	private Bitmap im[];							// イメージアドレスデータ
	public int GameWork[];							// ゲームワーク
	private int SelWork[];							// 選択肢ワーク
	private int EvtWork[];							// イベントワーク
	public int NameWork[];							// 名前データ
	private int[] wrk;								// 汎用ワーク
	private agam gm;								// ゲーム全体状態アドレス
	private t_button btn[];
	public int KeyDir4;

	private int[][] nmlwinwk;						// 通常描画ウィンドウレイヤーワークデータ
	private adrw[][] nmlfn;							// 通常描画ウィンドウレイヤーファンクションデータ
	private adrw[][] nmlwindp;						// 通常描画ウィンドウレイヤーメインデータ
	private int[] SelWK;							// 選択メニューワークデータ
	private adrw[] SelFN;							// 選択メニューファンクションデータ
	private adrw[] SelDP;							// 選択メニュー描画パーツ
	private AlertDialog WebDialog;

	private Bitmap[] MapIM, MapMIM;					// ＭＡＰ用のイメージ
	private aspr[] MapSP;							// ＭＡＰ用のスプライトデータ
	private int MapModeStep;						// マップモードステップ
	private adrw[] MapDP;							// ＭＡＰ用の描画データ
	private int ObjDispX, ObjDispY;					// ユ〜ザー表示座標

	private int[] MsnListWK;						// ミッションリスト画面ワークデータ
	private adrw[] MsnListDP;						// ミッションリスト画面描画データ
	private adrw[] MsnListFN;						// ミッションリスト画面ファンクションデータ
	private adrw[][] MsnPageFN;						// ミッションリスト画面のページ用データ
	private int[][] ShopWK;							// ショップワーク
	private int[] ShopListTbl;						// ショップリストテーブル
	private adrw[][] ShopDP, ShopFN;				// ショップ画面描画データ
	private int ShopListMax;						// ショップリストデータ最大値
	private int[] pCurEvtData;						// イベントリストデータ現在ポインタ

	private int PCSysLock;							// カードコレクトシステムロックフラグ
	private int GameExitFlg, BtlFlg;
	public int ItoDataOfs;							// データオフセット
	private int NextJob;							// ネクストジョブ
	public int FlashWork;							// フラッシュワーク
	public int FadeWork[];							// フェードワーク
	private adrw FadeDP[];							// フェード描画データ
	public byte[] SysMsgBuf;						// システムメッセージバッファ

	private int SeNo, BgmNo;						// サウンドナンバー
	public ctaka taka;
	private acmn cm;								// 共通セクション
	public int[] BtlDecBuf, BtlPrmBuf;				// 戦闘パラメータ、デコードバッファ
	public int[] BtlPtyDecBuf;
	public int arena_shopflg;						// アリーナショップフラグ

	public String[] ItoListStr;						// リスト文字列
	public short[] MsnFailBuf;						// 失敗ミッションバッファ
	private int[] EvtData[];						// イベントデータ
	public int[] EvtFlgBuf;							// フラッグバッファ
	public int[] MsnDataBuf;						// データバッファ
	public byte[] EfcDataBuf;						// エフェクトデータバッファ

	public String EditName;							// 文字入力メッセージ
	private byte[] BaseEvtData;						// 展開元の基のイベントデータ

	private String AmwItemId;						// アイテムＩＤ
	private String AmwPayMentId;					// 支払い方法ＩＤ
	private String BuyUrl;							// 購入ＵＲＬ
	private int BuyMissTime;						// 購入ミス回数
	private int FacePutFlg;

	public String SceTitleStr;
	public byte[] SceMsgBuf, SceListMsgBuf;
	public int[] SceDataBuf;
	public String[] CardPackTxt;
	public int CardPackMax;
	public int[] CardPackWork;
	private byte[] HttpDataBuf;
	public String PcName;

	private String io_str;
	// ---------------------------------------------------------------
	public cito(acmn c, agam g){
		cm = c;
		gm = g;
		ItoDataOfs = g.dat[1];
		dp = new adrw[48];
		sp = new aspr[8];
		im = new Bitmap[16];
		btn = new t_button[16];
		SeNo = -1;
		BgmNo = -1;
		HttpDataBuf = null; SceListMsgBuf = null;
		InitSelMenu(-1, 0);
		InitGameWork();

		// ItoListStr must hold at least 41 entries by this point, because both buttons read entry
		// 40.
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
	 * Only the entries are cleared. The arrays are kept so they can be refilled.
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


	/**
	 * Later tests override earlier ones. With several bits set, 0x00080000 wins and gives 0. With
	 * none set, the result is -1.
	 */
	public void MakeKeyDir(){
		int dkey = -1;
		int key = cm.kd;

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
		// Each char takes one int, followed by a 0 terminator. "obstacle" uses 9 words.
		int i, max = s.length();
		for (i=0; i!=max; i++) {
			swork[wcnt++] = s.charAt(i);
		}
		swork[wcnt++] = 0;
		return wcnt;
	}
	/**
	 * Reads until a 0 word. The stored string must have been written by SetSaveString, or reading
	 * runs past it.
	 */
	public int SetLoadString(int[] swork, int wcnt, StringBuffer s) {
		char b;
		while ((b = (char) swork[wcnt++]) != 0) s.append(b);
		return wcnt;
	}

	/**
	 * Packs two shorts into each int, the first in the low 16 bits. For example {1, 2} becomes
	 * 0x00020001. The array length must be even.
	 */
	public int SetSaveShort(int[] swork, int wcnt, short s[]) {
		for(int i=0; i!=s.length; i+=2) {
			swork[wcnt++] = (s[i+0]&0xffff)|((s[i+1]&0xffff)<<16);
		}
		return wcnt;
	}
	/**
	 * Inverse of SetSaveShort. It must see the same even array length that was saved.
	 */
	public int SetLoadShort(int[] swork, int wcnt, short s[]) {
		for(int i=0; i!=s.length; i+=2) {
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

	/**
	 * Save layout: the "obstacle" tag with a zero terminator, one checksum word, then this
	 * object's data, then taka's data. spos is a byte offset, so it is divided by 4 to index the
	 * int array gm.svdt.
	 */
	public void SaveGameWork(int spos, int size) {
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
		// The checksum is the wrapping int sum of every word after the checksum slot up to size,
		// including unused trailing zeros. A change in size or layout makes older saves fail this
		// check.
		for(i=sumpos+1; i!=size; i++) sum += savework[i];
		savework[sumpos] = sum;

		System.arraycopy(savework, 0, gm.svdt, spos/4, savework.length);
	}
	// 成功すれば０／失敗すれば１
	public int LoadGameWork(int spos, int size) {
		// Returns 1 when the tag or checksum does not match. Both checks run before ItoLoad and
		// TakaLoad, so a rejected save leaves the current game state untouched.
		int[] savework = new int[size];
		int wcnt = 0;
		int i, sum;

		cm.fg |= 0x80;
		System.arraycopy(gm.svdt, spos/4, savework, 0, savework.length);
		StringBuffer s = new StringBuffer(16);
		wcnt = SetLoadString(savework, wcnt, s);
		if ((new String(s)).equals("obstacle") == false) return 1;

		// ベリファイチェック
		int sumpos = wcnt++;
		sum = 0;
		for(i=sumpos+1; i!=size; i++) sum += savework[i];
		if (savework[sumpos] != sum) return 1;

		wcnt = ItoLoad(savework, wcnt);
		taka.TakaLoad(savework, wcnt);
		return 0;
	}
	public void SaveGameWork_dw(int spos, int size, int[] savework){
		cm.fg |= 0x80;
		System.arraycopy(savework, 0, gm.svdt, spos/4, size);
	}
	/**
	 * Same checks as LoadGameWork, but fills the caller's buffer. savework must hold at least size
	 * ints.
	 */
	public int LoadGameWork_up(int spos, int size, int[] savework) {
		int wcnt = 0, i;
		int sum;

		cm.fg |= 0x80;
		System.arraycopy(gm.svdt, spos/4, savework, 0, size);
		
		StringBuffer s = new StringBuffer(16);
		wcnt = SetLoadString(savework, wcnt, s);
		if ((new String(s)).equals("obstacle") == false) return 1;
	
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
		InitGameWork();
		// 患者達解放
		WorkBitOn(GameWork, 0x21, 0);
		WorkBitOn(GameWork, 0x21, 4);
		WorkBitOn(GameWork, 0x21, 7);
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
		// Exchange sort over records of 3 ints. Field 0 is the key, ascending for type 0 and
		// descending for type 1. Ties are ordered by field 2 ascending, and field 1 moves with its
		// record. Any other type only orders ties.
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
	/**
	 * BgmNo is the track number plus 1. 0 stops playback and -1 means nothing is pending. The
	 * request is consumed after one call.
	 */
	public void PlayBgm() {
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
	/**
	 * Same encoding as PlayBgm: number plus 1, 0 for stop, -1 for none pending.
	 */
	public void PlaySe() {
		if (SeNo == -1) return;
		if (SeNo >= 1) cm.se_play(SeNo-1);
		else if (SeNo == 0) cm.se_play(-1);
		SeNo = -1;
	}
	// データテーブルによるフェード
	public int ContDataFade(int flg, int type, int mode){
		// flg 0 sets up a 10x10 grid of 48x80 black cells covering 480x800. DataFadeTbl holds a
		// pair per type: a data offset and a step count. Later calls return 0 only on the step
		// that finishes stage 1, or when the fade was never set up.
		int x, y, i, adr, dat;
		if(flg==0){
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
			// Mode 0 walks the pattern rows backwards from the last step.
			if(mode == 0) FadeWork[1] = FadeWork[4]-1;
			cm.fg |= 0x80;
			i = 1;
		}
		else if(FadeWork==null) i = 0;
		else{
			if(FadeWork[0]==1){
				for(y=0; y!=10; y++){
					for(x=0; x!=10; x++){
						adr = gm.dat[ItoDataOfs+FadeWork[3]]+FadeWork[1]*10+y;
						dat = gm.dat[adr];
						// Type 0 cells grow as the count falls. With 12 steps the first cell is
						// 4x12 and the last is 48x78.
						if(FadeWork[7] == 0){
							FadeDP[y*10+x].x = x*48+(FadeWork[4]-1);
							FadeDP[y*10+x].y = y*80+(FadeWork[4]-1);
							FadeDP[y*10+x].w = 52-FadeWork[4]*4;
							FadeDP[y*10+x].h = 84-FadeWork[4]*6;
						}
						// Bit 9-x of row word y decides whether cell x is drawn.
						if((dat&(1<<(9-x)))!=0) cm.dl_set(FadeDP[y*10+x]);
					}
				}
				if(FadeWork[2]==1) FadeWork[1]++;
				else FadeWork[1]--;
				FadeWork[4]--;
				if(FadeWork[4]==0){
					FadeWork[0]++;
					return 0;
				}
			}
			else if(FadeWork[0]==2){
				// Mode 0 moves on to cleanup at once. Mode 1 keeps the screen covered until a
				// caller sets stage 3, as ContBtlIn does.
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
		// FlashWork indexes FlashTbl, so it must be 0 to 3. 0 means no flash.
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
		// For flg other than 0, forcing stage 3 makes the following call release the fade grid.
		if(flg==0) ContDataFade(0, 0, 1);
		else{
			FadeWork[0] = 3;
			ContDataFade(1, 0, 0);
		}
	}
	// 文字列最大長取得
	private int GetStrMaxLen(String[] st, int max){
		// Measures only the first max strings. The paint is left white at size 24.
		int len = 0;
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
		// Newton iteration with a fixed 16 rounds. For example, 100 gives 50, 26, 15, 10, 10.
		int i, x, a;
		if(c==0) x = 0;
		else{
			a = c;	x = c;
			for(i=0; i<16; i++){
				x = (a/x+x)/2;
			}
		}
		return x;
	}

	/**
	 * One element is produced per delimiter, so text after the last delimiter is dropped. "a,b,"
	 * gives {"a","b"}, while "a,b" gives {"a"}.
	 */
	public String[] splitLine(String _str, final int _delim)
	{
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

	/**
	 * Bit 2 of flg takes msg_wrk[8] from taka.conf[1]. Otherwise msg_wrk[8] is 0.
	 */
	private void SetSysMsgBig(int msgno, int flg){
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
}
