package com.i2.srm.ui.csm.common;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Finds catalog classes and properties by identifier. The identifiers (CSM_II_QUALIFIED_MI,
 * CSM_PROP_EI_PTR, ...) map to catalog DB names in the resource identifiers.properties.
 */
public class DiscoveryClasses {
	private static final String IDENTIFIERS_FILE = "identifiers.properties";
	private static Properties _identifiers;

	/**
	 * Returns the catalog DB name of the class or property that the identifier names, or null
	 * when the identifier is not mapped.
	 */
	public String getDBName(String identifier) {
		return getIdentifiers().getProperty(identifier);
	}

	/**
	 * Returns the class that the identifier names, or null when the identifier is not mapped.
	 */
	public XDClass getXDClass(XDConnection connection, String identifier) throws XDException {
		String dbName = getDBName(identifier);
		if (dbName == null)
			return null;
		return connection.getXDClassByDBName(dbName);
	}

	private static synchronized Properties getIdentifiers() {
		if (_identifiers == null) {
			Properties props = new Properties();
			InputStream in = DiscoveryClasses.class.getClassLoader().getResourceAsStream(IDENTIFIERS_FILE);
			try {
				if (in == null)
					throw new IOException("not on the class path");
				props.load(in);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("Cannot read " + IDENTIFIERS_FILE + ": " + e.getMessage(), e);
			}
			_identifiers = props;
		}
		return _identifiers;
	}
}
