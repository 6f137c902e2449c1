// Stand-in for the web framework's log writer (java.util.logging, logger "excalibur"); the Debug
// switch is the setting Output.Debug.
package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Output
{
	public static boolean Debug = Boolean.parseBoolean(UIPropertyManager.getString("Output.Debug", "false"));

	private static final Logger LOG = Logger.getLogger("excalibur");

	public static void write(String message)
	{
		LOG.info(message);
	}

	/** level: 1 detail, 5 timing; both are written at FINE unless Debug is on. */
	public static void write(String message, int level)
	{
		LOG.log(Debug ? Level.INFO : Level.FINE, message);
	}

	public static void write(Throwable e)
	{
		LOG.log(Level.WARNING, String.valueOf(e.getMessage()), e);
	}

	public static void writeWithSessionId(PageRequest request, String message, int level)
	{
		write("[" + request.getServletRequest().getSession().getId() + "] " + message, level);
	}
}
