package com.i2.srm.ui.csm.module.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings of the PLM web services from the resource CESWebservicesImpl.properties.
 */
public class CESWebservicesImplPropertyManager {
	private static final String PROPERTIES_FILE = "CESWebservicesImpl.properties";
	private static Properties _props;

	/**
	 * Returns the value of the setting, or null when it is not set.
	 */
	public static String getString(String key) {
		return getProperties().getProperty(key);
	}

	private static synchronized Properties getProperties() {
		if (_props == null) {
			Properties props = new Properties();
			InputStream in = CESWebservicesImplPropertyManager.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE);
			try {
				if (in == null)
					throw new IOException("not on the class path");
				props.load(in);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("Cannot read " + PROPERTIES_FILE + ": " + e.getMessage(), e);
			}
			_props = props;
		}
		return _props;
	}
}
