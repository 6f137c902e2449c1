package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.srm.ui.csm.module.edit.iitem.EditMappingEventHandler;
import com.i2.ui.excalibur.ExcaliburComponent;

/**
 * The event handler of a Manufacturer Item's (MI) links to Supplier Items (SI): load lists the
 * MI-to-SI links of the MI given as selectedBaseObjId; the subclass provides the detach.
 */
public abstract class MItoSIEventsHandler extends EditMappingEventHandler {
	public MItoSIEventsHandler(ExcaliburComponent component) {
		super(component, "CSM_CLASS_MI_TO_SI", "CSM_PROP_MI_PTR", "selectedBaseObjId", "CSM.MItoSI");
	}
}
