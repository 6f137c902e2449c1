// Stand-in for the web framework's event handler base.
package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

public abstract class ExcaliburEventHandler
{
	/** The component this handler works for. */
	protected ExcaliburComponent _handler;

	/** State and model helpers (the same members as ExcaliburUtil's statics). */
	protected ExcaliburUtil _util = new ExcaliburUtil();

	public ExcaliburEventHandler(ExcaliburComponent component)
	{
		_handler = component;
	}

	/** Subclass provides the work of the event and returns the model to show (null: nothing to show). */
	public abstract ExcaliburComponentModel handleEvent(String event, String state, PageRequest request)
		throws ExcaliburException;

	/** Subclass may send the browser elsewhere (UIHelper.redirect) and return true; the base never does. */
	public boolean handlRedirectEvents(String event, String state, PageRequest request) throws Exception
	{
		return false;
	}

	/** True when the request names no target component (COMPONENT parameter) or names this one. */
	protected boolean eventTargetedForThisComponent(PageRequest request)
	{
		String target = request.getParameter("COMPONENT");
		return target == null || target.length() == 0 || target.equals(_handler.getComponentName());
	}
}
