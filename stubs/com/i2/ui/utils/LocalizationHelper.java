// Stand-in for the web framework's message lookup: alert texts from alerts.properties.
package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.InputStream;
import java.util.Properties;

public class LocalizationHelper
{
	private static Properties _alerts;

	private static synchronized Properties alerts()
	{
		if (_alerts == null) {
			Properties p = new Properties();
			try (InputStream in = LocalizationHelper.class.getClassLoader().getResourceAsStream("alerts.properties")) {
				if (in != null)
					p.load(new java.io.InputStreamReader(in, "UTF-8"));
			}
			catch (java.io.IOException e) {
				throw new IllegalStateException("Cannot read alerts.properties", e);
			}
			_alerts = p;
		}
		return _alerts;
	}

	/** The text of the alert key; the key itself when the bundle lacks it. */
	public static String getLocalizedAlertMessage(PageRequest request, String key)
	{
		return alerts().getProperty(key, key);
	}
}
