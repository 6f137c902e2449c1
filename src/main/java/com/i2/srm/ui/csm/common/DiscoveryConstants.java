package com.i2.srm.ui.csm.common;

/**
 * Constants shared by the components: the debug switch and the batch size of item set queries.
 */
public class DiscoveryConstants {
	public static final boolean DEBUG = false;
	public static final int MAX_BATCH_SIZE = 500;
}
