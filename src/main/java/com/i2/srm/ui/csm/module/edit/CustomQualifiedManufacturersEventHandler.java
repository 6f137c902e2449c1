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
import com.i2.srm.ui.csm.common.DiscoveryClasses;
import com.i2.srm.ui.csm.module.edit.iitem.QualifiedManufacturersEventHandler;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The event handler for the Qualified Manufacturers Component of item object
 * editors.
 * 
 */
public class CustomQualifiedManufacturersEventHandler extends QualifiedManufacturersEventHandler{

	/**
	 * Constructs this QualifiedManufacturersEventHandler.
	 * 
	 * @param component The component that uses this event handler.
	 */
	public CustomQualifiedManufacturersEventHandler( ExcaliburComponent component )
	{
		super(component);
	}
	
	/**
	 * Detaches the objIds of the related list which
	 * are in the Qualified Manufacturers list from the 
	 * primary object. 
	 * 
	 */
	public EditMappingModel doDetach( String id, PageRequest req ) throws Exception
	{
		EditMappingModel model = getSavedModel(id, req);
		// The selection is stored before form input is merged; the table read below holds the rows
		// to detach.
		storeSelectedObjIdsAndItems(model, req); // save up existing data first.
		XDItemSet xdItemSet = model.getXDItemSet();
		XDConnection xdConnection = model.getXDConnection();
		mergeFormInput(id, model, req);
		Hashtable itemsTable = model.getSelectedObjIdsAndItems();
		Enumeration objIds = itemsTable.keys();
		// The set is refilled with only the selected items, so the DELETE touches those rows
		// alone.
		xdItemSet.removeAllRows();
		while(objIds.hasMoreElements())
		{
			XDItem item = (XDItem)itemsTable.get(objIds.nextElement());
			xdItemSet.insertRowAtEnd();
			// The appended row is always last; with 3 rows its index is 2.
			int rowNum = xdItemSet.getNumberOfRows()-1;
			xdItemSet.setXDObject(rowNum, item);
			xdItemSet.fetchValues(rowNum);
		}
		XDForm xdForm = xdItemSet.getXDForm();
		xdForm.setDataReturnMode(true);
		// CONTINUE lets the other rows still be tried after one fails, so the deleted count can be
		// below the selection size.
		xdForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
		xdItemSet.setEditOperation(XDEditOperationENC.DELETE);
		if(!xdItemSet.executeEdit())
		{
			XDException excpn = null;
			int numRows = xdItemSet.getNumberOfRows();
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
			model.setAlert(errMsg);
			model.setHasError(true);
		}
		else
		{
			int numRows = xdItemSet.getNumberOfRows();
			int edited = 0;
			for(int i=0;i<numRows;i++)
			{
				// Only rows that reached DELETED are counted in the alert.
				if(xdItemSet.getEditStatus(i) == XDEditStatusENC.DELETED)
				{
					edited++;
				}
			}

			String msg = getDetachSuccessMessage(id, req);
			model.setAlert(""+edited+" "+msg);
		}
		// Runs on both paths. The operation goes back to NOOP so later edits do not repeat the
		// delete.
		xdItemSet.removeDeletedRows();
		itemsTable.clear();
		xdItemSet.setEditOperation(XDEditOperationENC.NOOP);
		executeQuery(model);
		// Also, do not forget to add the just detached QI elements to the search exclude list
		setToExcludeObjIdList(id, req);		
		return model;
	}	
	
	/**
	 * Gets called to "attach" Qualified Manufacturers to an Item.
	 * The objIds of the Qualified Manufacturers to be added are stored in the
	 * EditMappingModel. The objId of the Item is obtained from
	 * the PageRequest.
	 * 
	 * @param id The id of the component that this event handler controls.
	 * @param req Contains the information about this request.
	 * @return True if the attach function is successful; False otherwise.
	 */
	public boolean attachManufacturer(String id, PageRequest req) throws Exception 
	{
		System.out.println ("in the extended attachManufacturer***");
		boolean retVal = false;
		int rowNum = 0; 
		EditMappingModel model = getSavedModel(id, req);
		ModelManager modelManager = model.getModelManager();
		DiscoveryClasses discoveryClasses = modelManager.getDiscoveryClasses();
		XDConnection xdConnection = model.getXDConnection();
		XDForm	xdForm = discoveryClasses.getXDClass(xdConnection, "CSM_II_QUALIFIED_MANUFACTURERS").getDetailXDForm();	
		XDItemSet xdItemSet = xdForm.getXDItemSet(); 
 		// The set is put in INSERTORMODIFY mode before rows are added; all rows go out together in
 		// the single executeEdit below.
 		xdItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		String qlfrObjId = (String)ExcaliburUtil.getStateAttribute(id, req, "QLFR_OBJID");
		// A missing qualifier id returns false before any edit is run.
		if(qlfrObjId == null)
			return false;
		ArrayList toAttObjIds = model.getToAttachObjIds();
		if (toAttObjIds == null || toAttObjIds.isEmpty())	
			return false;
		int numToAttach = toAttObjIds.size();
		for (int i=0;i<numToAttach;i++)
		{
			String toAttId = (String)toAttObjIds.get(i);			
			// insertRowAtBeginning returns the new row's index, which is used to reach its item.
			rowNum = xdItemSet.insertRowAtBeginning();
			XDItem xdItem = xdItemSet.getXDItem(rowNum);	
			xdItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_QUALIFIED_ORG_PTR", modelManager), 
					toAttId);
			xdItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_QUALIFIER_PTR", modelManager), 
					qlfrObjId);
			XDFormProperty xdFormPropByIdentifier = HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_PROP_PREFERENCE", modelManager);
			if (xdFormPropByIdentifier!=null)
				xdItem.setStringValue(xdFormPropByIdentifier, "Non-Preferred");
			xdFormPropByIdentifier = HrefUtility.getXDFormPropByIdentifier(xdForm, "CSM_PROP_STATUS", modelManager);
			if (xdFormPropByIdentifier!=null)
				xdItem.setStringValue(xdFormPropByIdentifier, "Undergoing Qualification");			
		}
		// Manual commit makes the whole batch commit or roll back as one unit.
		xdConnection.setCommitMode(XDCommitModeENC.MANUAL);
		// Clears any earlier alert so only this attempt's outcome is shown.
		model.resetAlert();
		retVal = xdItemSet.executeEdit();
		if(!retVal)
		{
			int numRows = xdItemSet.getNumberOfRows();
			// Failed rows leave their exception on the model, the last one found winning; the
			// other rows are set to NOOP.
			for(int i=0;i<numRows;i++)
			{
				// Take care of each row of XDItem.
				XDItem xdItem = xdItemSet.getXDItem(i);	
				if(xdItem.getEditStatus() == XDEditStatusENC.FAILED)
				{
					model.setException(xdItemSet.getEditXDException(i));
				}	
				else{
					xdItemSet.setEditOperation(i, XDEditOperationENC.NOOP);
				}		
			}
			String msg = getAttachFailureMessage(id, req);
			// The failure text stands in when no row recorded an exception.
			model.setAlert(model.getException() != null ? model.getException().getMessage() : msg);
			model.setHasError(true);
			xdConnection.rollback();
		}
		else{
			xdConnection.commit();
			String msg = getAttachSuccessMessage(id, req);
			// The count shown is the number of ids requested, not rows changed.
			model.setAlert(""+numToAttach+" "+msg);
		}
		// Automatic commit is restored after commit or rollback.
		xdConnection.setCommitMode(XDCommitModeENC.AUTO);	
		return retVal;
}


}
