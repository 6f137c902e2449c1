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
 * Detach handler for MI-to-SI links. Only doDetach is overridden.
 */
public class CMCMItoSIEventsHandler extends MItoSIEventsHandler
{

    public CMCMItoSIEventsHandler(ExcaliburComponent excaliburcomponent)
    {
        super(excaliburcomponent);
    }
    
    /**
     * Deletes the MI-to-SI link row between the selected base and referenced objects. The outcome
     * is reported through the saved model's alert and error flag.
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
    
    XDForm xdform = modelmanager.getDiscoveryClasses().getXDClass(modelmanager.getConnection(), "CSM_CLASS_MI_TO_SI").getDetailEditXDForm();
    XDFormProperty miPtrProperty = xdform.getXDFormPropertyByDBName("CDM_MI_PTR");
    XDFormProperty siPtrProperty = xdform.getXDFormPropertyByDBName("CDM_SI_PTR");
    XDItemSet xditemset = xdform.getXDItemSet();
	// Here the base object fills the MI pointer and the referenced object the SI pointer. Both
	// must be set before the query runs, because they filter it.
	miPtrProperty.setStringValue(baseObjId);
    siPtrProperty.setStringValue(refObjId);
    int rows = xditemset.executeQuery();
    
    if(Output.Debug)
        Output.write((new StringBuffer()).append("################ rows ############## :").append(rows).toString());
    // Only row 0 is deleted, even when more than one row matches.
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
            // FAILED hands the item's exception and message to the model. Any other status resets
            // the row to NOOP so it is not left pending as a delete.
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
        // No matching row gives a detach failure alert, but the error flag stays unchanged.
        editmappingmodel.setAlert(getDetachFailureMessage(name, pagerequest));
    }
    return editmappingmodel;
}
}
