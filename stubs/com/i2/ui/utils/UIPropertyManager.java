// Stand-in for the web framework's settings: ui.properties on the class path.
package com.i2.ui.utils;

import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class UIPropertyManager
{
	private static ResourceBundle _settings;

	public static synchronized ResourceBundle getProperties()
	{
		if (_settings == null) {
			try (InputStream in = UIPropertyManager.class.getClassLoader().getResourceAsStream("ui.properties")) {
				if (in == null)
					throw new IllegalStateException("ui.properties is not on the class path");
				_settings = new PropertyResourceBundle(in);
			}
			catch (java.io.IOException e) {
				throw new IllegalStateException("Cannot read ui.properties", e);
			}
		}
		return _settings;
	}

	/** The setting, or the given default when it is not set. */
	public static String getString(String key, String defaultValue)
	{
		ResourceBundle b = getProperties();
		return b.containsKey(key) ? b.getString(key).trim() : defaultValue;
	}
}
