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
import com.i2.srm.ui.csm.module.edit.iitem.QualifiedSIEventHandler;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class handles events for the QualifiedItems tab.	<br>
 * It includes detachment and attaching of	<br>
 * Qualified Items.
 * <p>
 *
 */
public class CustomQualifiedSIEventHandler extends QualifiedSIEventHandler {

  /**	Creates the event handler for the given component.
  	*<p>
  	* @param component the component
  	*/
  public CustomQualifiedSIEventHandler(ExcaliburComponent component) {
    super(component);
  }

    /**	Detaches the selected items.
      * <p>
      * The links of the selected items are deleted and
      * the component data is refreshed afterwards.
 */
	public EditMappingModel doDetach(String state, PageRequest pagerequest)
					throws Exception {
		EditMappingModel model = getSavedModel(state, pagerequest);

		/*
			Merge form inputs into model to preserve selections.
		 */
		storeSelectedObjIdsAndItems(model, pagerequest);

		/*
			Execute XDAPI delete to remove the links between SI ITEM and EI ITEM.
		 */
		XDItemSet itemSet 	= model.getXDItemSet();
		XDConnection connection = model.getXDConnection();

		mergeFormInput(state, model, pagerequest);

		// Insert selected objids, delete connection between them.
		Hashtable selectedObjIdsAndItems = model.getSelectedObjIdsAndItems();
		Enumeration theKeys = selectedObjIdsAndItems.keys();
		// Emptying the set first means the delete below acts only on the selected items, not on
		// rows left from the last query.
		itemSet.removeAllRows();
		while (theKeys.hasMoreElements()) {
			String key 		= (String) theKeys.nextElement();
			XDItem	theItem = (XDItem) selectedObjIdsAndItems.get(key);
			itemSet.insertRowAtEnd();
			int rows = itemSet.getNumberOfRows();
			// The row just appended is always the last one; e.g. appending to a set of 2 rows
			// gives 3 rows, and the new row has index 2.
			itemSet.setXDObject((rows - 1), theItem);
			itemSet.fetchValues((rows - 1));
		}

		// set editoperation to delete
		XDForm xdform = itemSet.getXDForm();
		xdform.setDataReturnMode(true);
		// With CONTINUE, the edit goes on past a row that fails, so the success branch can still
		// see rows that were not deleted.
		xdform.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
		itemSet.setEditOperation(XDEditOperationENC.DELETE);

		if (!itemSet.executeEdit()) {
			XDException exc = null;
			int rows 		= itemSet.getNumberOfRows();
			// Only the first row that carries an exception is reported; later failures are not
			// shown.
			for (int i = 0; i < rows; i++) {
				exc = itemSet.getEditXDException(i);
				if (exc != null) {
					break;
				}
			}

			String srmMsg;
			if (exc != null) {
				srmMsg = exc.getLocalizedMessage(connection.getXDLocaleInfo().getLocale());

			} else {
				srmMsg = getDetachFailureMessage(state, pagerequest);
			}
			// The row exception's localized message is shown; the configured failure text is used
			// only when no row reported one.
			model.setAlert(srmMsg);
			model.setHasError(true);

		} else {
			int rows = itemSet.getNumberOfRows();
			int rowsDeleted = 0;
			// Only rows that really reached DELETED are counted, so the number can be smaller than
			// the selection.
			for (int i = 0; i < rows; i++) {
				if (itemSet.getEditStatus(i) == XDEditStatusENC.DELETED) {
					rowsDeleted++;
				}
			}
			String successMsg = getDetachSuccessMessage(state, pagerequest);
			model.setAlert(rowsDeleted + " " + successMsg);
		}


		// Remove the deleted rows so that the user can add items again.
		itemSet.removeDeletedRows();


		// Selections and the DELETE operation are cleared so a later edit on this set does not
		// repeat the delete.
		selectedObjIdsAndItems.clear();
		itemSet.setEditOperation(XDEditOperationENC.NOOP);

	   //Execute the query to refresh the component data.
		executeQuery(model);
		// Runs after the refresh so the exclusion list matches the newly queried rows.
		setToExcludeObjIdList(state, pagerequest);
		return	model;
	}
// end doDetach


  /** Attaches the selected items.
    * <p>
    * For each selected supplier item the EI to SI link is created and
    * added to the qualified list with the status "Undergoing Qualification".
    * All changes are committed together or rolled back.
  */

	public boolean attachSupplierItem(String state, PageRequest pagerequest)
					throws Exception {

		EditMappingModel model = getSavedModel(state, pagerequest);
		ModelManager mmgr      = model.getModelManager();
		XDConnection con 	   = model.getXDConnection();

		// Links and list entries are written under one manual transaction, so they are committed
		// or rolled back together.
		con.setCommitMode(XDCommitModeENC.MANUAL);

		boolean toReturn = true;

		// Without a qualifier on the page state nothing is written and false is returned.
		String qualifier_objid = (String) ExcaliburUtil.getStateAttribute(state, pagerequest, "QLFR_OBJID");

		// We are trying to attach supplier to an EI_ITEM that has no Qualifier connected to it. Error
		if (qualifier_objid == null) {
			return false;
		}

		String item_objid = (String) ExcaliburUtil.getStateAttribute(state, pagerequest, "ITEM_OBJID");

		if ((item_objid == null) || item_objid.equals("")) {
			return false;
		}

		ArrayList supplier_items = model.getToAttachObjIds();

		if ((supplier_items == null) || supplier_items.isEmpty()) {
			return false;
		}

		String supplier_objid = "";
		int size				= supplier_items.size();

		for (int i = 0; i < size; i++) {
			supplier_objid = (String) supplier_items.get(i);
			if ((supplier_objid == null) || supplier_objid.equals("")) {
				// The first null or empty id stops the whole attach with false; no commit is made.
				return false;
			}

			// Create SI_TO_EI AND add item to CSM_II_QUALIFIED_SI
			try {
				String qualifiedItemObjId = getQualifiedItemObjId(con, item_objid, supplier_objid, mmgr);
				if ((qualifiedItemObjId == null) || qualifiedItemObjId.equals("")) {
					return false;
				}
				// The &= keeps the result false once any entry fails, while the loop still goes on
				// with the remaining items.
				toReturn &= addItemToQlfdList(model, qualifier_objid, qualifiedItemObjId);

			}
			catch (Exception e) {
				model.setException(e);
				toReturn = false;
				e.printStackTrace();
			}
		}

		if (toReturn) {

			con.commit();

			// Build the success message
			String successMsg = getAttachSuccessMessage(state, pagerequest);
			// The count is the number of selected items, e.g. 3 selected gives "3 " followed by
			// the success text.
			model.setAlert(size + " " + successMsg);

		} else {

			// Build the failure message
			String failureMsg = getAttachFailureMessage(state, pagerequest);

			System.out.println("came inside the loop:::: " + model.getException());
			// The failure text stands in when no exception was recorded.
			model.setAlert(model.getException() != null ? model.getException().getMessage() : failureMsg);
			model.setHasError(true);
			con.rollback();
		}


		// resets the commit mode to automatic
		con.setCommitMode(XDCommitModeENC.AUTO);
		return toReturn;
	}
// end attachSupplierItem


// creates the link between the EI item and the SI item and returns its object id
	private String getQualifiedItemObjId(XDConnection con, String eiItemObjId, String siItemObjId, ModelManager mmgr)
					throws Exception {
		int rowNum  	  = 0;
		String qsObjId = null;
		XDForm form    			= mmgr.getDiscoveryClasses().getXDClass(con, "CSM_CLASS_EI_TO_SI").getDetailXDForm();
		XDItemSet theSI2EI_ITEMSet  = form.getXDItemSet();

		// Inserting at the beginning puts the new row at index 0, which is the value of rowNum.
		theSI2EI_ITEMSet.insertRowAtBeginning();

		XDItem theSI2EI_ITEMItem = theSI2EI_ITEMSet.getXDItem(rowNum);

		theSI2EI_ITEMItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

		theSI2EI_ITEMItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(form, "CSM_PROP_EI_PTR", mmgr), eiItemObjId);
		theSI2EI_ITEMItem.setStringValue(HrefUtility.getXDFormPropByIdentifier(form, "CSM_PROP_SI_PTR", mmgr), siItemObjId);

		// Returns null when the edit fails; the caller treats null as a failed attach.
		if (theSI2EI_ITEMItem.executeEdit()) {
			qsObjId = theSI2EI_ITEMItem.getObjectID();
		}

		return qsObjId;
	}
//end getQualifiedItemObjId

// this function executes the XDAPI to add the ii_item, qualifier combination to the list

	private boolean addItemToQlfdList(EditMappingModel model, String qualifier,
									  String iiItem)
					throws Exception {
		int rowNum  	  = 0;
		XDConnection con 	   = model.getXDConnection();
		ModelManager mmgr      = model.getModelManager();

		XDForm form    			= mmgr.getDiscoveryClasses().getXDClass(con, "CSM_II_QUALIFIED_SI").getDetailXDForm();
		XDItemSet itemSet      		= form.getXDItemSet();
		itemSet.insertRowAtBeginning();
		XDItem item = itemSet.getXDItem(rowNum);
		item.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		item.setStringValue(HrefUtility.getXDFormPropByIdentifier(form, "CSM_QUALIFIER_PTR", mmgr), qualifier);
		item.setStringValue(HrefUtility.getXDFormPropByIdentifier(form, "CSM_QUALIFIED_ITEM_PTR", mmgr), iiItem);

		// Set CSM_PROP_PREFERENCE property to "Non-Preferred".
		XDFormProperty preferenceProp = HrefUtility.getXDFormPropByIdentifier(form, "CSM_PROP_PREFERENCE", mmgr);
		// Preference and status are set only when the form has these properties; otherwise they
		// are left unset.
		if (preferenceProp  != null) {
			item.setStringValue(preferenceProp, "Non-Preferred");
		}
		// set status to "Undergoing Qualification"
		XDFormProperty statusProp = HrefUtility.getXDFormPropByIdentifier(form, "CSM_PROP_STATUS", mmgr);
		if (statusProp  != null) {
			item.setStringValue(statusProp, "Undergoing Qualification");
		}

		boolean added = item.executeEdit();
		if (!added) {
			XDEditStatusENC status = item.getEditStatus();
			// A FAILED row records its exception on the model; any other non-success row is set to
			// NOOP so it is not run again.
			if (status == XDEditStatusENC.FAILED) {
				model.setException(item.getEditXDException());
			} else {
				itemSet.setEditOperation(rowNum, XDEditOperationENC.NOOP);
			}
		}
		return added;
	}


}
