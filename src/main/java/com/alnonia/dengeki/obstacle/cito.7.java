package com.alnonia.dengeki.obstacle;

import android.graphics.Color;

import java.lang.reflect.Array;

public final class cito
{
    private acmn cm;

    public ctaka taka;

// ***************** Shop

    // INN //////
    public  String[]        ItoListStr;
    public  byte[]          SceListMsgBuf;
    public  int[]           SceDataBuf;
    public  int[]           MsnDataBuf;
    public  byte[]          SceMsgBuf;

    private byte[]          BaseEvtData;

    private int[][]         EvtData;
    private int[]           EvtWork;
    public  int[]           GameWork;
    public  int[]           EvtFlgBuf;
    public  int[]           FadeWork;

    private int GameExitFlg;

    private aspr[]  MapSP;

    private adrw[][]  ShopFN;
    private int[][]         ShopWK;
    private adrw[][]  ShopDP;
    private adrw[][]  MsnPageFN;


    private int[] pCurEvtData;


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
        // Height of four font heights plus 12 dots; with fhT 20 this is 92.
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
            String tit = "00" + GameWork[2];
            tit = tit.substring( tit.length() - 2 );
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

        // ShopFN[1] is sized to GameWork[35] only when first built. Later calls index it up to the
        // current GameWork[35].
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

            // Two-digit padding: 7 becomes "07", and values over 99 keep only the last two digits.
            String tit = "00" + ( i + 1 );
            tit = tit.substring( tit.length() - 2 );

            // MsnDataBuf keeps three ints per mission; index 1 is the number shown here.
            ftb[i].s = ItoListStr[22] + tit + ItoListStr[6] + Integer.toString(MsnDataBuf[ i*3+1 ]) + ItoListStr[7];

            // Each scenario reserves 40 mission flags (MsnDataBuf holds 40 × 3 ints). Example:
            // scenario 2, mission 5 gives 85; it tests bit 85 + 2560 first, and bit 85 only when
            // that one is clear.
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

        // Centres the row: the title width plus 56 dots inside 480.
        x = (480 - ( len+40+16 ) ) / 2;

        cm.msg_ctrl(12);

        cm.wordbuf2 = SceListMsgBuf;

        for( i = 0; i != GameWork[34]; i++ )
        {
            tit = "00" + i;
            tit = tit.substring( tit.length() - 2 );

            // Titles are the even entries of the scenario list text, so scenario i reads entry 2i.
            cm.msg_wrk[ 18 ] = i*2;
            cm.msg_ctrl(11);

            // cut the title down to 216 dots
            if( cm.java_StrDotLength(cm.word_str) > 216 )
            {
                // Finds the first prefix wider than 216 dots and cuts the title one character
                // before it, leaving the longest prefix that fits.
                for(int m=0;;m++)
                {
                    String head = cm.word_str.substring(0,m+1);
                    if(cm.java_StrDotLength(head) > 216)
                    {
                        cm.word_str = cm.word_str.substring(0,m-0);
                        m = cm.java_StrDotLength(cm.word_str);
                        break;
                    }
                }
            }

            ftb[i].s = ItoListStr[0] + tit + ItoListStr[1] + ItoListStr[26]+cm.word_str;

            // The card at 852+i-1 outranks the one at 774+i-1 in choosing the status text.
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

            // The status labels sit in the second half of ftb, one count (itb[17]) after the
            // titles, placed right of the widest title.
            ftb[itb[17]+i].f = 20;
            ftb[itb[17]+i].s = msg;
            ftb[itb[17]+i].x = itb[63] + x + itb[25];
            // The scenario already loaded cannot be picked again.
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

        adrw[] fns = ShopFN[3];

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
        // Runs only while bit 0x400 of cm.kt is set.
        if( (cm.kt &0x400) == 0 ) return;

        MakeInnDecMenuList( ShopWK[1][18] );
    }

    // *** InnMenuList

    private void MakeInnDecMenuList( int pos )
    {
        // GoChkMsn must run first: it rebuilds GameWork[38] and GameWork[39], which the loop below
        // reads. The menu position is zero-based while missions count from 1.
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
                    // deckwork[i][18] records the row state: 0 no deck, 1 usable, 2 GameWork[i+40]
                    // set, 3 not allowed by GameWork[39].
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

        // The first call loads the list and returns 0. Only a second call allocates SceDataBuf and
        // reports 1.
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

        // This works in two calls. The first sets gethttpsize through GetEvtRes and returns 0. The
        // next call sees it set, clears it and loads the scenario.
        if( cm.gethttpsize==0 )
        {
            GetEvtRes( sceno );
            fin = 0;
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

            // ClrEvtRes must run first: it allocates EvtData and EvtWork, which SetEvtRes (through
            // SetCapEvt) and ChkEvt write into.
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
            int cnt =  MsnDataBuf[ mno*3+0 ] + 0;
            int ofs = 0;
            pos=0;
            for(;;)
            {
                if( ofs==cnt ) break;

                // Entries are zero-terminated. The title starts just after the cnt-th zero, or at
                // 0 when cnt is 0. The scan has no bound, so the buffer must hold enough
                // terminators.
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

            // The title runs up to a line feed or zero and is decoded with the platform default
            // charset.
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
            // Only counts below 10 are raised, by 10, so 3 becomes 13 and 12 stays.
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
        int fin;

        GameWork[2] = scedatano;

        String no = "000" + scedatano;
        no = no.substring( no.length() - 3 );

        fin = 0;
        cm.gethttpsize = 1;

        return(0);
    }

    private void ClrEvtRes()
    {
        BaseEvtData = null;
        SceMsgBuf = null;

        EvtWork = new int[16];
        int arLong[] = new int[2];
        arLong[0] = 1;
        arLong[1] = 8;

        // Same as new int[1][8]: one event stream with eight slots.
        EvtData = (int[][])Array.newInstance(int.class, arLong);

        MsnDataBuf = new int[120];

        cm.fg |= 0x80;
    }

    private void GoMsn( int mno, int decno )
    {
        EvtWork[15] = 0;
        GameWork[3] = mno;
        GameWork[30] = decno;

        SetCapEvt(mno);
        // Each mission owns two 16-bit entries (4 bytes) in BaseEvtData. SetCapEvt loads the
        // first, and this loads the second over it, so it must come after SetCapEvt, which zeroes
        // EvtData[0]. Example: mno 3 reads bytes 12-13, then 14-15.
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
        // EvtWork[15] stays 1 only while ChkEvt runs, and the lock is released afterwards.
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
            // Bit i of GameWork[38] marks deck i as present, for decks 0 to 9.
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
        // The block header is a 16-bit entry count, two skipped bytes, then a table of 4-byte
        // little-endian offsets. The offsets count from the end of that table, so pn*4+4 and spos
        // are added; pn 3 gives a 16-byte header.
        int pn = reader.readUnsignedByte() + (reader.readUnsignedByte()) * 256;
        reader.skipBytes( 2 );
        int sz,ofs;
        ofs = pn*4+4;

        reader.skipBytes( pos * 4 );
        sz = reader.readUnsignedByte();
        sz += reader.readUnsignedByte()*0x100;
        sz += reader.readUnsignedByte()*0x10000;
        // A top byte of 0x80 or more makes this int sum negative.
        sz += reader.readUnsignedByte()*0x1000000;

        sz += ofs + spos;

        reader.close();

        return sz;
    }

    private byte[] GetEvtDataBin( int pos )
    {
        filemg reader;

        int spos = GetEvtDataBinAdr( pos );
        // The size is the next table entry minus this one, so the table needs an entry one past
        // the last block that is read.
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
        String no;

        no = "000" + GameWork[2];
        no = no.substring( no.length() - 3 );

        int spos = GetEvtDataBinAdr( 0 );
        // Part 2n holds the event code for scenario n and part 2n+1 holds its messages. Both parts
        // are decoded from block 0, and cm.decbuf is taken right after each call, before the next
        // decode.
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
        // The first word points to a header. The word at header+4 points to a table of 16-bit
        // start addresses, indexed by evtno.
        ofs = (BaseEvtData[ofs+4] & 0xff) + (BaseEvtData[ofs+4+1] & 0xff) * 256;
        pevt[1] = (BaseEvtData[evtno*2+ofs] & 0xff) + (BaseEvtData[evtno*2+ofs+1] & 0xff) * 256;
        pevt[1] += 0;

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
        // Only fade types 0 to 3 wait on FadeWork. A FadeWork[0] of 0 or 2 counts as finished, and
        // any other type reports finished at once.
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

        // A type outside 0 to 3 is only recorded and starts no fade.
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
            // Only the main stream, compared by identity with EvtData[0], unlocks the player or
            // starts the exit. Event 39 sets GameExitFlg to 8 and fades out with type 1.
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
        // The return point skips the one-byte opcode and the two-byte target. Only one return slot
        // exists, so a nested Call overwrites the outer return point.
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
            // Skips the opcode, the flag byte and the two-byte target.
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
        // GameWork[4] holds the result of the last ValChk, ValUChk or ValDChk.
        if( GameWork[4] != 0 )
        {
            psp = (BaseEvtData[psp + 1] & 0xff) + (BaseEvtData[psp + 1 + 1] & 0xff) * 256;
        }
        else
        {
            // Skips the opcode and the two-byte target.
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
            // Waits in steps of three: the count is the operand byte / 3 + 1, so 9 gives 4 and 0
            // gives 1. This call only arms the counter; a later call that brings it to zero is the
            // only one that moves psp on.
            pCurEvtData[3] = (((BaseEvtData[psp + 1] & 0xff))/3) + 1;
        }

        return(0);
    }

    private int EvtCmd_ValSet( int psp )
    {
        int val = (BaseEvtData[psp+2] & 0xff) + (BaseEvtData[psp+3] & 0xff) * 256;
        // The operand byte indexes from GameWork[5], so up to GameWork[260] can be written, with
        // values 0 to 65535.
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

        // Unsigned-style test: the result is 1 when the slot is at least val.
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





}
