// Stand-in for the web framework's component settings: read from components/<Name>.properties on
// the class path for the component's class and each of its superclasses (a subclass's file wins).
package com.i2.ui.excalibur;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class ExcaliburConfigData
{
	private static Hashtable _cache = new Hashtable();

	private Properties _settings;

	public ExcaliburConfigData(ExcaliburComponent component)
	{
		_settings = load(component.getClass());
	}

	private static Properties load(Class c)
	{
		Properties p = (Properties) _cache.get(c.getName());
		if (p != null)
			return p;
		p = new Properties();
		if (c.getSuperclass() != null && ExcaliburComponent.class.isAssignableFrom(c.getSuperclass()))
			p.putAll(load(c.getSuperclass()));
		try (InputStream in = c.getClassLoader().getResourceAsStream("components/" + c.getSimpleName() + ".properties")) {
			if (in != null)
				p.load(in);
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot read the settings of " + c.getSimpleName(), e);
		}
		_cache.put(c.getName(), p);
		return p;
	}

	/** The setting, trimmed; null when it is not set. */
	public String getStringValue(String key)
	{
		String v = _settings.getProperty(key);
		return v == null ? null : v.trim();
	}

	/** The setting as a number; 0 when it is not set. */
	public int getIntValue(String key)
	{
		String v = getStringValue(key);
		return v == null || v.length() == 0 ? 0 : Integer.parseInt(v);
	}

	/** True when the setting is "true" (any case). */
	public boolean getBooleanValue(String key)
	{
		return "true".equalsIgnoreCase(getStringValue(key));
	}
}
