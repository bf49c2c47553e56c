package com.alnonia.dengeki.obstacle;

/**
 * カードシステム（ジョブ 0〜19）。カード、デッキ、設定とその保存、マップのコマンドメニュー、
 * デッキ選択と編集、ミッションの戦闘。
 */
public final class ctaka {
	private acmn cm;
	private agam gm;
	public cito ito;
	/** 文字列（[2] ページ区切り、[19] 確認、[566+k] カード k+1 の名前） */
	public String[] st;
	/** メッセージ（0 区切り） */
	public byte[] TakaMsgBuf;
	/** 設定（[1] 文字速度、[3] 音量、[5] スキップ） */
	public int[] conf = new int[8];
	public int[] cardcnt = new int[1000];
	public int[] carduse = new int[1000];
	/** カードデータ（[0] CD 種類、[2] 種類、[3] クラス、…） */
	public int[][] carddat = new int[1000][8];
	public int[][] deckwork = new int[10][32];
	public int[] menuwk = new int[16];
	public int btl_active;

	public ctaka(acmn c, agam g) {
		cm = c;
		gm = g;
		// ファイル0 の 76 番: 文字列、メッセージ、カード表（1 枚 8 個の short）
		cm.ArcDecode(cm.him[0][76], 0, 0);
		st = new String(cm.decbuf, java.nio.charset.StandardCharsets.UTF_8).split("\0", -1);
		cm.ArcDecode(cm.him[0][76], 1, 0);
		TakaMsgBuf = cm.decbuf;
		cm.ArcDecode(cm.him[0][76], 2, 0);
		for (int i = 0; i != carddat.length; i++) {
			for (int k = 0; k != 8; k++) {
				int p = (i * 8 + k) * 2;
				carddat[i][k] = (short)((cm.decbuf[p] & 0xff) | (cm.decbuf[p + 1] << 8));
			}
		}
		conf[1] = 1;
		conf[3] = 100;
	}

	public void main() {
	}

	public int map_command() {
		return 1;
	}

	public int deck_command(int mode, int prm) {
		return -1;
	}

	public int btl_main(int[] deck, int[] enemy, int enemyNo, int[] prm) {
		return 1;
	}

	/** 0: ロードした、0 以外: データなし */
	public int file_load() {
		return 1;
	}

	public void file_save() {
	}

	public int TakaSave(int[] swork, int wcnt) {
		return wcnt;
	}

	public int TakaLoad(int[] swork, int wcnt) {
		return wcnt;
	}
}
