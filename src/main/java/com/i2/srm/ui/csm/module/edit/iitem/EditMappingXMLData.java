package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.EditMappingModel;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes a list model:<br>
 * &lt;MappingList class="DB name" owner="owner object id" rows="n"&gt;<br>
 * &nbsp;&lt;Row objId=".."&gt;&lt;Value name="DB name" label=".."&gt;text&lt;/Value&gt;...&lt;/Row&gt;...<br>
 * &lt;/MappingList&gt;, the session info and the alerts. A pointer's value is the pointed object's
 * id; the pointed object's keys follow it, each with the attribute pointer="pointer's DB name".
 */
public class EditMappingXMLData extends ExcaliburXMLData {
	private EditMappingModel _model;
	private String _stateId;

	public EditMappingXMLData(ExcaliburComponent component, EditMappingModel model, String stateId, PageRequest request) {
		super(component, request);
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception {
		XDItemSet itemSet = _model.getXDItemSet();
		Hashtable atts = new Hashtable();
		if (_model.getOwnerObjId() != null)
			atts.put("owner", _model.getOwnerObjId());
		if (itemSet != null) {
			XDForm form = itemSet.getXDForm();
			atts.put("class", form.getBaseXDClass().getDBName());
			atts.put("rows", String.valueOf(itemSet.getNumberOfRows()));
		}
		data.addStartTag("MappingList", atts);
		if (itemSet != null) {
			XDFormProperty[] props = itemSet.getXDForm().getExpandedXDFormProperties(false);
			for (int row = 0; row < itemSet.getNumberOfRows(); row++) {
				XDItem item = itemSet.getXDItem(row);
				Hashtable rowAtts = new Hashtable();
				rowAtts.put("objId", item.getObjectID());
				data.addStartTag("Row", rowAtts);
				for (int i = 0; i < props.length; i++) {
					Hashtable valueAtts = new Hashtable();
					valueAtts.put("name", props[i].getDBName());
					valueAtts.put("label", props[i].getLabel());
					if (props[i].isUnderPointer())
						valueAtts.put("pointer", props[i].getPointerXDProperty().getDBName());
					data.addStartTag("Value", valueAtts);
					data.addString(item.getStringValue(props[i]));
					data.addEndTag("Value");
				}
				data.addEndTag("Row");
			}
		}
		data.addEndTag("MappingList");

		addSessionInfo(data, new SessionInfo(_stateId, null));
		if (_model.getAlerts().size() > 0)
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
	}
}
