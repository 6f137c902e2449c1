package com.i2.srm.ui.csm.module.itemdetails;

/**
 * The item that the item details pages show: its object id and its item type ("II" for an
 * internal item).
 */
public class SDMItem {
	private String intPartObjID;
	private String itemType;

	public SDMItem(String objID, String type) {
		intPartObjID = objID;
		itemType = type;
	}

	public String getitemType() {
		return itemType;
	}

	public String getintPartObjID() {
		return intPartObjID;
	}
}
