package com.i2.srm.ui.csm.module.misc;

import com.i2.ui.utils.Output;

/**
 * Small helpers shared by the components.
 */
public class CommonFunc {

	/**
	 * Writes a debug message to the log.
	 */
	public static void debug(String message) {
		Output.write("DEBUG: " + message);
	}
}
