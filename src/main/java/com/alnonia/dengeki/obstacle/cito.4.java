package com.alnonia.dengeki.obstacle;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class cito {
    /* ----------------------------------------------------------------------
	  [マップモード]
	---------------------------------------------------------------------- */
    public int[] GameWork;	// ゲーム進行状況ワーク
    public int[] FadeWork;	// フェード制御ワーク
    public String[] ItoListStr;	// メインテキスト各種
    public ctaka taka;
    public byte[] SceMsgBuf;
    public int[] MsnDataBuf;

    private int MapModeStep;
    private int NextJob;
    private int GameExitFlg;
    private int BtlFlg;
    private int[] EvtWork;
    private int SeNo;
    private byte[] HttpDataBuf;
    private int PCSysLock;

    private adrw[] MapDP;
    private Bitmap[] MapIM;
    private Bitmap[] MapMIM;
    private aspr[] MapSP;
    private adrw[] MsnListDP;
    private adrw[] MsnListFN;
    private int[] MsnListWK;
    private adrw[][] MsnPageFN;
    private int[] wrk;
    private acmn cm;
    private agam gm;
    private adrw[] dp;
    private aspr[] sp;
    private Bitmap[] im;

    private void DeleteMsn(int mno) {
        // Slots 40 to 48 hold mission numbers and 50 to 58 their days, and 0 marks an empty slot.
        // Only the first matching slot is cleared.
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
        // pos is not range-checked; callers must pass 0 to 8.
        GameWork[40+pos] = mno;
        GameWork[50+pos] = msnday;
        if (msnday == 0) {
            return 1;
        }
        return 0;
    }
    private void SetMapModeTouch() {
        cm.touch_list_clr();
        for ( int i = 0; i != 8; i++) {
            if (MapSP[0+i] != null && MapSP[0+i].wk[0] != 1) {
                aspr spr = MapSP[0+i];
                adrw drw = MapDP[1+i];
                // Sprite positions carry 8 fractional bits, so /256 gives pixels. The touch box
                // extends 10 pixels beyond each side: x = 25600 gives a box starting at 90 and w +
                // 20 wide. Sprites whose wk[0] is 1 get no box.
                cm.touch_list_set(spr.x/256-10, spr.y/256-10, drw.w+20, drw.h+20, i);
            }
        }
    }
    private void SetMapSFKey() {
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
        if (MapModeStep == 0) {
            GameExitFlg = 0;
            BtlFlg = 0;
            PCSysLock = 0;
            MapIni();
            // GameWork[60] marks the first entry; only then does the map go straight to step 7 and
            // then 8, and it is set so this happens once.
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
        // Steps 0 and 1 use plain ifs, so a fresh entry runs steps 0, 1 and 2 in the same frame.
        // When step 0 jumps to 7, the step 7 branch below also runs this frame.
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
            ChkMapMsnGo();
            ContKMap();
            ChkEvt();
            MoveMapCur();
            ChkMapScroll();
            if (dp[14] == null) {
                // The checks above can switch to step 3 during this frame. The map is then not
                // drawn because it is about to be freed.
                if (MapModeStep != 3) {
                    DrawMap();
                }
            } else {
                // When a picture has been loaded into dp[14] by step 9, it is drawn in place of
                // the map.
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
            if (GameExitFlg != 0 && ChkEvtFadeEnd() != 0) {
                gm.stp = 0;
                NpcNameWindow(0, 4, 0, 0, 0);
                NpcNameWindow(1, 4, 0, 0, 0);
                // GameExitFlg holds the step to enter, and it applies only after the event fade
                // has finished.
                MapModeStep = GameExitFlg;
            }
            if (PCSysLock == 9 && ChkEvtFadeEnd() != 0) {
                PCSysLock = 0;
            }
        } else if (MapModeStep == 6 || MapModeStep == 10) {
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
                    // Card indices are 1-based, and the name table starts at taka.st[566].
                    strArr[1] = taka.st[cardIx - 1 + 566]+ ItoListStr[39];
                    if (ix != 0) {
                        strArr[2] = taka.st[ix - 1 + 566]+ ItoListStr[39];
                    }
                    NmlWindow(0, 1, strLen, strArr, 320+80);
                }
                FadeWork[0] = 3;
                gm.stp++;
            } else {
                if (gm.stp == 1) {
                    // Waits for key bit 2 before closing the result windows and returning to step
                    // 1.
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
            ContBtlIn(1);
            if (FadeWork[0] == 0) {
                GameExitFlg = 0;
                gm.job = NextJob;
                MapModeStep = 2;
                cm.msg_ctrl(2);
                cm.touch_list_clr();
            }
        } else if (MapModeStep == 3) {
            GameExitFlg = 0;
            gm.job = NextJob;
            MapModeStep = 0;
            MapFree();
            ItoFreeJob();
            DeleteSceTitleWnd();
        } else if (MapModeStep == 7) {
            GameExitFlg = 0;
            gm.job = NextJob;
            MapModeStep = 8;
            ItoFreeJob();
            DeleteSceTitleWnd();
        } else if (MapModeStep == 8) {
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
                // The day message stays up for 40 frames (stp 1 to 40) and closes when stp reaches
                // 41.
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
            if (HttpDataBuf == null) {
                // Zero-pads to two digits from GameWork[59] - 1. For example 4 gives "03", so
                // pic/pic03.jpg is loaded. Values of 100 or more keep only their last two digits.
                String s1 = "00" + (GameWork[59] - 1);s1 = s1.substring(s1.length()-2);
                HttpDataBuf = cm.filebuf[2].UnZipData("pic/pic" + s1 + ".jpg");
                cm.clrimg(im, 8);
                // dp[14] is cleared before image slot 8 is reloaded, so step 2 does not draw it
                // while it changes.
                dp[14] = null;
                cm.getimgmem(im, 8, HttpDataBuf);
                dp[14] = new adrw(im[8],0,102,0,0,240,240,480,480,1,4);
                HttpDataBuf = null;
                MapModeStep = 2;
            }
        }
        // These run every frame, whatever the step.
        SetMapSFKey();
        ContDataFade(1, 0, 0);
        ContFlash();
        GetRand(100);
        cm.fg |= 1;
    }
    /* ミッション一覧 */
    public int MsnListMain() {
        // The list is built on the first call and torn down when closed. Returns 1 once it has
        // closed, otherwise 0.
        if (MsnListDP == null) {
            wrk = new int[16];
            cm.txtbuf = SceMsgBuf;
            cm.msg_ctrl(2);
            cm.msg_ctrl(0);
            cm.msg_wrk[1] = -1;
            cm.msg_wrk[10] = 4;
            cm.msg_wrk[12] = 8;
            // The text window is four font lines plus 12 pixels of padding, placed 80 pixels above
            // 800. With fhT = 24 the height is 108 and the top is 612.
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
                    // The mission number is zero-padded to two digits, for example 7 gives "07".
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
        // Bit 2 together with 0x80 keeps the list active. Bit 2 together with 0x100 closes it.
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
                // Pages are rebuilt only when the selected row differs from MsnListWK[37], not
                // every frame.
                if (spos != MsnListWK[37]) {
                    mset = 1;
                }
                if (mset != 0) {
                    //選択中ミッションの説明文をページ分けする
                    cm.txtbuf = SceMsgBuf;
                    cm.msg_ctrl(13);
                    cm.msg_wrk[8] = 0;
                    // MsnDataBuf holds three ints per mission, and the first is the text entry.
                    // Mission 2 reads index 3.
                    cm.msg_wrk[3] = MsnDataBuf[(GameWork[spos + 40] - 1) * 3 + 0] + 1;
                    cm.msg_ctrl(16);
                    // Page count rounds up over four lines per page: 9 text lines give 9/4 = 2
                    // plus one for the remainder, so 3 pages. Only five pages of four lines are
                    // allocated in MsnPageFN, so this holds at most 20 lines.
                    wrk[4] = cm.msg_wrk[20] / 4;
                    if (cm.msg_wrk[20] % 4 != 0) {
                        wrk[4]++;
                    }
                    // msg_wrk[13] is saved here and restored after pagination so the window
                    // position is unchanged.
                    int sy = cm.msg_wrk[13];
                    cm.msg_wrk[13] += 0;
                    cm.msg_ctrl(4);
                    int i = 0;
                    for (int page = 0; page != wrk[4]; page++) {
                        for (int l = 0; l != 4; l++) {
                            if (cm.msgstr[i] != null) {
                                MsnPageFN[page][l] = new adrw(cm.msgstr[i], 0, 0, 0, 0);
                                MsnPageFN[page][l].g = 5;
                                // Each page's lines sit 480 pixels to the right of the previous
                                // page's lines, so sliding every line by 480 shows the next page.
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
                if (cm.swipe_dir == 65536 && wrk[1] < wrk[4] - 1) {
                    wrk[10] = 1;
                    wrk[1] = wrk[1] + 1;
                    wrk[9] = 4;
                    // The slide runs for wrk[9] = 4 frames at wrk[8] = -480/4 = -120 pixels a
                    // frame, moving exactly one page width. wrk[10] blocks a new swipe until it
                    // ends. 65536 moves forward, 262144 moves back.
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
            int m = SetPageCur(wrk, 2);
            // The arrow in dp[11] shows only when an earlier page exists, and dp[39] only when a
            // later page exists.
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
            // After reaching zero the counter keeps falling, but wrk[8] is already 0, so the lines
            // stay still until the next swipe.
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
        // wrk[pos] is the offset and wrk[pos+1] a phase counter. Starting from 0,0, the offset
        // climbs to 4 over four frames, then falls back to 0 over the next four, an 8-frame swing.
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
}
