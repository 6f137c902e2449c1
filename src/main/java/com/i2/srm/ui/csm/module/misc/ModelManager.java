package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.common.DiscoveryClasses;

/**
 * Holds what the components of one HTTP session share: the session's data server connection and
 * the lookup of classes and properties by identifier.
 */
public class ModelManager {
	private XDConnection _connection;
	private DiscoveryClasses _discoveryClasses;

	public ModelManager(XDConnection connection) {
		_connection = connection;
		_discoveryClasses = new DiscoveryClasses();
	}

	public XDConnection getConnection() {
		return _connection;
	}

	public DiscoveryClasses getDiscoveryClasses() {
		return _discoveryClasses;
	}
}
