package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.EditMappingModel;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Writes a list model: its rows as the framework's results (&lt;Results name="class DB name"
 * baseObjId="owner object id"&gt; with a Row per row and a Value per property, keys under
 * pointers included), then the session info and the alerts.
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
		String className = itemSet == null ? null : itemSet.getXDForm().getBaseXDClass().getDBName();
		new ResultsXMLData(data, new ResultsModel(_model.getXDConnection(), itemSet, null, null, _model.getOwnerObjId(), null, false),
				className, _handler, _request).toXML(data);

		addSessionInfo(data, new SessionInfo(_stateId, null));
		if (_model.getAlerts().size() > 0)
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
	}
}
