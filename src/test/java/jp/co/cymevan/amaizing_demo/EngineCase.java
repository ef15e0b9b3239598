package jp.co.cymevan.amaizing_demo;

import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import jp.co.cymevan.library.HpLib_GSystem;
import jp.co.cymevan.library.HpLib_Graphics;

// The engine as GMain made it, with the game thread stopped so the test drives the frames
public abstract class EngineCase extends GameCase {
	GEvent ev;
	HpLib_GSystem gSys;
	HpLib_Graphics g;
	final List<String> glCalls = new ArrayList<>();

	@Before
	public void stopThread() {
		// Stopping the surface first keeps the game thread from running frames alongside the test.
		l.surfaceDestroyed();
		ev = m.gEvt;
		gSys = m.gSys;
		g = m.g;
		// record the GL calls the engine makes, the stand-in still answering them
		Object gl = field(g, HpLib_Graphics.class, "gl");
		// The proxy implements GL10, GL11 and GL11Ext so the engine's casts still work. Each call
		// is logged and then passed to the original gl. Both g and gSys get the recorder, so
		// drawing through either is logged.
		Object rec = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL10.class, GL11.class, GL11Ext.class},
				(p, method, args) -> {
					StringBuilder sb = new StringBuilder(method.getName());
					for (Object a : args == null ? new Object[0] : args) sb.append(' ').append(show(a));
					glCalls.add(sb.toString());
					return method.invoke(gl, args);
				});
		set(g, HpLib_Graphics.class, "gl", rec);
		set(gSys, HpLib_GSystem.class, "gl", rec);
	}

	// runs one eventer of a file the test builds
	void run(Ev... evs) {
		// The file is opened under the name "test", and the first Ev passed is the eventer that
		// starts.
		ev.openEventFile("test", Ev.file(evs));
		ev.setEventer("test", evs[0].name);
	}

	// a frame of the adventure as GMain runs it: events, message, faces, then drawing
	void frame(boolean push) {
		// The order follows GMain: clicks are latched, then the events run, then the frame is
		// cleared and drawn in layers.
		call(gSys, HpLib_GSystem.class, "setClicked");
		ev.mainProc(push);
		g.clear();
		ev.drawBefore();
		ev.bgDraw();
		ev.mainDraw();
		ev.drawAfter();
	}

	// a finger down for a frame, then up, as the view hands it to the engine
	void tap(int x, int y) {
		// A tap takes two frames, one with the finger down and one after it lifts.
		l.touch(android.view.MotionEvent.ACTION_DOWN, x, y);
		frame(false);
		l.touch(android.view.MotionEvent.ACTION_UP, x, y);
		frame(false);
	}

	void frames(int n) { for (int i = 0; i < n; i++) frame(false); }

	// a GL call's arguments as text, buffers and arrays by their contents
	static String show(Object a) {
		if (a instanceof java.nio.FloatBuffer) {
			// A duplicate is read so the engine's buffer position is left alone. Only the first 8
			// floats are kept, which is four x,y pairs of a quad.
			java.nio.FloatBuffer b = ((java.nio.FloatBuffer) a).duplicate();
			b.position(0);
			float[] f = new float[Math.min(8, b.remaining())];
			b.get(f);
			return java.util.Arrays.toString(f).replace(" ", "");
		}
		if (a instanceof int[]) return java.util.Arrays.toString((int[]) a).replace(" ", "");
		if (a instanceof float[]) return java.util.Arrays.toString((float[]) a).replace(" ", "");
		return String.valueOf(a);
	}

	int count(String call) { return calls(call).size(); }

	// the recorded calls of one GL method, each as its argument text
	List<String> calls(String call) {
		List<String> r = new ArrayList<>();
		// The name must match exactly or be followed by a space, so calls("glDrawTexf") does not
		// pick up glDrawTexfOES.
		for (String c : glCalls) if (c.equals(call) || c.startsWith(call + " ")) r.add(c.substring(call.length()).trim());
		return r;
	}

	// a main expansion zip in the obb directory with these entries, stored, handed to the engine
	void expansion(Object... nameAndBytes) throws java.io.IOException {
		org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
		java.io.File dir = m.getContext().getObbDir();
		dir.mkdirs();
		// The name main.1.<package>.obb carries the version 1 that setExFile is given.
		java.io.File f = new java.io.File(dir, "main.1." + m.getContext().getPackageName() + ".obb");
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
			for (int i = 0; i < nameAndBytes.length; i += 2) {
				byte[] d = (byte[]) nameAndBytes[i + 1];
				java.util.zip.ZipEntry e = new java.util.zip.ZipEntry((String) nameAndBytes[i]);
				// STORED entries need their size and CRC set before putNextEntry, or
				// ZipOutputStream throws.
				e.setMethod(java.util.zip.ZipEntry.STORED);
				e.setSize(d.length);
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				crc.update(d);
				e.setCrc(crc.getValue());
				z.putNextEntry(e);
				z.write(d);
			}
		}
		gSys.setExFile(1, m.getContext());
	}

	static byte[] png(int w, int h) {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
			.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	// a resource pack: u32 data size, u16 count, count x {u32 offset, u32 length}, data
	static byte[] pack(byte[]... entries) {
		// The header is 6 bytes plus 8 per entry, so two entries give a 22-byte header. Offsets
		// count from the start of the data.
		java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(6 + 8 * entries.length);
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		for (byte[] e : entries) data.write(e, 0, e.length);
		head.putInt(data.size()).putShort((short) entries.length);
		int off = 0;
		for (byte[] e : entries) { head.putInt(off).putInt(e.length); off += e.length; }
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		o.write(head.array(), 0, head.capacity());
		o.write(data.toByteArray(), 0, data.size());
		return o.toByteArray();
	}

	// HpLib_Animation data: one 16x16 module, two frames (the second with a hit rectangle),
	// action 0 of 4 frames of frame 0, action 1 of 2 frames of frame 1
	static byte[] anime() {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(64);
		b.put((byte) 1).put(new byte[] {0, 0, 16, 16}).put((byte) 0);
		b.put((byte) 2).putShort((short) 0).put((byte) 1).put(new byte[8]);
		b.putShort((short) 0).put((byte) 1).put(new byte[] {2, 3, 12, 14, 0, 0, 0, 0});
		b.putShort((short) 1).put((byte) 0).putShort((short) -8).putShort((short) -8).put((byte) 0);
		b.put((byte) 2).putShort((short) 0).put((byte) 4).put((byte) 0).put((byte) 0)
			.putShort((short) 4).put((byte) 2).put((byte) 0).put((byte) 0);
		b.putShort((short) 6).put(new byte[] {0, 4, 1, 2});
		return java.util.Arrays.copyOf(b.array(), b.position());
	}

	static Object field(Object o, Class<?> c, String name) { return GameLauncher.field(o, c, name); }

	static Object call(Object o, Class<?> c, String name) {
		try {
			// Only zero-argument methods declared on c itself are found.
			java.lang.reflect.Method mt = c.getDeclaredMethod(name);
			mt.setAccessible(true);
			return mt.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, Class<?> c, String name, Object v) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, v);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
