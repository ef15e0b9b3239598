/*
 * Packs are loaded into gSys slot 5 and a hand-built named pack into slot 6, and images come from
 * packs, PNG bytes and drawables. Further tests check textures remade on surfaceCreated, plain and
 * WW save files in the app's files directory, SystemSaveManager values across instances, and the
 * expansion file as a second source for packs and BGM.
 */
package jp.co.cymevan.amaizing_demo;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import jp.co.cymevan.library.HpLib_Image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Resources and images, save files, the APK expansion file
public class ResourceTest extends EngineCase {

	@Test
	public void packsLoadWithTheirCounts() {
		String[] packs = {"amaizing_system_png", "amaizing_evtbg", "amaizing_panel", "amaizing_obj", "amaizing_animation"};
		int[] counts = {103, 5, 39, 9, 9};
		for (int i = 0; i < packs.length; i++) {
			// Each load into slot 5 replaces the previous one, so resourceNumber reports that
			// pack's entry count.
			assertTrue(gSys.loadResourceData(5, packs[i]));
			assertEquals(packs[i], counts[i], gSys.resourceNumber[5]);
		}
		assertFalse(gSys.loadResourceData(5, "no_such_pack"));
		// resFree empties the slot to null.
		gSys.resFree(5);
		assertNull(gSys.resourceData[5]);
	}

	@Test
	public void imagesFromPacksBytesDrawablesAndNamedPacks() throws Exception {
		gSys.loadResourceData(5, "amaizing_panel");
		HpLib_Image panel = gSys.createResImage(5, 0);
		assertEquals(140, panel.width);
		HpLib_Image bg = gSys.createResImage(5, 36);
		assertEquals(640, bg.width);
		byte[] png = png(24, 12);
		HpLib_Image fromBytes = gSys.createImage(png, 0, png.length);
		assertEquals(24, fromBytes.width);
		assertEquals(12, fromBytes.height);
		assertNotEquals(fromBytes.texID, panel.texID);
		HpLib_Image logo = gSys.createResIDImage("base_hplogo");
		assertEquals(320, logo.width);
		assertTrue(logo.texID > 0);
		// a named pack: u16 count, names, u32 size, positions, data
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		// Count 2, then each name after its length byte: a, then bc.
		o.write(new byte[] {0, 2, 1, 'a', 2, 'b', 'c'});
		byte[] data = "xyz12".getBytes(StandardCharsets.US_ASCII);
		// Big-endian size 5, then two offset and length pairs: (0, 3) for xyz and (3, 2) for 12.
		o.write(new byte[] {0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 3, 0, 0, 0, 2});
		o.write(data);
		assertTrue(gSys.setResourceData2(6, o.toByteArray()));
		assertEquals(1, gSys.getResouceDataNumber(6, "bc"));
		assertEquals(-1, gSys.getResouceDataNumber(6, "d"));
		assertArrayEquals("12".getBytes(StandardCharsets.US_ASCII), gSys.getResourceDataBuffer(6, 1));
		// Entry 2 is past the count of two, so no buffer comes back.
		assertNull(gSys.getResourceDataBuffer(6, 2));
		gSys.freeImage(logo);
		// Only the logo's texture is deleted.
		assertEquals(1, count("glDeleteTextures"));
	}

	@Test
	public void imagesAreRemadeWhenTheSurfaceComesBack() {
		HpLib_Image[] sys = (HpLib_Image[]) field(m, GMain.class, "sysImage");
		int before = sys[0].texID;
		HpLib_Image logo = gSys.createResIDImage("base_hplogo");
		int logoBefore = logo.texID;
		l.surfaceCreated();
		// Both GMain's system image and an image made after startup get new texture ids.
		l.waitFor("textures remade", () -> sys[0].texID != before && logo.texID != logoBefore);
		assertTrue(sys[0].texID > 0);
		assertEquals(634, sys[0].width);
	}

	@Test
	public void plainSaveAndLoad() {
		byte[] res = {1, 2, 3, 4};
		assertTrue(gSys.SaveDataFile("t_plain", res));
		byte[] back = new byte[4];
		assertTrue(gSys.LoadDataFile("t_plain", back, false));
		assertArrayEquals(res, back);
		byte[] missing = {9, 9};
		assertFalse(gSys.LoadDataFile("t_missing", missing, false));
		assertArrayEquals(new byte[] {9, 9}, missing);
		// With the create flag, a missing file is made, the buffer is zeroed and true is returned,
		// and loading it again then succeeds.
		assertTrue(gSys.LoadDataFile("t_missing", missing, true));   // made, zero
		assertArrayEquals(new byte[] {0, 0}, missing);
		assertTrue(gSys.LoadDataFile("t_missing", new byte[2], false));
	}

	@Test
	public void encryptedSaveRefusesATamperedFile() throws Exception {
		byte[] res = "秘密のデータ".getBytes(StandardCharsets.UTF_8);
		assertTrue(gSys.WWSaveDataFile("t_ww", res, "key"));
		java.io.File f = new java.io.File(m.getContext().getFilesDir(), "t_ww.wsv");
		byte[] raw = java.nio.file.Files.readAllBytes(f.toPath());
		// The file holds two bytes per data byte plus one: the 18 UTF-8 bytes give 18 × 2 + 1 =
		// 37.
		assertEquals(res.length * 2 + 1, raw.length);
		assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains(new String(res, StandardCharsets.ISO_8859_1)));
		byte[] back = new byte[res.length];
		assertTrue(gSys.WWLoadDataFile("t_ww", back, "key"));
		assertArrayEquals(res, back);
		// One bit flipped in byte 3 makes the load fail and leaves the buffer zeroed instead of
		// holding the earlier data.
		raw[3] ^= 1;
		java.nio.file.Files.write(f.toPath(), raw);
		assertFalse(gSys.WWLoadDataFile("t_ww", back, "key"));
		assertArrayEquals(new byte[res.length], back);
		assertFalse(gSys.WWLoadDataFile("t_ww_missing", back, "key"));
	}

	@Test
	public void systemSaveDefaultsAndChangedVolume() {
		// A new manager reads what save wrote; SE starts at 70, and the UID stays the same across
		// instances.
		SystemSaveManager s = new SystemSaveManager(gSys);
		assertEquals(70, s.getSEVolume());
		s.setBGMVolume(40);
		s.setVibration(false);
		s.save();
		SystemSaveManager again = new SystemSaveManager(gSys);
		assertEquals(40, again.getBGMVolume());
		assertFalse(again.getVibration());
		assertEquals(s.getUID(), again.getUID());
	}

	@Test
	public void expansionFileServesResourcesAndBgm() throws Exception {
		// A two-entry pack whose entry 1 is a 4×4 PNG, served from the expansion file because the
		// APK has no pack of that name.
		byte[] data = pack(png(8, 8), png(4, 4));
		expansion("t_expanded.bin", data, "t_music.ogg", "OggS-placeholder".getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(data, gSys.getLoadResourceBuffer("t_expanded"));
		assertTrue(gSys.loadResourceData(5, "t_expanded"));
		assertEquals(2, gSys.resourceNumber[5]);
		assertEquals(4, gSys.createResImage(5, 1).width);
		assertNotNull(gSys.getLoadResourceBuffer("amaizing_obj"));    // the APK still comes first
		assertNull(gSys.getLoadResourceBuffer("t_nowhere"));
		// The BGM is found in the expansion file too and plays looped.
		m.gAp.playBGM("t_music", 0, 0);
		assertEquals("t_music", m.gAp.nowPlayingBGM);
		assertTrue(m.gAp.player[0].isLooping());
	}
}
