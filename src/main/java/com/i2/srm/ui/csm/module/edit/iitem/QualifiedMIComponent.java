package com.i2.srm.ui.csm.module.edit.iitem;

/**
 * The component that shows the list of Manufacturer Items (MI) qualified for a
 * qualifier (through their EI-to-MI links).
 * A subclass provides the event handler.
 */
public abstract class QualifiedMIComponent extends EditMappingComponent {
}
