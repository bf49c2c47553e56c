package com.alnonia.dengeki.obstacle;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Runs event script commands. Each EvtCmd_ handler reads its operands from BaseEvtData at psp and
 * returns the offset of the next command, or 0 to stay on this command and try again later.
 * Two-byte operands are stored low byte first, so bytes 0x34,0x12 give 0x1234.
 */
public final class cito {
    private byte[] BaseEvtData;
    public int[] EvtFlgBuf;
    private int[] EvtWork;
    private int FacePutFlg;
    public int[] FadeWork;
    public int FlashWork;
    private int GameExitFlg;
    public int[] GameWork;
    public String[] ItoListStr;
    private adrw[] MapDP;
    private int MapModeStep;
    public int[] MsnDataBuf;
    public short[] MsnFailBuf;
    private int NextJob;
    public int[] SceDataBuf;
    public byte[] SceMsgBuf;
    private int[] SelWork;
    private int[] pCurEvtData;
    public ctaka taka;
    private int[][] msgbtnuv = {{0, 48, 96, 144}, {0, 0, 0, 0}};
    private int[] msgbtnanm = {4, 0, 4, 1, 4, 0, 4, 2, 4, 3, -8};
    private acmn cm;
    private adrw[] dp;
    private aspr[] sp;
    private Bitmap[] im;
    private int SeNo;

    private int EvtCmd_EvtGo(int psp) { return pCurEvtData[1]; }

    private int EvtCmd_ValAdd(int psp) {
        // Value range 0..65535. The target is GameWork[5+n] with n 0..255, so GameWork needs at
        // least 261 entries.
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
                // Waits until bit 2 of cm.kt is set or the skip condition holds. The button is
                // created only once and removed when the wait ends.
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
        // A count byte is followed by count two-byte jump offsets. The GetRand result indexes this
        // table.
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
        int i = (BaseEvtData[psp+1]&0xff)-1;
        MapModeStep = 3; NextJob = 25;
        pCurEvtData[1] = 0; pCurEvtData[4] = 0;
        return 0;
    }

    private int EvtCmd_Quake(int psp) {
        GameWork[27] = (BaseEvtData[psp+1]&0xff);
        // Restarts the counter in GameWork[28] for the new value.
        GameWork[28] = 0;
        return psp+2;
    }

    private int EvtCmd_Pic(int psp) {
        int i, no = (BaseEvtData[psp+1]&0xff);
        // This runs in two passes. The first pass loads the picture and returns 0. The next pass
        // clears the flag and advances two bytes.
        if(pCurEvtData[3]==0) {
            if(no==255) {
                cm.clrimg(im, 8);
                dp[14] = null;
                GameWork[59] = 0;
            }else {
                // 255 clears the picture. GameWork[59] holds no+1, so 0 means no picture is shown.
                GameWork[59] = no+1;
                // Pads to two digits: 7 becomes "07". Values above 99 keep only the last two
                // digits, so 123 becomes "23".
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
        // Slot 0 uses dp[3]/dp[4] and im[0]. Any other slot uses dp[20]/dp[21] and im[10]. Request
        // 3 writes dp[dwpos], so request 0 must have created it first.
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
                // Alpha moves 20 per call, so a full fade takes 5 calls. When a fade-out reaches
                // 0, the face is released and the method returns before the offset and flag
                // updates.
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
            // Bit 0x1000 selects a face image taken from event data. Otherwise the face is image
            // no+54.
            if((no&0x1000)!=0) {
                byte[] d = GetEvtDataBin(no+1-4096);
                cm.getimgmem(im, impos, d);
            }else {
                cm.getimg(im, impos, no+55-1, 0);
            }
            int w = im[impos].getWidth();
            int h = im[impos].getHeight();
            // Only 256-wide images use the given position. Any other width is placed at 0,0.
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
            dp[dfpos].w2 = xpos*256/256;
            dp[dfpos].h2 = ypos*256/256;
            dp[dfpos].t = 4;
            dp[dwpos].w2 = xpos*256/256;
            dp[dwpos].h2 = ypos*256/256;
            dp[dwpos].t = 4;
        }else if(req==6) {
            NpcNameWindow(pos, 3, no, xpos, ypos);
            dp[dwpos].setalpha(0);
            dp[dfpos].setalpha(0);
            dp[dfpos].c2 = 1;
            dp[dfpos].c = 0;
            // f records which face is shown, so EvtCmd_Msg can detect the same face in both slots.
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
            // A value of -1 in msg_wrk[3] means no message is pending, which counts as finished.
            if(cm.msg_wrk[3]==-1) return 1;
            cm.msg_wrk[8] = taka.conf[1];
            if((cm.msg_flg&0x01)==0) {
                boolean skip = false;
                // In this mode the text speed is set to 0 and pages advance without waiting for
                // bit 2 of cm.kt.
                if(taka.conf[5]==1&&GameWork[62]!=0) {
                    cm.msg_wrk[8] = 0;
                    skip = true;
                }
                if((cm.msg_flg&0x08)!=0) {
                    if((cm.msg_flg&0x02)==0||(cm.msg_flg&0x02)!=0&&((cm.kt&2)!=0)||skip==true) {
                        cm.msg_ctrl(6);
                    }
                }else if((cm.msg_flg&0x04)!=0) {
                    if(GameWork[32]!=0) {
                        return ((cm.kt&2)!=0)?1:0;
                    }else{
                        if((cm.msg_flg&0x02)==0||(cm.msg_flg&0x02)!=0&&((cm.kt&2)!=0)||skip==true) {
                            // When a Select is pending, reaching the end opens its menu instead of
                            // reporting finished.
                            if(EvtWork[13]!=0) {
                                cm.msg_flg &= ~0x02;
                                // The pending Select's menu id is stored high byte first, unlike
                                // the other operands. The byte after it is the entry count.
                                InitSelMenu((int)(BaseEvtData[EvtWork[13]+1]&0xff)*256+
                                    (int)(BaseEvtData[EvtWork[13]+2]&0xff),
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
        // The low 15 bits are the speaker number, and 0 means no name. Speaker 1 uses
        // ItoListStr[44].
        int nameno = pos&0x7fff;
        // A message cannot start until the fade has finished.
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
                // Adding 4095 sets bit 0x1000, so the face is loaded from event data bin nameno.
                // For example, nameno 3 gives no 4098, GetEvtDataBin(3), and f 4099. FacePutFlg
                // alternates the slot on each named message.
                NpcNameWindow(FacePutFlg, 6, nameno+4096-1, x, 160);
                if(dp[3]!=null&&dp[20]!=null) {
                // If both slots show the same face, the older slot is released. Setting c to 100
                // makes the next fade step clamp and finish, so the face does not fade in again.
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
                    // The jump table starts at offset +4, so choice 1 reads from EvtWork[13]+6. A
                    // negative choice falls through to the next command.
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
            // A Select command is 4 bytes plus two per entry. For example, 3 entries gives psp+10.
            // Its offset is kept in EvtWork[13] so that closing the message can read the jump
            // table. Offset 0 means that no Select is pending.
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
        int i = (BaseEvtData[psp+1]&0xff);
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
        int i = (BaseEvtData[psp+1]&0xff);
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
        // When the fade finishes, both face slots are released.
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
        // Missions are numbered from 1, with three ints each: mission 2 uses MsnDataBuf[3..5].
        // GameWork[35] keeps the highest number seen.
        MsnDataBuf[(no-1)*3+0] = msgno;
        MsnDataBuf[(no-1)*3+1] = day;
        MsnDataBuf[(no-1)*3+2] = 0;
        if(no>GameWork[35]) GameWork[35] = no;
        return psp+5;
    }

    private int EvtCmd_MsnEnd(int psp) {
        int no, type;
        // The flag bit is group*40+mission. Success adds 2560, which keeps success flags apart
        // from failure flags for 64 groups. ChkMsnEnd must use the same numbering.
        no = GameWork[2]*40+GameWork[3];
        type = (BaseEvtData[psp+1]&0xff);
        if(type==0) {
            no += 2560;
            GameExitFlg = 6;
        }else {
            // The failure count stops at 99.
            if(MsnFailBuf[GameWork[2]]<99) MsnFailBuf[GameWork[2]]++;
            no += 0; GameExitFlg = 10;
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
        }else {
            no += 0;
        }
        return WorkBitChk(EvtFlgBuf, 0, no);
    }

    private int EvtCmd_MsnEndChk(int psp) {
        int type, sno, mno, i;
        type = (BaseEvtData[psp+1]&0xff);
        mno = (BaseEvtData[psp+2]&0xff);
        sno = GameWork[2];
        // 255 checks every mission up to GameWork[35] and stops at the first unset flag. If
        // GameWork[35] is 0, GameWork[4] keeps its previous value.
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
        int i = (BaseEvtData[psp+1]&0xff)-1;
        return psp+2;
    }
}
