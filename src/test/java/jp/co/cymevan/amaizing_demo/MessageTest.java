package jp.co.cymevan.amaizing_demo;

import org.junit.Before;
import org.junit.Test;

import jp.co.cymevan.library.HpLib_Image;
import jp.co.cymevan.library.HpLib_Message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The message window (HpLib_Message through GMessage)
public class MessageTest extends EngineCase {
	GMessage mes;

	@Before
	public void window() { mes = m.gMes; }

	/**
	 * Speed 1 adds one character a frame; −2 is the fast mode, a whole line a frame.
	 */
	void proc(int n, int speed) { for (int i = 0; i < n; i++) mes.messageProc(speed, false); }

	@Test
	public void textFedByFramesAndTaps() {
		// %w waits for a tap, %r starts a line, %F ends the talk and closes the window.
		mes.setMessage("ピース", "あいう%wえお%rかき%F");
		proc(1, 1);
		assertEquals("あ", mes.dispString[0]);
		proc(2, 1);
		assertEquals("あいう", mes.dispString[0]);
		// The feed stops at %w and holds there until a tap.
		proc(5, 1);
		assertTrue(mes.isWaiting);
		assertEquals("あいう", mes.dispString[0]);
		// A frame with the tap flag releases the wait.
		mes.messageProc(1, true);
		proc(4, 1);
		assertEquals("あいうえお", mes.dispString[0]);
		assertEquals("かき", mes.dispString[1]);
		proc(2, 1);
		assertFalse(mes.isActive);
		assertFalse(mes.isDraw);
		// %F also clears the title.
		assertEquals("", mes.title);
	}

	@Test
	public void fastModeShowsAllUntilTheWait() {
		// %% shows a single %.
		mes.setMessage("メイズ", "あいうえお%r%%かき%wくけ");
		mes.messageProc(-2, false);
		assertEquals("あいうえお", mes.dispString[0]);
		mes.messageProc(-2, false);                                 // a line a frame
		assertEquals("%かき", mes.dispString[1]);
		assertTrue(mes.isWaiting);
		proc(5, -2);                                                // the wait holds a few frames
		mes.messageProc(-2, true);
		proc(1, -2);
		assertEquals("%かきくけ", mes.dispString[1]);
		assertFalse(mes.isActive);
		assertTrue(mes.isDraw);                                     // the window stays for the next talk
	}

	@Test
	public void clearColourWrapAndScroll() {
		// %c clears the window, so あい goes; the text between %is and %ie takes its own colour.
		mes.setMessage("A", "あい%cう%is 2:えお%ieか");
		proc(10, 1);
		assertEquals("うえおか", mes.dispString[0]);
		assertEquals(1, mes.changeColorCount[0]);
		assertArrayEquals(new byte[] {2, 1, 3}, java.util.Arrays.copyOf(mes.dispColor[0], 3));
		// a line longer than the width wraps
		mes.setLineSizeMax(mes.fontSize * 4);
		mes.setMessage("A", "あいうえ%%かきくけこ");
		proc(3, -2);
		assertTrue(mes.dispString[0].length() < 10);
		assertEquals("あいうえ%かきくけこ", mes.dispString[0] + mes.dispString[1] + mes.dispString[2]);
		assertFalse(mes.isActive);                                  // the backlog holds the lines shown
		// getBackLog(1) is the newest talk.
		assertArrayEquals(java.util.Arrays.copyOf(mes.dispString, 3), mes.getBackLog(1));
		// the fourth line scrolls the first away
		mes.setLineSizeMax(512);
		mes.setMessage("A", "一%r二%r三%r四");
		// Three lines fit; the fourth shifts the others up.
		proc(4, -2);
		assertEquals("二", mes.dispString[0]);
		assertEquals("三", mes.dispString[1]);
		assertEquals("四", mes.dispString[2]);
	}

	@Test
	public void backlogAndBackTalk() {
		// Two finished talks are kept to be drawn behind the current one.
		mes.setBackTalk(2);
		String[] talks = {"一つ目", "二つ目", "三つ目"};
		for (String t : talks) {
			mes.setMessage(t.equals("二つ目") ? "メイズ" : "ピース", t);
			proc(2, -2);
			assertFalse(mes.isActive);
		}
		assertEquals(3, mes.getBackLogCount());
		// Index 1 is the newest, counting back.
		assertEquals("三つ目", mes.getBackLog(1)[0]);
		assertEquals("二つ目", mes.getBackLog(2)[0]);
		assertEquals("メイズ", mes.getBackLogTitle(2));
		assertEquals("一つ目", mes.getBackLog(3)[0]);
		assertEquals(2, mes.backTalkCount);
		glCalls.clear();
		// One back talk is one texture.
		mes.drawBackMessage(1, 0, -100);
		assertEquals(1, count("glDrawTexfOES"));
		// a centred talk kept as back talk is centred by its own width, after the next one ends with %F
		mes.setMessage("ピース", "%hあいう");
		proc(2, -2);
		mes.setMessage("ピース", "%hかき%F");
		proc(2, -2);
		glCalls.clear();
		mes.drawBackMessage(1, 0, 0);
		HpLib_Image back = ((HpLib_Image[][]) field(mes, HpLib_Message.class, "backTalk"))[0][0];
		assertEquals(mes.centerX - back.width / 2 + 0.0f, Float.parseFloat(calls("glDrawTexfOES").get(0).split(" ")[0]), 0.01f);
		// back talk gets new textures when the surface comes back
		int tex = back.texID;
		m.gameResume();
		assertTrue(back.texID > tex);
		// past its size the backlog counts what it holds
		mes.setBackLog(2);
		for (String t : talks) {
			mes.setMessage("ピース", t);
			proc(2, -2);
		}
		assertEquals(2, mes.getBackLogCount());
	}
}
