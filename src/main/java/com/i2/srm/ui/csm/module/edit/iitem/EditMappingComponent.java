package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.srm.ui.csm.module.edit.EditMappingModel;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The component of a list of link objects (qualified lists, link lists). It uses the framework's
 * config data (components/<SimpleName>.properties; the lists read no settings) and writes its
 * model with EditMappingXMLData. A subclass provides the event handler.
 */
public abstract class EditMappingComponent extends ExcaliburComponent {
	public ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData,
			ExcaliburComponentModel model, String state, PageRequest request) throws ExcaliburException {
		return new EditMappingXMLData(this, (EditMappingModel)model, state, request);
	}
}
