// Stand-in for Google's APK expansion zip library (com.android.vending.expansion.zipfile),
// which no registry here serves: it reads a zip's central directory itself, so that a stored
// entry can be handed to MediaPlayer as the zip file at an offset.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZipResourceFile {

	// one entry: its zip file, method, data offset and sizes
	private static class Entry {
		File file;
		int method;
		long offset, compressedLength, length;
	}

	private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	// reads a zip's central directory; its entries replace those of the same name
	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long end = raf.length() - 22;
			while (end >= 0 && readInt(raf, end) != 0x06054b50) end--;
			if (end < 0) throw new IOException("not a zip file: " + zipFileName);
			int count = readShort(raf, end + 10);
			long pos = readInt(raf, end + 16) & 0xffffffffL;
			for (int i = 0; i < count; i++) {
				if (readInt(raf, pos) != 0x02014b50) throw new IOException("broken central directory: " + zipFileName);
				Entry e = new Entry();
				e.file = file;
				e.method = readShort(raf, pos + 10);
				e.compressedLength = readInt(raf, pos + 20) & 0xffffffffL;
				e.length = readInt(raf, pos + 24) & 0xffffffffL;
				int nameLength = readShort(raf, pos + 28);
				int extraLength = readShort(raf, pos + 30);
				int commentLength = readShort(raf, pos + 32);
				long local = readInt(raf, pos + 42) & 0xffffffffL;
				byte[] name = new byte[nameLength];
				raf.seek(pos + 46);
				raf.readFully(name);
				e.offset = local + 30 + readShort(raf, local + 26) + readShort(raf, local + 28);
				entries.put(new String(name, "UTF-8"), e);
				pos += 46 + nameLength + extraLength + commentLength;
			}
		} finally {
			raf.close();
		}
	}

	// the entry's bytes; available() is what is left
	public InputStream getInputStream(String assetPath) throws IOException {
		Entry e = entries.get(assetPath);
		if (e == null) return null;
		byte[] raw = new byte[(int)e.compressedLength];
		RandomAccessFile raf = new RandomAccessFile(e.file, "r");
		try {
			raf.seek(e.offset);
			raf.readFully(raw);
		} finally {
			raf.close();
		}
		if (e.method == 0) return new ByteArrayInputStream(raw);
		byte[] data = new byte[(int)e.length];
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(raw), new Inflater(true));
		int n = 0, r;
		while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) n += r;
		return new ByteArrayInputStream(data);
	}

	// the zip file at a stored entry's data; null for a compressed one
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		Entry e = entries.get(assetPath);
		if (e == null || e.method != 0) return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, e.offset, e.length);
		} catch (IOException ex) {
			return null;
		}
	}

	private static int readInt(RandomAccessFile raf, long pos) throws IOException {
		raf.seek(pos);
		return Integer.reverseBytes(raf.readInt());
	}

	private static int readShort(RandomAccessFile raf, long pos) throws IOException {
		raf.seek(pos);
		return Short.reverseBytes(raf.readShort()) & 0xffff;
	}
}
