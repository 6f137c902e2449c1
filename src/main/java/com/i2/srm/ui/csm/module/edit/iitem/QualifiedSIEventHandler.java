package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The event handler of the list of Supplier Items (SI) qualified for a
 * qualifier (through their EI-to-SI links).
 * The subclass provides attachSupplierItem.
 */
public abstract class QualifiedSIEventHandler extends QualifiedListEventHandler {
	public QualifiedSIEventHandler(ExcaliburComponent component) {
		super(component, "CSM_II_QUALIFIED_SI", "CSM_QUALIFIED_ITEM_PTR", "CSM.QualifiedSI");
	}

	protected boolean attach(String state, PageRequest request) throws Exception {
		return attachSupplierItem(state, request);
	}

	/**
	 * Attaches the ids of the model's to-attach list to the qualifier kept in the state attribute
	 * QLFR_OBJID; true when all of them are attached.
	 */
	public abstract boolean attachSupplierItem(String state, PageRequest request) throws Exception;
}
