package com.i2.srm.ui.csm.module.edit.iitem;

/**
 * The component that shows the list of manufacturers qualified for a qualifier.
 * A subclass provides the event handler.
 */
public abstract class QualifiedManufacturersComponent extends EditMappingComponent {
}
