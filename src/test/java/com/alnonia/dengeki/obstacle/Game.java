/*
 * Builds the aman activity and, when asked, copies the two downloaded data files from
 * target/server into its files directory. It then wires acan, acmn and agam together as the app
 * does. start must run before frame, key or load, because it creates agam and sets taka and ito.
 */
package com.alnonia.dengeki.obstacle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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

	/** ダウンロードの後と同じに、agam の初期化（ジョブ 45 の最初の段）を通す */
	Game start() {
		gm = new agam(cm);
		view.gm = gm;
		// The resource head and job 45 are set before main so that this first main call runs the
		// game's initialisation step.
		cm.setreshead(1);
		gm.job = 45;
		gm.main();
		taka = gm.taka;
		ito = taka.ito;
		return this;
	}

	/** acan のフレームと同じ順に 1 フレーム */
	void frame() {
		cm.clr();
		cm.touch_chk();
		gm.main();
		cm.dl_exec();
		ShadowLooper.idleMainLooper();
	}

	void frames(int n) {
		for (int i = 0; i != n; i++) frame();
	}

	void key(int code) {
		cm.ky_set(1, code);
		frame();
		cm.ky_set(0, code);
		frame();
	}

	/** 読み込み（ジョブ 33 の物語の段）で今の物語を読み、job へ */
	void load(int job) {
		gm.job = 33;
		gm.stp = 2;
		gm.nextjob = job;
		// The loop ends once job 33 hands over to nextjob. It is capped at 8 frames, so a failed
		// load leaves job at 33 for the caller's assertion.
		for (int i = 0; i != 8 && gm.job == 33; i++) frame();
	}
}
