package com.alnonia.dengeki.obstacle;

import android.graphics.Bitmap;

// Event command handlers that set, check and clear card, party, base and battle state,
// plus the mission battle start routine.
public final class cito {
	// ★グローバルインスタンス＆ワーク
	private int NextJob;
	private int GameExitFlg;
	
	// ★グローバルインスタンス
	private aspr[] MapSP;
	private adrw[] MapDP;
	private Bitmap[] MapIM, MapMIM;
	public ctaka taka;
	private acmn cm;

	// ★イベントワーク
	public int[] GameWork;		//イベントワーク
	public int[] BtlDecBuf;		//敵デッキデータ
	public int[] BtlPrmBuf;
	public int[] BtlPtyDecBuf;
	public int[] EvtFlgBuf;
	private int[] EvtWork;
	public int[] FadeWork;
	public short[] MsnFailBuf;
	private byte[] BaseEvtData;
	private int[] pCurEvtData;
	public byte[] SysMsgBuf;
	public String[] ItoListStr;
	
	private int EvtCmd_CurSet(final int psp) {
		//カーソル位置をセット

		int pos = psp;
		
		// Arguments are 16-bit little endian: bytes 0x2C,0x01 give 300.
		int xpos = (BaseEvtData[pos + 1] & 0xff) + (BaseEvtData[pos + 2] & 0xff) * 256;
		int ypos = (BaseEvtData[pos + 3] & 0xff) + (BaseEvtData[pos + 4] & 0xff) * 256;
		
		// Positions are stored times 256, so map x 10 becomes 2560.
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
		// Steps are the distance divided by MOVE_TIME, with at least 1 so the divisions below
		// never divide by zero. For an offset of 30,40 the squared distance is 2500, so k = 50/4 =
		// 12. The per-step deltas are then 640 and 853.
		k = calc_sqrt(k) / MOVE_TIME;
		if (k == 0) {
			k = 1;
		}
		// Integer division truncates, so k steps can stop short of the target. wk[0] and wk[1]
		// keep the exact end point.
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

		// Card numbers start at 1, and the count is capped at 99.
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
		
		// Returns 0 without advancing while the move counter in wk[2] is non-zero.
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
		// Marks base i in the bit area that starts at GameWork[33]. Closing only clears that bit
		// and leaves MapSP untouched.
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
		
		// When EvtWork[15] is set, the current candidate mask is copied to GameWork[39] and the
		// command returns 0.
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
		
		// The argument is read but unused; the 2-byte skip still keeps the stream aligned.
		int i = (BaseEvtData[pos + 1] & 0xff) - 1;
		
		pos += 2;
		return pos;
	}

	private int EvtCmd_EndOff(final int psp) {
		//引数を読み飛ばすだけ

		int pos = psp;
		
		int i = (BaseEvtData[pos + 1] & 0xff) - 1;
		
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
		
		// Bit 0x80 flips the test from "at least kcnt" to "at most kcnt". The low 7 bits pick the
		// check.
		int type2 = type & 0x80;	//0:枚数以上  0x80:枚数以下
		type &= 0x7f;
		// The owned-card check does not depend on a party, so a failure clears every candidate at
		// once.
		if (type == 0) {
			//常に所持カードを判定
			
			int cnt = 0;
			// 65535 meaning "all cards" is read only by type 0. Types 1 to 4 always index carddat
			// with no - 1.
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
				// GameWork[38] holds one candidate bit per party 0..9. Each check clears the bits
				// of parties that fail, and the checks in this file only ever narrow it.
				if ((GameWork[38] & (1 << i)) != 0) {
					int cnt = 0;
					if (type == 1) {
						//編成総数を判定
						
						for (int m = 0; m != 9; m++) {
							if (GetDeckCardNo(i, m, item) == no) cnt++;
						}
					} else {
						// Deck slots 0-3 are the forced cards, 4-7 the picked cards and 8 the
						// limited card; type 1 counts all nine.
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
		
		// Once no party is left, pCurEvtData[1] is cleared and 0 is returned instead of the next
		// offset.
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
		// CD type 2 reads the deck with item set to 1.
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
		// Bit 0 of type picks the source. When clear, set flags are counted in the 40-flag block
		// of this scenario: scenario 2 uses flags 2640 to 2679.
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
			// 255 sums scenarios 0 to 63.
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
				// Selectors 0-6 read deckwork columns 21-27; selector 7 reads column 20.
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
				// The top two bits of atb select the rule. 0 drops a party whose value is <= 0, so
				// only positive values pass. 0x40 drops >= 0, keeping negatives. 0x80 alone drops
				// non-zero, keeping only zero.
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
		// Slot 19 is cleared first, so 255 leaves the background empty.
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
	
	/**
	 * Runs as a state machine in pCurEvtData[3] and returns 0 until the last state finishes. State
	 * 0 checks the mission's cleared flag (GameWork[2]*40 + GameWork[3] + 2560). If it is set, a
	 * dialog is shown and the state moves to 1; otherwise it skips to 2. The confirm answer
	 * (dialogok 1) jumps to 3 with GameWork[29] already 1, so no battle is set up.
	 */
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
			
			// The 18 little-endian words alternate between BtlDecBuf[k] and BtlDecBuf[k+9]. The
			// first word goes to [0], the second to [9], the third to [1], and so on up to [17].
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
			
			// BtlPrmBuf[6] becomes 8 when it was 0 and 9 for any other value.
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
				// GameWork[29] is 1-based, so a value of 1 logs ItoListStr[41].
				cm.evtlog += ItoListStr[(GameWork[29] - 1) + 41] + "\n\n";
				
				SetEvtMsg();
				pCurEvtData[3] = 0;
				GameWork[5] = GameWork[29] - 1;

				// A fresh 7-element BtlPrmBuf is allocated for the next battle.
				BtlPrmBuf = null;
				BtlPrmBuf = new int[7];
				BtlPtyDecBuf = null;
				// Consumes the whole command: 1 opcode byte, 1 byte for GameWork[31] and 36 deck
				// bytes make 38.
				pos += 38;
				return pos;
			}
		}

		return 0;
	}
}
