// Stand-in for the web framework's state utilities: states, state attributes and models kept in
// the HTTP session, and request parameters.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

public class ExcaliburUtil
{
	/**
	 * One state of the session. A new state starts its own chain (start state = itself); a sibling
	 * shares its parent and start state; a child has the state as parent and shares its start state.
	 */
	public static class State
	{
		private String _id;
		private String _parentId;
		private String _startId;
		private Hashtable _attributes = new Hashtable();

		State(String id, String parentId, String startId)
		{
			_id = id;
			_parentId = parentId;
			_startId = startId;
		}

		public String getId()
		{
			return _id;
		}
	}

	private static final String STATES = "Excalibur.States";

	private static Hashtable states(PageRequest request)
	{
		HttpSession session = request.getServletRequest().getSession();
		synchronized (session) {
			Hashtable states = (Hashtable) session.getAttribute(STATES);
			if (states == null) {
				states = new Hashtable();
				session.setAttribute(STATES, states);
			}
			return states;
		}
	}

	private static State create(PageRequest request, String parentId, String startId)
	{
		Hashtable states = states(request);
		synchronized (states) {
			int n = states.size() + 1;
			while (states.containsKey(String.valueOf(n)))
				n++;
			String id = String.valueOf(n);
			State s = new State(id, parentId, startId == null ? id : startId);
			states.put(id, s);
			return s;
		}
	}

	/** The state with this id; an id the session does not know yet is taken as a new start state. */
	public static State getState(String stateId, PageRequest request)
	{
		if (stateId == null)
			return null;
		Hashtable states = states(request);
		synchronized (states) {
			State s = (State) states.get(stateId);
			if (s == null) {
				s = new State(stateId, null, stateId);
				states.put(stateId, s);
			}
			return s;
		}
	}

	public static State newState(PageRequest request)
	{
		return create(request, null, null);
	}

	public static State newSiblingState(String stateId, PageRequest request)
	{
		State s = getState(stateId, request);
		return create(request, s._parentId, s._startId);
	}

	public static State newChildState(String stateId, PageRequest request)
	{
		State s = getState(stateId, request);
		return create(request, s._id, s._startId);
	}

	public static String getStartStateId(String stateId, PageRequest request)
	{
		State s = getState(stateId, request);
		return s == null ? null : s._startId;
	}

	/** The parent of the state; a state without a parent is its own parent. */
	public static String getParentStateId(String stateId, PageRequest request)
	{
		State s = getState(stateId, request);
		if (s == null)
			return null;
		return s._parentId == null ? s._id : s._parentId;
	}

	public static Object getStateAttribute(String stateId, PageRequest request, String name)
	{
		State s = getState(stateId, request);
		return s == null ? null : s._attributes.get(name);
	}

	/** A null value removes the attribute. */
	public static void setStateAttribute(String stateId, PageRequest request, String name, Object value)
	{
		State s = getState(stateId, request);
		if (value == null)
			s._attributes.remove(name);
		else
			s._attributes.put(name, value);
	}

	public static ExcaliburComponentModel getModel(String stateId, String componentName, PageRequest request)
	{
		return (ExcaliburComponentModel) getStateAttribute(stateId, request, componentName);
	}

	/** The component's model under the request's STATE. */
	public static ExcaliburComponentModel getModel(String componentName, PageRequest request)
	{
		return getModel(request.getParameter("STATE"), componentName, request);
	}

	public static void setModel(String stateId, String componentName, PageRequest request, ExcaliburComponentModel model)
	{
		setStateAttribute(stateId, request, componentName, model);
	}

	public static String getParameter(PageRequest request, ExcaliburComponent component, String name)
	{
		return request.getParameter(name);
	}

	public static String[] getParameterValues(PageRequest request, ExcaliburComponent component, String name)
	{
		return request.getParameterValues(name);
	}

	/** The class the request names: CLS_DBNAME, else CLS_NAME (a DB name or a name); null when none. */
	public static XDClass getXDClass(XDConnection connection, PageRequest request, ExcaliburComponent component)
	{
		String dbName = request.getParameter("CLS_DBNAME");
		String name = request.getParameter("CLS_NAME");
		XDClass c = null;
		try {
			if (dbName != null)
				c = connection.getXDClassByDBName(dbName);
			if (c == null && name != null)
				c = connection.getXDClassByDBName(name);
		}
		catch (Exception e) {
			c = null;
		}
		try {
			if (c == null && name != null)
				c = connection.getXDClassByName(name);
		}
		catch (Exception e) {
			c = null;
		}
		return c;
	}
}
