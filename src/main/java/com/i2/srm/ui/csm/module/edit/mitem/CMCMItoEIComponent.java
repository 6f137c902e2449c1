package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.srm.ui.csm.module.edit.iitem.EditMappingComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;

/**
 * Component that pairs this page with CMCMItoEIEventsHandler: a Manufacturer Item's links to End
 * Items.
 */
public class CMCMItoEIComponent extends EditMappingComponent
{
    public ExcaliburEventHandler getEventHandler()
    {
        return new CMCMItoEIEventsHandler(this);
    }
}
