package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.EditMappingModel;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The event handler of a qualifier's qualified list. Besides load and detach (see
 * EditMappingEventHandler) it handles:<br>
 * attach: the ids of the request's TO_ATTACH_OBJID values are attached by the subclass's attach
 * method, then the list is queried afresh.<br>
 * load keeps QLFR_OBJID and ITEM_OBJID of the request as state attributes; detach reads the
 * selected rows from the request's SELECTED_OBJID values.
 */
public abstract class QualifiedListEventHandler extends EditMappingEventHandler {
	/** Request parameter (multi-valued): object ids to attach. */
	public static final String TO_ATTACH_OBJID = "TO_ATTACH_OBJID";

	/** Request parameter (multi-valued): object ids of the list rows to detach. */
	public static final String SELECTED_OBJID = "SELECTED_OBJID";

	/** State attribute: Vector of the object ids the list points at, to leave out of a search. */
	public static final String TO_EXCLUDE_OBJIDS = "TO_EXCLUDE_OBJIDS";

	/** Identifier of the pointer to the qualified object. */
	private String _qualifiedPtrIdentifier;

	protected QualifiedListEventHandler(ExcaliburComponent component, String classIdentifier,
			String qualifiedPtrIdentifier, String alertPrefix) {
		super(component, classIdentifier, "CSM_QUALIFIER_PTR", "QLFR_OBJID", alertPrefix);
		_qualifiedPtrIdentifier = qualifiedPtrIdentifier;
	}

	/**
	 * Attaches the ids of the model's to-attach list; true when all of them are attached.
	 */
	protected abstract boolean attach(String state, PageRequest request) throws Exception;

	protected EditMappingModel doEvent(String event, String state, PageRequest request) throws Exception {
		if ("attach".equals(event))
			return doAttach(state, request);
		return super.doEvent(event, state, request);
	}

	public EditMappingModel doInitModel(String state, PageRequest request) throws Exception {
		String itemObjId = ExcaliburUtil.getParameter(request, _handler, "ITEM_OBJID");
		ExcaliburUtil.setStateAttribute(state, request, "ITEM_OBJID", itemObjId);
		EditMappingModel model = super.doInitModel(state, request);
		storeToExcludeObjIdList(state, request, model);
		return model;
	}

	/**
	 * Runs the attach. An attach that stops before its own commit or rollback leaves nothing
	 * pending: what it wrote is rolled back and the commit mode is AUTO again.
	 */
	public EditMappingModel doAttach(String state, PageRequest request) throws Exception {
		EditMappingModel model = getSavedModel(state, request);
		mergeFormInput(state, model, request);
		XDConnection connection = model.getXDConnection();
		boolean attached = false;
		try {
			attached = attach(state, request);
		} finally {
			if (!attached) {
				connection.rollback();
				connection.setCommitMode(XDCommitModeENC.AUTO);
			}
		}
		if (!attached && !model.getHasError()) {
			model.setAlert(getAttachFailureMessage(state, request));
			model.setHasError(true);
		}
		model.getToAttachObjIds().clear();
		executeQuery(model);
		storeToExcludeObjIdList(state, request, model);
		return model;
	}

	/**
	 * Takes the request's form input into the model: the TO_ATTACH_OBJID values become the ids to
	 * attach.
	 */
	public void mergeFormInput(String state, EditMappingModel model, PageRequest request) {
		ArrayList toAttach = model.getToAttachObjIds();
		toAttach.clear();
		String[] ids = ExcaliburUtil.getParameterValues(request, _handler, TO_ATTACH_OBJID);
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i].length() > 0 && !toAttach.contains(ids[i]))
				toAttach.add(ids[i]);
		}
	}

	/**
	 * Stores the list rows that the request's SELECTED_OBJID values name, object id -> item, as
	 * the model's selection. Ids that are not in the list are left out.
	 */
	public void storeSelectedObjIdsAndItems(EditMappingModel model, PageRequest request) throws Exception {
		Hashtable selected = model.getSelectedObjIdsAndItems();
		selected.clear();
		String[] ids = ExcaliburUtil.getParameterValues(request, _handler, SELECTED_OBJID);
		XDItemSet itemSet = model.getXDItemSet();
		for (int i = 0; ids != null && i < ids.length; i++) {
			for (int row = 0; row < itemSet.getNumberOfRows(); row++) {
				XDItem item = itemSet.getXDItem(row);
				if (ids[i].equals(item.getObjectID()))
					selected.put(ids[i], item);
			}
		}
	}

	/**
	 * Keeps the ids that the list's rows point at as qualified objects (the organizations of the
	 * manufacturer and supplier lists, the EI-to-MI and EI-to-SI links of the item lists) as the
	 * state attribute TO_EXCLUDE_OBJIDS, so that a search for objects to attach can leave them out.
	 */
	public void setToExcludeObjIdList(String state, PageRequest request) throws Exception {
		storeToExcludeObjIdList(state, request, getSavedModel(state, request));
	}

	private void storeToExcludeObjIdList(String state, PageRequest request, EditMappingModel model) throws Exception {
		Vector exclude = new Vector();
		XDItemSet itemSet = model.getXDItemSet();
		XDFormProperty qualifiedPtr = HrefUtility.getXDFormPropByIdentifier(itemSet.getXDForm(),
				_qualifiedPtrIdentifier, model.getModelManager());
		for (int row = 0; qualifiedPtr != null && row < itemSet.getNumberOfRows(); row++) {
			String objId = itemSet.getXDItem(row).getStringValue(qualifiedPtr);
			if (objId != null && !exclude.contains(objId))
				exclude.addElement(objId);
		}
		ExcaliburUtil.setStateAttribute(state, request, TO_EXCLUDE_OBJIDS, exclude);
	}

	public String getAttachSuccessMessage(String state, PageRequest request) {
		return getMessage(request, "ATTACH_SUCCESS");
	}

	public String getAttachFailureMessage(String state, PageRequest request) {
		return getMessage(request, "ATTACH_FAILURE");
	}
}
