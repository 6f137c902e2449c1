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
		XDItemSet ixitemset 	= model.getXDItemSet();
		// Used only to look up the locale for the localized failure message.
		XDConnection connection = model.getXDConnection();

		mergeFormInput(stateKey, model, pagerequest);

		// Insert selected objids, delete connection between them.
		Hashtable selectedObjIdsAndItems = model.getSelectedObjIdsAndItems();
		Enumeration theKeys = selectedObjIdsAndItems.keys();
		// Emptying the set first means the delete acts only on the selected rows, not on rows left
		// from the last query.
		ixitemset.removeAllRows();
		while (theKeys.hasMoreElements()) {
			String key 		= (String) theKeys.nextElement();
			XDItem	theItem = (XDItem) selectedObjIdsAndItems.get(key);
			ixitemset.insertRowAtEnd();
			int rows = ixitemset.getNumberOfRows();
			// The row just appended is always at index rows - 1; e.g. after appending to 2 rows,
			// the new row has index 2.
			ixitemset.setXDObject((rows - 1), theItem);
			ixitemset.fetchValues((rows - 1));
		}

		// set editoperation to delete
		XDForm xdform = ixitemset.getXDForm();
		xdform.setDataReturnMode(true);
		// With CONTINUE, a failing row does not stop the others, so the deleted count can be
		// smaller than the selection.
		xdform.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
		ixitemset.setEditOperation(XDEditOperationENC.DELETE);

		if (!ixitemset.executeEdit()) {
			XDException exc = null;
			int rows 		= ixitemset.getNumberOfRows();
			// Only the first row exception is shown; later ones are ignored.
			for (int i = 0; i < rows; i++) {
				exc = ixitemset.getEditXDException(i);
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
			int rows = ixitemset.getNumberOfRows();
			int rowdeleted1 = 0;
			for (int i = 0; i < rows; i++) {
				if (ixitemset.getEditStatus(i) == XDEditStatusENC.DELETED) {
					rowdeleted1++;
				}
			}
			String successMsg = getDetachSuccessMessage(stateKey, pagerequest);
			model.setAlert(rowdeleted1 + " " + successMsg);
		}


		// Remove the deleted rows so that the user can add items again.
		ixitemset.removeDeletedRows();


		// Selections and the DELETE operation are cleared so the next edit on this set does not
		// delete again.
		selectedObjIdsAndItems.clear();
		ixitemset.setEditOperation(XDEditOperationENC.NOOP);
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


		XDForm form1 	= dClasses.getXDClass(con, "CSM_II_QUALIFIED_SUPPLIERS").getDetailXDForm();
		XDItemSet form1rs      = form1.getXDItemSet();
		// The operation is set on the set before any rows exist; it applies to the rows inserted
		// below.
		form1rs.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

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
			int rowInserted = form1rs.insertRowAtBeginning();
			XDItem form1Item = form1rs.getXDItem(rowInserted);

			form1Item.setStringValue(HrefUtility.getXDFormPropByIdentifier(form1, "CSM_QUALIFIED_ORG_PTR", mmgr), supplier_objid);
			form1Item.setStringValue(HrefUtility.getXDFormPropByIdentifier(form1, "CSM_QUALIFIER_PTR", mmgr), qualifier_objid);

			// Set CSM_PROP_PREFERENCE property to "Non-Preferred".
			XDFormProperty preferenceProp = HrefUtility.getXDFormPropByIdentifier(form1, "CSM_PROP_PREFERENCE", mmgr);
			if (preferenceProp  != null) {
				form1Item.setStringValue(preferenceProp, "Non-Preferred");
			}
			// set status to "Undergoing Qualification"
			XDFormProperty statusProp = HrefUtility.getXDFormPropByIdentifier(form1, "CSM_PROP_STATUS", mmgr);
			if (statusProp  != null) {
				form1Item.setStringValue(statusProp, "Undergoing Qualification");
			}
		}

		// Manual commit is switched on only after all rows are built, so that one executeEdit is
		// committed or rolled back as a unit.
		con.setCommitMode(XDCommitModeENC.MANUAL);

		// Clears any earlier alert so only the result of this attach is shown.
		model.resetAlert();
		boolean b = form1rs.executeEdit();

		// build the message
		if (!b) {
			// Record the failure and skip the rows that did not fail
			int rows 			= form1rs.getNumberOfRows();

			for (int i = 0; i < rows; i++) {
				XDItem temp = form1rs.getXDItem(i);
				XDEditStatusENC status = temp.getEditStatus();
				if (status == XDEditStatusENC.FAILED) {
					XDException ex = form1rs.getEditXDException(i);
					// Each FAILED row overwrites the stored exception, so the alert shows the last
					// failure found.
					model.setException(ex);
				} else {
					// Rows that did not fail are set to NOOP so they are not inserted again after
					// the rollback.
					form1rs.setEditOperation(i, XDEditOperationENC.NOOP);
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
		return b;
	}
//end attachSupplier

}
