/*
 * From the title, taps open options, help and the exit dialog, and the tests read which window is
 * open from GMain's private exMPFlg by reflection: index 0 options, 1 help, 2 exit. Option values
 * are checked again after GameCase.restart.
 */
package jp.co.cymevan.amaizing_demo;

import android.view.KeyEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Options, help, exit
public class MenuTest extends GameCase {

	private int[] windows() { return (int[]) GameLauncher.field(m, GMain.class, "exMPFlg"); }

	@Test
	public void optionsAreSavedAndRestored() {
		l.tap(128, 870);
		l.waitFor("options", () -> windows()[0] == 1);
		l.tap(452, 206);
		// Slider steps are 41 px per 10 %, and +20 lands inside a step: 99 + 123 + 20 = 242.
		l.tap(99 + 41 * 3 + 20, 400);   // BGM 30 %
		l.tap(99 + 41 * 7 + 20, 620);   // SE 70 %
		l.waitFor("values", () -> get("mojiSpeed") == 1 && get("bgmBaseVolume") == 30 && get("seBaseVolume") == 70);
		assertEquals(30, m.gAp.bgmVolume);
		l.tap(320, 777);
		l.waitFor("closed", () -> windows()[0] == 0);
		restart();
		assertEquals(1, get("mojiSpeed"));
		assertEquals(30, get("bgmBaseVolume"));
		assertEquals(70, get("seBaseVolume"));
		assertEquals(70, m.gAp.soundVolume);
	}

	@Test
	public void helpPagesTurnWithinBounds() {
		l.tap(511, 870);
		l.waitFor("help", () -> windows()[1] == 1);
		l.tap(100, 300);
		assertEquals(0, m.now_help_no);
		// This makes one tap more than there are pages, so the page has to stop at the last one.
		for (int i = 1; i < DataSet.help_string.length + 2; i++) {
			l.tap(500, 300);
		}
		l.waitFor("last page", () -> m.now_help_no == DataSet.help_string.length - 1);
		l.tap(100, 300);
		l.waitFor("previous page", () -> m.now_help_no == DataSet.help_string.length - 2);
		l.tap(320, 827);
		l.waitFor("closed", () -> windows()[1] == 0);
		assertEquals(1, get("eventID"));
	}

	@Test
	public void exitAsksThenFinishes() {
		l.tap(320, 870);
		l.waitFor("yes/no", () -> windows()[2] == 1 && m.now_sel_window == 0);
		// 511,670 answers no and closes; 128,670 further down answers yes.
		l.tap(511, 670);
		l.waitFor("closed", () -> windows()[2] == 0);
		l.key(KeyEvent.KEYCODE_BACK);
		l.waitFor("back key opens it", () -> windows()[2] == 1);
		assertFalse(l.activity.isFinishing());
		l.tap(128, 670);
		l.waitFor("finished", () -> l.activity.isFinishing());
		assertEquals(1, m.game_end_flg);
	}
}
