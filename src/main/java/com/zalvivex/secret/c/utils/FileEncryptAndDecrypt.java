package com.zalvivex.secret.c.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Scrambles a vault file in place: the first bytes are XORed with a key and a marker is appended, so
 * that no viewer reads it; decrypt gives back the exact bytes. Each does nothing to a file already
 * in the state it makes.
 */
public class FileEncryptAndDecrypt {
	/** The file handed to a player: encrypt leaves it alone until this is cleared. */
	public static String PlayPath = "";
	private static final int LEN = 1024;
	private static final byte KEY = (byte) 0x5A;
	private static final byte[] MARK = { 'z', 'v', 'x', 'E', 'N', 'C', '0', '1' };

	public static void encrypt(String path) throws IOException {
		if (path.equals(PlayPath)) {
			return;
		}
		RandomAccessFile f = open(path);
		try {
			if (!isScrambled(f)) {
				xor(f, f.length());
				f.seek(f.length());
				f.write(MARK);
			}
		} finally {
			f.close();
		}
	}

	public static void decrypt(String path) throws IOException {
		RandomAccessFile f = open(path);
		try {
			if (isScrambled(f)) {
				long len = f.length() - MARK.length;
				f.setLength(len);
				xor(f, len);
			}
		} finally {
			f.close();
		}
	}

	private static RandomAccessFile open(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new IOException("no such file: " + path);
		}
		return new RandomAccessFile(path, "rw");
	}

	private static boolean isScrambled(RandomAccessFile f) throws IOException {
		if (f.length() < MARK.length) {
			return false;
		}
		byte[] end = new byte[MARK.length];
		f.seek(f.length() - MARK.length);
		f.readFully(end);
		return java.util.Arrays.equals(end, MARK);
	}

	private static void xor(RandomAccessFile f, long len) throws IOException {
		byte[] head = new byte[(int) Math.min(LEN, len)];
		f.seek(0);
		f.readFully(head);
		for (int i = 0; i < head.length; i++) {
			head[i] ^= KEY;
		}
		f.seek(0);
		f.write(head);
	}
}
