package com.alnonia.dengeki.obstacle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;

/** テストの共通部分: aman を作り、ダウンロード済みのデータを置き、ゲームの部品をつなぐ */
final class Game {
	final aman am;
	final acan view;
	final acmn cm;
	agam gm;
	cito ito;
	ctaka taka;

	Game(boolean downloaded) throws Exception {
		am = Robolectric.buildActivity(aman.class).setup().get();
		if (downloaded) {
			for (String f : new String[] { acmn.DATA1, acmn.DATA2 }) {
				Files.copy(new File("target/server", f).toPath(), new File(am.getFilesDir(), f).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			}
		}
		view = new acan(am);
		view.am = am;
		cm = new acmn(view);
		view.cm = cm;
	}

	/** agam の初期化（ジョブ 45）と同じつなぎ方 */
	Game start() {
		gm = new agam(cm);
		view.gm = gm;
		cm.setreshead(1);
		taka = new ctaka(cm, gm);
		ito = new cito(cm, gm);
		ito.taka = taka;
		taka.ito = ito;
		gm.taka = taka;
		return this;
	}
}
