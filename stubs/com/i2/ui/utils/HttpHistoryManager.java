// Stand-in for the web framework's page history of a session, newest first; the page server adds
// an entry for every page request.
package com.i2.ui.utils;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class HttpHistoryManager
{
	private static final String KEY = "Excalibur.HttpHistoryManager";
	private static final int MAX = 50;

	private Vector _histories = new Vector();

	public static HttpHistoryManager getHttpHistoryManager(HttpSession session)
	{
		synchronized (session) {
			HttpHistoryManager m = (HttpHistoryManager) session.getAttribute(KEY);
			if (m == null) {
				m = new HttpHistoryManager();
				session.setAttribute(KEY, m);
			}
			return m;
		}
	}

	/**
	 * Marks the start of a page branch for a new state (a pushed-pin page). The stand-in keeps one
	 * history per session, so the branch shares it and nothing is recorded.
	 */
	public static void startBranch(String state, HttpSession session)
	{
		getHttpHistoryManager(session);
	}

	public synchronized void add(HttpHistory history)
	{
		_histories.insertElementAt(history, 0);
		if (_histories.size() > MAX)
			_histories.setSize(MAX);
	}

	/** The newest entry, or null. */
	public synchronized HttpHistory getMostRecent()
	{
		return _histories.isEmpty() ? null : (HttpHistory) _histories.firstElement();
	}

	/** The entries, newest first. */
	public synchronized Enumeration histories()
	{
		return ((Vector) _histories.clone()).elements();
	}
}
