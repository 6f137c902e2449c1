package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The event handler of the list of manufacturers qualified for a qualifier.
 * The subclass provides attachManufacturer.
 */
public abstract class QualifiedManufacturersEventHandler extends QualifiedListEventHandler {
	public QualifiedManufacturersEventHandler(ExcaliburComponent component) {
		super(component, "CSM_II_QUALIFIED_MANUFACTURERS", "CSM_QUALIFIED_ORG_PTR", "CSM.QualifiedManufacturers");
	}

	protected boolean attach(String state, PageRequest request) throws Exception {
		return attachManufacturer(state, request);
	}

	/**
	 * Attaches the ids of the model's to-attach list to the qualifier kept in the state attribute
	 * QLFR_OBJID; true when all of them are attached.
	 */
	public abstract boolean attachManufacturer(String state, PageRequest request) throws Exception;
}
