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
import com.i2.srm.ui.csm.module.edit.iitem.QualifiedSuppliersEventHandler;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class handles events for the qualified suppliers tab.	<br>
 * It includes detachment and attaching of	<br>
 * qualified suppliers.
 * <p>
 *
 */
public class CustomQualifiedSuppliersEventHandler extends QualifiedSuppliersEventHandler {

  /**	Creates the event handler for the given component.
  	*<p>
  	* @param component the component
  	*/
  public CustomQualifiedSuppliersEventHandler(ExcaliburComponent component) {
		super(component);
	}

	/** Detaches the selected suppliers.
		* <p>
		* The selected rows are deleted and
		* the component data is refreshed afterwards.
		*/
	public EditMappingModel doDetach(String stateKey, PageRequest pagerequest) throws Exception {
		EditMappingModel model = getSavedModel(stateKey, pagerequest);

		/*
				Merge form inputs into model to preserve selections.
			 */
		storeSelectedObjIdsAndItems(model, pagerequest);

		/*
				Execute XDAPI delete on the selected rows.
			 */
		XDItemSet itemSet 	= model.getXDItemSet();
		// Used only to look up the locale for the localized failure message.
		XDConnection connection = model.getXDConnection();

		mergeFormInput(stateKey, model, pagerequest);

		// Insert selected objids, delete connection between them.
		Hashtable selectedObjIdsAndItems = model.getSelectedObjIdsAndItems();
		Enumeration theKeys = selectedObjIdsAndItems.keys();
		// Emptying the set first means the delete acts only on the selected rows, not on rows left
		// from the last query.
		itemSet.removeAllRows();
		while (theKeys.hasMoreElements()) {
			String key 		= (String) theKeys.nextElement();
			XDItem	theItem = (XDItem) selectedObjIdsAndItems.get(key);
			itemSet.insertRowAtEnd();
			int rows = itemSet.getNumberOfRows();
			// The row just appended is always at index rows - 1; e.g. after appending to 2 rows,
			// the new row has index 2.
			itemSet.setXDObject((rows - 1), theItem);
			itemSet.fetchValues((rows - 1));
		}

		// set editoperation to delete
		XDForm xdform = itemSet.getXDForm();
		xdform.setDataReturnMode(true);
		// With CONTINUE, a failing row does not stop the others, so the deleted count can be
		// smaller than the selection.
		xdform.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
		itemSet.setEditOperation(XDEditOperationENC.DELETE);

		if (!itemSet.executeEdit()) {
			XDException exc = null;
			int rows 		= itemSet.getNumberOfRows();
			// Only the first row exception is shown; later ones are ignored.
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
				srmMsg = getDetachFailureMessage(stateKey, pagerequest);
			}
			model.setAlert(srmMsg);
			model.setHasError(true);

		} else {
			int rows = itemSet.getNumberOfRows();
			int rowsDeleted = 0;
			for (int i = 0; i < rows; i++) {
				if (itemSet.getEditStatus(i) == XDEditStatusENC.DELETED) {
					rowsDeleted++;
				}
			}
			String successMsg = getDetachSuccessMessage(stateKey, pagerequest);
			model.setAlert(rowsDeleted + " " + successMsg);
		}


		// Remove the deleted rows so that the user can add items again.
		itemSet.removeDeletedRows();


		// Selections and the DELETE operation are cleared so the next edit on this set does not
		// delete again.
		selectedObjIdsAndItems.clear();
		itemSet.setEditOperation(XDEditOperationENC.NOOP);
		//Execute the query to refresh the component data.
		executeQuery(model);
		setToExcludeObjIdList(stateKey, pagerequest);
		return	model;
	}
// end doDetach


	/** Attaches the selected suppliers.
	* <p>
	* Each selected supplier is added to CSM_II_QUALIFIED_SUPPLIERS with the
	* status "Undergoing Qualification". All changes are committed together or rolled back.
	*/

	public boolean attachSupplier(String stateKey, PageRequest pagerequest) throws Exception
	{
		EditMappingModel model = getSavedModel(stateKey, pagerequest);
		ModelManager mmgr      = model.getModelManager();
		DiscoveryClasses dClasses = mmgr.getDiscoveryClasses();
		XDConnection con = model.getXDConnection();


		XDForm form 	= dClasses.getXDClass(con, "CSM_II_QUALIFIED_SUPPLIERS").getDetailXDForm();
		XDItemSet itemSet      = form.getXDItemSet();
		// The operation is set on the set before any rows exist; it applies to the rows inserted
		// below.
		itemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

		String qualifier_objid = (String) ExcaliburUtil.getStateAttribute(stateKey, pagerequest, "QLFR_OBJID");

		// Returns before any rows are added and before the commit mode is changed.
		if (qualifier_objid == null) {
			return false;
		}

		ArrayList supplier_objids = model.getToAttachObjIds();

		if ((supplier_objids == null) || supplier_objids.isEmpty()) {
			return false;
		}

		String supplier_objid = "";
		int size				  = supplier_objids.size();

		for (int i = 0; i < size; i++) {
			supplier_objid = (String) supplier_objids.get(i);

			// Each row goes in at the beginning, so the rows end up in reverse order of the
			// selection.
			int rowInserted = itemSet.insertRowAtBeginning();
			XDItem item = itemSet.getXDItem(rowInserted);

			item.setStringValue(HrefUtility.getXDFormPropByIdentifier(form, "CSM_QUALIFIED_ORG_PTR", mmgr), supplier_objid);
			item.setStringValue(HrefUtility.getXDFormPropByIdentifier(form, "CSM_QUALIFIER_PTR", mmgr), qualifier_objid);

			// Set CSM_PROP_PREFERENCE property to "Non-Preferred".
			XDFormProperty preferenceProp = HrefUtility.getXDFormPropByIdentifier(form, "CSM_PROP_PREFERENCE", mmgr);
			if (preferenceProp  != null) {
				item.setStringValue(preferenceProp, "Non-Preferred");
			}
			// set status to "Undergoing Qualification"
			XDFormProperty statusProp = HrefUtility.getXDFormPropByIdentifier(form, "CSM_PROP_STATUS", mmgr);
			if (statusProp  != null) {
				item.setStringValue(statusProp, "Undergoing Qualification");
			}
		}

		// Manual commit is switched on only after all rows are built, so that one executeEdit is
		// committed or rolled back as a unit.
		con.setCommitMode(XDCommitModeENC.MANUAL);

		// Clears any earlier alert so only the result of this attach is shown.
		model.resetAlert();
		boolean attached = itemSet.executeEdit();

		// build the message
		if (!attached) {
			// Record the failure and skip the rows that did not fail
			int rows 			= itemSet.getNumberOfRows();

			for (int i = 0; i < rows; i++) {
				XDItem item = itemSet.getXDItem(i);
				XDEditStatusENC status = item.getEditStatus();
				if (status == XDEditStatusENC.FAILED) {
					XDException ex = itemSet.getEditXDException(i);
					// Each FAILED row overwrites the stored exception, so the alert shows the last
					// failure found.
					model.setException(ex);
				} else {
					// Rows that did not fail are set to NOOP so they are not inserted again after
					// the rollback.
					itemSet.setEditOperation(i, XDEditOperationENC.NOOP);
				}
			}
			// Build the failure message
			String failureMsg = getAttachFailureMessage(stateKey, pagerequest);

			// The failure text stands in when no row recorded an exception.
			model.setAlert(model.getException() != null ? model.getException().getMessage() : failureMsg);
			model.setHasError(true);
			con.rollback();
		} else {
			con.commit();
			// Build the success message
			String successMsg = getAttachSuccessMessage(stateKey, pagerequest);
			// The count is the size of the selection, e.g. 4 selected gives "4 " followed by the
			// success text.
			model.setAlert(size + " " + successMsg);
		}

		con.setCommitMode(XDCommitModeENC.AUTO);
		return attached;
	}
//end attachSupplier

}
