// Stand-in for the web framework's component base: the life cycle of one component on a page.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public abstract class ExcaliburComponent
{
	/** The component's settings, made on first use by getConfigDataSource. */
	protected ExcaliburConfigData _configData;

	/** The name that models and state attributes are kept under: the class's simple name. */
	public String getComponentName()
	{
		return getClass().getSimpleName();
	}

	/** Subclass provides its own config data class; this one reads components/<name>.properties. */
	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new ExcaliburConfigData(this);
		return _configData;
	}

	/** Subclass provides the handler that runs the events (a new one per request is fine). */
	public abstract ExcaliburEventHandler getEventHandler();

	/** Subclass provides the object that writes its model's XML. */
	public abstract ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String state, PageRequest request) throws ExcaliburException;

	/** Subclass may build a model outside the event flow; the base builds none. */
	public ExcaliburComponentModel createModel(XDConnection connection, String returnHandler, String cancelURL)
		throws ExcaliburException
	{
		return null;
	}

	/** Keeps the model under the state and this component's name. */
	public void setModel(String state, PageRequest request, ExcaliburComponentModel model)
	{
		ExcaliburUtil.setModel(state, getComponentName(), request, model);
	}

	/**
	 * Runs one request: EVENT and STATE (a new state for the page when there is none), the handler's redirect
	 * events (a redirect ends the work), then handleEvent; the model is kept under its state and
	 * this component's name and its XML is appended to the page's XMLData inside a Component element.
	 * Alerts are shown once: they are reset after the XML is written.
	 */
	public void invoke(PageRequest request) throws ExcaliburException
	{
		String event = request.getParameter("EVENT");
		String state = request.getParameter("STATE");
		if (state == null || state.length() == 0)
			state = (String)request.getServletRequest().getAttribute("STATE");
		if (state == null) {
			// The components of one page share the page's new state.
			state = ExcaliburUtil.newState(request).getId();
			request.getServletRequest().setAttribute("STATE", state);
		}
		else
			ExcaliburUtil.getState(state, request);
		ExcaliburEventHandler handler = getEventHandler();
		try {
			if (handler.handlRedirectEvents(event, state, request))
				return;
		}
		catch (Exception e) {
			throw new ExcaliburException(e);
		}
		ExcaliburComponentModel model = handler.handleEvent(event, state, request);
		if (model == null)
			return;
		if (model.getState() != null)
			state = model.getState();
		setModel(state, request, model);
		XMLData data = request.getXMLData();
		Hashtable atts = new Hashtable();
		atts.put("name", getComponentName());
		atts.put("state", state);
		data.addStartTag("Component", atts);
		try {
			getXMLDataSource(data, getConfigDataSource(), model, state, request).toXML(data);
		}
		catch (ExcaliburException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ExcaliburException(e);
		}
		data.addEndTag("Component");
		model.resetAlert();
	}
}
