package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.srm.ui.csm.module.edit.iitem.EditMappingEventHandler;
import com.i2.ui.excalibur.ExcaliburComponent;

/**
 * The event handler of a Manufacturer Item's (MI) links to End Items (EI): load lists the
 * EI-to-MI links of the MI given as selectedBaseObjId; the subclass provides the detach.
 */
public abstract class MItoEIEventsHandler extends EditMappingEventHandler {
	public MItoEIEventsHandler(ExcaliburComponent component) {
		super(component, "CSM_CLASS_EI_TO_MI", "CSM_PROP_MI_PTR", "selectedBaseObjId", "CSM.MItoEI");
	}
}
