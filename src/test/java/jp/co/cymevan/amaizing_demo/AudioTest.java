/*
 * Tests HpLib_Audio through the engine's own audio object, using Robolectric shadows to read
 * player source ids, volumes, played SoundPool resources and vibration length. frameProc, suspend
 * and resume are reached by reflection, so fades advance only as far as the test calls them.
 */
package jp.co.cymevan.amaizing_demo;

import android.media.MediaPlayer;

import org.junit.Test;

import jp.co.cymevan.library.HpLib_Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Audio: BGM, fades, volume, suspend and resume, SE pool, one-shot sounds, vibration
public class AudioTest extends EngineCase {
	HpLib_Audio a;

	/**
	 * Each reflective call is one tick of the audio object's per-frame fade processing.
	 */
	void frameProc(int n) { for (int i = 0; i < n; i++) call(a, HpLib_Audio.class, "frameProc"); }

	@org.junit.Before
	public void audio() { a = m.gAp; }

	@Test
	public void bgmPlaysLoopsFadesAndStops() {
		a.playBGM("bgm023", 0, 0);
		assertEquals("bgm023", a.nowPlayingBGM);
		assertTrue(a.player[0].isPlaying());
		assertTrue(a.player[0].isLooping());
		assertEquals(id("bgm023"), shadowOf(a.player[0]).getSourceResId());
		a.playBGM("bgm024", 1, 0);
		// The second argument picks looping: 0 loops and 1 plays once.
		assertFalse(a.player[0].isLooping());
		a.setBGMVolume(50);
		assertEquals(0.5f, shadowOf(a.player[0]).getLeftVolume(), 0.001f);
		a.playBGMFadIn("bgm014", 20);
		assertEquals(0f, shadowOf(a.player[0]).getLeftVolume(), 0.001f);
		frameProc(10);
		// Halfway through the 20-tick fade, the 50% BGM volume gives 0.5 × 0.5 = 0.25.
		assertEquals(0.25f, shadowOf(a.player[0]).getLeftVolume(), 0.01f);
		frameProc(10);
		assertEquals(100f, a.volumeFadNow, 0.01f);
		a.stopBGMFadOut(10);
		frameProc(9);
		assertEquals("bgm014", a.nowPlayingBGM);
		// The fade out keeps the track until its tenth tick, then clears both the name and the
		// player.
		frameProc(1);
		assertNull(a.nowPlayingBGM);
		assertNull(a.player[0]);
		a.playBGMFadIn(" ", 0);                                     // a space only stops
		assertNull(a.player[0]);
	}

	@Test
	public void suspendThenResumeAtTheSavedPosition() {
		a.playBGM("bgm023", 0, 0);
		a.player[0].seekTo(700);
		l.sleep(50);
		call(a, HpLib_Audio.class, "suspend");
		assertNull(a.player[0]);
		assertNull(a.nowPlayingBGM);
		call(a, HpLib_Audio.class, "resume");
		l.sleep(50);
		assertEquals("bgm023", a.nowPlayingBGM);
		// The position held at suspend is where resume starts the same track again.
		assertEquals(700, a.getBGMPosition());
		assertTrue(a.player[0].isPlaying());
	}

	@Test
	public void seOneShotsAndVibration() {
		org.robolectric.shadows.ShadowSoundPool pool = pool();
		a.playSE(2);
		assertTrue(pool.wasResourcePlayed(id("se044")));
		assertFalse(pool.wasResourcePlayed(id("se048")));
		String[] sounds = {"jin001", "jin002", "jin003", "se001", "se002"};
		for (String s : sounds) a.playSound(s);
		// The five names rotate through the four one-shot players 1 to 4, so se002, as the fifth,
		// replaces jin001 in player 1.
		int[] expected = {id("se002"), id("jin002"), id("jin003"), id("se001")};
		for (int i = 0; i < 4; i++) assertEquals(expected[i], shadowOf(a.player[i + 1]).getSourceResId());
		a.stopAllSound();
		for (int i = 1; i < 5; i++) assertNull(a.player[i]);
		a.vibration(300);
		assertEquals(300, shadowOf((android.os.Vibrator) m.getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void completedBgmStartsAgain() {
		a.playBGM("bgm023", 0, 0);
		MediaPlayer p = a.player[0];
		// Calling the completion listener directly shows the track restarting from position 0.
		a.onCompletion(p);
		assertTrue(p.isPlaying());
		assertEquals(0, p.getCurrentPosition());
	}
}
