package com.talrerio.tracking;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class PropsFile {
	private PropsFile() {
	}

	/**
	 * The file's properties, or null where it can't be read.
	 */
	public static Properties read(String path) {
		try (InputStream in = new FileInputStream(path)) {
			Properties p = new Properties();
			p.load(in);
			return p;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sets one key and keeps the others.
	 */
	public static void write(String path, String key, String value) throws IOException {
		Properties p = read(path);
		if (p == null) {
			p = new Properties();
		}
		p.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(path)) {
			p.store(out, null);
		}
	}
}
