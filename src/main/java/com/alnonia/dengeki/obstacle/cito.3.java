package com.alnonia.dengeki.obstacle;
import android.graphics.Bitmap;
import android.graphics.Color;

public final class cito {
	private acmn cm;
	private agam gm;
	public ctaka taka;

	private Bitmap[] MapIM,MapMIM;
	private adrw[] MapDP;
	private aspr[] MapSP;


	public int[] GameWork;
	private int PCSysLock;

	private int ObjDispX,ObjDispY;

	private int[]	MapObjSortTbl	= {41,45,44,42,40,0,46,47};
	private int[]	MapObjWH	= {52,60,72,68,60,68,56,40,52,44,0,0,100,72,48,48};
	private int[][]	MapObjLocate= {
			{158,120},{272,88},{420,284},{366,380},
			{298,354},{0,80},{104,292},{236,292}
	};
	private int[]	MapPNameUV	= {0,5,4,3,1,2,6,2};
	private int[]	MapKPosTbl	= {0,1,2,3,4,5,7,6};
	private int[]	KyotenShopTbl	= {0,3,2,1,0,0,4,0};

	private int[] EvtWork;
	private int GameExitFlg;
	private int NextJob,MapModeStep;

	private final int	HoliDayTbl[]	={
			0x01,0x24,0x44,0x09,0x00,0x00,0x08,0x00
	};

	private t_button[] btn;
	public String[] ItoListStr;
	public byte[] SceMsgBuf;
	public String SceTitleStr;
	public byte[] SysMsgBuf;

	private void MapIni(){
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

		for(int	i=0;i!=8;i++){
			cm.getimg(MapMIM, MapIM, i+6, MapObjSortTbl[i], 0);
			MapDP[i+1]	=new	adrw(MapIM[i+6],0,0,
					0,	0,	MapObjWH[i*2+0],	MapObjWH[i*2+1],	1,	0);
			MapSP[i+0]	=new	aspr(MapDP[i+1],
					MapObjUV[i*2+0],MapObjUV[i*2+1],	MapObjAnm[0]);
			// Positions are fixed point scaled by 256; DrawMap divides back to pixels, e.g.
			// 158*256=40448.
			MapSP[i+0].x=MapObjLocate[i][0]*256;
			MapSP[i+0].y=MapObjLocate[i][1]*256;
			MapSP[i+0].wk=new int[8];
			// Slot 5 is flagged hidden: DrawMap skips it, SetKPos never selects it, and SetMapDay
			// never marks it as a holiday.
			if(i==5){
				MapSP[i+0].wk[0]=1;
			}
			MapDP[i+15]	=new	adrw(MapIM[16],0,0,
					0,	0,	60,	40,	1,	0);
			MapSP[i+15]	=new	aspr(MapDP[i+15],
					MapObjUV[18],	MapObjUV[19],	MapObjAnm[0]);
		}

		for(int	i=0;i!=7;i++){
			// Seven weekday tabs 24 px apart, each taking a 20 px cell of the strip. Tab 3 gives
			// x=92, u=60.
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



		// Starts without a bitmap; DrawMap only queues it once m is set.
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

		// Must come after the loop, since SetKPos reads wk[0] of the location sprites.
		SetKPos(0);

		SetMapDay(0);

		GameWork[1]=4;
		GameWork[61]=4;
	}

	public void MapFree(){
		// Null checks let this run again after a previous free.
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
		GameWork[22]+=	GameWork[24];
		GameWork[23]+=	GameWork[25];

		if(GameWork[26]!=0){
			// GameWork[26] is a frame countdown; scrolling velocity stops when it runs out.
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
		int	sc=0;
		// Cursor screen position in pixels. Bit 0 of the result requests vertical scrolling, bit 1
		// horizontal.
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
		// While steps remain, the cursor moves and, near a screen edge, adds its step to the
		// scroll velocity. The idle animation starts on the last step.
		if(MapSP[8].wk[2]!=0){	// 2	: MOVE COUNTER
			MapSP[8].wk[2]--;

			MapSP[8].x+=MapSP[8].wk[3];	//3 : X MOVE VALUE
			MapSP[8].y+=MapSP[8].wk[4];	//4 : Y MOVE VALUE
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
			GameWork[24]=GameWork[25]=0;
		}
	}

	/**
	 * Steps GameWork[61] around 0..7 with wrap, skipping any slot whose sprite has wk[0]==1. An
	 * add of 0 becomes +1 after a skip so the search moves on. It never ends if every slot is
	 * marked that way.
	 */
	private void SetKPos(int add){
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

		// Field 18 becomes 0 for no deck, 1 for an idle deck, or 2 for a deck with a mission set.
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
		if(PCSysLock==	0	&&
				EvtWork[1]==1	&&
				gm.sk[1]==26){
			if((cm.kt&0x00400000)!=0){
				// Pads to the last two digits: 7 gives "07", 123 gives "23".
				String str1=	"00"	+	GameWork[3];
				str1=str1.substring(str1.length()-2);
				cm.showscrolltext(ItoListStr[5]+str1,cm.evtlog,1,2);
				PCSysLock=10;
			}
		}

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
			if((cm.kt&0x00200000)!=0){
				SetMapCmdStat();
				PCSysLock=3;
			}

			else if(	btn[0].result!=0	||
					(	cm.touch_id_inf==3	&&
							(GameWork[1]==cm.touch_id_sel)
					)	){


				if(MapSP[GameWork[1]+0].wk[1]==0){
					if(GameWork[1]==7){
						SetCapEvt(39);
						EvtWork[1]=2;
						GameWork[62]=0;
					}
					if(GameWork[1]==4){
						GameWork[36]=5;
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


			// Runs after the confirm check. A touch first selects a location, and touching the
			// selected one again confirms it.
			if(cm.touch_id_inf==3){
				if(cm.touch_id_sel>=0){
					GameWork[1]=cm.touch_id_sel;
				}
			}
		}
		if(PCSysLock==3){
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

			else if(ret==3){
				MapModeStep=3;
				NextJob=2;
				gm.sk[0]=0;
				gm.sk[1]=0;
			}
		}

		// State 7 closes the message after acknowledgement. State 8 also restores the scenario
		// text buffer swapped out for the save message.
		if(PCSysLock==7){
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
				cm.txtbuf=SceMsgBuf;
				PCSysLock=0;
			}
		}

		if(EvtWork[1]!=0){
			if(	(gm.sk[0]==20)	||
					(gm.sk[0]==18)	){
				if((cm.kt&0x00200000)!=0){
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
			SetObjDispXY(GameWork[22],GameWork[23]);
			int i;
			for(i=0;i!=8;i++){
				if(MapSP[i+0]!=null
						&&	MapSP[i+0].wk[0]!=1){
					adrw	d	=MapSP[i+0].dp;
					d.x=(MapSP[i+0].x-ObjDispX)/256;
					d.y=(MapSP[i+0].y-ObjDispY)/256;
					// Places the highlight centred horizontally and bottom-aligned on the selected
					// object.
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
			MapDP[0].x=-(GameWork[22]/256);
			// Map art is drawn 80 px down, matching the overlay in MapDP[39].
			MapDP[0].y=	-(GameWork[23]/256)	+	80	;
			SetOfsDL(MapDP[0]);
			SetOfsDL(MapDP[9]);

			MapDP[43].setalpha(40);
			SetOfsDL(MapDP[43]);

			// Weekday marker: day 2 gives x=68 and u=48 with the 24-wide cell.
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
						int day=GameWork[0]	+	GameWork[m	+	50];
						if(day>=7){ day-=7; }
						if(i==day){
							cnt++;
						}
					}
				}
				if(cnt!=0){
					SetOfsDL(MapDP[i+23]);
					// The badge strip holds digits side by side, so a count of 3 selects u=24 in
					// the 8-wide cells.
					MapDP[i+30].u=MapDP[i+30].w	*	cnt;
					MapDP[i+30].x=MapDP[i+23].x+6;
					MapDP[i+30].y=MapDP[i+23].y+4;
					SetOfsDL(MapDP[i+30]);
				}
			}

			if(EvtWork[1]==	1	){
				SetOfsDL(MapDP[40]);
			}

			if(MapDP[37].m!=null){
				SetOfsDL(MapDP[37]);
			}
		}
	}

	/**
	 * Wraps the weekday only once, so add must stay below 7 (day 5 + 3 gives 1). Sets wk[1] to 0
	 * open, 2 when the slot's bit in GameWork[33] is clear, or 1 when its HoliDayTbl bit for the
	 * current weekday is set.
	 */
	private void SetMapDay(int add){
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

			// Counts down the days left on each active mission and clamps at 0. ChkMsnGo starts
			// the mission once it reaches 0.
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


		// Lowest index wins when several missions are due; -1 means none.
		for(int	i=0;i!=9;i++){
			if(GameWork[i+40]!=0	&&
					GameWork[i+50]==0){
					return	i;
			}
		}
		return	-1;
	}

	private	void	ChkMapMsnGo(){
		if(PCSysLock==0	&&	ChkPcEvtLock()==0){
			int i;
			i=ChkMsnGo();
			if(i>=0){
				GoMsn(GameWork[i+40],	i);
			}
		}

	}


}
