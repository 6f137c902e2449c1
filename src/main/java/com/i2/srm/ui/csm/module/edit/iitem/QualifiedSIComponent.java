package com.i2.srm.ui.csm.module.edit.iitem;

/**
 * The component that shows the list of Supplier Items (SI) qualified for a
 * qualifier (through their EI-to-SI links).
 * A subclass provides the event handler.
 */
public abstract class QualifiedSIComponent extends EditMappingComponent {
}
