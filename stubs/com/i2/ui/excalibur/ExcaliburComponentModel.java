// Stand-in for the web framework's model base: state, page, connection, alerts and errors.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

import java.util.Vector;

public class ExcaliburComponentModel
{
	private XDConnection _connection;
	private String _stateId;
	private String _pageId;
	private Vector _alerts = new Vector();
	private Vector _exceptions = new Vector();
	private boolean _error;

	public ExcaliburComponentModel()
	{
	}

	public ExcaliburComponentModel(XDConnection connection, String state, String page)
	{
		_connection = connection;
		_stateId = state;
		_pageId = page;
	}

	public XDConnection getXDConnection()
	{
		return _connection;
	}

	public String getState()
	{
		return _stateId;
	}

	public void setState(String state)
	{
		_stateId = state;
	}

	public String getPage()
	{
		return _pageId;
	}

	/** Adds an alert; null is ignored. */
	public void setAlert(String alert)
	{
		if (alert != null)
			_alerts.addElement(alert);
	}

	/** All alerts as one text, one a line; null when there is none. */
	public String getAlert()
	{
		if (_alerts.isEmpty())
			return null;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < _alerts.size(); i++) {
			if (i > 0)
				b.append('\n');
			b.append(_alerts.elementAt(i));
		}
		return b.toString();
	}

	public Vector getAlerts()
	{
		return _alerts;
	}

	/** Forgets the alerts, the exceptions and the error flag. */
	public void resetAlert()
	{
		_alerts.removeAllElements();
		_exceptions.removeAllElements();
		_error = false;
	}

	public void setException(Throwable exception)
	{
		if (exception != null)
			_exceptions.addElement(exception);
	}

	public Vector getExceptions()
	{
		return _exceptions;
	}

	public void setHasError(boolean error)
	{
		_error = error;
	}

	public boolean getHasError()
	{
		return _error;
	}
}
