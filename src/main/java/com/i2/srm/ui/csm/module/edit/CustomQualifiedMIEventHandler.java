package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.iitem.QualifiedMIEventHandler;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The event handler for the Qualified Module Items Component of Module object
 * editors.
 * 
 */
public class CustomQualifiedMIEventHandler extends QualifiedMIEventHandler{

	/**
	 * Constructs this QualifiedMIEventHandler.
	 * 
	 * @param component The component that uses this event handler.
	 */
	public CustomQualifiedMIEventHandler( ExcaliburComponent component )
	{
		super(component);
	}	
	/**
	 * Detaches the selected objIds of the related list which are in the
	 * Qualified Modules list from the primary object.
	 * 
	 */
	public EditMappingModel doDetach( String id, PageRequest req ) throws Exception
	{
		EditMappingModel model = getSavedModel(id, req);
		// The selection is stored before form input is merged, and the table read below holds
		// exactly the rows chosen for detach.
		storeSelectedObjIdsAndItems(model, req); // save up existing data first.
		XDItemSet xdItemSet = model.getXDItemSet();
		XDConnection xdConnection = model.getXDConnection();
		mergeFormInput(id, model, req);
		Hashtable itemsTable = model.getSelectedObjIdsAndItems();
		Enumeration objIds = itemsTable.keys();		
		// The set is emptied and refilled with only the selected items, so the DELETE below
		// touches those rows alone. With nothing selected, the set stays empty.
		xdItemSet.removeAllRows();
		while(objIds.hasMoreElements())
		{
			XDItem item = (XDItem)itemsTable.get(objIds.nextElement());
			xdItemSet.insertRowAtEnd();
			// The row just appended is always the last one; with 3 rows present its index is 2.
			int rowNum = xdItemSet.getNumberOfRows()-1;
			xdItemSet.setXDObject(rowNum, item);
			xdItemSet.fetchValues(rowNum);
		}
		XDForm xdForm = xdItemSet.getXDForm();
		xdForm.setDataReturnMode(true);
		// CONTINUE lets the other rows still be tried when one delete fails, so the deleted count
		// can be smaller than the selection.
		xdForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
		xdItemSet.setEditOperation(XDEditOperationENC.DELETE);
		if(!xdItemSet.executeEdit())
		{
			XDException excpn = null;
			int numRows = xdItemSet.getNumberOfRows();
			// Only the first row exception found is reported.
			for(int i=0;i<numRows;i++)
			{
				excpn = xdItemSet.getEditXDException(i);
				if(excpn != null)
				{
					break;
				}
			}
			String errMsg = null;
			if(excpn != null)
			{
				errMsg = excpn.getLocalizedMessage(xdConnection.getXDLocaleInfo().getLocale());
			}
			else
			{
				errMsg = getDetachFailureMessage(id, req);
			}			
			// The row exception's localized message, or the configured failure text when no row
			// reported one.
			model.setAlert(errMsg);
			model.setHasError(true);
		}
		else
		{
			// Counts only rows that reached DELETED; 5 selected with 4 deleted gives an alert
			// starting "4 ".
			int numRows = xdItemSet.getNumberOfRows();
			int edited = 0;
			for(int i=0;i<numRows;i++)
			{
				if(xdItemSet.getEditStatus(i) == XDEditStatusENC.DELETED)
				{
					edited++;
				}
			}

			String msg = getDetachSuccessMessage(id, req);
			model.setAlert(""+edited+" "+msg);
		}
		// Runs on both paths. The selection is cleared and the operation reset to NOOP so a later
		// edit does not delete again, then the list is queried afresh.
		xdItemSet.removeDeletedRows();
		itemsTable.clear();
		xdItemSet.setEditOperation(XDEditOperationENC.NOOP);
		executeQuery(model);
		// Also, do not forget to add the just detached QI elements to the search exclude list
		setToExcludeObjIdList(id, req);		
		return model;
	}	
	
	/**
	 * Gets called to "attach" Manufacturer Items to Qualifier.
	 * The objIds of the Manufacturer Items to be added are stored in the
	 * EditMappingModel. The objId of the Qualifier is obtained from
	 * the PageRequest.
	 * 
	 * @param id The id of the component that this event handler controls.
	 * @param req Contains the information about this request.
	 * @return True if the attach function is successful; False otherwise.
	 */
	public boolean attachManufacturerItem(String id, PageRequest req) throws Exception
	{
		boolean retVal = true;

		EditMappingModel model = getSavedModel(id, req);
		ModelManager modelManager = model.getModelManager();
		XDConnection xdConnection = model.getXDConnection();
		// Manual commit lets every link row made for this request be committed or rolled back as
		// one unit.
		xdConnection.setCommitMode(XDCommitModeENC.MANUAL);
		// The qualifier and item ids come from component state; if either is missing, false is
		// returned before any row is written.
		String qlfrObjId = (String)ExcaliburUtil.getStateAttribute(id, req, "QLFR_OBJID");
		if(qlfrObjId == null)
			return false;
		String eiObjId = (String) ExcaliburUtil.getStateAttribute(id, req, "ITEM_OBJID");
		if (eiObjId == null || eiObjId.equals(""))
			return false;

		ArrayList toAttObjIds = model.getToAttachObjIds();
		if (toAttObjIds == null || toAttObjIds.isEmpty())	
			return false;
		int numToAttach = toAttObjIds.size();
		// Each id first gets an EI-to-MI row, and that row's object id is then linked to the
		// qualifier.
		for (int i=0;i<numToAttach;i++)
		{
			String toAttId = (String)toAttObjIds.get(i);
			if (toAttId == null || toAttId.equals(""))
				return false;
			String qualifiedItemObjId;
			try {
				qualifiedItemObjId = getQualifiedItemObjId(xdConnection, eiObjId, toAttId, modelManager);
				if(qualifiedItemObjId == null || qualifiedItemObjId.equals(""))
					return false;
				retVal &= addItemToQlfdList(model, qlfrObjId, qualifiedItemObjId);
			} catch (Exception e) {
				model.setException(e);
				retVal = false;
				e.printStackTrace();
			}
		}
		// retVal stays true only if every addItemToQlfdList call returned true and none threw.
		if (retVal)
		{
			xdConnection.commit();
			String msg = getAttachSuccessMessage(id, req);
			// The count shown is the number of ids requested; 3 ids give "3 " before the message.
			model.setAlert(""+numToAttach+" "+msg);
		}
		else
		{
			String msg = getAttachFailureMessage(id, req);
			// The failure text stands in when no exception was recorded.
			model.setAlert(model.getException() != null ? model.getException().getMessage() : msg);
			model.setHasError(true);
			xdConnection.rollback();
		}
		// Automatic commit is restored once the transaction is ended.
		xdConnection.setCommitMode(XDCommitModeENC.AUTO);	
		return retVal;
	}
	
	/**
	 * Writes the EI-to-MI row for the given pair and returns its object id, or null when the edit
	 * does not succeed.
	 */
	private String getQualifiedItemObjId(XDConnection xdConnection, 
			String eiObjId, 
			String miObjId,  
			ModelManager modelManager ) throws Exception
	{		
		int rowNum = 0;
		String objId = null;
		XDForm xdForm = modelManager.getDiscoveryClasses().getXDClass(xdConnection, "CSM_CLASS_EI_TO_MI").getDetailXDForm();	
		XDItemSet xdItemSet = xdForm.getXDItemSet();
		// The new row sits at index 0, which is why rowNum stays 0.
		xdItemSet.insertRowAtBeginning(); // Insert the new row at the beginning
		XDItem xdItem = xdItemSet.getXDItem(rowNum);
		xdItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);		
		xdItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_PROP_EI_PTR", modelManager), eiObjId);
		xdItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_PROP_MI_PTR", modelManager), miObjId);	
		if( xdItem.executeEdit() ){
			objId = xdItem.getObjectID();
		}		
		return objId;
	}

	private boolean addItemToQlfdList(EditMappingModel model,
			String qlfrObjId,
			String qualifiedItemObjId) throws Exception {
		boolean retVal = false;
		int rowNum = 0;
		XDConnection xdConnection = model.getXDConnection();
		ModelManager modelManager = model.getModelManager();
		XDForm xdForm = modelManager.getDiscoveryClasses().getXDClass(xdConnection, "CSM_II_QUALIFIED_MI").getDetailXDForm();	
		XDItemSet xdItemSet = xdForm.getXDItemSet();
		xdItemSet.insertRowAtBeginning();
		XDItem xdItem = xdItemSet.getXDItem(rowNum);
		xdItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		xdItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_QUALIFIER_PTR", modelManager), 
				qlfrObjId);
		xdItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_QUALIFIED_ITEM_PTR", modelManager), 
				qualifiedItemObjId);
		// Preference and status are set only when the form defines those properties.
		XDFormProperty xdFormPropByIdentifier = HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_PROP_PREFERENCE", modelManager);
		if (xdFormPropByIdentifier!=null)
			xdItem.setStringValue(xdFormPropByIdentifier, "Non-Preferred");
		xdFormPropByIdentifier = HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_PROP_STATUS", modelManager);
		if (xdFormPropByIdentifier!=null)
			xdItem.setStringValue(xdFormPropByIdentifier, "Undergoing Qualification");			
		retVal = xdItem.executeEdit();
		if(!retVal)	{
			// A failed row keeps its exception for the caller's alert; any other unsuccessful row
			// is reset to NOOP.
			if(xdItem.getEditStatus() == XDEditStatusENC.FAILED){
				model.setException(xdItem.getEditXDException());
			}
			else{
				xdItemSet.setEditOperation(rowNum, XDEditOperationENC.NOOP);
			}			
		}
		return retVal;
	}	
}
