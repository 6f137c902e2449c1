package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.srm.ui.csm.module.edit.iitem.EditMappingComponent;

/**
 * The component that shows a Manufacturer Item's links to Supplier Items. A subclass provides the
 * event handler.
 */
public abstract class MItoSIComponent extends EditMappingComponent {
}
