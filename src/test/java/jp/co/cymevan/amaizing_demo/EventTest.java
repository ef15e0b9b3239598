/*
 * Runs adventure scripts built with Ev through GEvent frame by frame and checks the game
 * variables, message window, choice list, adventure effects and HpExLib_Face state they drive.
 * Each frame runs mainProc and then the draw passes in GMain's order, so every frame count
 * asserted is a count of engine ticks.
 */
package jp.co.cymevan.amaizing_demo;

import org.junit.Test;

import java.util.Random;

import jp.co.cymevan.adventure.HpExLib_Face;
import jp.co.cymevan.library.HpLib_Animation;
import jp.co.cymevan.library.HpLib_SelectList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Adventure scripts run by GEvent, and the standing pictures (HpExLib_Face)
public class EventTest extends EngineCase {

	@Test
	public void blocksFlagsVariablesAndWait() {
		Ev e = new Ev("main");
		e.block().op(0x0C).u16(1).u32(5)                            // t1 = 5
			.op(0x14).u16(1).u32(10).u32(0).u32(12)                 // t1 += 10, at most 12
			.op(0x0D).u16(2).u32(7)                                 // p2 = 7
			.op(0x15).u16(2).u32(-10).u32(1).u32(9)                 // p2 -= 10, at least 1
			.op(0x0A).u16(33)                                       // ef 33 on
			.op(0x02).u8(1).u16(-33)                                // not taken: 33 is on
			.op(0x0B).u16(34)
			.op(0x02).u8(1).u16(33)                                 // taken
			.op(0x0C).u16(9).u32(99);
		e.block().op(0x03).u8(3).u16(0)                             // call block 3
			.op(0x03).u8(3).u16(34)                                 // not called: 34 is off
			.op(0x0E).u16(1).u32(12).u32(12).u8(2)                  // t1 in 12..12: block 2
			.op(0x0C).u16(9).u32(98);
		e.block().op(0x0F).u16(2).u32(5).u32(9).u8(4)               // p2 not in 5..9
			.op(0x05).u16(2).u8(4).u8(5);                           // on jumpNumber
		e.block().op(0x14).u16(2).u32(1).u32(0).u32(100).op(0x04);   // t2++, back
		e.block().op(0x0C).u16(9).u32(97).op(0x01);
		e.block().op(0x12).u16(5).u16(1)                            // t5 = t1
			.op(0x11).u16(6).u16(1)                                 // p6 = t1
			.op(0x09).u16(5)
			.op(0x0C).u16(4).u32(1).op(0x01);
		// jumpNumber 1 makes the jump in block 2 pick its second target, block 5.
		ev.jumpNumber = 1;
		run(e);
		int frames = 0;
		// Only the last block sets t4, so the loop stops there; the cap of 20 frames keeps a
		// broken script from hanging the test.
		while (m.t[4] == 0 && frames < 20) { frame(false); frames++; }
		// t1 is 5 + 10 = 15 capped to 12, and p2 is 7 - 10 = -3 raised to 1.
		assertEquals(12, m.t[1]);
		assertEquals(1, m.p[2]);
		assertEquals(1, m.t[2]);
		// t9 stays 0, so none of the three writes to t9 ran: each one follows a jump or sits in a
		// block that is never entered.
		assertEquals(0, m.t[9]);
		assertEquals(12, m.t[5]);
		assertEquals(12, m.p[6]);
		// Flag 33 lands in word 1 at bit 1 (33 = 32 + 1), and clearing 34 leaves that bit alone.
		assertEquals(1 << 1, m.ef[1]);
		assertEquals(7, frames);                                    // the wait of 5 frames and its own turns
		assertEquals(0, ev.getPlayingCount());
	}

	@Test
	public void startChangeAndSubEvents() {
		Ev main = new Ev("main").op(0x06).str("").str("side").u16(0)
			.op(0x08).str("").str("sub").u16(0)
			.op(0x08).str("").str("sub").u16(0)                     // waits while the sub event runs
			.op(0x0C).u16(1).u32(1).op(0x07).str("").str("next").u16(0);
		Ev side = new Ev("side").op(0x0C).u16(2).u32(2).op(0x01);
		Ev sub = new Ev("sub").op(0x09).u16(3).op(0x0C).u16(3).u32(3).op(0x01);
		Ev next = new Ev("next").op(0x0C).u16(4).u32(4).op(0x01);
		ev.openEventFile("test", Ev.file(main, side, sub, next));
		ev.nowSubEvent = -2;
		ev.setEventer("test", "main");
		frames(2);
		// After two frames the started side eventer has written t2, while main has not yet reached
		// its write to t1.
		assertEquals(2, m.t[2]);
		assertEquals(0, m.t[1]);
		frames(10);
		assertEquals(3, m.t[3]);
		assertEquals(1, m.t[1]);
		assertEquals(4, m.t[4]);
		assertEquals(0, ev.getPlayingCount());
	}

	@Test
	public void talkAndChoiceThroughMainProc() {
		Ev e = new Ev("main");
		e.op(0x16).str("ピース").str("どちらへ？%w%F")
			.op(0x17).u8(0).u8(0).u8(0).u16(100).u16(200).u16(440).u8(3).u8(1).u8(3).str("右").str("左").str("戻る").u8(0)
			.op(0x18).u8(0)
			.op(0x05).u16(3).u8(0).u8(1).u8(2);
		e.block().op(0x0C).u16(7).u32(10).op(0x01);
		e.block().op(0x0C).u16(7).u32(11).op(0x01);
		e.block().op(0x0C).u16(7).u32(12).op(0x01);
		run(e);
		frames(3);
		assertTrue(m.gMes.isActive);
		assertEquals("ピース", m.gMes.title);
		frames(20);
		assertTrue(m.gMes.isMessageWaiting());
		// A press moves past the waiting message; the choice list opens a few frames later.
		frame(true);
		frames(3);
		assertFalse(m.gMes.isDraw);
		assertEquals(0, ev.activeList);
		HpLib_SelectList list = m.sList[0];
		assertEquals(3, list.getItemNumber());
		android.graphics.Rect r = list.getRectData(1);
		assertNotNull(r);
		// Tapping the middle of item 1 picks it, and selection 1 becomes jumpNumber 1, which leads
		// to the block that writes 11 to t7.
		tap(r.centerX(), r.centerY());
		frames(2);
		assertEquals(-1, ev.activeList);
		assertEquals(1, ev.selected);
		assertEquals(1, ev.jumpNumber);
		assertEquals(11, m.t[7]);
	}

	@Test
	public void adventureCommands() throws Exception {
		HpLib_Animation[] objs = m.exObject;
		// The expansion zip provides the anime and animeimg packs that createObject reads for slot
		// 0.
		expansion("anime.bin", pack(anime()), "animeimg.bin", pack(png(16, 16)));
		ev.createObject(0, "anime", 0, "animeimg", 0);
		Ev e = new Ev("main")
			.op(500).u16(2)                                         // quake
			.op(501).u16(3).u16(0)                                  // fade out to black
			.op(502).u16(1).u16(-1).u16(4)                          // flash
			.op(503).u16(10)                                        // vibration
			.op(504).u16(2)                                         // SE
			.op(505).str("bgm014").u16(20)                          // BGM faded in
			.op(507).u16(50).u16(0)                                 // volume
			.op(508).u16(1)                                         // sepia
			.op(509).u16(0).u16(3)                                  // talk sound
			.op(510).u8(1).op(511).u16(2).op(512).u16(2).op(513).u16(10).u16(20).u16(300)
			.op(514).u16(40).op(515).u16(400).op(516).u16(500).op(517).u16(255).u16(0).u16(0).u16(255)
			.op(522).u16(2)                                         // back talk
			.op(523).u8(0).str("base_hplogo")                       // background
			.op(524).u8(0).u16(10).u16(0)
			.op(525).u8(0).u16(0).u16(0).u16(100).u16(50)
			.op(526).u8(0).u16(0).u16(0).u16(640).u16(320)
			.op(518).u16(0)                                         // load anime 0
			.op(519).u16(0).u16(100).u16(200).u16(0).u8(0)          // on, looping
			.op(519).u16(5).u16(0).u16(0).u16(0).u8(0)              // slot 5 was never created
			.op(0x0C).u16(3).u32(1)
			.op(537).u16(0).u16(300).u16(200).u16(10)               // move
			.op(539).u16(0).u16(0)
			.op(506).u16(0)                                         // BGM stop
			.op(0x0C).u16(1).u32(1)
			.op(0x09).u16(30)
			.op(520).u16(0).op(521).u16(0)
			.op(523).u8(0).str("")                                  // background cleared
			.op(0x0C).u16(2).u32(1).op(0x01);
		run(e);
		frame(false);
		// quakeLevel is private, so it is read by reflection.
		assertEquals(2, field(ev, jp.co.cymevan.adventure.HpExLib_Adventure.class, "quakeLevel"));
		assertEquals(3, ev.fadType);
		frames(2);
		// The flash timer started at 4 and two frames later reads 2.
		assertEquals(4, ev.flashTimer + 2);
		assertEquals(1, ev.nowDisplayMode);
		assertEquals(3, ev.talkSound);
		assertEquals(2, ev.talkSpeed);
		assertEquals(2, m.gMes.rowMax);
		assertEquals(10, m.gMes.defX);
		assertEquals(40, m.gMes.lineSize);
		assertEquals(400, m.gMes.lineSizeMax);
		assertNotNull(ev.bgImage[0]);
		assertEquals(100, ((int[]) field(ev, jp.co.cymevan.adventure.HpExLib_Adventure.class, "bgW"))[0]);
		assertTrue(objs[0].active);
		assertNotNull(objs[0].getImage());
		assertTrue(objs[0].x > 100);
		assertEquals(1, m.t[1]);
		// Showing slot 5, which was never created, is skipped and the script keeps reading.
		assertEquals(1, m.t[3]);                                    // the script read on after slot 5
		assertNull(m.gAp.nowPlayingBGM);
		assertEquals(500, org.robolectric.Shadows.shadowOf((android.os.Vibrator) m.getContext()
				.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Forty more frames cover the 30-frame wait and the rest of the fade, so the commands
		// after the wait have run.
		frames(40);
		assertEquals(0, ev.fadType);                                // the fade has finished
		assertEquals(1, m.t[2]);
		assertNull(ev.bgImage[0]);
		assertFalse(objs[0].active);
		assertEquals(300, (int) objs[0].x);
	}

	@Test
	public void facesFollowTheirCommands() {
		HpExLib_Face f = m.exFace[0];
		// nextInt always returning 1 never hits the one-in-60 zero that math needs, so no blink
		// starts.
		Random noBlink = new Random() { public int nextInt(int n) { return 1; } };
		gSys.rnd = noBlink;
		Ev e = new Ev("main")
			.op(527).u16(0)
			.op(528).u16(0).u16(1).u16(2).u16(0)                    // on at position 1, eyes 2
			.op(0x09).u16(2)
			.op(532).u16(0).u16(1).u16(3)                           // eyes 1, mouth 3
			.op(531).u16(0).u16(2).u16(10)                          // to position 2 in 10 frames
			.op(533).u16(0).u16(50).u16(0)
			.op(534).u16(0).u16(128).u16(0)
			.op(535).u16(0).str("主人公")
			.op(536).u16(0).u16(64)
			.op(0x09).u16(12)
			.op(0x16).str("主人公").str("あいうえおかきくけこさしすせそたちつてと%w")
			.op(529).u16(0).u16(0)
			.op(0x09).u16(2)
			.op(530).u16(0).op(0x01);
		run(e);
		frames(2);
		assertNotNull(f.baseImage);
		assertTrue(f.active);
		// Position 1 puts the picture at x = 320, and the later move to position 2 ends at 640.
		assertEquals(320, f.x);
		assertEquals(2, f.eyeAnime);
		frames(3);
		assertEquals(1, f.eyeAnime);
		assertEquals(3, f.mouthAnime);
		// The values set earlier by command appear here: 50 as scale 0.5, 128 as alpha and 64 as
		// flip.
		assertEquals(0.5f, (Float) field(f, HpExLib_Face.class, "scale"), 0.001f);
		assertEquals(128, field(f, HpExLib_Face.class, "alpha"));
		assertEquals("主人公", f.faceName);
		assertEquals(64, field(f, HpExLib_Face.class, "flip"));
		int x = f.x;
		frames(5);
		// Partway through the 10-frame move the tween gives an x between the two ends; by eleven
		// frames later it has arrived.
		assertTrue(f.x > x && f.x < 640);
		frames(6);
		assertEquals(640, f.x);
		glCalls.clear();
		frame(false);
		assertTrue(count("glDrawTexfOES") >= 3);                     // base, eyes, mouth (and the message)
		// the mouth moves while the speaker's text is fed, and rests when it ends
		int changes = 0, last = f.mouthAnime;
		for (int i = 0; i < 10; i++) {
			frame(false);
			if (f.mouthAnime != last) changes++;
			last = f.mouthAnime;
		}
		assertTrue(m.gMes.talkingNow);
		// While the speaker's text is fed, the mouth keeps cycling, more than three times in ten
		// frames.
		assertTrue(changes > 3);
		frames(20);
		assertTrue(m.gMes.isMessageWaiting());
		// Once the text is done, the mouth snaps back to the pattern that was set, 3.
		assertEquals(3, f.mouthAnime);
		// a blink runs within a few seconds
		gSys.rnd = new Random(1);
		boolean blinked = false;
		for (int i = 0; i < 200 && !blinked; i++) {
			frame(false);
			blinked = f.eyeAnime != 1;
		}
		assertTrue(blinked);
		// The press moves past the message. The faces are hidden first, and after the two-frame
		// wait the picture's images are released.
		frame(true);
		frames(3);
		assertFalse(f.active);
		frames(3);
		assertNull(f.baseImage);
	}
}
