// Stand-in for the web framework's page helpers: the session's data-server connection, alerts and
// locale in the page XML, page URLs and redirects.
package com.i2.ui.utils;

import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class UIHelper
{
	private static final String CONNECTION = "Excalibur.XDConnection";

	/**
	 * The session's connection. The first call of a session opens it: the first entry of the
	 * XDAPI config file named by the setting XDAPI.ConfigFile.
	 */
	public static XDConnection getSavedXDConnection(PageRequest request)
	{
		HttpSession session = request.getServletRequest().getSession();
		synchronized (session) {
			XDConnection c = (XDConnection) session.getAttribute(CONNECTION);
			if (c == null) {
				String file = UIPropertyManager.getProperties().getString("XDAPI.ConfigFile");
				try {
					XDConfigEntry[] entries = XDManager.readConfig(new File(file));
					c = XDManager.connect(entries[0]);
				}
				catch (Exception e) {
					throw new IllegalStateException("Cannot connect to the data server of " + file + ": " + e.getMessage(), e);
				}
				session.setAttribute(CONNECTION, c);
			}
			return c;
		}
	}

	/** One alert, an error, into the page XML. */
	public static void addAlert(PageRequest request, String message, Throwable e)
	{
		Vector alerts = new Vector();
		alerts.addElement(message == null ? String.valueOf(e) : message);
		Vector exceptions = new Vector();
		if (e != null)
			exceptions.addElement(e);
		addAlert(request, alerts, exceptions, true);
	}

	/** <Alert iserror="yes|no"><Message>..</Message>..<Exception>..</Exception></Alert> into the page XML. */
	public static void addAlert(PageRequest request, Vector alerts, Vector exceptions, boolean hasError)
	{
		XMLData data = request.getXMLData();
		Hashtable h = new Hashtable();
		h.put("iserror", hasError ? "yes" : "no");
		data.addStartTag("Alert", h);
		for (int i = 0; alerts != null && i < alerts.size(); i++)
			data.addString("Message", String.valueOf(alerts.elementAt(i)));
		for (int i = 0; exceptions != null && i < exceptions.size(); i++) {
			Throwable t = (Throwable) exceptions.elementAt(i);
			data.addString("Exception", t.getClass().getSimpleName() + ": " + t.getMessage());
		}
		data.addEndTag("Alert");
	}

	/** <LocaleInfo locale=".." trueWord=".." falseWord=".."/> */
	public static void addLocaleInfo(XMLData data, XDLocaleInfo info)
	{
		Hashtable h = new Hashtable();
		h.put("locale", String.valueOf(info.getLocale()));
		h.put("trueWord", info.getBooleanWord(true));
		h.put("falseWord", info.getBooleanWord(false));
		data.addStartTag("LocaleInfo", h);
		data.addEndTag("LocaleInfo");
	}

	/** The URL of the page server, without query. */
	public static String getBaseURL(PageRequest request)
	{
		return request.getServletRequest().getRequestURL().toString();
	}

	/** base?page=<page>[&EVENT=<event>][&<params>] */
	public static String createPageURL(PageRequest request, String page, String event, String params)
	{
		StringBuffer b = new StringBuffer(getBaseURL(request));
		b.append("?page=").append(encodeURL(page));
		if (event != null)
			b.append("&EVENT=").append(encodeURL(event));
		if (params != null && params.length() > 0)
			b.append('&').append(params);
		return b.toString();
	}

	public static String encodeURL(String s)
	{
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The page server answers this request with a redirect to the URL. */
	public static void redirect(PageRequest request, String url)
	{
		request.setRedirectURL(url);
	}

	/** The text without the double quotes that mark a literal value ("abc" gives abc). */
	public static String getLiteralStringValue(String s)
	{
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s;
	}
}
