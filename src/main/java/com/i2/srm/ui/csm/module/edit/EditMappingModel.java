package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The model of one list component (a qualified list or a link list): the list's item set, the
 * rows selected for detach (object id -> item) and the object ids chosen for attach.
 */
public class EditMappingModel extends ExcaliburComponentModel {
	private ModelManager _modelManager;
	private String _ownerObjId;
	private XDItemSet _xdItemSet;
	private Hashtable _selectedObjIdsAndItems = new Hashtable();
	private ArrayList _toAttachObjIds = new ArrayList();

	public EditMappingModel(XDConnection connection, ModelManager modelManager, String state, String page) {
		super(connection, state, page);
		_modelManager = modelManager;
	}

	public ModelManager getModelManager() {
		return _modelManager;
	}

	/** The object id of the object whose list is shown (qualifier or base object); null when none. */
	public String getOwnerObjId() {
		return _ownerObjId;
	}

	public void setOwnerObjId(String ownerObjId) {
		_ownerObjId = ownerObjId;
	}

	/** The list's rows; null while no list is loaded. */
	public XDItemSet getXDItemSet() {
		return _xdItemSet;
	}

	public void setXDItemSet(XDItemSet xdItemSet) {
		_xdItemSet = xdItemSet;
	}

	/** Object id -> XDItem of the rows selected for detach. */
	public Hashtable getSelectedObjIdsAndItems() {
		return _selectedObjIdsAndItems;
	}

	/** Object ids (Strings) to attach. */
	public ArrayList getToAttachObjIds() {
		return _toAttachObjIds;
	}

	/** The exception set last since the alerts were reset; null when there is none. */
	public Exception getException() {
		Vector exceptions = getExceptions();
		return exceptions.isEmpty() ? null : (Exception)exceptions.lastElement();
	}
}
