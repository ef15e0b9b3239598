/*
 * Tests sprite animation three ways: GC_Object on the shipped animation and object resources,
 * HpLib_Animation on the small anime() data, and HpLib_SwfAnime on layered data built in place.
 * Drawing is checked through the GL calls that EngineCase records, so positions are asserted as
 * the argument text of glDrawTexfOES or as the first eight vertices of glVertexPointer.
 */
package jp.co.cymevan.amaizing_demo;

import android.graphics.Rect;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.List;

import jp.co.cymevan.library.HpLib_Animation;
import jp.co.cymevan.library.HpLib_Image;
import jp.co.cymevan.library.HpLib_SwfAnime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Sprite animation: GC_Object on the shipped data, HpLib_Animation and HpLib_SwfAnime on small data
public class AnimationTest extends EngineCase {

	/**
	 * Resource slot 5 first holds the animation data, from which entry n's start is read, and is
	 * then reloaded with the object images so that entry n's sprite can be cut.
	 */
	GC_Object shipped(int n) {
		gSys.loadResourceData(5, "amaizing_animation");
		GC_Object o = new GC_Object();
		o.SetAnimeData(gSys.resourcePos[5][n][0], gSys.resourceData[5]);
		gSys.loadResourceData(5, "amaizing_obj");
		o.SetImage(gSys.createResImage(5, n));
		return o;
	}

	@Test
	public void shippedObjectsActionsLoopsAndHits() {
		GC_Object hero = shipped(0);
		assertEquals(8, hero.actionCounter);
		// Starting an action returns true. Asking for the action already running returns false,
		// and so does action 8 when the object has only 8 actions.
		assertTrue(hero.setAnime(5, true));
		assertFalse(hero.setAnime(5, true));
		assertFalse(hero.setAnime(8, true));                        // no such action
		// After ten steps the timer reads 9, so this action lasts ten frames and the eleventh step
		// wraps it.
		for (int i = 0; i < 10; i++) hero.animeProc(true);
		assertEquals(9, hero.animeTimer);
		hero.animeProc(true);
		assertEquals(0, hero.animeTimer);                           // looped
		// GetFlameRect reports whether a hit rectangle exists and stores its values in rectX/rectY
		// at the given index.
		assertTrue(hero.GetFlameRect(0));
		assertEquals(-12, hero.rectX[0]);
		assertTrue(hero.GetFlameRect(1));
		assertEquals(12, hero.rectY[1]);
		// the banner's clear action runs once and hides
		GC_Object banner = shipped(8);
		assertEquals(2, banner.actionCounter);
		banner.setAnime(1, true);
		banner.disp = true;
		// The loop runs until the object sets disp to false; the cap of 100 frames keeps a broken
		// run from hanging the test.
		banner.outTimer = 1;
		int frames = 0;
		while (banner.disp && frames < 100) { banner.animeProc(true); frames++; }
		assertEquals(21, frames);
		// an item effect falls back to its default action when not looping
		GC_Object heart = shipped(5);
		heart.setAnime(0, false);
		// Without looping, the timer is back at 0 after ten steps because the object has returned
		// to its default action.
		for (int i = 0; i < 10; i++) heart.animeProc(false);
		assertEquals(0, heart.animeTimer);
	}

	@Test
	public void shippedObjectDrawsItsSpriteScaled() {
		GC_Object enemy = shipped(2);
		enemy.SetAnimeScale(2.0f);
		enemy.x = 100;
		enemy.y = 200;
		enemy.DrawAnimetion(g, 0, 0);
		List<String> draws = calls("glDrawTexfOES");
		assertEquals(1, draws.size());
		// The 68 is 100 shifted left by the -16 offset doubled by the scale of 2.
		assertEquals("68.0 728.0 0.0 64.0 64.0", draws.get(0));     // 32x32 at -16,-16, twice the size
		enemy.hide = true;
		enemy.DrawAnimetion(g, 0, 0);
		// The count stays at 1, so a hidden object issues no draw call.
		assertEquals(1, count("glDrawTexfOES"));
	}

	@Test
	public void libraryAnimationActionsDeadEndAndRects() {
		HpLib_Animation a = new HpLib_Animation();
		a.SetAnimeData(anime(), 0);
		a.SetImage(gSys.createImage(png(16, 16), 0, png(16, 16).length));
		assertEquals(2, a.actionCounter);
		// Action 0 is four frames long, so four steps bring the timer back to 0.
		a.setAnimeLoop(0);
		a.setPosition(50, 60);
		for (int i = 0; i < 4; i++) a.proc();
		assertEquals(0, a.animeTimer);
		assertNull(a.GetFlameRect(0));                              // frame 0 has no rectangle
		a.setAnime(1, 0);
		a.proc();
		Rect r = a.GetFlameRect(0);
		assertEquals(new Rect(2, 3, 12, 14), r);
		a.proc();
		a.proc();
		assertEquals(0, a.animeNumber);                             // back to the looping action
		a.setAnime(1, 0);
		// With deadEnd set, finishing a non-looping action deactivates the animation instead of
		// returning to the looping action.
		a.deadEnd = true;
		for (int i = 0; i < 3; i++) a.proc();
		assertFalse(a.active);
		// Going from 50 to 150 takes four steps here, which fits a speed of 25 px per step.
		a.move(150, 60, 25);
		a.deadEnd = false;
		a.active = true;
		for (int i = 0; i < 4; i++) a.proc();
		assertEquals(150, (int) a.x);
		a.disp = true;
		a.DrawAnimetion(g, 0, 0);
		assertEquals(1, count("glDrawTexfOES"));
		assertEquals(142, a.lastDrawX + a.spriteData[1]);
	}

	@Test
	public void swfAnimeLayersFramesFlipAndScale() {
		// object 0: image 0; object 1: object 0 at 0,0, scale 20/20; one action of 3 frames moving 1 px a frame
		ByteBuffer b = ByteBuffer.allocate(400);
		b.put((byte) 2).put((byte) 0).put((byte) 0);
		b.put((byte) 1).putShort((short) 0).putShort((short) 0).putShort((short) 16).putShort((short) 16).put((byte) 1);
		b.put((byte) 0).putShort((short) 0).putShort((short) 0).putDouble(20).putDouble(20).putDouble(0).putDouble(0);
		b.put((byte) 1).putShort((short) 0).putShort((short) 3);
		b.putShort((short) 3).putShort((short) 1);
		for (int f = 0; f < 3; f++) {
			b.putInt(1).putShort((short) 1).putShort((short) ((400 + f) * 20)).putShort((short) (600 * 20));
			b.putDouble(1).putDouble(1).putDouble(0).putDouble(0);
		}
		HpLib_SwfAnime s = new HpLib_SwfAnime();
		s.SetAnimeData(b.array(), 0);
		s.SetImage(new HpLib_Image[] {gSys.createImage(png(16, 16), 0, png(16, 16).length)});
		s.setPosition(100, 200);
		s.setAnimeLoop(0);
		s.active = true;
		s.disp = true;
		// The four draws show frame 0, frame 1 one pixel to the right, the same frame mirrored by
		// flip 0x40 about x = 100, and frame 1 at scale 2, where both the 1 px step and the 16 px
		// size double.
		s.DrawAnimetion(g, 0, 0);
		s.proc();
		s.DrawAnimetion(g, 0, 0);
		s.setFlip(0x40);
		s.DrawAnimetion(g, 0, 0);
		s.setFlip(0);
		s.scale = 2;
		s.DrawAnimetion(g, 0, 0);
		// The vertex arrays hold y negated, so a sprite from y = 200 down to 216 reads as -200 and
		// -216.
		List<String> v = calls("glVertexPointer");
		assertEquals(4, v.size());
		assertTrue(v.get(0), v.get(0).endsWith("[100.0,-200.0,100.0,-216.0,116.0,-200.0,116.0,-216.0]"));
		assertTrue(v.get(1), v.get(1).endsWith("[101.0,-200.0,101.0,-216.0,117.0,-200.0,117.0,-216.0]"));
		assertTrue(v.get(2), v.get(2).endsWith("[99.0,-200.0,99.0,-216.0,83.0,-200.0,83.0,-216.0]"));
		assertTrue(v.get(3), v.get(3).endsWith("[102.0,-200.0,102.0,-232.0,134.0,-200.0,134.0,-232.0]"));
		s.proc();
		s.proc();
		// Two more steps finish the three-frame looping action and return the timer to 0.
		assertEquals(0, s.animeTimer);
		// object 2 holds object 1 10 px to the right at twice the size: its own place and scale count
		b = ByteBuffer.allocate(400);
		b.put((byte) 3).put((byte) 0).put((byte) 0);
		b.put((byte) 1).putShort((short) 0).putShort((short) 0).putShort((short) 16).putShort((short) 16).put((byte) 1);
		b.put((byte) 0).putShort((short) 0).putShort((short) 0).putDouble(20).putDouble(20).putDouble(0).putDouble(0);
		b.put((byte) 1).putShort((short) 0).putShort((short) 0).putShort((short) 32).putShort((short) 32).put((byte) 1);
		b.put((byte) 1).putShort((short) 200).putShort((short) 0).putDouble(40).putDouble(40).putDouble(0).putDouble(0);
		b.put((byte) 1).putShort((short) 0).putShort((short) 1).putShort((short) 1).putShort((short) 1);
		b.putInt(1).putShort((short) 2).putShort((short) (400 * 20)).putShort((short) (600 * 20));
		b.putDouble(1).putDouble(1).putDouble(0).putDouble(0);
		s.SetAnimeData(b.array(), 0);
		s.scale = 1;
		s.setAnimeLoop(0);
		s.DrawAnimetion(g, 0, 0);
		v = calls("glVertexPointer");
		// Index 4 is used because the recorded calls keep adding up. 110 is 100 plus the 10 px
		// offset, and the width of 32 is 16 doubled.
		assertTrue(v.get(4), v.get(4).endsWith("[110.0,-200.0,110.0,-232.0,142.0,-200.0,142.0,-232.0]"));
	}
}
