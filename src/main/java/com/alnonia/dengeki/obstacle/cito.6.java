package com.alnonia.dengeki.obstacle;
import android.graphics.Bitmap;
import android.graphics.Color;

public final class cito {
	private acmn cm;
	private Bitmap[] im;
	private agam gm;
	private adrw[] dp;
	public String[] ItoListStr;

	public ctaka taka;
	private t_button[] btn;
	private adrw[] MapDP;
	private adrw[][] MsnPageFN; //任務表示ページ
	private int[] wrk;
	private int[] SelWork;
	public byte[] SceMsgBuf;
	public byte[] SceListMsgBuf;
	private adrw[][] ShopDP;
	private adrw[][] ShopFN;
	private int[][] ShopWK;
	public int[] GameWork;
	public int[] MsnDataBuf;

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
			// Centres the top menu on the 480-wide screen. Its width is the text width plus
			// padding on both sides (e.g. text 200 and padding 20 give w=240, x=120).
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
			// Centres a title that is three characters wide.
			dp[18]=new adrw((String)null,(480-3*cm.fwT)/2,y,Color.rgb(248, 248, 248),Color.rgb(4, 4, 4),0);//任務会話用
			dp[18].f=17;
			dp[18].g=3;
			SetSceTitleWnd();
			// Places the message frame so that six text lines plus 92 pixels of margin end at the
			// bottom of the 800-pixel screen (e.g. fhT=24 gives y=564).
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
						// ShopFN is cleared after the release so that the teardown loop in state 3
						// does not release this menu a second time.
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
				// deck_command returns 0 while busy, -1 on cancel, and otherwise a 1-based choice;
				// subtracting 1 gives a 0-based index.
				ShopWK[3][18]=ret-1;
				int i=ShopWK[3][18];
				cm.word_str="00"+(ShopWK[1][18]+1);
				// Keeps only the last two digits, so 3 gives "03" and 12 gives "12". Values of 100
				// or more lose their leading digits.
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
				// After a scenario is loaded, the tavern list is released and rebuilt so that it
				// shows the new data.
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
			// Teardown waits until the fade-out has finished.
			if(ChkEvtFadeEnd()!=0){
				gm.stp=3;
			}
		}else if(gm.stp==3) {
			int i,c;
			for(i=0;i!=4;i++) {//メニューパラメータクリア
				// Only menus that still have ShopFN set are released; menus closed earlier were
				// already released and cleared.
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
					// MsnDataBuf holds three ints per mission. Entry 0 is the script line (see the
					// rebuild below), and entry 1 is passed here.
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
		// While the deck screen runs, only the background layers and the NPC window are drawn, and
		// only when no battle is active.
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
			// ShopWK is null after teardown in state 3, so menu drawing is skipped then.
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
					// Setting -1 makes the next comparison with the cursor differ, so the help
					// text is shown again when this menu becomes active.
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
						// The mission text is rebuilt only when the cursor has moved to a
						// different mission.
						if(ShopWK[1][18]!=ShopWK[1][37])mset=true;
						if(mset) {
							cm.txtbuf=SceMsgBuf;
							cm.msg_ctrl(13);//スクリプト設定
							cm.msg_flg=0;
							cm.msg_wrk[8]=0;
							cm.msg_wrk[3]=MsnDataBuf[3*ShopWK[1][18]+0]+1;//行指定
							cm.msg_ctrl(16);//読み込んでページ数が得られる
							// Page count is the line count divided by four, rounded up, since each
							// page holds four lines (e.g. 9 lines give 3 pages).
							wrk[7]=cm.msg_wrk[20]/4;
							if(cm.msg_wrk[20]%4!=0)wrk[7]+=1;
							int sy=cm.msg_wrk[13];
							// Shifts the text down 12 pixels to leave room for the page indicator;
							// the original value is put back after the text is split into pages.
							cm.msg_wrk[13]+=12;//ページ表示分だけ下げる
							cm.msg_ctrl(4);//テキストセット
							for(i=c=0;i!=wrk[7];i++) {
								int j;for(j=0;j!=4;j++) {
									if(cm.msgstr[c]!=null) {
										MsnPageFN[i][j]=new adrw(cm.msgstr[c],0,0,0,0);
										MsnPageFN[i][j].g=3;
										// Each page sits one 480-pixel screen width to the right
										// of the previous one, so only page wrk[4] is on screen
										// once the swipe offsets have been added.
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
						// Each scenario list entry takes two script lines, so entry i starts at
						// line i*2+1.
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
						// Menu i stores its cmd_ctrl result in wrk[i]. The state handlers test
						// bits 2, 0x80, 256 and 0x80000 of it on the next frame, so this array
						// must follow the menu numbering 0 to 3.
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
						// A swipe starts a four-frame slide of 120 pixels per frame, which moves
						// exactly one 480-pixel page. wrk[10] blocks further swipes until the
						// slide ends, and wrk[4] stays within 0 to wrk[7]-1.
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
					// When the countdown reaches zero the slide stops. Between slides wrk[9] keeps
					// falling below zero, which has no effect because wrk[8] is already 0.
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
}
