/*
 * Reuses the behavior of QualifiedSuppliersComponent but sends its events to a
 * CustomQualifiedSuppliersEventHandler; getEventHandler builds a new handler on every call, and
 * invoke just passes the request to the superclass.
 */
package com.i2.srm.ui.csm.module.edit;

import com.i2.srm.ui.csm.module.edit.iitem.QualifiedSuppliersComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/*  Custom version of QualifiedSuppliersComponent
 *  that uses CustomQualifiedSuppliersEventHandler.
 */
public class CustomQualifiedSuppliersComponent extends QualifiedSuppliersComponent {
	public CustomQualifiedSuppliersComponent() {
		super();
	}

	public ExcaliburEventHandler getEventHandler() {
		return new CustomQualifiedSuppliersEventHandler(this);
	}

	public void invoke(PageRequest pr) throws ExcaliburException {
		super.invoke(pr);
	}
}
