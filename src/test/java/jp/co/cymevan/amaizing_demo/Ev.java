/*
 * Builds adventure event data in bytes for tests. Each Ev writes its commands big-endian and
 * records where its blocks start. file() then packs several Ev bodies behind a count, a name list
 * and an offset table.
 */
package jp.co.cymevan.amaizing_demo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

// Builds eventers and event files in the format HpLib_Event.setEventer reads
class Ev {
	private final ByteArrayOutputStream b = new ByteArrayOutputStream();
	private final List<Integer> blocks = new ArrayList<>();
	final String name;

	Ev(String name) { this.name = name; }

	Ev op(int id) { return u16(id); }
	Ev u8(int v) { b.write(v); return this; }
	/**
	 * ByteArrayOutputStream.write keeps only the low byte, so u16 writes the high byte first, then
	 * the low byte.
	 */
	Ev u16(int v) { return u8(v >> 8).u8(v); }
	Ev u32(int v) { return u16(v >> 16).u16(v); }
	/**
	 * The length prefix counts Shift_JIS bytes, not characters.
	 */
	Ev str(String s) {
		byte[] d = s.getBytes(Charset.forName("SJIS"));
		u16(d.length);
		b.write(d, 0, d.length);
		return this;
	}
	// the next command starts a block
	Ev block() { blocks.add(b.size()); return this; }

	byte[] body() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(blocks.size() >> 8); o.write(blocks.size());
		for (int a : blocks) { o.write(a >> 8); o.write(a); }
		byte[] d = b.toByteArray();
		o.write(d, 0, d.length);
		return o.toByteArray();
	}

	static byte[] file(Ev... evs) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(evs.length);
		for (Ev e : evs) {
			byte[] n = e.name.getBytes(Charset.forName("SJIS"));
			o.write(n, 0, n.length);
			o.write(0x0A);
		}
		int off = evs.length * 6 + 1;
		List<byte[]> bodies = new ArrayList<>();
		for (Ev e : evs) {
			byte[] d = e.body();
			bodies.add(d);
			// Each eventer gets a four-byte offset and a two-byte length, in the same order as the
			// names.
			o.write(off >> 24); o.write(off >> 16); o.write(off >> 8); o.write(off);
			o.write(d.length >> 8); o.write(d.length);
			off += d.length;
		}
		for (byte[] d : bodies) o.write(d, 0, d.length);
		return o.toByteArray();
	}
}
