// Stand-in for the web framework's session information written into a page: state and cancel URL.
package com.i2.ui.utils;

public class SessionInfo
{
	private String _state;
	private String _cancelURL;

	public SessionInfo(String state, String cancelURL)
	{
		_state = state;
		_cancelURL = cancelURL;
	}

	public String getState()
	{
		return _state;
	}

	public String getCancelURL()
	{
		return _cancelURL;
	}
}
