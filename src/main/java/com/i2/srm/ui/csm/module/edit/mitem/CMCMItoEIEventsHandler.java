package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.EditMappingModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Detach handler for EI-to-MI links. Only doDetach is overridden; everything else comes from
 * MItoEIEventsHandler.
 */
public class CMCMItoEIEventsHandler extends MItoEIEventsHandler
{

    public CMCMItoEIEventsHandler(ExcaliburComponent excaliburcomponent)
    {
        super(excaliburcomponent);
    }
    
	/**
	 * Finds the link row for the selected base and referenced objects and deletes it. The result
	 * goes back through the saved model's alert and error flag.
	 */
	public EditMappingModel doDetach(String name, PageRequest pagerequest)
    throws Exception
{
    if(Output.Debug)
        Output.write("################ doDetach ##############");
    EditMappingModel editmappingmodel = super.getSavedModel(name, pagerequest);
    String baseObjId = ExcaliburUtil.getParameter(pagerequest, _handler, "selectedBaseObjId");
    String refObjId = ExcaliburUtil.getParameter(pagerequest, _handler, "selecedRefObjId");
    if(Output.Debug)
        Output.write((new StringBuffer()).append("################ baseObjId ############## :").append(baseObjId).toString());
    if(Output.Debug)
        Output.write((new StringBuffer()).append("################ refObjId ############## :").append(refObjId).toString());
    ModelManager modelmanager = editmappingmodel.getModelManager();
    
    XDForm xdform = modelmanager.getDiscoveryClasses().getXDClass(modelmanager.getConnection(), "CSM_CLASS_EI_TO_MI").getDetailEditXDForm();
    XDFormProperty eiPtrProperty = xdform.getXDFormPropertyByDBName("CDM_EI_PTR");
    XDFormProperty miPtrProperty = xdform.getXDFormPropertyByDBName("CDM_MI_PTR");
    XDItemSet xditemset = xdform.getXDItemSet();
    // The referenced object is the EI, the base object is the MI
    eiPtrProperty.setStringValue(refObjId);
    miPtrProperty.setStringValue(baseObjId);
    // The query is filtered by the two pointer values set above, so they must be set before it
    // runs.
    int rows = xditemset.executeQuery();
    if(Output.Debug)
        Output.write((new StringBuffer()).append("################ rows ############## :").append(rows).toString());
    // Only the first matching row is deleted. If several rows match, the others stay.
    if(rows > 0)
    {
        xditemset.setEditOperation(0, XDEditOperationENC.DELETE);
        
        if(!xditemset.executeEdit(0))
        {
            if(Output.Debug)
                Output.write("################ Edit failure");
            XDItem xditem = xditemset.getXDItem(0);
            XDEditStatusENC xdeditstatusenc = xditem.getEditStatus();
            if(Output.Debug)
                Output.write((new StringBuffer()).append("################ editStatus :").append(xdeditstatusenc).toString());
            // A FAILED status passes the item's exception and message on to the model. Any other
            // status resets the row to NOOP so it is not left marked for deletion.
            if(xdeditstatusenc == XDEditStatusENC.FAILED)
            {
                editmappingmodel.setException(xditem.getEditXDException());
                editmappingmodel.setAlert(xditem.getEditMessage());
                editmappingmodel.setHasError(true);
            } else
            {
                xditemset.setEditOperation(0, XDEditOperationENC.NOOP);
            }
        } else
        {
            editmappingmodel.setAlert(getDetachSuccessMessage(name, pagerequest));
        }
    } else
    {
        // No matching link is reported as a detach failure alert. The error flag is not set here.
        editmappingmodel.setAlert(getDetachFailureMessage(name, pagerequest));
    }
    return editmappingmodel;
}


}
