/*
 * Checks the PLM profile page: the link row and projects shown on load, the lookup events,
 * attaching, replacing and detaching projects, and mapping an item to a PLM item and domain type.
 * The tests share the host's data: ei-1 is an item already linked, and ei-2 is one whose projects
 * start empty. Events after load carry the state token read from the load.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.Browser;

/** The PLM profile tab of an internal item, driven through the example host. */
class PLMProfileTest
{
	static final String PAGE = "PLMProfilePage";

	@Test
	void profileEventsAnswerTheItemsLinkRows() throws Exception
	{
		Browser b = new Browser().get(PAGE, "EVENT", "load", "OBJ_ID", "ei-1");
		String state = b.text("//Component/@state");
		// The link row of ei-1 is plmlink-1, with the single project Alpha at status Approved.
		assertEquals("plmlink-1", b.text("//Results/Row/@objId"));
		assertEquals("Approved", b.text("//PROJECTS/PROJECT[@Name='Alpha']/@Status"));
		assertEquals(1, b.count("//PROJECTS/PROJECT"));

		assertEquals("PLM-1001", b.get(PAGE, "STATE", state, "EVENT", "editload", "OBJ_ID", "ei-1")
			.text("//Results/Row/Value[@dbname='SDM_PLM_ITEM_ID']"));
		// PlmProfileInfo filters the link rows by SDM_PLM_DOMAIN: one row for ENGINEERING, none
		// for OTHER.
		assertEquals(1, b.get(PAGE, "STATE", state, "EVENT", "PlmProfileInfo", "OBJ_ID", "ei-1", "SDM_PLM_DOMAIN", "ENGINEERING").count("//Results/Row"));
		assertEquals(0, b.get(PAGE, "STATE", state, "EVENT", "PlmProfileInfo", "OBJ_ID", "ei-1", "SDM_PLM_DOMAIN", "OTHER").count("//Results/Row"));
		// loadPLMAtrrs finds the same row by item number EI-100 and type II.
		assertEquals("plmlink-1", b.get(PAGE, "STATE", state, "EVENT", "loadPLMAtrrs", "ItemID", "EI-100", "ItemType", "II")
			.text("//Results/Row/@objId"));
		b.get(PAGE, "STATE", state, "EVENT", "getApprovStatusVV");
		assertEquals(7, b.count("//APPROVAL_STATUS/EVV"));

		// An item without a PLM link shows an empty profile.
		b.get(PAGE, "EVENT", "load", "OBJ_ID", "mi-1");
		// mi-1 has no link, yet the load answers status 200 with no rows instead of failing.
		assertEquals(200, b.status);
		assertEquals(0, b.count("//Results/Row"));
	}

	@Test
	void projectsAreAttachedReplacedAndDetached() throws Exception
	{
		Browser b = new Browser().get(PAGE, "EVENT", "load", "OBJ_ID", "ei-2");
		String state = b.text("//Component/@state");
		assertEquals(0, b.count("//PROJECTS/PROJECT"));
		// attachPrjLoad lists the projects that can still be attached: four at first, and after
		// the attach only Alpha and Delta.
		b.get(PAGE, "STATE", state, "EVENT", "attachPrjLoad");
		assertEquals(4, b.count("//ADD_PROJECTS/ADD_PROJECT"));
		// Each ATTACH_SELECTED_PROJS value is name@status, and the link row is named by OBJ_ID
		// plmlink-2, not by the item.
		b.get(PAGE, "STATE", state, "EVENT", "attachPrj", "OBJ_ID", "plmlink-2", "ATTACH_SELECTED_PROJS", "Beta@In Review",
			"ATTACH_SELECTED_PROJS", "Gamma@Approved");
		b.get(PAGE, "STATE", state, "EVENT", "load", "OBJ_ID", "ei-2");
		assertEquals(2, b.count("//PROJECTS/PROJECT"));
		assertEquals("In Review", b.text("//PROJECTS/PROJECT[@Name='Beta']/@Status"));
		b.get(PAGE, "STATE", state, "EVENT", "attachPrjLoad");
		assertEquals("Alpha Delta", b.text("//ADD_PROJECTS/ADD_PROJECT[1]") + " " + b.text("//ADD_PROJECTS/ADD_PROJECT[2]"));

		// ALL@ first removes every attached project, so Beta and Gamma go and only Delta remains,
		// On Hold.
		b.get(PAGE, "STATE", state, "EVENT", "attachPrj", "OBJ_ID", "plmlink-2", "ATTACH_SELECTED_PROJS", "ALL@",
			"ATTACH_SELECTED_PROJS", "Delta@On Hold");
		b.get(PAGE, "STATE", state, "EVENT", "load", "OBJ_ID", "ei-2");
		assertEquals(1, b.count("//PROJECTS/PROJECT"));
		assertEquals("On Hold", b.text("//PROJECTS/PROJECT[@Name='Delta']/@Status"));

		// An insert that fails after ALL rolls the deletes of ALL back too.
		b.get(PAGE, "STATE", state, "EVENT", "attachPrj", "OBJ_ID", "plmlink-2", "ATTACH_SELECTED_PROJS", "ALL@",
			"ATTACH_SELECTED_PROJS", "Alpha@Bogus");
		b.get(PAGE, "STATE", state, "EVENT", "load", "OBJ_ID", "ei-2");
		assertEquals("On Hold", b.text("//PROJECTS/PROJECT[@Name='Delta']/@Status"));

		// detachPrj names projects by name alone, without a status.
		b.get(PAGE, "STATE", state, "EVENT", "detachPrj", "OBJ_ID", "plmlink-2", "DETACH_SELECTED_PROJS", "Delta");
		assertEquals(0, b.get(PAGE, "STATE", state, "EVENT", "load", "OBJ_ID", "ei-2").count("//PROJECTS/PROJECT"));

		// A project attached without an approval status is still listed.
		b.get(PAGE, "STATE", state, "EVENT", "attachPrj", "OBJ_ID", "plmlink-2", "ATTACH_SELECTED_PROJS", "Beta@");
		b.get(PAGE, "STATE", state, "EVENT", "load", "OBJ_ID", "ei-2");
		// An empty status after @ leaves the Status attribute absent rather than empty.
		assertEquals(1, b.count("//PROJECTS/PROJECT[@Name='Beta'][not(@Status)]"));
	}

	@Test
	void linkToPLMItemMapsAnItemOnceAPLMItemAndDomainType() throws Exception
	{
		Browser b = new Browser().get(PAGE, "EVENT", "load", "OBJ_ID", "ei-2");
		String state = b.text("//Component/@state");
		// The mapping is then found through PlmProfileInfo for MANUFACTURING, with PLM_DOMAIN
		// stored as PLM_CONNECTION_INFO.
		b.get(PAGE, "STATE", state, "EVENT", "linktoPLMItem", "OBJ_ID", "ei-2", "s_SDM_PLM_ITEM_ID", "PLM-2002",
			"PLM_DOMAIN", "plm-server:7002", "PLM_DOMAIN_TYPE", "MANUFACTURING");
		assertEquals("no", b.text("//Alert/@iserror"));
		b.get(PAGE, "STATE", state, "EVENT", "PlmProfileInfo", "OBJ_ID", "ei-2", "SDM_PLM_DOMAIN", "MANUFACTURING");
		assertEquals("PLM-2002", b.text("//Results/Row/Value[@dbname='SDM_PLM_ITEM_ID']"));
		assertEquals("plm-server:7002", b.text("//Results/Row/Value[@dbname='PLM_CONNECTION_INFO']"));

		b.get(PAGE, "EVENT", "load", "OBJ_ID", "ei-1");
		state = b.text("//Component/@state");
		// Mapping the same PLM item and domain to ei-1 is refused, and the message names both.
		b.get(PAGE, "STATE", state, "EVENT", "linktoPLMItem", "OBJ_ID", "ei-1", "s_SDM_PLM_ITEM_ID", "PLM-2002",
			"PLM_DOMAIN", "plm-server:7002", "PLM_DOMAIN_TYPE", "MANUFACTURING");
		assertEquals("yes", b.text("//Alert/@iserror"));
		assertEquals("PLM item:PLM-2002, PLM domain:plm-server:7002 is already mapped to another item.", b.text("//Alert/Message"));

		// An item without a link row cannot be linked.
		b.get(PAGE, "EVENT", "load", "OBJ_ID", "ei-1");
		b.get(PAGE, "STATE", b.text("//Component/@state"), "EVENT", "linktoPLMItem", "OBJ_ID", "mi-1", "s_SDM_PLM_ITEM_ID", "PLM-3003",
			"PLM_DOMAIN", "plm-server:7003", "PLM_DOMAIN_TYPE", "SERVICE");
		assertEquals("yes", b.text("//Alert/@iserror"));
	}
}
