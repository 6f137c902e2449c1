/*
 * Handles a detach event by deleting one link record of class CSM_CLASS_MI_TO_SI, overriding the
 * inherited doDetach. It reloads the saved model, reads the base and referenced ids from request
 * parameters, and sets them on the form's MI and SI pointer properties. It then queries and
 * deletes the first matching row. The outcome is reported on the model as an alert, and as an
 * exception plus error flag when the edit status is FAILED.
 */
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

public class CMCMItoSIEventsHandler extends MItoSIEventsHandler
{

    public CMCMItoSIEventsHandler(ExcaliburComponent component)
    {
        super(component);
    }
    
    public EditMappingModel doDetach(String state, PageRequest pagerequest)
    throws Exception
{
	if(Output.Debug)
        Output.write("################ doDetach ##############");
    // The saved model provides the ModelManager for the connection and class lookup, and it is
    // returned carrying the result.
    EditMappingModel model = super.getSavedModel(state, pagerequest);
    String baseObjId = ExcaliburUtil.getParameter(pagerequest, _handler, "selectedBaseObjId");
    String refObjId = ExcaliburUtil.getParameter(pagerequest, _handler, "selecedRefObjId");
    if(Output.Debug)
        Output.write("################ baseObjId ############## :" + baseObjId);
    if(Output.Debug)
        Output.write("################ refObjId ############## :" + refObjId);
    ModelManager modelManager = model.getModelManager();
    
    XDForm xdForm = modelManager.getDiscoveryClasses().getXDClass(modelManager.getConnection(), "CSM_CLASS_MI_TO_SI").getDetailEditXDForm();
    XDFormProperty miPtrProperty = xdForm.getXDFormPropertyByDBName("CDM_MI_PTR");
    XDFormProperty siPtrProperty = xdForm.getXDFormPropertyByDBName("CDM_SI_PTR");
    XDItemSet xdItemSet = xdForm.getXDItemSet();
	// The base object goes to the MI pointer and the referenced object to the SI pointer; both
	// must be set before executeQuery, which filters on them.
	miPtrProperty.setStringValue(baseObjId);
    siPtrProperty.setStringValue(refObjId);
    int rows = xdItemSet.executeQuery();
    
    if(Output.Debug)
        Output.write("################ rows ############## :" + rows);
    if(rows > 0)
    {
        // Only the first matched row is marked DELETE, so any further matches are left alone.
        xdItemSet.setEditOperation(0, XDEditOperationENC.DELETE);
        
        if(!xdItemSet.executeEdit(0))
        {
            if(Output.Debug)
                Output.write("################ Edit failure");
            XDItem xdItem = xdItemSet.getXDItem(0);
            XDEditStatusENC editStatus = xdItem.getEditStatus();
            if(Output.Debug)
                Output.write("################ editStatus :" + editStatus);
            // FAILED puts the edit exception and message on the model and raises the error flag;
            // any other failed status resets row 0 to NOOP and sets no alert.
            if(editStatus == XDEditStatusENC.FAILED)
            {
                model.setException(xdItem.getEditXDException());
                model.setAlert(xdItem.getEditMessage());
                model.setHasError(true);
            } else
            {
                xdItemSet.setEditOperation(0, XDEditOperationENC.NOOP);
            }
        } else
        {
            model.setAlert(getDetachSuccessMessage(state, pagerequest));
        }
    } else
    {
        // When no link record matches, the failure message is shown but the error flag stays
        // false.
        model.setAlert(getDetachFailureMessage(state, pagerequest));
    }
    return model;
}
}
