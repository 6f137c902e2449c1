/*
 * Wires the MI-to-SI mapping screen to CMCMItoSIEventsHandler, so detach events run that handler's
 * doDetach instead of the inherited one. The XML data, invoke and config methods pass their
 * arguments straight to the superclass and return what it returns.
 */
package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class CMCMItoSIComponent extends MItoSIComponent
{

    public CMCMItoSIComponent()
    {
    }

    public ExcaliburEventHandler getEventHandler()
    {
        // Each call builds a new handler bound to this component.
        return new CMCMItoSIEventsHandler(this);
    }

    public ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData, ExcaliburComponentModel model, String state, PageRequest pagerequest)
        throws ExcaliburException
    {
        return super.getXMLDataSource(xmldata, configData, model, state, pagerequest);
    }
    
    public void invoke(PageRequest pagerequest)
        throws ExcaliburException
    {
        super.invoke(pagerequest);
    }
    
    public ExcaliburConfigData getConfigDataSource()
    {
        return super.getConfigDataSource();
    }

}
