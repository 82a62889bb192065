package org.selmemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesUtils {
	private PropertiesUtils() {
	}

	/**
	 * The resource beside the class, loaded as Properties; null where it is missing or unreadable.
	 */
	public static Properties fromResource(Class<?> clazz, String name) {
		try (InputStream in = clazz.getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (IOException e) {
			return null;
		}
	}
}
