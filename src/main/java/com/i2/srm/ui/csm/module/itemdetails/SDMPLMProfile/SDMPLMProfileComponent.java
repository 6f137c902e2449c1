/*
 * Pairs the PLM profile tab with SDMPLMProfileEventHandler for its events and SDMPLMProfileXMLData
 * for its output. Any failure while making the data source is rethrown as an ExcaliburException
 * whose message carries the cause's text behind an eXcalibur prefix.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The PLM profile tab of the item details pages: the item's links to PLM items, their projects
 * and approval statuses.
 */
public class SDMPLMProfileComponent extends ExcaliburComponent {

	public ExcaliburEventHandler getEventHandler() {
		return new SDMPLMProfileEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData,
			ExcaliburComponentModel model, String state, PageRequest request) throws ExcaliburException {
		try {
			// The model must be an SDMPLMProfileModel; any other type fails the cast and is
			// wrapped like every other failure.
			return new SDMPLMProfileXMLData(request, (SDMPLMProfileModel) model, this, xmldata, getComponentName());
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}
}
