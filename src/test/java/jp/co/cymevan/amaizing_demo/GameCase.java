package jp.co.cymevan.amaizing_demo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// The game started as the launcher starts it, and the steps the game tests share
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	/**
	 * The launcher owns the activity and the view; m is its GMain, kept so tests can read game
	 * fields directly.
	 */
	GameLauncher l;
	GMain m;

	@Before
	public void startGame() {
		// start() returns the launcher itself, so every test begins from a fresh activity at the
		// title.
		l = new GameLauncher().start();
		m = l.main;
		l.step("title");
	}

	// the activity stops and a new one starts, as after a restart of the app
	void restart() {
		// The old activity stops first, so the new one can only have what was saved.
		l.stop();
		startGame();
	}

	@After
	public void stopGame() {
		// l stays null when startGame failed before assigning it.
		if (l != null) l.stop();
	}

	int get(String name) { return l.get(name); }

	// taps until the condition holds (feeding messages on the way)
	void tapUntil(int x, int y, String what, BooleanSupplier cond) {
		// At most 120 taps 200 ms apart, about 24 s; waitFor then reports what if the condition
		// still fails.
		for (int i = 0; i < 120 && !cond.getAsBoolean(); i++) {
			l.tap(x, y);
			l.sleep(200);
		}
		l.waitFor(what, cond);
	}

	// from the title, はじめ and the prologue to the puzzle screen of stage 1, started
	void newGameToStage() {
		l.tap(320, 495);
		tapUntil(320, 150, "stage 1", () -> get("eventID") == 2 && get("state") == 1);
		playStage();
	}

	// the start banner ends, a tap starts the stage
	void playStage() {
		l.waitFor("touch start", () -> m.stagePause == 2);
		l.tap(100, 200);
		l.waitFor("playing", () -> get("state") == 2);
	}

	// the one slide of the standard field, then a fast-forward walk to the clear
	void slideAndWalk(String what, BooleanSupplier cond) {
		l.tap(389, 506);
		l.touch(android.view.MotionEvent.ACTION_DOWN, 100, 900);
		l.waitFor(what, cond);
		l.touch(android.view.MotionEvent.ACTION_UP, 100, 900);
	}

	// pause, タイトルへ, yes: back at the title
	void pauseToTitle() {
		l.tap(320, 855);
		l.tap(320, 619);
		l.tap(128, 670);
		l.step("title");
	}

	CharData hero() { return m.charData[0]; }

	int id(String name) { return m.getResources().getIdentifier(name, "drawable", m.getContext().getPackageName()); }

	boolean soundPlayed(String name) {
		for (android.media.MediaPlayer p : m.gAp.player)
			if (p != null && shadowOf(p).getSourceResId() == id(name)) return true;
		return false;
	}

	// the SE pool as the shadow records what it played
	org.robolectric.shadows.ShadowSoundPool pool() {
		// spool is private in HpLib_Audio, so it is read by reflection.
		return shadowOf((android.media.SoundPool) GameLauncher.field(m.gAp, jp.co.cymevan.library.HpLib_Audio.class, "spool"));
	}
}
