/*
 * Loads Belroria's settings once and hands them out through a lazily created single instance. The
 * constructor reads the file named by the system property, or else the class-path resource.
 * Getters then read keys from the loaded Properties and return null for absent keys.
 * getDataSourceObject builds one DataSource from the db url, user and password keys on first use
 * and reuses it after that.
 */
package belroria;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import sb.datasource.DataSource;

/** Belroria's settings: belroria.properties from the class path, or the file
 * that the system property 'belroria.properties' names.
 */
public class BelroRiaProperties {

	private static BelroRiaProperties __instance;

	public static BelroRiaProperties getInstance() {
		if (__instance == null) {
			__instance = new BelroRiaProperties();
		}
		return __instance;
	}

	private Properties properties = new Properties();
	private DataSource dataSource;

	private BelroRiaProperties() {
		String fileName = System.getProperty("belroria.properties");
		try (InputStream in = fileName != null ? new FileInputStream(fileName)
				: BelroRiaProperties.class.getResourceAsStream("/belroria.properties")) {
			// A null stream means the class-path resource was not found; the exception thrown here
			// is caught below and rewrapped with the 'Error reading settings' prefix.
			if (in == null) {
				throw new IllegalStateException("belroria.properties not found on the class path");
			}
			properties.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("Error reading settings: " + e.getMessage(), e);
		}
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public String getTextIndexDirectory() {
		return properties.getProperty("belroria.text_index_directory");
	}

	public String getBelroRiaWebBase() {
		return properties.getProperty("belroria.web_base");
	}

	public String getBelroRiaHome() {
		return properties.getProperty("belroria.home");
	}

	public String getSoulutionImageURI() {
		return properties.getProperty("belroria.solution_image_uri");
	}

	public DataSource getDataSourceObject() {
		if (dataSource == null) {
			dataSource = new DataSource(properties.getProperty("belroria.db.url"),
					properties.getProperty("belroria.db.user"), properties.getProperty("belroria.db.password"));
		}
		return dataSource;
	}
}
