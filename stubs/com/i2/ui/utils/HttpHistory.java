// Stand-in for the web framework's page history entry: a page id and the URL it was shown with.
package com.i2.ui.utils;

public class HttpHistory
{
	private String _pageId;
	private String _url;

	public HttpHistory(String pageId, String url)
	{
		_pageId = pageId;
		_url = url;
	}

	public String getPageId()
	{
		return _pageId;
	}

	public String getURL()
	{
		return _url;
	}
}
