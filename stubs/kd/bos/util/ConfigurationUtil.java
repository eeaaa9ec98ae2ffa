// Stand-in for the platform's kd.bos.util.ConfigurationUtil, which no registry serves: reads the JVM
// system property of the key at each call, falling back to the given default.
package kd.bos.util;

public class ConfigurationUtil {

	public static String getString(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static int getInteger(String key, int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		return Long.getLong(key, defaultValue);
	}
}
