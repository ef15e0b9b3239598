/*
 * Each test plays stage 1 through the game's own flow from GameCase and waits on GMain values read
 * by get or by reflection: state 1 before the start tap, 2 while playing, 10 game over, 11 time
 * over, 19 or more cleared. Object tests rewrite stageData.obj through setObjects and restart the
 * stage, then wait as the hero's life, speed, gate and heroine flags change along the walk. The
 * rest cover the pause menu, retry, time over, stage select and the editor with a StageData save
 * and load.
 */
package jp.co.cymevan.amaizing_demo;

import android.view.MotionEvent;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Puzzle stage, pause, game over and time over, stage select, stage editor
public class StageTest extends GameCase {

	@Test
	public void slideWalkAndClear() {
		newGameToStage();
		assertTrue(soundPlayed("jin001"));
		assertEquals("bgm006", m.gAp.nowPlayingBGM);
		l.tap(389, 506);
		// The tap slides the panel from column 2 row 2 to row 3, leaving type 4 at (2,3) and 0 at
		// (2,2).
		l.waitFor("slid", () -> m.stageData != null && get("state") == 2 && panelType(2, 3) == 4 && panelType(2, 2) == 0);
		l.touch(MotionEvent.ACTION_DOWN, 100, 900);
		l.waitFor("clear", () -> get("state") >= 19);
		l.touch(MotionEvent.ACTION_UP, 100, 900);
		l.waitFor("jingle", () -> soundPlayed("jin002"));
		l.waitFor("end event", () -> get("eventID") == 3 && "ピース".equals(m.gMes.title));
		// Clearing sets stage_rockFlg[0][0] to 1.
		assertEquals(1, ((int[][]) GameLauncher.field(m, GMain.class, "stage_rockFlg"))[0][0]);
		assertEquals("E_EVENT_STAGE_01_END", m.evtFileName);
	}

	@Test
	public void objectsChangeLifeTimeAndSpeed() {
		newGameToStage();
		// enemy 2 (-2) on the way down, two hearts (+1, at most 3), a clock at the goal
		setObjects(new int[][] {{2, 0, 1}, {5, 0, 2}, {5, 0, 3}, {5, 1, 3}, {8, 3, 3}});
		l.waitFor("life 1", () -> hero().life == 1);
		l.waitFor("life 2", () -> hero().life == 2);
		// Object i sits in charData slot i + 2 here, and its act falls to 0 once it is taken; life
		// goes 3 − 2 = 1, then 2, then 3.
		l.waitFor("life 3", () -> hero().life == 3 && m.charData[4].act == 0);
		// The third heart is taken, but life stays at 3.
		l.waitFor("max 3", () -> m.charData[5].act == 0);
		assertEquals(3, hero().life);
		int before = m.stageCountTime;
		l.waitFor("clock", () -> m.charData[6].act == 0);
		assertTrue(m.stageCountTime > before + 300);
	}

	@Test
	public void enemyWebKeyAndSeparatedHeroine() {
		newGameToStage();
		// enemy 3 (-1, slower), web (slower), key (gate), separated heroine, enemy 4 (-1)
		setObjects(new int[][] {{3, 0, 1}, {7, 0, 2}, {6, 0, 3}, {1, 1, 3}, {4, 3, 3}});
		l.waitFor("gate and heroine set", () -> m.stageGateFlg == 1 && m.stageHagureFlg == 1 && get("state") == 2);
		l.waitFor("enemy 3", () -> hero().life == 2);
		// Enemy 3 halves the speed, and the web later leaves it at the same half.
		assertEquals(m.stageData.stageSpeed / 2, hero().vec_pow);
		l.waitFor("web", () -> m.charData[3].act == 0);
		assertEquals(m.stageData.stageSpeed / 2, hero().vec_pow);
		l.waitFor("key", () -> m.stageGateFlg == 0);
		l.waitFor("heroine found", () -> m.stageHagureFlg == 0);
		l.waitFor("enemy 4", () -> hero().life == 1);
		l.waitFor("clear", () -> get("state") >= 19);
	}

	@Test
	public void gateOrSeparatedHeroineKeepsTheGoalShut() {
		newGameToStage();
		setObjects(new int[][] {{6, 3, 0}});   // the key lies off the path
		l.waitFor("gate", () -> m.stageGateFlg == 1 && get("state") == 2);
		l.touch(MotionEvent.ACTION_DOWN, 100, 900);
		// The hero stands on the goal panel (3,3) yet keeps moving, and 1.5 s later the stage is
		// still not cleared while the gate is shut.
		l.waitFor("walked past the goal", () -> hero().panel_x == 3 && hero().panel_y == 3 && hero().move_dic != 0);
		l.sleep(1500);
		l.touch(MotionEvent.ACTION_UP, 100, 900);
		assertTrue(get("state") < 19);
	}

	@Test
	public void pauseResumeRetryAndTitle() {
		newGameToStage();
		l.tap(320, 855);
		l.waitFor("paused", () -> m.stagePause == 1);
		int time = m.stageCountTime;
		l.sleep(500);
		// While paused the count holds still for 500 ms; after resuming it counts down.
		assertEquals(time, m.stageCountTime);
		l.tap(320, 259);
		l.waitFor("resumed", () -> m.stagePause == 0 && m.stageCountTime < time);
		// retry: no keeps the stage, yes reloads it
		l.tap(320, 855);
		// 320,439 is retry; 511,670 answers no and keeps play at state 2, while 128,670 answers
		// yes and reloads to state 1.
		l.tap(320, 439);
		l.waitFor("yes/no", () -> m.now_sel_window == 2);
		l.tap(511, 670);
		l.sleep(300);
		assertEquals(2, get("state"));
		l.tap(320, 439);
		l.tap(128, 670);
		l.waitFor("reloaded", () -> get("state") == 1);
		playStage();
		pauseToTitle();
	}

	@Test
	public void emptySlotIsGameOverThenRetryOrTitle() {
		newGameToStage();
		// Without the slide, the walk meets the empty slot and the stage goes to state 10.
		l.touch(MotionEvent.ACTION_DOWN, 100, 900);
		l.waitFor("game over", () -> get("state") == 10);
		l.touch(MotionEvent.ACTION_UP, 100, 900);
		assertTrue(soundPlayed("jin003"));
		// no_key_time at 0 means the menu accepts taps again.
		l.waitFor("menu", () -> get("no_key_time") == 0);
		l.tap(320, 439);
		l.tap(128, 670);
		l.waitFor("retry", () -> get("state") == 1);
		playStage();
		l.touch(MotionEvent.ACTION_DOWN, 100, 900);
		l.waitFor("game over", () -> get("state") == 10);
		l.touch(MotionEvent.ACTION_UP, 100, 900);
		l.waitFor("menu", () -> get("no_key_time") == 0);
		l.tap(320, 619);
		l.tap(128, 670);
		l.step("title");
	}

	@Test
	public void timeOverThenSkipCountsAsClear() {
		newGameToStage();
		// A count of 25 runs out within the wait, giving state 11.
		m.stageCountTime = 25;
		l.waitFor("time over", () -> get("state") == 11);
		l.waitFor("menu", () -> get("no_key_time") == 0);
		// 320,799 skips, and this sets stage_rockFlg just as a clear does.
		l.tap(320, 799);
		l.waitFor("end event", () -> m.evtFileName.equals("E_EVENT_STAGE_01_END"));
		assertEquals(1, ((int[][]) GameLauncher.field(m, GMain.class, "stage_rockFlg"))[0][0]);
	}

	@Test
	public void stageSelectPlaysUnlockedStagesOnly() {
		newGameToStage();
		slideAndWalk("end event", () -> m.evtFileName.equals("E_EVENT_STAGE_01_END"));
		tapUntil(320, 150, "stage 2", () -> m.stageName.equals("amaizing_stage_data_01_2") && get("state") == 1);
		playStage();
		pauseToTitle();
		l.tap(320, 636);
		l.waitFor("stage select", () -> m.title_mode == 2);
		pool().clearPlayed();
		l.tap(86 + 156, 210);   // chapter 1 stage 2: locked
		l.sleep(300);
		// A locked stage plays se050, and eventID stays 1.
		assertTrue(pool().wasResourcePlayed(id("se050")));
		assertEquals(1, get("eventID"));
		l.tap(86, 210);         // chapter 1 stage 1: cleared
		l.waitFor("stage 1", () -> get("eventID") == 2 && get("state") == 1);
		playStage();
		slideAndWalk("back to stage select", () -> get("eventID") == 1 && m.title_mode == 2);
	}

	@Test
	public void editorCyclesPanelsPlacesObjectsAndSaves() {
		newGameToStage();
		int[][] field = (int[][]) GameLauncher.field(m, GMain.class, "panelField");
		assertEquals(4, field[1][0]);
		// Two taps on the panel at 249,226 cycle its type from 4 to 6 in both panelField and
		// stageData.
		m.editGame();
		l.tap(249, 226);
		l.tap(249, 226);
		l.waitFor("type 6", () -> field[1][0] == 6);
		assertEquals(6, m.stageData.panelField[1][0]);
		m.editObj();
		l.tap(389, 226);
		// In object mode a tap places kind 2 at (2,0), and two more taps cycle it to kind 4.
		l.waitFor("enemy placed", () -> m.stageSelObj >= 0 && m.stageData.obj[m.stageSelObj][0] == 2);
		int j = m.stageSelObj;
		assertEquals(2, m.stageData.getObjPosX(j));
		assertEquals(0, m.stageData.getObjPosY(j));
		l.tap(389, 226);
		l.tap(389, 226);
		l.waitFor("kind 4", () -> m.stageData.obj[j][0] == 4);
		byte[] data = m.stageData.save(new byte[173]);
		// The first two bytes hold the size big-endian; & binds before |, so data[1] is masked,
		// and 0 then 173 reads as 173.
		assertEquals(173, (data[0] << 8 | data[1] & 0xff));
		StageData loaded = new StageData();
		loaded.load(data);
		assertEquals(6, loaded.panelField[1][0]);
		assertArrayEquals(m.stageData.obj[j], loaded.obj[j]);
	}

	private int panelType(int x, int y) {
		// Four panels per column: the index is x × 4 + y.
		return ((PanelObj[]) GameLauncher.field(m, GMain.class, "panelObj"))[x * 4 + y].type;
	}

	// objects {kind, x, y} that stay for 100 s, then the stage restarts with them and the slide is made
	private void setObjects(int[][] objs) {
		// All 30 slots are emptied with kind −1, so only the given objects remain; each object row
		// is rebuilt before setObjPos places it.
		for (int i = 0; i < 30; i++) m.stageData.obj[i][0] = -1;
		for (int i = 0; i < objs.length; i++) {
			m.stageData.obj[i] = new int[] {objs[i][0], 0, 0, 100, 1};
			m.stageData.setObjPos(i, objs[i][1], objs[i][2]);
		}
		// resetGame reloads the stage with these objects, and the start and the slide then repeat
		// as in normal play.
		m.resetGame();
		l.waitFor("restart", () -> get("state") == 1);
		playStage();
		l.tap(389, 506);
	}
}
