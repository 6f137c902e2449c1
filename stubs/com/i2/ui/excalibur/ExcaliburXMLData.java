// Stand-in for the web framework's XML data source base.
package com.i2.ui.excalibur;

import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public abstract class ExcaliburXMLData
{
	/** The component whose model is written. */
	protected ExcaliburComponent _handler;

	protected PageRequest _request;

	public ExcaliburXMLData(ExcaliburComponent component, PageRequest request)
	{
		_handler = component;
		_request = request;
	}

	/** Subclass provides the XML of its model. */
	public abstract void toXML(XMLData data) throws Exception;

	/** Writes <SessionInfo state=".." cancelURL=".."/>. */
	public void addSessionInfo(XMLData data, SessionInfo info)
	{
		Hashtable h = new Hashtable();
		if (info.getState() != null)
			h.put("state", info.getState());
		if (info.getCancelURL() != null)
			h.put("cancelURL", info.getCancelURL());
		data.addStartTag("SessionInfo", h);
		data.addEndTag("SessionInfo");
	}
}
