package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The event handler of the list of Manufacturer Items (MI) qualified for a
 * qualifier (through their EI-to-MI links).
 * The subclass provides attachManufacturerItem.
 */
public abstract class QualifiedMIEventHandler extends QualifiedListEventHandler {
	public QualifiedMIEventHandler(ExcaliburComponent component) {
		super(component, "CSM_II_QUALIFIED_MI", "CSM_QUALIFIED_ITEM_PTR", "CSM.QualifiedMI");
	}

	protected boolean attach(String state, PageRequest request) throws Exception {
		return attachManufacturerItem(state, request);
	}

	/**
	 * Attaches the ids of the model's to-attach list to the qualifier kept in the state attribute
	 * QLFR_OBJID; true when all of them are attached.
	 */
	public abstract boolean attachManufacturerItem(String state, PageRequest request) throws Exception;
}
