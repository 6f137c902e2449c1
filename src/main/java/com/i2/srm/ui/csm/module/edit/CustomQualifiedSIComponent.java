package com.i2.srm.ui.csm.module.edit;

import com.i2.srm.ui.csm.module.edit.iitem.QualifiedSIComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The entry point for Module object editors.
 * 
 */
public class CustomQualifiedSIComponent extends QualifiedSIComponent{
	/**
	 * All Excalibur component classes must implement this to
	 * return the correct event handler.
	 */
	public ExcaliburEventHandler getEventHandler() {
		// Returns the custom handler, so events raised by this component are handled by
		// CustomQualifiedSIEventHandler.
		return new CustomQualifiedSIEventHandler(this);
	}

	@Override
	public void invoke( PageRequest req ) throws ExcaliburException {
		super.invoke(req); // Sets the Excalibur component's lifecycle in motion. 
	}	
}
