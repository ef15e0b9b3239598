/*
 * Slot 2 gets a custom list of eight items, each with data i × 10, which is driven frame by frame:
 * setClicked, proc, checkTouchSelect, then draw. Rows are 60 px with 10 px gaps, so the three
 * visible rows span y 200 to 400 and one row step is 70 px. Tests cover tap selection, drag
 * scrolling, the pinch bar, item edits that keep names, data and active flags together, and the
 * cursor remembered per list id.
 */
package jp.co.cymevan.amaizing_demo;

import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

import jp.co.cymevan.library.HpLib_GSystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Choice lists (HpLib_SelectList through GSelectList)
public class SelectListTest extends EngineCase {
	GSelectList list;

	@Before
	public void makeList() {
		// 8 items, 3 rows of 60 px with 10 px between, at 100,200, 400 wide
		ev.createCustomList(2, 10, 1, 1, 100, 200, 400, 60, 3, 1, 0, 10, 0, false, 2);
		list = m.sList[2];
		for (int i = 0; i < 8; i++) {
			list.entryItem(-1, "項目" + i);
			list.setData(i, 0, i * 10);
		}
		// Taps select only between startProc and endProc; the first test gets −1 after endProc.
		list.startProc();
	}

	// one frame of the list: touches, scrolling, then the choice
	int frame() {
		// setClicked comes first, so a release in this frame shows as a click to proc and
		// checkTouchSelect.
		call(gSys, HpLib_GSystem.class, "setClicked");
		list.proc(gSys);
		int r = list.checkTouchSelect(gSys);
		list.draw();
		return r;
	}

	int tapItem(int i) {
		Rect r = list.getRectData(i);
		l.touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		int a = frame();
		l.touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		int b = frame();
		// The choice may appear on the down frame or on the up frame; −1 on both means nothing was
		// chosen.
		return Math.max(a, b);
	}

	@Test
	public void touchSelectsEnabledItemsOnly() {
		assertEquals(1, tapItem(1));
		list.setActiveFlag(2, false);
		assertEquals(-1, tapItem(2));
		// A tap on a disabled item still moves the cursor.
		assertEquals(2, list.getCursorPos());
		list.endProc();
		assertEquals(-1, tapItem(0));
	}

	@Test
	public void dragScrollsTheRows() {
		l.touch(MotionEvent.ACTION_DOWN, 300, 330);
		frame();
		// The finger moves up 200 px, almost three 70 px rows; the 20 idle frames let the scroll
		// settle on a row with movedY back at 0.
		for (int y = 310; y >= 130; y -= 20) {
			l.touch(MotionEvent.ACTION_MOVE, 300, y);
			frame();
		}
		l.touch(MotionEvent.ACTION_UP, 300, 130);
		for (int i = 0; i < 20; i++) frame();
		int row = (Integer) field(list, jp.co.cymevan.library.HpLib_SelectList.class, "dispRow");
		assertTrue(row >= 2);
		assertEquals(0, ((Integer) field(list, jp.co.cymevan.library.HpLib_SelectList.class, "movedY")).intValue());
	}

	@Test
	public void pinchBarAndPaging() {
		// 540 lies 40 px right of the list's right edge at 500.
		int x = 100 + 400 + 40;
		// a touch below the pinch turns a page
		l.touch(MotionEvent.ACTION_DOWN, x, 200 + 190);
		frame();
		l.touch(MotionEvent.ACTION_UP, x, 200 + 190);
		frame();
		// A page is three rows, so row 0 becomes row 3.
		assertEquals(3, field(list, jp.co.cymevan.library.HpLib_SelectList.class, "dispRow"));
		// below it again to the end, then above it (under its height in the list) a page back
		for (int y : new int[] {200 + 190, 200 + 100}) {
			l.touch(MotionEvent.ACTION_DOWN, x, y);
			frame();
			l.touch(MotionEvent.ACTION_UP, x, y);
			frame();
		}
		assertEquals(2, field(list, jp.co.cymevan.library.HpLib_SelectList.class, "dispRow"));
		// the pinch dragged to the top shows the first row
		int py = 200 + list.getPinchY() + list.getPinchHeight() / 2;
		l.touch(MotionEvent.ACTION_DOWN, x, py);
		frame();
		// 150 is above the list's top at 200, so the pinch stops at the top.
		l.touch(MotionEvent.ACTION_MOVE, x, 150);
		frame();
		frame();
		l.touch(MotionEvent.ACTION_UP, x, 150);
		frame();
		assertEquals(0, field(list, jp.co.cymevan.library.HpLib_SelectList.class, "dispRow"));
		assertEquals(0, list.getPinchY());
	}

	@Test
	public void insertDeleteSortChangeKeepNamesAndData() {
		boolean[] active = (boolean[]) field(list, jp.co.cymevan.library.HpLib_SelectList.class, "aFlag");
		list.setActiveFlag(3, false);                               // 項目3 goes with its flag
		list.deleteItem(1);
		assertNames("項目0", "項目2", "項目3", "項目4", "項目5", "項目6", "項目7");
		// Index 1 now holds 項目2 and its data 20.
		assertEquals(20, list.getData(1, 0));
		assertFalse(active[2]);
		assertTrue(active[3]);
		list.insertItem(1, "新");
		assertNames("項目0", "新", "項目2", "項目3", "項目4", "項目5", "項目6", "項目7");
		assertEquals(20, list.getData(2, 0));
		assertFalse(active[3]);
		assertTrue(active[2]);
		list.sortItem(0, 3);                                        // item 3 moves to the top
		assertNames("項目3", "項目0", "新", "項目2", "項目4", "項目5", "項目6", "項目7");
		assertEquals(30, list.getData(0, 0));
		assertEquals(0, list.getData(1, 0));
		assertFalse(active[0]);
		assertTrue(active[3]);
		// changeItem swaps items 0 and 7 together with their data and flags; index 8 is past the
		// eighth item and is refused.
		assertTrue(list.changeItem(0, 7));
		assertEquals("項目7", names()[0]);
		assertEquals(70, list.getData(0, 0));
		assertEquals(30, list.getData(7, 0));
		assertFalse(active[7]);
		assertTrue(active[0]);
		assertFalse(list.changeItem(0, 8));
	}

	@Test
	public void cursorIdsAreRemembered() {
		// setCursor returns false for an id that is not current and resets the cursor to 0, and
		// true when the id is already current; switching back restores the cursor kept for that
		// id.
		assertFalse(list.setCursor(7, false));
		assertEquals(7, list.getListID());
		assertTrue(list.setCursor(7, false));
		tapItem(2);
		assertFalse(list.setCursor(8, false));
		assertEquals(0, list.getCursorPos());
		assertTrue(list.setCursor(7, false));                       // back to 7 at its cursor
		assertEquals(2, list.getCursorPos());
		assertEquals(7, list.getListID());
	}

	String[] names() {
		// The array is sized by the item count, and getNames fills it from index 0.
		String[] n = new String[list.getItemNumber()];
		list.getNames(n, 0);
		return n;
	}

	void assertNames(String... expected) { assertArrayEquals(expected, names()); }
}
