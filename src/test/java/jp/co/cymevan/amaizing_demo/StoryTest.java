/*
 * Drives the story by tapping the 640x960 surface, then checks GMain's event, stage, music, face
 * and save state. The tests cover the prologue leading into stage 1, a chapter's last end event
 * moving on to the next chapter's file, and the last chapter's credits returning to the title.
 * They also cover the continue list skipping a locked chapter, and progress kept across a restart.
 */
package jp.co.cymevan.amaizing_demo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// New game, story, continue, progress save
public class StoryTest extends GameCase {

	@Test
	public void newGamePlaysPrologueThenStage1() {
		l.tap(320, 495);
		l.waitFor("first talk", () -> m.gMes.isDraw && "ピース".equals(m.gMes.title));
		assertEquals(3, get("eventID"));
		assertEquals(0, m.now_evt_bg_no);
		assertEquals("bgm002", m.gAp.nowPlayingBGM);
		assertTrue(m.exFace[0].active);
		// The next tap is sent only once the first message is waiting, so it moves on to the
		// second speaker.
		l.waitFor("first talk shown", () -> m.gMes.isMessageWaiting());
		l.tap(320, 150);
		l.waitFor("second talk", () -> "メイズ".equals(m.gMes.title));
		assertTrue(m.exFace[1].active);
		tapUntil(320, 150, "stage 1", () -> get("eventID") == 2);
		assertEquals("amaizing_stage_data_01_1", m.stageName);
		assertEquals("E_EVENT_STAGE_01_END", m.stageEndEvent);
		assertEquals(6, m.stageData.panelField[0][3]);
		assertFalse(m.exFace[0].active);
	}

	@Test
	public void lastEndEventOfChapterLeadsToNextChapter() {
		// Sets the first chapter's file to its stage 4 end event directly, instead of playing
		// through the stages.
		m.gEvt.setEventer("amaizing_stage_0", "E_EVENT_STAGE_04_END");
		tapUntil(320, 150, "chapter 2", () -> "メイズ".equals(m.gMes.title) && m.evtFileName.equals("E_EVENT_01_START"));
		assertEquals("amaizing_stage_1", fileOfActiveEventer());
		assertEquals(1, get("clear_num"));
		// save_stage_num is private, so it is read by reflection; after chapter 1 its first slot
		// holds 1.
		assertEquals(1, ((int[]) GameLauncher.field(m, GMain.class, "save_stage_num"))[0]);
	}

	@Test
	public void lastChapterEndsWithCreditsAndTitle() {
		m.gEvt.setEventer("amaizing_stage_2", "E_EVENT_STAGE_04_END");
		tapUntil(320, 150, "credits", () -> m.gEvt.telopLength > 0);
		assertEquals(7, m.gEvt.telopLength);
		assertEquals("CYMEVAN", m.gEvt.telopMoji[3]);
		// The press stays down until the title shows with no event playing, and is released only
		// then.
		l.touch(android.view.MotionEvent.ACTION_DOWN, 320, 480);
		l.waitFor("title", () -> get("eventID") == 1 && m.gEvt.getPlayingCount() == 0);
		l.touch(android.view.MotionEvent.ACTION_UP, 320, 480);
		assertEquals(0, m.title_mode);
	}

	@Test
	public void continueListResumesSavedStageAndLocksChapters() {
		newGameToStage();
		pauseToTitle();
		l.tap(320, 354);
		l.waitFor("chapter list", () -> m.title_mode == 1);
		l.tap(337, 630);  // chapter 3: locked
		// The pause gives the game time to react; eventID 1 and title_mode 1 afterwards show the
		// locked entry was refused.
		l.sleep(300);
		assertEquals(1, get("eventID"));
		assertEquals(1, m.title_mode);
		l.tap(337, 210);
		l.waitFor("saved stage", () -> get("eventID") == 2);
		assertEquals("amaizing_stage_data_01_1", m.stageName);
	}

	@Test
	public void progressSurvivesRestart() {
		newGameToStage();
		slideAndWalk("stage end event", () -> m.evtFileName.equals("E_EVENT_STAGE_01_END"));
		restart();
		assertTrue(m.evtFileName.startsWith("E_EVENT_STAGE_0"));
		// Read by reflection: after stage 1's end event, chapter 1's first flag is 1 and its
		// second stays 0.
		int[][] rock = (int[][]) GameLauncher.field(m, GMain.class, "stage_rockFlg");
		assertEquals(1, rock[0][0]);
		assertEquals(0, rock[0][1]);
		assertEquals(0, get("clear_num"));
		l.tap(320, 636);
		l.waitFor("stage select", () -> m.title_mode == 2);
	}

	/**
	 * Scans eventers 0 to eventMaxNumber-1 and returns the first active one's file name, or an
	 * empty string when none is active.
	 */
	private String fileOfActiveEventer() {
		for (int i = 0; i < m.gEvt.eventMaxNumber; i++) if (m.gEvt.isEventActive[i]) return m.gEvt.getFileName(i);
		return "";
	}
}
