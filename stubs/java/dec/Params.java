/* Stand-in for the validation framework that loads the d201 plug-in: its settings, read from
 * d201.properties in the working folder, or from the file that the system property d201.settings names. */
package dec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Params {
	public static String getProperty(String key) {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("d201.settings", "d201.properties"))) {
			settings.load(in);
		} catch (IOException exc) {
			LogTrace.log("fisier de setari necitit: " + exc, 2);
		}
		return settings.getProperty(key);
	}

	public static String establishPath(String dir, long id, String ext) {
		return dir == null ? null : dir + id + ext;
	}
}
