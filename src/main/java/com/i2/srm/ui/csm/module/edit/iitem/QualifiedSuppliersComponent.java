package com.i2.srm.ui.csm.module.edit.iitem;

/**
 * The component that shows the list of suppliers qualified for a qualifier.
 * A subclass provides the event handler.
 */
public abstract class QualifiedSuppliersComponent extends EditMappingComponent {
}
