/*
 * Card system driven by agam's job number. It loads strings, messages and a table of 1000 cards
 * from resource 76 of file 0, and keeps owned and used counts and ten decks. It runs the top menu,
 * the map command menu with settings and saving, deck choice and editing, and a simple automatic
 * battle. Menus are built with acmn.cmd_ctrl in four slots (mdp, mfn, mwk) and advanced one frame
 * per call. menuwk records which screen is active, so each entry point must be called every frame
 * until it returns a result. Card and deck data go into the save through cito's SetSave and
 * SetLoad helpers.
 */
package com.alnonia.dengeki.obstacle;

import android.graphics.Color;

/**
 * カードシステム（ジョブ 0〜19）。カード、デッキ、設定とその保存、トップメニュー、マップの
 * コマンドメニュー、デッキの選択と編集、ミッションの戦闘。
 */
public final class ctaka {
	/** セーブの位置（バイト）と大きさ（語）。0〜63 バイトはデータ版、64 からは携帯のデータ */
	private static final int SAVEPOS = (16 + 2048) * 4;
	/**
	 * SAVEPOS works out to (16 + 2048) * 4 = 8256 bytes.
	 */
	private static final int SAVESIZE = 4000;
	static final int OLDPOS = 32 * 2;
	static final int OLDSIZE = 2048;

	private acmn cm;
	private agam gm;
	public cito ito;
	/** 文字列（[2] ページ区切り、[19] 確認、[566+k] カード k+1 の名前） */
	public String[] st;
	/** メッセージ（0 区切り） */
	public byte[] TakaMsgBuf;
	/** 設定（[1] 文字の速さ、[3] 音量、[5] スキップ） */
	public int[] conf = new int[8];
	/**
	 * Indexed by card number minus 1; the cards free to place are cardcnt minus carduse.
	 */
	public int[] cardcnt = new int[1000];
	public int[] carduse = new int[1000];
	/** カードデータ（[0] CD 種類 1 人物 2 道具、[2] 種類、[3] クラス、[4] 攻撃、[5] 防御、[6] 素早さ） */
	public int[][] carddat = new int[1000][8];
	/**
	 * デッキ（[0..8] 人物、[9..17] 道具、[18] 行の状態、[19] 任務、[20] 合計、[21] 攻撃、[22] 防御、
	 * [23] 素早さ、[24] 剣 [25] 弓 [26] 魔法 の数、[27] 道具の数、[28] 最高クラス、[29] 最低クラス、
	 * [30] 道具の力、[31] カードの数）
	 */
	public int[][] deckwork = new int[10][32];
	/** メニューの状態（[0] トップ、[1] マップのコマンド、[2] デッキ、[3] 設定の行、[9] マップに戻る問い） */
	public int[] menuwk = new int[16];
	/** 戦闘中は 1 */
	public int btl_active;

	// メニュー（0 トップ・マップのコマンド、1 設定、2 デッキ、3 カード）
	private adrw[][] mdp = new adrw[4][];
	private adrw[][] mfn = new adrw[4][];
	private int[][] mwk = new int[4][];
	private int[] list;
	/**
	 * Deck and slot being edited, kept across the frames of deck_command.
	 */
	private int deckno, slot;

	public ctaka(acmn c, agam g) {
		cm = c;
		gm = g;
		// ファイル0 の 76 番: 文字列、メッセージ、カード表（1 枚 8 個の short）
		cm.ArcDecode(cm.him[0][76], 0, 0);
		// The -1 limit keeps empty strings, so st indices stay aligned with the data.
		st = new String(cm.decbuf, java.nio.charset.StandardCharsets.UTF_8).split("\0", -1);
		cm.ArcDecode(cm.him[0][76], 1, 0);
		TakaMsgBuf = cm.decbuf;
		cm.ArcDecode(cm.him[0][76], 2, 0);
		for (int i = 0; i != carddat.length; i++) {
			for (int k = 0; k != 8; k++) {
				int p = (i * 8 + k) * 2;
				// Little-endian signed 16-bit: bytes 0x34 0x12 give 4660, and 0xFF 0xFF give -1
				// after the short cast.
				carddat[i][k] = (short)((cm.decbuf[p] & 0xff) | (cm.decbuf[p + 1] << 8));
			}
		}
		// Defaults before any save is loaded: speed 1, volume 100.
		conf[1] = 1;
		conf[3] = 100;
	}

	// ---------------------------------------------------------------- メニューの部品

	private void menu(int m, String[] items, int x, int y) {
		mdp[m] = new adrw[29];
		mfn[m] = new adrw[items.length];
		mwk[m] = new int[64];
		mwk[m][17] = items.length;
		// At most 10 rows are visible; longer lists scroll.
		mwk[m][26] = Math.min(items.length, 10);
		cm.cmd_ctrl(0, mdp[m], mfn[m], mwk[m], null);
		for (int i = 0; i != items.length; i++) mfn[m][i].s = items[i];
		// Labels are set before the layout step, because its width is measured from them; 0x42
		// turns on drawing and input.
		mwk[m][16] |= 0x42;
		// x below 0 centres the menu: a widest label of 200 px gives (480 - 224) / 2 = 128.
		mwk[m][0] = (x < 0) ? (480 - width(items)) / 2 : x;
		mwk[m][1] = y;
		cm.cmd_ctrl(2, mdp[m], mfn[m], mwk[m], null);
	}

	private int width(String[] items) {
		int w = 0;
		for (String s : items) w = Math.max(w, cm.java_StrDotLength(s));
		return w + 24;
	}

	/** 1 フレーム。選べば 0 からの番号、取り消しは -2、まだなら -1 */
	private int menuframe(int m) {
		int r = cm.cmd_ctrl(3, mdp[m], mfn[m], mwk[m], null);
		// No menu here uses two-step choice, so 0x80 already means decided and the cursor is the
		// chosen index.
		if ((r & 0x80) != 0) return mwk[m][18];
		if ((r & 0x100) != 0) return -2;
		return -1;
	}

	private void free(int m) {
		if (mdp[m] != null) cm.cmd_ctrl(1, mdp[m], mfn[m], mwk[m], null);
		mdp[m] = null;
		mfn[m] = null;
		mwk[m] = null;
	}

	// ---------------------------------------------------------------- ジョブ

	public void main() {
		// Job 2 is the top menu, 3 the card shop, 4 the scroll-view sample.
		if (gm.job == 2) {
			topmenu();
		} else if (gm.job == 3) {
			gm.dispbaseim();
			int r = ito.CardShop();
			// CardShop result 2 goes to job 34 and 1 back to the top menu.
			if (r == 2) {
				gm.job = 34;
				gm.clrbaseim();
			} else if (r == 1) {
				gm.job = 2;
			}
			// menuwk[9] 2 is set by map_command when its return question is answered yes, and
			// leads to the map, job 22.
			if (menuwk[9] == 2) {
				menuwk[9] = 0;
				gm.clrbaseim();
				gm.job = 22;
			}
			cm.fg |= 1;
		} else if (gm.job == 4) {
			ito.SetScrollViewText();
		}
	}

	/** トップメニュー: ストーリー、カードショップ、ニックネーム。デバッグキーでスクロールの見本（ジョブ 4） */
	private void topmenu() {
		gm.dispbaseim();
		if (menuwk[0] == 0) {
			menu(0, new String[] { st[0], st[1], st[3] }, -1, 400);
			gm.sk[0] = 0;
			gm.sk[1] = 0;
			menuwk[0] = 1;
		}
		if (menuwk[0] == 1 && (cm.kt & 0x400) != 0) {
			free(0);
			menuwk[0] = 0;
			gm.clrbaseim();
			gm.job = 4;
		} else if (menuwk[0] == 1) {
			int r = menuframe(0);
			if (r == 0) {
				free(0);
				menuwk[0] = 0;
				gm.clrbaseim();
				// はじめてならオープニング、それからマップ
				gm.job = (ito.GameWork[60] == 0) ? 32 : 22;
			} else if (r == 1) {
				free(0);
				menuwk[0] = 0;
				gm.job = 3;
			} else if (r == 2) {
				// For the nickname the menu stays visible without input while NameInputMain runs;
				// input comes back when it returns non-zero.
				mwk[0][16] &= ~0x40;
				menuwk[0] = 2;
			}
		} else if (menuwk[0] == 2) {
			cm.cmd_ctrl(3, mdp[0], mfn[0], mwk[0], null);
			if (ito.NameInputMain(0) != 0) {
				mwk[0][16] |= 0x40;
				menuwk[0] = 1;
			}
		}
		cm.fg |= 1;
	}

	/**
	 * マップのコマンドメニュー。0 開いている、1 閉じた、2 マップをやり直す、3 トップメニューへ。
	 * menuwk[1]=7 のときは CardShop の出した「マップに戻りますか？」を待つ。
	 */
	public int map_command() {
		switch (menuwk[1]) {
		case 0:
			// Index 5 (st[12]) acts like cancel.
			menu(0, new String[] { st[4], st[5], st[6], st[7], st[8], st[12] }, -1, 200);
			menuwk[1] = 1;
			return 0;
		case 1: {
			int r = menuframe(0);
			if (r == 0) {
				// The mission list hides the menu completely, while settings keep it visible
				// without input.
				mwk[0][16] &= ~0x42;
				menuwk[1] = 3;
			} else if (r == 1) {
				mwk[0][16] &= ~0x42;
				menuwk[1] = 4;
			} else if (r == 2) {
				mwk[0][16] &= ~0x40;
				menu(1, settings(), -1, 320);
				menuwk[1] = 5;
			} else if (r == 3) {
				// Saves first, then waits in case 6 for the dialog's OK.
				file_save();
				cm.showdialog(st[19], cm.txt1str(TakaMsgBuf, 1));
				menuwk[1] = 6;
			} else if (r == 4) {
				return close(3);
			} else if (r == -2 || r == 5) {
				return close(1);
			}
			return 0;
		}
		case 3:
			if (ito.MsnListMain() != 0) {
				mwk[0][16] |= 0x42;
				menuwk[1] = 1;
			}
			return 0;
		case 4:
			return (deck_command(1, 0) != 0) ? close(2) : 0;
		case 5: {
			cm.cmd_ctrl(3, mdp[0], mfn[0], mwk[0], null);
			int r = menuframe(1);
			// Speed cycles 0 to 3, volume 0, 25, ... 100 and back to 0 ((100 + 25) % 125 = 0), and
			// skip toggles.
			if (r == 0) conf[1] = (conf[1] + 1) % 4;
			if (r == 1) conf[3] = (conf[3] + 25) % 125;
			if (r == 2) conf[5] ^= 1;
			if (r >= 0 && r < 3) {
				String[] s = settings();
				for (int i = 0; i != s.length; i++) mfn[1][i].s = s[i];
				// The labels are rebuilt and the volume applied after any change.
				cm.bgm_vol_set(conf[3]);
			} else if (r != -1) {
				free(1);
				return close(2);
			}
			return 0;
		}
		case 6:
			if (cm.dialogok != 0) menuwk[1] = 1;
			cm.cmd_ctrl(3, mdp[0], mfn[0], mwk[0], null);
			return 0;
		case 7:
			// Yes sets menuwk[9] to 2, which main turns into job 22.
			if (cm.dialogok == 1) {
				menuwk[9] = 2;
				return close(2);
			} else if (cm.dialogok == 2) {
				menuwk[9] = 0;
				return close(1);
			}
			return 0;
		}
		return 0;
	}

	private int close(int r) {
		free(0);
		menuwk[1] = 0;
		return r;
	}

	private String[] settings() {
		return new String[] {
			st[9] + "：" + conf[1], st[10] + "：" + conf[3], st[11] + "：" + (conf[5] != 0 ? st[13] : st[14]), st[12]
		};
	}

	// ---------------------------------------------------------------- デッキ

	/**
	 * mode 0: 任務に出すデッキを選ぶ（deckwork[i][18] が 1 の行だけ）。0 選び中、-1 取り消し、
	 * 1 からのデッキ番号。mode 1: デッキ編成（任務に出ているデッキは開けない）。終われば 0 以外。
	 */
	public int deck_command(int mode, int prm) {
		if (menuwk[2] == 0) {
			// Values for every deck are recomputed so the labels show current card counts.
			for (int i = 0; i != 10; i++) deckvalues(i);
			menu(2, decks(), -1, 120);
			for (int i = 0; i != 10; i++) {
				// 編成では任務に出ているデッキ（行の状態 2）だけ開けない
				if (mode == 0 ? deckwork[i][18] != 1 : deckwork[i][18] == 2) mfn[2][i].c = -1;
			}
			menuwk[2] = 1;
		}
		if (menuwk[2] == 1) {
			int r = menuframe(2);
			// In mode 0 a choice returns the deck number 1 to 10, and cancel returns -1 in both
			// modes.
			if (r == -2 || r >= 0 && mode == 0) {
				free(2);
				menuwk[2] = 0;
				return (r == -2) ? -1 : r + 1;
			} else if (r >= 0) {
				deckno = r;
				// Editing hides the deck list and opens the 18-slot menu for the chosen deck.
				mwk[2][16] &= ~0x42;
				slotmenu();
				menuwk[2] = 2;
			}
		} else if (menuwk[2] == 2) {
			int r = menuframe(1);
			if (r >= 0) {
				slot = r;
				// The slot menu stays visible without input while the card list is open.
				mwk[1][16] &= ~0x40;
				cardmenu();
				menuwk[2] = 3;
			} else if (r == -2) {
				free(1);
				mwk[2][16] |= 0x42;
				// Labels are refreshed because edits change each deck's card count.
				String[] s = decks();
				for (int i = 0; i != 10; i++) mfn[2][i].s = s[i];
				menuwk[2] = 1;
			}
		} else if (menuwk[2] == 3) {
			cm.cmd_ctrl(3, mdp[1], mfn[1], mwk[1], null);
			int r = menuframe(3);
			if (r != -1) {
				// r above 0 picks list entry r-1, whose second value is the card number; r 0 is
				// "―" and empties the slot.
				if (r > 0) setcard(deckno, slot, list[(r - 1) * 3 + 1]);
				else if (r == 0) setcard(deckno, slot, 0);
				free(3);
				free(1);
				// The slot menu is rebuilt so it shows the new card name.
				slotmenu();
				menuwk[2] = 2;
			}
		}
		cm.fg |= 1;
		return 0;
	}

	private String[] decks() {
		String[] s = new String[10];
		for (int i = 0; i != 10; i++) s[i] = (i + 1) + st[27] + "（" + deckwork[i][31] + st[15] + "）";
		return s;
	}

	private String name(int no) {
		return (no == 0) ? "―" : st[566 + no - 1];
	}

	/** デッキ deckno の 18 の欄 */
	private void slotmenu() {
		String[] s = new String[18];
		// Slots 0 to 8 are persons and 9 to 17 items, both numbered 1 to 9.
		for (int i = 0; i != 18; i++) s[i] = (i < 9 ? "人" : "具") + (i % 9 + 1) + "　" + name(deckwork[deckno][i]);
		menu(1, s, 24, 100);
	}

	/** 欄に置ける持ちカード（CD 種類が合い、余っているもの）を強い順に */
	private void cardmenu() {
		int kind = (slot < 9) ? 1 : 2;
		list = new int[1000 * 3];
		int n = 0;
		for (int i = 0; i != 1000; i++) {
			// Only cards with a spare copy and the slot's kind: 1 for person slots, 2 for item
			// slots.
			if (cardcnt[i] > carduse[i] && carddat[i][0] == kind) {
				// Each entry is three ints: attack + defence + speed, card number, card index.
				list[n * 3 + 0] = carddat[i][4] + carddat[i][5] + carddat[i][6];
				list[n * 3 + 1] = i + 1;
				list[n * 3 + 2] = i;
				n++;
			}
		}
		ito.Sort(list, 1, n);
		String[] s = new String[n + 1];
		s[0] = "―";
		for (int i = 0; i != n; i++) s[i + 1] = name(list[i * 3 + 1]) + "　" + list[i * 3];
		menu(3, s, 200, 100);
	}

	/** 欄にカードを置き、使っている枚数とデッキの値を直す */
	private void setcard(int d, int pos, int no) {
		int old = deckwork[d][pos];
		// Card numbers start at 1 and 0 means empty, so the old card is given back before the new
		// one is counted.
		if (old != 0) carduse[old - 1]--;
		if (no != 0) carduse[no - 1]++;
		deckwork[d][pos] = no;
		deckvalues(d);
	}

	private void deckvalues(int d) {
		int[] w = deckwork[d];
		for (int i = 20; i != 32; i++) w[i] = 0;
		// 99 marks no person yet; it becomes 0 when the deck has none.
		w[29] = 99;
		for (int i = 0; i != 18; i++) {
			if (w[i] == 0) continue;
			int[] c = carddat[w[i] - 1];
			w[21] += c[4];
			w[22] += c[5];
			w[23] += c[6];
			w[31]++;
			if (i < 9) {
				// Types 1 to 3 are counted in w[24] to w[26].
				if (c[2] >= 1 && c[2] <= 3) w[23 + c[2]]++;
				w[28] = Math.max(w[28], c[3]);
				w[29] = Math.min(w[29], c[3]);
			} else {
				w[27]++;
				w[30] += c[4] + c[5] + c[6];
			}
		}
		if (w[29] == 99) w[29] = 0;
		w[20] = w[21] + w[22] + w[23];
	}

	// ---------------------------------------------------------------- 戦闘

	private int[][] bu;		// 両軍 18 体: [0] カード [1] 体力 [2] 攻撃 [3] 防御 [4] 素早さ
	private int[] bw;		// [0] 状態 [1] ターン [2] 与えた損害 [3] 結果 [4] 自動
	private String blog;

	/**
	 * 戦闘。0 の間は続き、終われば 1 勝ち、2 負け。prm: [0] 勝ち方（0 全滅させる、1 [4] ターン
	 * 生き残る、2 [1] 番の敵を倒す、3 [3] の損害を与える）、[2] 0 以外なら全滅でなく [2] 体倒せば
	 * よい、[4] ターン数の上限（0 は 10）、[5] このターンまでは味方が先に動く（以後は素早さの合計
	 * deckwork[23] の多い方）、[6] 9 なら退けない（8 は右のソフトキーで退く）。
	 */
	public int btl_main(int[] deck, int[] enemy, int enemyNo, int[] prm) {
		// The first call builds 18 units, player side then enemy side, each from a person slot i
		// and the item slot i + 9.
		if (btl_active == 0) {
			btl_active = 1;
			bu = new int[18][];
			for (int i = 0; i != 18; i++) {
				int[] d = (i < 9) ? deck : enemy;
				bu[i] = unit(d[i % 9], d[i % 9 + 9]);
			}
			bw = new int[8];
			// Enemy numbers above 4 all use st[25].
			blog = st[21 + Math.min(enemyNo, 4)];
		}
		if (bw[0] == 0) {
			gm.sk[0] = 0;
			gm.sk[1] = (prm[6] == 9) ? 0 : 3;
			// Retreat through the right soft key counts as a loss.
			if ((cm.kt & 0x400000) != 0 && prm[6] != 9) {
				bw[3] = 2;
				bw[0] = 1;
			} else if ((cm.kt & 2) != 0 || bw[4] != 0) {
				bw[4] = 1;
				turn(deck, prm);
			}
		} else if ((cm.kt & 2) != 0) {
			// After the result, enter returns it and resets, so the next call starts a new battle.
			bu = null;
			btl_active = 0;
			gm.sk[1] = 0;
			return bw[3];
		}
		btldraw();
		return 0;
	}

	private int[] unit(int no, int item) {
		int[] u = new int[5];
		if (no == 0) return u;
		int[] c = carddat[no - 1];
		u[0] = no;
		// Attack includes the card's class; hit points are defence * 3 + 10, so defence 5 gives
		// 25.
		u[2] = c[4] + c[3];
		u[3] = c[5];
		u[4] = c[6];
		if (item != 0) {
			int[] t = carddat[item - 1];
			u[2] += t[4];
			u[3] += t[5];
			u[4] += t[6];
		}
		// An empty slot stays all zero, so it never counts as alive.
		u[1] = u[3] * 3 + 10;
		return u;
	}

	private int alive(int side) {
		int n = 0;
		for (int i = 0; i != 9; i++) if (bu[side * 9 + i][1] > 0) n++;
		return n;
	}

	private void turn(int[] deck, int[] prm) {
		bw[1]++;
		// A deck longer than 23 supplies its agility total in deck[23]; otherwise the units'
		// speeds are summed.
		int agi0 = (deck.length > 23) ? deck[23] : 0, agi1 = 0;
		for (int i = 0; i != 9; i++) {
			if (deck.length <= 23) agi0 += bu[i][4];
			agi1 += bu[9 + i][4];
		}
		// The player moves first up to turn prm[5] and whenever its speed is at least the enemy's,
		// so ties favour the player.
		int first = (bw[1] <= prm[5] || agi0 >= agi1) ? 0 : 1;
		for (int k = 0; k != 2; k++) {
			int side = (first + k) % 2;
			for (int i = 0; i != 9; i++) {
				int[] a = bu[side * 9 + i];
				if (a[1] <= 0) continue;
				int[] t = null;
				// The target is the opposing unit at the same index, or the next living one after
				// it, wrapping: if 4 and 5 are down, attacker 4 hits 6.
				for (int j = 0; j != 9 && t == null; j++) {
					int[] c = bu[(1 - side) * 9 + (i + j) % 9];
					if (c[1] > 0) t = c;
				}
				// With no target left, the rest of that side skips its attacks.
				if (t == null) break;
				// Damage is attack minus half the defence, at least 1: 12 against defence 9 gives
				// 8.
				int dmg = Math.max(1, a[2] - t[3] / 2);
				t[1] -= dmg;
				if (side == 0) bw[2] += dmg;
			}
		}
		int limit = (prm[4] == 0) ? 10 : prm[4];
		int beaten = 9 - alive(1);
		boolean win;
		// Win is tested before loss, so in survive mode reaching the limit with units alive is a
		// win.
		if (prm[0] == 1) win = bw[1] >= limit && alive(0) > 0;
		else if (prm[0] == 2) win = bu[9 + prm[1] % 9][1] <= 0;
		else if (prm[0] == 3) win = bw[2] >= prm[3];
		else win = (prm[2] != 0) ? beaten >= prm[2] : alive(1) == 0;
		if (win) {
			bw[3] = 1;
			bw[0] = 1;
		} else if (alive(0) == 0 || bw[1] >= limit) {
			bw[3] = 2;
			bw[0] = 1;
		}
		// Auto play stops once the result is set.
		if (bw[0] != 0) bw[4] = 0;
	}

	private void btldraw() {
		cm.dl_set(new adrw(0, 0, 0, 0, 480, 800, 0, 2, Color.rgb(24, 32, 48)));
		for (int i = 0; i != 18; i++) {
			// 3x3 grids of 144x72 boxes, at x 12, 168 and 324; player rows at y 450 to 610, enemy
			// rows at 90 to 250.
			int x = 12 + (i % 9 % 3) * 156, y = (i < 9) ? 450 + (i % 9 / 3) * 80 : 90 + (i % 9 / 3) * 80;
			int[] u = bu[i];
			if (u[0] == 0) continue;
			int c = (u[1] <= 0) ? Color.rgb(64, 64, 64) : (i < 9) ? Color.rgb(45, 88, 181) : Color.rgb(160, 48, 48);
			adrw r = new adrw(x, y, 0, 0, 144, 72, 1, 2, c);
			cm.dl_set(r);
			adrw n = new adrw(name(u[0]), x + 6, y + 4 + cm.faT, Color.WHITE, 0);
			n.f = 2;
			n.c2 = Color.BLACK;
			cm.fn_set(n);
			// Shows current hit points, never below 0, and attack.
			adrw h = new adrw(Math.max(0, u[1]) + "/" + u[2], x + 6, y + 36 + cm.faT, Color.WHITE, 0);
			cm.fn_set(h);
		}
		// The result text comes from ItoListStr[41] for a win or [42] for a loss.
		String s = (bw[0] == 0) ? blog + "　" + bw[1] + st[26] : ito.ItoListStr[40 + bw[3]];
		adrw t = new adrw(s, 240, 380, Color.rgb(248, 248, 248), Color.BLACK, 0);
		t.f = 17;
		cm.fn_set(t);
		cm.fg |= 1;
	}

	// ---------------------------------------------------------------- 保存

	/** 0: ロードした、0 以外: データなし。OldSaveDataFlg のときは携帯のデータから */
	public int file_load() {
		// Old-format data is read from OLDPOS into a fresh buffer of OLDSIZE words.
		if (gm.OldSaveDataFlg == 1) return ito.LoadGameWork_up(OLDPOS, OLDSIZE, new int[OLDSIZE]);
		return ito.LoadGameWork(SAVEPOS, SAVESIZE);
	}

	public void file_save() {
		ito.SaveGameWork(SAVEPOS, SAVESIZE);
		gm.save();
	}

	/** カードの枚数と使用数、デッキ、設定、cito の MsnFailBuf */
	public int TakaSave(int[] swork, int wcnt) {
		// The order must match TakaLoad: counts, uses, decks, settings, fail list; each call
		// returns the next word position.
		wcnt = ito.SetSaveShort(swork, wcnt, shorts(cardcnt));
		wcnt = ito.SetSaveShort(swork, wcnt, shorts(carduse));
		for (int i = 0; i != 10; i++) wcnt = ito.SetSaveInt(swork, wcnt, deckwork[i]);
		wcnt = ito.SetSaveInt(swork, wcnt, conf);
		return ito.SetSaveShort(swork, wcnt, ito.MsnFailBuf);
	}

	public int TakaLoad(int[] swork, int wcnt) {
		// One buffer serves both short arrays; counts are cut to 16 bits when saved.
		short[] s = new short[1000];
		wcnt = ito.SetLoadShort(swork, wcnt, s);
		for (int i = 0; i != 1000; i++) cardcnt[i] = s[i];
		wcnt = ito.SetLoadShort(swork, wcnt, s);
		for (int i = 0; i != 1000; i++) carduse[i] = s[i];
		for (int i = 0; i != 10; i++) wcnt = ito.SetLoadInt(swork, wcnt, deckwork[i]);
		wcnt = ito.SetLoadInt(swork, wcnt, conf);
		return ito.SetLoadShort(swork, wcnt, ito.MsnFailBuf);
	}

	private static short[] shorts(int[] a) {
		short[] s = new short[a.length];
		// Values outside the 16-bit range wrap, e.g. 70000 becomes 4464.
		for (int i = 0; i != a.length; i++) s[i] = (short)a[i];
		return s;
	}
}
