// Stand-in for the page server's request wrapper: the HTTP request, its session, the page's
// XMLData and the redirect chosen while the page's components run.
package com.i2.webdriver.rwadmin.pages;

import javax.servlet.http.HttpServletRequest;

public class PageRequest
{
	private HttpServletRequest _request;
	private XMLData _data;
	private String _redirectURL;

	public PageRequest(HttpServletRequest request, XMLData data)
	{
		_request = request;
		_data = data;
	}

	public String getParameter(String name)
	{
		return _request.getParameter(name);
	}

	public String[] getParameterValues(String name)
	{
		return _request.getParameterValues(name);
	}

	public HttpServletRequest getServletRequest()
	{
		return _request;
	}

	public Object getSessionAttribute(String name)
	{
		return _request.getSession().getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value)
	{
		_request.getSession().setAttribute(name, value);
	}

	public XMLData getXMLData()
	{
		return _data;
	}

	/** Set by UIHelper.redirect; the page server answers with this URL instead of the XML. */
	public void setRedirectURL(String url)
	{
		_redirectURL = url;
	}

	public String getRedirectURL()
	{
		return _redirectURL;
	}
}
