package com.alnonia.dengeki.obstacle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

public final class cito {
	private String AmwItemId;
	private String AmwPayMentId;
	private int BuyMissTime;
	public int CardPackMax;   /* カードパックの数 */   	public String[] CardPackTxt;  /* カードパックの文字列 */  
	public int[] CardPackWork;  /*  カードパックの情報          */
	public int[] GameWork;
	public int[] EvtFlgBuf;  /*  イベントフラグ          */
	public ctaka taka;
	public String[] ItoListStr;
	public byte[] SceListMsgBuf;
	public int arena_shopflg;
	
	/* 拠点ごとのショップ番号 */
	private int[] KyotenShopTbl={0,3,2,1,0,0,4,0};

	private adrw ShopDP[][]; private adrw ShopFN[][]; private int ShopWK[][];
	private int ShopListMax;
	private int[] ShopListTbl;
	/**
	 * Three values per shop, indexed by GameWork[36]*3: the dp[6] sign image value, the
	 * NpcNameWindow value, then the message base. Shop 1 uses 120, 6 and 35.
	 */
	private final int[] ShopTbl={
		0, 3, 24,120,6,  35,160,7,  46,200,8,
		57,240,9,  68, 40,4, 11
	};
	private int[] wrk;  private int[] SelWork;
	private acmn cm;
	private agam gm;
	private adrw[] dp;
	private Bitmap[] im;
	private byte[] HttpDataBuf;

	/**
	 * Shop screen state machine, driven once per frame by gm.stp: 0 sets up, 1 is the top menu, 4
	 * the pack list, 6 the yes/no prompt, 9/12/10/11 the purchase, 7 and 8 show a message and
	 * return to 4, and 2/5/3 leave the shop.
	 */
	private void ShopModeMain(){
		int i; int ret;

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
			ShopWK[0][17]=2; ShopWK[0][16]=4;
			cm.cmd_ctrl(0, ShopDP[0], ShopFN[0], ShopWK[0], null);
			ShopFN[0][0].s=ItoListStr[18];
			ShopFN[0][1].s=ItoListStr[32];
			i=cm.java_StrDotLength(ItoListStr[18])+(ShopWK[0][25]*2);
			ShopWK[0][0]=(480-i)/2; ShopWK[0][1]=416;
			cm.cmd_ctrl(2, ShopDP[0], ShopFN[0], ShopWK[0], null);

			cm.getimg(im, 2, 52, 0);

			dp[9]=new adrw(0,0,0,0, 480,800,0, 2,Color.rgb(56,27,16));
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
			// wrk[i] holds menu i's cmd_ctrl(3) result; bit 2 marks a finished choice, 0x80
			// confirm and 0x100 cancel.
			if ((wrk[0]&2) != 0) {
				if ((wrk[0]&0x80) != 0) {
					/* 購入ボタンが押された */
					if (ShopWK[0][18] == 0) {
						// Clearing 0x42 stops the menu from polling input and from setting the pad
						// mode until the bits are set again.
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

					// The pack name must be set before msg_ctrl(9) so the prompt from
					// SetShopMsg(6) can include it.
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
			// Goes straight back to the list when no message is open; otherwise it waits for the
			// message to finish and for a key press.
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

			// Only job 34 called MapIni on entry, so only that path frees the map.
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
			// Draw order runs from background to front, and the message is drawn last so it stays
			// on top.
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

		// Message number is the shop's base plus base plus GetRand(rand); for shop 1 with base 5
		// this gives 35+5=40.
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
			// CardPackWork holds 7 ints per pack: 1 is the shop number, 3 the price, 4 and 5 the
			// event flag.
			if (CardPackWork[(i*7)+1]==pos) {
				/* イベントフラグが立っていないパックは並べない */
				if (CardPackWork[(i*7)+4]!=0) {
					// Flag number is [4]*40+[5]+2560, so [4]=2 and [5]=3 checks flag 2643.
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

		// Built only while ShopFN[1] is null; leaving the list in stp 4 frees and nulls it, so the
		// next visit rebuilds it.
		if (ShopFN[1]==null) {
			itb[63]=32*cm.fwT;
		
			itb[41]=2;
			// First half holds pack names and second half holds prices, so a price sits at index
			// itb[17]+i.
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

		// The first call starts the request and returns 0; the next call parses it and returns 1,
		// or returns 0 after setting gm.job to 44 on "NG".
		if (HttpDataBuf==null) {
			url=gm.aURL+"bin/packlist_cpay.php?";
			HttpDataBuf=cm.showretryhttpdialog(url);
			i=0;
		}else {
			s = new String(HttpDataBuf);

			HttpDataBuf = null;

			/* 接続 */
			if (s.startsWith("OK")) {
				// Skips "OK" and the one character after it, then splits on commas; each pack
				// takes 7 strings.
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

		// While BuyMissTime is nonzero every step returns -10 and nothing is started.
		if (BuyMissTime != 0) i=-10;
		else if (step==0) {
			AmwItemId=CardPackTxt[(ShopListTbl[pos]*7)+6];
			url=gm.AmwURL+"contentc.php";
			PostStr="user_id="+gm.AmwUseId+"&item_id="+AmwItemId;
			// Cleared before launching the payment activity so that stp 12 waits until its result
			// sets actreq to 1.
			gm.ca.actreq=0;
			Intent intent = new Intent(gm.ca.context,payweb.class);
			intent.putExtra("url",url);
			intent.putExtra("post",PostStr);
			gm.ca.am.startActivityForResult(intent,1);
		}else if (step==1) {
			url=gm.PhpURL+"bin/buycard_cpay.php?uid="+gm.AmwUseId+"&pid="+CardPackTxt[(ShopListTbl[pos]*7)+0]+"&cid="+AmwItemId+"&pay="+AmwPayMentId;

			// Returns 1 on "OK", -1 when there is no reply or the split fails, -2 on "NG" after
			// showing its third field as a dialog, and 0 for anything else.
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
						// The server marks line breaks with "|".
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
		   
		   // Only bases 0, 1, 2, 3 and 6 are listed, each when its bit in GameWork[33] is set; the
		   // extra entry is the back item.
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
					// Maps each menu row to its base index, and the back row maps to -1.
					wrk[j+1]=i;
					j=j+1;
				}	
			}			
			ShopFN[0][j].s=ItoListStr[236];
			wrk[j+1]=-1;
			
			ShopWK[0][0]=240-(cm.java_StrDotLength(ItoListStr[228])+40)/2;
			ShopWK[0][1]=215;
			cm.cmd_ctrl(2, ShopDP[0],ShopFN[0], ShopWK[0],  null);
			
			gm.sk[0]=3;
			gm.sk[1]=0;	   
	   }
	   
	   if ((wrk[0]&2)!=0) {
		   if ((wrk[0] & 0x80) != 0) {//決定ボタンが押された時
			   //選択した項目で処理分け
			   if (wrk[ShopWK[0][18]+1]==-1){
				   /* 戻るを選んだ時はマップへ */
				   arena_shopflg=1;
				   taka.map_command();
				   taka.menuwk[1]=7;
				   String str = cm.txt1str(taka.TakaMsgBuf,17);
				   cm.showseldialog(taka.st[19], str);
				   taka.menuwk[9]=1;
				   wrk[1]=1;
				   }else {
				   // Base index to shop number, so base 1 opens shop 3.
				   GameWork[36]=KyotenShopTbl[wrk[ShopWK[0][18]+1]];
				   ret=2;
			   }
		   }else if ((wrk[0] & 0x100) != 0) {
			   //戻るボタンが押された時
			   ShopWK[0][16]&=~0x42;
			   ret=1;
		   }
	   }
	   // Returns 0 while open, 1 when cancelled, and 2 when a shop is chosen; any nonzero result
	   // releases the menu.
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
			   }
		   }
	   }else {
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
}
