package com.alnonia.dengeki.obstacle;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class cito {
	private agam gm;
	private acmn cm;
	public ctaka taka;
	private Bitmap[] im;//保持イメージ

	public int[] GameWork;//ゲームワーク
	private int[][] nmlwinwk;
	private adrw[][] nmlwindp;//NmlWindow用パーツ
	private adrw[][] nmlfn;//NmlWindow用文字列
	private adrw[] dp;
	private int[] wrk;

	public String[] ItoListStr;
	public byte[] SysMsgBuf;//システムメッセージ
	public String PcName;//PC名
	public int[] EvtFlgBuf;//イベントフラグ
	public int[] BtlDecBuf;//バトルデッキ
	public int[] BtlPrmBuf;
	public short[] MsnFailBuf;//ミッション失敗カウント
	public int[] BtlPtyDecBuf;
	public byte[] SceListMsgBuf;//ステージリストメッセージバッファ
	public String SceTitleStr;//ステージタイトル文字列


	private int ObjDispX;
	private int ObjDispY;
	private int BuyMissTime;//購入時ミス表示タイム

	private adrw[] MapDP;//マップメニュー用パーツ
	private int MapModeStep;

	public void main(){
		if(gm.job == 20){
			DebugStart();
		}else if(gm.job == 22){
			if(gm.stp == 0){
				if(gm.NinTxt != null){
					GameWork[34] = Integer.parseInt(gm.NinTxt[8]);
				}else{
					GameWork[34] = 54;
				}
				GameWork[34] = 54;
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
			// A party deck, when set, takes the place of the selected deck.
			deckp = taka.deckwork[GameWork[30]];
			if(BtlPtyDecBuf != null){
				deckp = BtlPtyDecBuf;
			}
			int ret = taka.btl_main(deckp,BtlDecBuf,GameWork[31],BtlPrmBuf);
			// A nonzero result ends the battle and is kept in GameWork[29].
			if(ret != 0){
				GameWork[29] = ret;
				gm.job = 21;
			}
		}else if(gm.job == 32){
			OpMain();
		}else if(gm.job == 33){
			// Each loading step advances only once its call returns nonzero.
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
		// Strings are decoded once and kept across resets.
		if(ItoListStr == null){
			cm.msg_ctrl(0);
			cm.msg_wrk[16] = 75;
			cm.msg_wrk[17] = 1;
			cm.msg_ctrl(10);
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

//********************************************************
//**********		小窓		
//********************************************************
	
	private int[] SelWork;//選択肢用ワークス
	private adrw[] SelDP;
	private adrw[] SelFN;
	private int[] SelWK;

	private void InitSelMenu(int no, int selmax){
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
			// An option ends at a newline or a 0 byte.
			for(btm = top;cm.txtbuf[btm] != 0x0a && cm.txtbuf[btm]!=0;btm++){}
			tstr[i] = new String(cm.txtbuf,top,btm - top);
			SelFN[i].s = tstr[i];
			top = btm + 1;
		}
		int len = GetStrMaxLen(tstr,selmax);
		SelWK[16] |= 0x42;
		SelWK[0] = (cm.dw - (SelWK[25] * 2 + len)) / 2;
		SelWK[1] = (cm.dh - (cm.fhT * selmax+8)) / 2;
		cm.cmd_ctrl(2,SelDP,SelFN,SelWK,null);
		}
	}

	/**
	 * Returns 1 only on the frame the menu closes; SelWork[1] then holds the chosen index, or -1
	 * when cancelled.
	 */
	private int ChkSelMenu(){
		int rt = 0;
		if(SelWork == null)return 0;

		if(SelWork[2]==0){
			int ret = cm.cmd_ctrl(3,SelDP,SelFN,SelWK,null);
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
		int wsize = 0;
		int xpos = 0;
		if(req == 0){
			wsize = GetStrMaxLen(str,max);
			// Centres on a 480-wide screen; wsize 200 gives x 134.
			xpos = (480 - (wsize+12)) / 2;
		}
		NmlWindow(req,ofs,max,str,xpos,ypos,wsize);
	}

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

			// In this mode max is the inner height in pixels and the frame grows 2 pixels on every
			// side.
			if(req == 4){
				nmlwinwk[ofs][0] = xpos - 2;
				nmlwinwk[ofs][1] = ypos - 2;
				nmlwinwk[ofs][2] = wsize + 4;
				nmlwinwk[ofs][3] = max + 4;
				cm.win_ctrl(2,nmlwindp[ofs],nmlwinwk[ofs]);
			}else{
				nmlwinwk[ofs][0] = xpos;
				int x = xpos;
				nmlwinwk[ofs][1] = ypos;
				nmlwinwk[ofs][2] = wsize + 12 + 12;
				nmlwinwk[ofs][3] = cm.fhT * max + 12 + 12;
				cm.win_ctrl(2,nmlwindp[ofs],nmlwinwk[ofs]);

				// Baseline of the first line, below the 12-pixel top margin.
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
			// Needs an earlier request 0 or 4 for this ofs.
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
		// Order is name, GameWork, EvtFlgBuf; ItoLoad must read in the same order, each call
		// returning the next index.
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
		// Flags are packed 32 per int, offset by ofs ints; flag 70 with ofs 0 is bit 6 of ar[2].
		// No bounds check, so flg must fit the array.
		ar[flg / 32 + ofs] |= (1 << (flg % 32));
	}
	
	private void WorkBitOff(int[] ar,int ofs,int flg){
		ar[flg / 32 + ofs] &= ~(1 << (flg % 32));
	}
	
	private int WorkBitChk(int[] ar,int ofs,int flg){
		int ret = ar[flg / 32 + ofs] & (1 << (flg % 32));
		return ret;
	}


	/**
	 * A deck counts only when all nine first slots are filled.
	 */
	private int ChkIsDeck(int no){
		int i;
		for(i=0;i!=9;i++){
			if(taka.deckwork[no][i] == 0)return 0;
		}
		return 1;
	}
	/**
	 * Slots 0-8 of a deck hold item 0, slots 9 onward the other item for the same pos.
	 */
	private int GetDeckCardNo(int deckno,int pos,int item){
		int no;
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
		// Card number 0 marks an empty slot and yields 0; carddat is indexed from zero, hence no -
		// 1.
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
		// Each stage has two 0-terminated entries; top ends just past the (sceno*2)-th terminator.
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
		// Pads to two digits: 7 gives "07", 123 gives "23".
		String s = "00" + sceno;
		s = s.substring(s.length()-2);
		SceTitleStr = ItoListStr[31] + s + ItoListStr[26] + SceTitleStr;
	}

	private void SetSceTitleWnd(){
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
		// Stage cards are numbered from 853; cardcnt is indexed from zero, hence cno - 1.
		int cno = GameWork[2] + 852;
		if(taka.cardcnt[cno - 1] == 0){
			int i;
			for(i=0;i!=GameWork[35];i++){
				// Each stage owns a block of 40 flags from 2560; stage 3, i 0 gives flag 2681, bit
				// 25 of EvtFlgBuf[83]. The card is granted only when the first GameWork[35] flags
				// are all set.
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
		if(gm.stp == 0){
			gm.sk[1] = 0;
			gm.sk[0] = 0;
			// NinTxt[9] is the notice count and notices start at index 10.
			if(gm.NinTxt == null || Integer.parseInt(gm.NinTxt[9]) == 0){
				gm.job = 2;
				return;
			}
			String s = gm.NinTxt[gm.NoticeCnt + 10];
			if(s == null || s.length() == 0){
				gm.stp = 2;
				return;
			}else{
				// '|' marks a line break.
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
		if(gm.stp == 0){
			cm.getimg(im,8,39,0);
			dp[14] = new adrw(im[8],0,80,0,0,480,480,1,0);//opback
			dp[15] = new adrw(0,0,0,0,480,800,1,2,Color.argb(128,0,0,0));//showtext
			dp[25] = new adrw(0,0,0,0,480,54,5,2,Color.rgb(0,0,0));//top
			int i;
			for(i=0;i!=6;i++){
				// Six 12-pixel bands fade from alpha 215 at the border to 15, at the top from y 54
				// down and at the bottom from 618 up.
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
			// wrk[0] is the text y with 8 fraction bits; 161280 / 256 starts it at 630 and it
			// rises one pixel per frame.
			wrk[0] -= 256;
			cm.msg_wrk[13] = wrk[0] / 256;
			// Ends on the key bit or once the text has scrolled fully above the top (msg_wrk[15]
			// is 576).
			if((cm.kt & 0x400000) != 0|| cm.msg_wrk[13] <= -cm.msg_wrk[15]){
				cm.fadeinit(1,30,Color.rgb(0,0,0));
				gm.stp++;
			}
		}
		wrk[1] = cm.fadecont();
		// Only when the fade-out has finished in step 2 are the opening resources released and job
		// 22 entered.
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
}
