/*
 * Plays mission 1 from start to finish through Device, feeding it the input lines of
 * stubs/play.script. It then checks the messages seen and the day count, battle result, success
 * flag, reward card and order slot left in ito and taka.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 遊ぶ人と同じに: 宿屋で任務を受け、次の日に会話、選択、戦闘をして任務を終える */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	@Test
	public void missionOneIsOrderedPlayedAndWon() throws Exception {
		Device d = new Device().open();
		try {
			d.play(null, Files.readAllLines(Paths.get("stubs/play.script")).toArray(new String[0]));
			cito ito = d.view.gm.taka.ito;
			assertTrue(d.messages.contains("ここが盗賊のアジトか。"));
			assertTrue(d.messages.contains("宝箱を見つけた！"));
			assertEquals("一日が過ぎた", 1, ito.GameWork[0]);
			assertEquals("戦闘に勝った", 1, ito.GameWork[29]);
			assertEquals("任務 1 の成功の印", 1, (ito.EvtFlgBuf[2561 / 32] >> (2561 % 32)) & 1);
			assertEquals("任務の報酬", 1, d.view.gm.taka.cardcnt[20 - 1]);
			assertEquals("任務は受注から外れる", 0, ito.GameWork[40]);
		} finally {
			// Closing in finally releases the device even when an assertion fails.
			d.close();
		}
	}
}
