/*
 * Tests issue drawing calls and check the GL calls recorded by name and argument string through
 * count and calls, so an indexed assertion depends on every call made before it. Surface sizes are
 * changed through the shadow's fake holder; the other tests cover string textures keyed by text
 * and colour, clip and crop rectangles, flips inside a group, and the arrays behind shapes.
 */
package jp.co.cymevan.amaizing_demo;

import org.junit.Test;

import java.util.List;

import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Drawing: scale and origin, strings cached as textures, clipping, flips, circles
public class GraphicsTest extends EngineCase {

	@Test
	public void tallerAndWiderScreensKeepTheGameCentred() {
		l.surfaceCreated();
		// Width sets the scale here: 720 / 640 = 1.125, so the 960 game rows fill 1080 of the 1280
		// pixels and the spare height becomes orgY.
		changeSurface(720, 1280);                                    // taller than 2:3
		l.waitFor("taller", () -> g.orgY == 88 && g.orgX == 0);
		assertEquals(1.125f, g.screenScale, 0.0001f);
		assertEquals(1138, g.screenHeight);
		// a tap on はじめ in screen pixels reaches the game at its own coordinates
		l.tap((int) (320 * 1.125f), (int) ((495 + 88) * 1.125f));
		l.waitFor("new game", () -> l.get("eventID") == 3);
		// Height rules now: 1200 / 960 = 1.25, the width then holds 1200 / 1.25 = 960 game units,
		// and (960 − 640) / 2 = 160.
		changeSurface(1200, 1200);                                   // wider
		l.waitFor("wider", () -> g.orgX == 160 && g.orgY == 0);
		assertEquals(1.25f, g.screenScale, 0.0001f);
		assertEquals(960, g.screenWidth);
	}

	void changeSurface(int w, int h) {
		// The view's Robolectric shadow supplies the holder, and surfaceChanged is called directly
		// with format 0, as on a resize.
		android.view.SurfaceHolder holder = ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.Shadows.shadowOf(m)).getFakeSurfaceHolder();
		m.surfaceChanged(holder, 0, w, h);
	}

	@Test
	public void stringsAreCachedAsTextures() {
		g.setColor(255, 255, 255);
		g.drawString("はじめ", 10, 10, 0);
		g.drawString("はじめ", 20, 20, 0);
		assertEquals(1, count("glGenTextures"));
		assertEquals(2, count("glDrawTexfOES"));
		g.setColor(255, 0, 0);
		g.drawString("はじめ", 20, 20, 0);                           // another colour is another texture
		assertEquals(2, count("glGenTextures"));
		for (int i = 0; i < 130; i++) g.drawString("文字" + i, 0, 0, 0);
		// Two earlier entries plus 130 new strings overflow the list, so the oldest textures are
		// deleted.
		assertTrue(count("glDeleteTextures") >= 3);
		assertTrue(((List<?>) field(g, HpLib_Graphics.class, "strList")).size() < 128);
		int made = count("glGenTextures");
		g.drawString("文字129", 0, 0, 0);                            // the newest is kept
		assertEquals(made, count("glGenTextures"));
		g.drawString("文字0", 0, 0, 0);                              // the oldest was released
		assertEquals(made + 1, count("glGenTextures"));
		g.drawString("", 0, 0, 0);
		g.drawString(null, 0, 0, 0);
		assertEquals(made + 1, count("glGenTextures"));
	}

	@Test
	public void clippingFlipsAndGroupFlip() {
		HpLib_Image img = gSys.createImage(png(16, 8), 0, png(16, 8).length);
		g.clipRect(10, 20, 100, 50);
		// The viewport counts y from the bottom: 960 − 20 − 50 = 890.
		assertEquals("10 890 100 50", calls("glViewport").get(0));
		g.drawImage(img, 0, 20, 0);                                  // 10 px left of the clip
		List<String> crop = calls("glTexParameteriv");
		// The 16-wide image at x 0 loses 10 px to the clip, giving u 10 and width 6; the height −8
		// from v 8 is the unflipped crop.
		assertTrue(crop.get(0), crop.get(0).endsWith("[10,8,6,-8] 0"));
		g.clearClip();
		List<String> vp = calls("glViewport");
		assertEquals("0 0 640 960", vp.get(vp.size() - 1));
		glCalls.clear();
		g.drawImage(img, 100, 100, g.HFLIP);
		g.drawImage(img, 100, 100, g.VFLIP);
		crop = calls("glTexParameteriv");
		// HFLIP starts u at 16 with width −16; VFLIP drops the negative height.
		assertTrue(crop.get(0), crop.get(0).endsWith("[16,8,-16,-8] 0"));
		assertTrue(crop.get(1), crop.get(1).endsWith("[0,0,16,8] 0"));
		g.setGroup(0, 0, 640, 960);
		g.drawImage(img, 100, 100, g.HFLIP);
		g.freeGroup();
		g.drawImage(img, 100, 100, g.RIGHT | g.BOTTOM);
		List<String> draws = calls("glDrawTexfOES");
		// Mirrored in the 640-wide group: 640 − 100 − 16 = 524; from the bottom, 960 − 100 − 8 =
		// 852.
		assertTrue(draws.get(2), draws.get(2).startsWith("524.0 852.0"));   // mirrored in the group
		// Right-bottom anchoring puts the top-left at 84, 92, and 960 − 92 − 8 = 860.
		assertTrue(draws.get(3), draws.get(3).startsWith("84.0 860.0"));
	}

	@Test
	public void shapesDraw() {
		g.setColor(10, 20, 30, 255);
		g.fillRect(0, 0, 10, 10);
		g.drawRect(0, 0, 10, 10);
		g.drawLine(0, 0, 10, 10);
		g.drawCircle(100, 100, 50);
		g.fillCircle(100, 100, 50);
		List<String> arrays = calls("glDrawArrays");
		assertEquals("5 0 4", arrays.get(0));
		assertEquals("2 0 100", arrays.get(4));                      // the circle's 100 vertices
		assertEquals("6 0 100", arrays.get(6));
		List<String> v = calls("glVertexPointer");
		assertTrue(v.get(3), v.get(3).contains("[150.0,-100.0,2.0"));
		List<String> c = calls("glColorPointer");
		// Each colour byte is divided by 255: 10, 20, 30 become about 0.039, 0.078, 0.118, with
		// alpha 1.0, repeated per vertex.
		assertTrue(c.get(3), c.get(3).endsWith("[0.039215688,0.078431375,0.11764706,1.0,0.039215688,0.078431375,0.11764706,1.0]"));
	}
}
