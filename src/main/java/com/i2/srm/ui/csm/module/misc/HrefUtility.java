package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;

/**
 * Finds form properties by identifier (see DiscoveryClasses).
 */
public class HrefUtility {
	/**
	 * Returns the property of the form that the identifier names, or null when the identifier is
	 * not mapped or the form has no such property.
	 */
	public static XDFormProperty getXDFormPropByIdentifier(XDForm form, String identifier, ModelManager modelManager) throws XDException {
		String dbName = modelManager.getDiscoveryClasses().getDBName(identifier);
		if (dbName == null)
			return null;
		return form.getXDFormPropertyByDBName(dbName);
	}
}
