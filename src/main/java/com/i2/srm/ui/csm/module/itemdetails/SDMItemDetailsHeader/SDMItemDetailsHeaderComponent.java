/*
 * Hands the header's events to SDMItemDetailsHeaderEventHandler and writes the model it returns as
 * one empty SDMItem element. The data source reads the item once, when it is made, and the
 * anonymous writer then emits objId on every call but type only when the item has one.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Header of the item details pages: keeps the shown item (SDMItemDetailsHeaderModel) under the
 * state for the tabs below it and writes <SDMItem objId=".." type=".."/>.
 */
public class SDMItemDetailsHeaderComponent extends ExcaliburComponent {

	public ExcaliburEventHandler getEventHandler() {
		return new SDMItemDetailsHeaderEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData,
			ExcaliburComponentModel model, String state, PageRequest request) {
		final SDMItem item = ((SDMItemDetailsHeaderModel) model).getsdmitem();
		return new ExcaliburXMLData(this, request) {
			public void toXML(XMLData out) {
				Hashtable hash = new Hashtable();
				hash.put("objId", item.getintPartObjID());
				// A missing type leaves the attribute out instead of putting a null into the
				// Hashtable, which rejects null values.
				if (item.getitemType() != null)
					hash.put("type", item.getitemType());
				out.addStartTag("SDMItem", hash);
				out.addEndTag("SDMItem");
			}
		};
	}
}
