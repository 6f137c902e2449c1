/*
 * Handles a detach event by deleting one link record of class CSM_CLASS_EI_TO_MI between a base
 * object and a referenced object, overriding the inherited doDetach. It reloads the saved model
 * and reads the two ids from request parameters. It then uses them as filter values on the class's
 * detail edit form and deletes the first row the query finds. The result goes back on the same
 * model: an alert, plus an exception and the error flag when the edit status is FAILED.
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

public class CMCMItoEIEventsHandler extends MItoEIEventsHandler
{

    public CMCMItoEIEventsHandler(ExcaliburComponent component)
    {
        super(component);
    }
    
	public EditMappingModel doDetach(String state, PageRequest pagerequest)
    throws Exception
{
    if(Output.Debug)
        Output.write("################ doDetach ##############");
    // The saved model for this state supplies the ModelManager used to reach the connection and
    // class definitions, and it is the object returned with its alert set.
    EditMappingModel model = super.getSavedModel(state, pagerequest);
    String baseObjId = ExcaliburUtil.getParameter(pagerequest, _handler, "selectedBaseObjId");
    String refObjId = ExcaliburUtil.getParameter(pagerequest, _handler, "selecedRefObjId");
    if(Output.Debug)
        Output.write("################ baseObjId ############## :" + baseObjId);
    if(Output.Debug)
        Output.write("################ refObjId ############## :" + refObjId);
    ModelManager modelManager = model.getModelManager();
    
    // The detail edit form also acts as the query filter: the pointer values set below narrow what
    // executeQuery loads into its item set.
    XDForm xdForm = modelManager.getDiscoveryClasses().getXDClass(modelManager.getConnection(), "CSM_CLASS_EI_TO_MI").getDetailEditXDForm();
    XDFormProperty eiPtrProperty = xdForm.getXDFormPropertyByDBName("CDM_EI_PTR");
    XDFormProperty miPtrProperty = xdForm.getXDFormPropertyByDBName("CDM_MI_PTR");
    XDItemSet xdItemSet = xdForm.getXDItemSet();
    // The referenced object is the EI, the base object is the MI
    eiPtrProperty.setStringValue(refObjId);
    miPtrProperty.setStringValue(baseObjId);
    // Both pointer values must be set before this call; rows is the count of matching link
    // records.
    int rows = xdItemSet.executeQuery();
    if(Output.Debug)
        Output.write("################ rows ############## :" + rows);
    if(rows > 0)
    {
        // Only row 0 is marked for deletion, so if the query matched two rows the second stays in
        // place.
        xdItemSet.setEditOperation(0, XDEditOperationENC.DELETE);
        
        if(!xdItemSet.executeEdit(0))
        {
            if(Output.Debug)
                Output.write("################ Edit failure");
            XDItem xdItem = xdItemSet.getXDItem(0);
            XDEditStatusENC editStatus = xdItem.getEditStatus();
            if(Output.Debug)
                Output.write("################ editStatus :" + editStatus);
            // Only FAILED copies the exception and message onto the model; any other status resets
            // row 0 to NOOP so no delete stays pending, and no alert is set in that case.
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
        // No matching record means nothing to detach, so the failure message is set as the alert
        // but the error flag is not.
        model.setAlert(getDetachFailureMessage(state, pagerequest));
    }
    return model;
}


}
