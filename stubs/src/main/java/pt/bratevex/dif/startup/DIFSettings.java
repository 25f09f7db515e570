// Stand-in for the host framework (stubs/): the host's settings, read from difhost.properties (system properties win).
package pt.bratevex.dif.startup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings of the host. Every key of the classpath file "difhost.properties" can be overridden by a
 * system property with the same name.
 */
public class DIFSettings {

	private static final Properties	properties	= load();

	private static Properties load() {
		Properties props = new Properties();
		try (InputStream in = DIFSettings.class.getClassLoader().getResourceAsStream("difhost.properties")) {
			if (in != null)
				props.load(in);
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot read difhost.properties", e);
		}
		return props;
	}

	/** The value of a key, or null when it is not set. */
	public static String get(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}

	/** The value of a key, or the default when it is not set. */
	public static String get(String key, String def) {
		String value = get(key);
		return value == null ? def : value;
	}

	/** The value of a key as an int. */
	public static int getInt(String key) {
		return Integer.parseInt(get(key).trim());
	}

	/** The data folder (configurations, documents, outbox), created if missing. */
	public static File getDataFolder() {
		File folder = new File(get("data.folder", ".difdata")).getAbsoluteFile();
		folder.mkdirs();
		return folder;
	}

	/** A comma separated value as a list: items trimmed, empty items dropped. */
	public static List<String> getList(String key) {
		List<String> result = new ArrayList<String>();
		for (String item : get(key, "").split(",")) {
			if (!item.trim().isEmpty())
				result.add(item.trim());
		}
		return result;
	}
}
