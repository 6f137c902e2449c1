/*
 * Builds the header model from the object that the request's OBJ_ID names. The object's own class
 * gives the default form, the form is narrowed to that one object id, and the CDM_ITEM_TYPE value
 * of the first row becomes the item type. Events other than load and editload, compared without
 * regard to case, return whatever model is saved under the state, which may be null.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * On load (and editload) reads the item that OBJ_ID names; on the other events keeps the model
 * saved under the state.
 */
public class SDMItemDetailsHeaderEventHandler extends ExcaliburEventHandler {

	public SDMItemDetailsHeaderEventHandler(ExcaliburComponent component) {
		super(component);
	}

	public ExcaliburComponentModel handleEvent(String _event, String _state, PageRequest _req)
	throws ExcaliburException
	{
		if (!"load".equalsIgnoreCase(_event) && !"editload".equalsIgnoreCase(_event))
			return ExcaliburUtil.getModel(_state, _handler.getComponentName(), _req);
		try {
			XDConnection conn = UIHelper.getSavedXDConnection(_req);
			String objId = ExcaliburUtil.getParameter(_req, _handler, "OBJ_ID");
			// The form comes from the class the object itself reports, not from a fixed class, so
			// any item kind can be shown.
			XDClass c = conn.getXDObject(objId).getBottomXDClass();
			XDForm frm = c.getDefaultXDForm();
			frm.setObjectIDProperty(objId);
			XDItemSet set = frm.getXDItemSet();
			set.executeQuery();
			XDFormProperty typeProp = frm.getXDFormPropertyByDBName("CDM_ITEM_TYPE");
			// A class without the CDM_ITEM_TYPE property yields a null type, which the component
			// then leaves out of its output.
			String itemType = typeProp == null ? null : set.getStringValue(0, typeProp);
			String page = ExcaliburUtil.getParameter(_req, _handler, "page");
			return new SDMItemDetailsHeaderModel(conn, _state, page, new SDMItem(objId, itemType));
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}
}
