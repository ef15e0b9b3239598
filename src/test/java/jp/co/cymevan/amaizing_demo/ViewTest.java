/*
 * Checks how GMain follows its view's life under Robolectric. Turning the screen off through the
 * shadow PowerManager stops the BGM and freezes gameTimer; turning it on brings both back. exit
 * and changeActivity finish the activity, and startBrowser starts a VIEW intent for its URL.
 */
package jp.co.cymevan.amaizing_demo;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The view's life: screen off and on, exit, change of activity, the browser
public class ViewTest extends GameCase {

	@Test
	public void screenOffSuspendsAndOnResumes() {
		assertEquals("bgm023", m.gAp.nowPlayingBGM);
		PowerManager pm = (PowerManager) m.getContext().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsInteractive(false);
		// Suspension counts only when the BGM name is cleared and player slot 0 is released.
		l.waitFor("suspended", () -> m.gAp.nowPlayingBGM == null && m.gAp.player[0] == null);
		int timer = m.gameTimer;
		l.sleep(300);
		// An unchanged gameTimer after 300 ms shows the game loop is paused.
		assertEquals(timer, m.gameTimer);
		// lastPlayBGM is private to HpLib_Audio; it still holds bgm023 for the resume.
		assertEquals("bgm023", GameLauncher.field(m.gAp, jp.co.cymevan.library.HpLib_Audio.class, "lastPlayBGM"));
		shadowOf(pm).setIsInteractive(true);
		l.waitFor("resumed", () -> "bgm023".equals(m.gAp.nowPlayingBGM) && m.gameTimer > timer);
	}

	@Test
	public void exitFinishesTheActivity() {
		m.exit();
		l.waitFor("finished", () -> l.activity.isFinishing());
		assertNull(m.getGSystem());
	}

	@Test
	public void changeActivityStartsTheNextAndFinishes() {
		m.changeActivity(GActivity.class);
		l.waitFor("finished", () -> l.activity.isFinishing());
		Intent next = shadowOf(l.activity).getNextStartedActivity();
		assertEquals(GActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void browserGetsTheViewIntent() {
		m.startBrowser("https://example.com/amaizing");
		Intent i = shadowOf(l.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://example.com/amaizing", i.getDataString());
		// m.intent may be the same object or only an equal intent.
		assertTrue(m.intent == i || m.intent.filterEquals(i));
	}
}
