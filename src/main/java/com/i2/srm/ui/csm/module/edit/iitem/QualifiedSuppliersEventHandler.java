package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The event handler of the list of suppliers qualified for a qualifier.
 * The subclass provides attachSupplier.
 */
public abstract class QualifiedSuppliersEventHandler extends QualifiedListEventHandler {
	public QualifiedSuppliersEventHandler(ExcaliburComponent component) {
		super(component, "CSM_II_QUALIFIED_SUPPLIERS", "CSM_QUALIFIED_ORG_PTR", "CSM.QualifiedSuppliers");
	}

	protected boolean attach(String state, PageRequest request) throws Exception {
		return attachSupplier(state, request);
	}

	/**
	 * Attaches the ids of the model's to-attach list to the qualifier kept in the state attribute
	 * QLFR_OBJID; true when all of them are attached.
	 */
	public abstract boolean attachSupplier(String state, PageRequest request) throws Exception;
}
