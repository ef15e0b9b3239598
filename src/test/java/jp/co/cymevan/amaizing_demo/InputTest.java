/*
 * Touches go through l.touch or, for several fingers, through MotionEvents built here and
 * dispatched to m. nextFrame calls gSys's private setClicked by reflection and acts as the frame
 * boundary at which a finished touch becomes a click lasting one frame. The tests tell a tap from
 * a move and a long press, follow fingers in start order, and read keys as bit flags that stay set
 * while held.
 */
package jp.co.cymevan.amaizing_demo;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import jp.co.cymevan.library.HpLib_GSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Touches into clicks, flicks, releases and rectangles; keys into getKeyPadState
public class InputTest extends EngineCase {

	void nextFrame() { call(gSys, HpLib_GSystem.class, "setClicked"); }

	void touch(int action, int x, int y) { l.touch(action, x, y); }

	@Test
	public void tapIsAClickAndARelease() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		nextFrame();
		assertTrue(gSys.checkTouch());
		assertTrue(gSys.checkStartRect(90, 90, 20, 20));
		assertTrue(gSys.checkTouchRect(90, 90, 20, 20));
		assertFalse(gSys.checkClick());
		// A drift of 10 px and 5 px before release still counts as a click, as the checks after
		// the next frame show.
		touch(MotionEvent.ACTION_MOVE, 110, 105);
		touch(MotionEvent.ACTION_UP, 110, 105);
		nextFrame();
		assertTrue(gSys.checkClick());
		assertTrue(gSys.checkClickRect(100, 100, 20, 20));
		assertFalse(gSys.checkClickRect(200, 200, 20, 20));
		// A push needs both the start (100,100) and the end (110,105) inside: 90 + 30 covers x
		// 110, while 90 + 15 = 105 does not.
		assertTrue(gSys.checkPushRect(90, 90, 30, 30));
		assertFalse(gSys.checkPushRect(90, 90, 15, 30));            // ended outside
		assertFalse(gSys.ppFlicked[0] && !gSys.ppClicked[0]);
		assertFalse(gSys.checkTouch());
		nextFrame();
		assertFalse(gSys.checkClick());                             // a click lasts one frame
	}

	@Test
	public void moveIsAFlickNotAClick() {
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// checkTouchRect follows the current point at y 250, while checkStartRect stays at the
		// down point.
		touch(MotionEvent.ACTION_MOVE, 100, 250);
		assertTrue(gSys.checkTouchRect(90, 240, 20, 20));
		assertFalse(gSys.checkTouchRect(90, 290, 20, 20));
		assertTrue(gSys.checkStartRect(90, 290, 20, 20));
		touch(MotionEvent.ACTION_UP, 100, 200);
		nextFrame();
		assertFalse(gSys.checkClick());
		assertTrue(gSys.ppFlicked[0]);
		// ppMy is the total move: 200 − 300 = −100.
		assertEquals(-100, gSys.ppMy[0]);
	}

	@Test
	public void longPressIsNoClick() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Held for 800 ms, the same point gives neither a click nor a push.
		l.sleep(800);
		touch(MotionEvent.ACTION_UP, 100, 100);
		nextFrame();
		assertFalse(gSys.checkClick());
		assertFalse(gSys.checkPushRect(90, 90, 20, 20));
	}

	@Test
	public void severalFingersInStartOrder() {
		long t = android.os.SystemClock.uptimeMillis();
		multi(t, MotionEvent.ACTION_DOWN, 1, new int[] {300, 300});
		l.sleep(20);
		// The pointer index sits in the action's upper bits, so this adds finger 1 at 100,100
		// while finger 0 stays down.
		multi(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, new int[] {300, 300, 100, 100});
		l.sleep(20);
		multi(t, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, new int[] {300, 300, 100, 100, 500, 500});
		assertEquals(3, gSys.checkStartRectMulti(0, 0, 640, 960));
		assertEquals(0, gSys.ppNow[0]);
		assertEquals(1, gSys.ppNow[1]);
		assertEquals(2, gSys.ppNow[2]);
		// Only the starts at 300,300 and 100,100 fall inside 0..320, so two fingers count.
		assertEquals(2, gSys.checkStartRectMulti(0, 0, 320, 320));
		// Index 1 lifts the finger at 100,100, which clicks there, while the finger at 500,500
		// keeps touching.
		multi(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, new int[] {300, 300, 100, 100, 500, 500});
		nextFrame();
		assertTrue(gSys.checkClickRect(90, 90, 20, 20));
		assertFalse(gSys.checkClickRect(290, 290, 20, 20));
		assertTrue(gSys.checkTouchRect(490, 490, 20, 20));
	}

	@Test
	public void keysThroughTheActivity() {
		GActivity a = l.activity;
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(gSys.pushBack, gSys.getKeyPadState());
		assertEquals(gSys.pushBack, gSys.getKeyPadState());         // held
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(gSys.pushBack | gSys.pushLeft, gSys.getKeyPadState());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(gSys.pushLeft, gSys.getKeyPadState());
		a.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, gSys.getKeyPadState());
		// An unhandled key makes onKeyDown return false and sets no flag.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(0, gSys.getKeyPadState());
	}

	// a touch event of several fingers, ids 0.., at the given x,y pairs
	void multi(long downTime, int action, int n, int[] xy) {
		// Pointer ids equal their index, so xy must hold 2 × n values, and every pointer shares
		// one downTime; the event is recycled after dispatch because obtain takes it from a reuse
		// pool.
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[i * 2];
			c[i].y = xy[i * 2 + 1];
		}
		MotionEvent e = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		m.dispatchTouchEvent(e);
		e.recycle();
	}
}
