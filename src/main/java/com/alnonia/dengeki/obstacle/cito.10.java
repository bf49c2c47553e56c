package com.alnonia.dengeki.obstacle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.net.URLEncoder;

public final class cito {
	private acmn		cm;
	private agam		gm;

	public int			BtlPrmBuf[];
	public int			BtlPtyDecBuf[];

	public int			EvtFlgBuf[];
	private int			EvtWork[];
	private byte		BaseEvtData[];

	private int			pCurEvtData[];
	private int			EvtData[][];
	
	public String		EditName;
	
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
		// This is a little-endian 16-bit value: bytes 0x34 then 0x12 give 0x1234.
		BtlPrmBuf[3] = (BaseEvtData[psp+1+3]&0xff)+(BaseEvtData[psp+1+4]&0xff)*256;
		BtlPrmBuf[6] = BaseEvtData[psp+1+5]&0xff;
		return psp+1+6;
	}
	
	//	デッキ設定
	private int EvtCmd_BtlDeck(int psp)
	{
		// Operands are 18 little-endian 16-bit words. Even pairs fill slots 0 to 8 and odd pairs
		// fill slots 9 to 17, so the two halves are interleaved in the data. A new array replaces
		// the old one each time.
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
		// The opcode plus 36 operand bytes gives the next offset, psp+37.
		return psp+1+2*18;
	}

	//	ミッションフラグ操作（type 0 は 2560 番以降の領域）
	private void EvtCmd_SetMsnFlg(int fmode,int type,int sno,int mno)
	{
		// For example, sno 2 and mno 5 give 85, and type 0 makes it 2645. mno at 40 or above runs
		// into the range of the next sno.
		int no = sno*40 + mno;
		
		if(type==0)			{no+=1*2560;}
		else				{no+=0*2560;}
		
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
		// The stage comes from GameWork[2] here. EvtCmd_MsnFlg2 reads it from a fourth operand
		// byte instead.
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
		// pevt[1] is the byte offset into BaseEvtData where this event resumes. Each handler reads
		// its operands after the opcode byte and returns the offset of the next command.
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
			// A handler returns 0 to stop; the loop exits before storing it, so pevt[1] keeps the
			// last nonzero offset and the next call resumes from there.
			if(psp==0){return;}
			pevt[1] = psp;
		}
	}

	//	有効で停止していないイベントを実行する
	private void ChkEvt()
	{
		for(int i=0;i!=1;i++){
			// Offset 0 marks an event with no script. Bit 0 of word 0 suspends it. Only index 0 is
			// scanned.
			if(EvtData[i][1]!=0 && (EvtData[i][0]&1)==0){
				EvtWork[7] = i;
				ChkEvtCmd(EvtData[i]);
			}
		}
	}

	public void SetScrollViewText()
	{
		// gm.stp ensures the layout is built only once. View changes are posted to the UI thread.
		if(gm.stp==0)
		{
			((Activity)cm.ca.context).runOnUiThread(new Runnable(){
				public void run(){
					LinearLayout ll;
					cm.ca.am.setContentView(R.layout.samplescoll);
					ll = (LinearLayout)cm.ca.am.findViewById(R.id.samplescroll_layout);
					// The placeholder at index 0 is replaced by cm.ca, set 100 pixels high.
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

	public int		NameWork[];
	public int		GameWork[];
	
	/**
	 * This is called repeatedly as a state machine. It returns 0 while running, 1 once the name is
	 * registered, and 2 on cancel. NameWork is cleared on return so the next call starts over.
	 * Type 0 starts with the explanation and any other type starts with the edit prompt.
	 */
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
			// The result is reset before the dialog is posted, so state 3 cannot read an earlier
			// answer. 1 means OK and 2 means cancel.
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
							// The dialog runs on the UI thread and may answer after NameWork was
							// cleared.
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
								// Closing the dialog without a button counts as cancel.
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
			// An empty name reopens the input dialog without a request.
			if(EditName.equals("")){
				NameWork[0] = 2;
			}else{
				byte r[];
				r = null;
				try{
					// The name is URL-encoded as UTF-8 so any character stays inside the name
					// parameter.
					r = cm.showretryhttpdialog(gm.PhpURL +"bin/name.php?uid="+gm.AmwUseId+"&name="+URLEncoder.encode(EditName,"UTF-8"));
				}catch(Exception e){
					r = null;
					System.err.println(e);
				}
				if(r!=null){
					String s = new String(r);
					// The reply must split into exactly 3 fields. Any other count, or a failed
					// request, reopens the input. A 3-field reply that is neither OK nor NG stays
					// in state 5 and is sent again on the next call.
					String ss[] = cm.java_SplitLine(s,44);
					if(ss.length==3){
						if(ss[0].equals("OK")){
							gm.AreaUserName = EditName;
							cm.showdialog("確認","ニックネーム登録が完了しました。");
							NameWork[0] = 6;
						}else if(ss[0].equals("NG")){
							cm.showdialog("登録エラー",ss[2]);
							// State 1 waits for the error dialog to be acknowledged, then reopens
							// the input.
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
			// 1 chooses to edit the name, 2 declines, and any other value keeps waiting.
			if(cm.dialogok==1) {NameWork[0] = 2;}
			else if(cm.dialogok==2) {ret = 2;}
		}
		if(ret!=0){NameWork = null;}
		return ret;
	}

}
