/*
 * Runs the game under Robolectric through GameLauncher and checks its opening: the logo appears
 * and fades in, then the title step reaches title mode 0 with bgm023 playing.
 */
package jp.co.cymevan.amaizing_demo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

// The logo fades in and out, then the title screen with its BGM
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	GameLauncher l;

	@Before
	public void start() { l = new GameLauncher().start(); }

	/**
	 * Destroying the surface stops the game thread before the next test starts a new one.
	 */
	@After
	public void stop() { l.stop(); }

	@Test
	public void logoThenTitleWithBgm() {
		l.waitFor("logo", () -> l.get("eventID") == 4 && GameLauncher.field(l.main, GMain.class, "logImage") != null);
		l.waitFor("logo fade in", () -> l.get("logoFadInTime") >= 255);
		l.step("title");
		assertEquals(0, l.main.title_mode);
		assertEquals("bgm023", l.main.gAp.nowPlayingBGM);
	}
}
