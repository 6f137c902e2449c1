package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.ui.excalibur.ExcaliburComponentModel;

/**
 * Model of the item details header: the item the details pages show.
 */
public class SDMItemDetailsHeaderModel extends ExcaliburComponentModel {
	private SDMItem sdmItem;

	public SDMItemDetailsHeaderModel(XDConnection connection, String state, String page, SDMItem item) {
		super(connection, state, page);
		sdmItem = item;
	}

	public SDMItem getsdmitem() {
		return sdmItem;
	}
}
