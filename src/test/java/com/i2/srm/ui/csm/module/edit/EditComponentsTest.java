/*
 * Drives the edit pages end to end over HTTP, and each parameterized test runs once for EditPage
 * and once for CustomEditPage, so both pages must answer every event alike. A test opens a session
 * with a load event, reads the Component state token from the answer and sends it back with each
 * later event, so the server keeps the edited item between requests. Form posts come from
 * Browser.form, which takes the fields of the first shown XDItem and lays the test's values over
 * them. Redirects are checked through locationParam and then taken with follow, and a new Browser
 * is a separate cookie session used to read back what was stored.
 */
package com.i2.srm.ui.csm.module.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import host.Browser;

/**
 * The object editors' jobs, driven through the example host as a browser drives EditPage
 * (EditComponent) and CustomEditPage (CustomEditComponent).
 */
class EditComponentsTest
{
	/**
	 * XPath of the first item in the answer; all field and attribute checks are anchored here, so
	 * an answer with several XDItem elements is checked only at its first.
	 */
	static final String ITEM = "//XDItem[1]";

	static String field(String alias)
	{
		return ITEM + "//XDProperty[@alias='" + alias + "']/@value";
	}

	/**
	 * Browser.text gives an empty string when the answer has no alert, so comparing with an
	 * expected message also fails when the alert is missing.
	 */
	static String alert(Browser b) throws Exception
	{
		return b.text("//Alert/Message");
	}

	/** A new part, saved through the page; the browser is left on it. */
	static Browser newPart(String page, String number) throws Exception
	{
		// The load supplies the state token that the insert must carry, and the insert posts the
		// blank item's form with number, name and voltage laid over it.
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_ELEC");
		String state = b.text("//Component/@state");
		b.get(page, b.form("STATE", state, "EVENT", "insert", "e_PART_NUMBER", number, "e_PART_NAME", "Name " + number,
			"e_VOLTAGE", "12"));
		// A failed insert stops the calling test here, before it relies on the new item.
		assertEquals("The item was created.", alert(b));
		// The browser is returned still showing the saved item, so callers can read obj_id and the
		// state token from it.
		return b;
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void loadOpensANewItemOfTheNamedOrDefaultClassWithDefaults(String page) throws Exception
	{
		// A new item of CSM_PART_MECH must carry the class default Draft for PART_STATUS, and
		// IsModify must be false because the item is not stored yet.
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_MECH");
		assertEquals("CSM_PART_MECH", b.text(ITEM + "/@clsname"));
		assertEquals("Draft", b.text(field("PART_STATUS")));
		assertEquals("false", b.text("//IsModify"));
		// CLS_NAME is also accepted to name the class, and a load with neither parameter falls
		// back to CSM_PART.
		assertEquals("CSM_VENDOR", b.get(page, "EVENT", "load", "CLS_NAME", "CSM_VENDOR").text(ITEM + "/@clsname"));
		assertEquals("CSM_PART", b.get(page, "EVENT", "load").text(ITEM + "/@clsname"));
		// An unknown FORM_NAME is not an error: the alert reports it and the Main form is shown
		// instead.
		b.get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "FORM_NAME", "Nowhere");
		assertEquals("The requested form was not found; the preferred form is shown.", alert(b));
		assertEquals("Main", b.text(ITEM + "/@formLabel"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void loadOpensAnExistingItemOnItsBottomClass(String page) throws Exception
	{
		// Loading part-1 through CSM_PART must answer it on its stored class CSM_PART_MECH, with
		// the dotted field PART_VENDOR.VENDOR_CODE filled as well; IsModify is true for a stored
		// item.
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", "part-1");
		assertEquals("CSM_PART_MECH", b.text(ITEM + "/@clsname"));
		assertEquals("P-100", b.text(field("PART_NUMBER")));
		assertEquals("V-100", b.text(field("PART_VENDOR.VENDOR_CODE")));
		assertEquals("true", b.text("//IsModify"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void insertModifyAndDeleteChangeTheStoredItem(String page) throws Exception
	{
		// The part number carries the page name, so the two parameterized runs do not collide on
		// the same number.
		Browser b = newPart(page, "T-" + page);
		String id = b.text(ITEM + "/@obj_id");
		// The same state token is reused for modify and delete, because the server keeps the
		// inserted item under it.
		String state = b.text("//Component/@state");
		assertEquals("true", b.text("//IsModify"));
		b.get(page, b.form("STATE", state, "EVENT", "modify", "e_PART_NAME", "Renamed"));
		assertEquals("The item was saved.", alert(b));
		// A second session reads the item by its id, so the check looks at what was stored and not
		// at what b's page shows.
		Browser other = new Browser().get(page, "EVENT", "load", "OBJ_ID", id, "CLS_DBNAME", "CSM_PART");
		assertEquals("Renamed", other.text(field("PART_NAME")));
		b.get(page, b.form("STATE", state, "EVENT", "delete"));
		assertEquals("The item was deleted.", alert(b));
		// After delete the page shows an empty item with IsModify false, and a later load of the
		// deleted id answers an error alert.
		assertEquals("", b.text(field("PART_NUMBER")));
		assertEquals("false", b.text("//IsModify"));
		other.get(page, "EVENT", "load", "OBJ_ID", id, "CLS_DBNAME", "CSM_PART");
		assertEquals("yes", other.text("//Alert/@iserror"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void insertWithoutMandatoryValueOrWithDuplicateKeyFails(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_ELEC");
		String state = b.text("//Component/@state");
		// Only the number is posted, leaving Part Name empty; the alert must name that field and
		// the item must get no obj_id.
		b.get(page, b.form("STATE", state, "EVENT", "insert", "e_PART_NUMBER", "M-" + page));
		assertEquals("yes", b.text("//Alert/@iserror"));
		assertTrue(alert(b).contains("Part Name"), alert(b));
		assertEquals("", b.text(ITEM + "/@obj_id"));
		// The same state token is reused after the failed insert; a full insert with number P-200
		// must still fail, with its alert naming that number.
		b.get(page, b.form("STATE", state, "EVENT", "insert", "e_PART_NUMBER", "P-200", "e_PART_NAME", "Copy"));
		assertEquals("yes", b.text("//Alert/@iserror"));
		assertTrue(alert(b).contains("P-200"), alert(b));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void invalidValueIsRefusedWithAnAlert(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "OBJ_ID", "part-2", "CLS_DBNAME", "CSM_PART");
		String state = b.text("//Component/@state");
		// Lost is posted as PART_STATUS; the modify must be refused, and a separate session must
		// not see Lost stored.
		b.get(page, b.form("STATE", state, "EVENT", "modify", "e_PART_STATUS", "Lost"));
		assertEquals("yes", b.text("//Alert/@iserror"));
		Browser other = new Browser().get(page, "EVENT", "load", "OBJ_ID", "part-2", "CLS_DBNAME", "CSM_PART");
		assertNotEquals("Lost", other.text(field("PART_STATUS")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void valuesInAnotherUnitAreStoredConverted(String page) throws Exception
	{
		Browser b = newPart(page, "U-" + page);
		String state = b.text("//Component/@state");
		// u_<alias> gives the unit of the posted value: 1500 posted in g is read back as 1.5, that
		// is 1500 / 1000, so the stored value is in units of a thousand grams.
		b.get(page, b.form("STATE", state, "EVENT", "modify", "e_PART_WEIGHT", "1500", "u_PART_WEIGHT", "g"));
		assertEquals("The item was saved.", alert(b));
		Browser other = new Browser().get(page, "EVENT", "load", "OBJ_ID", b.text(ITEM + "/@obj_id"), "CLS_DBNAME", "CSM_PART");
		assertEquals("1.5", other.text(field("PART_WEIGHT")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void formContentEventsChangeTheShownItem(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", "part-1");
		String state = b.text("//Component/@state");
		// These events carry only the state token and no form fields. duplicateItem keeps the
		// shown values, such as PART_NAME Bracket of part-1, but drops obj_id.
		b.get(page, "STATE", state, "EVENT", "duplicateItem");
		assertEquals("", b.text(ITEM + "/@obj_id"));
		assertEquals("Bracket", b.text(field("PART_NAME")));
		// changePattern RELEASED sets status Released and lead time 30 from the pattern, and
		// PART_NAME comes back empty.
		b.get(page, "STATE", state, "EVENT", "changePattern", "PATTERN_NAME", "RELEASED");
		assertEquals("Released", b.text(field("PART_STATUS")));
		assertEquals("30", b.text(field("PART_LEAD_TIME")));
		assertEquals("", b.text(field("PART_NAME")));
		// The Short view shows exactly three properties of the item.
		b.get(page, "STATE", state, "EVENT", "changeForm", "VIEW_NAME", "Short");
		assertEquals("Short", b.text(ITEM + "/@formLabel"));
		assertEquals(3, b.count(ITEM + "/XDProperty"));
		// togglesystemfields flips a flag: the first call sets showSystemFields to true, and the
		// second removes it, which reads back as an empty string.
		b.get(page, "STATE", state, "EVENT", "togglesystemfields");
		assertEquals("true", b.text(ITEM + "/@showSystemFields"));
		b.get(page, "STATE", state, "EVENT", "togglesystemfields");
		assertEquals("", b.text(ITEM + "/@showSystemFields"));
		// After storePrefill with Obsolete, PART_STATUS reports max_prefill 3 and need_more Yes
		// and lists Obsolete once among its valid values.
		b.get(page, "STATE", state, "EVENT", "storePrefill", "_DYN_PREFILL_VALUE", "Obsolete");
		assertEquals("3", b.text(ITEM + "//XDProperty[@alias='PART_STATUS']/max_prefill"));
		assertEquals("Yes", b.text(ITEM + "//XDProperty[@alias='PART_STATUS']/need_more"));
		assertEquals(1, b.count(ITEM + "//XDProperty[@alias='PART_STATUS']/ValidValues/ValidValue[@value='Obsolete']"));

		// The reload gives a new state token, which clear must use; clear empties the fields but
		// keeps obj_id and IsModify true, so the item is still the stored one.
		b.get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", "part-1");
		state = b.text("//Component/@state");
		b.get(page, "STATE", state, "EVENT", "clear");
		assertEquals("part-1", b.text(ITEM + "/@obj_id"));
		assertEquals("", b.text(field("PART_NAME")));
		assertEquals("true", b.text("//IsModify"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void configPageAppliesTheChosenFormAndPattern(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_ELEC");
		String state = b.text("//Component/@state");
		// config answers a redirect to ConfigPage instead of an XML page.
		b.get(page, "STATE", state, "EVENT", "config");
		assertEquals("ConfigPage", b.locationParam("page"));
		// follow only visits ConfigPage; the apply request sent on the same state redirects back
		// with EVENT applyconfig, and following that shows the chosen form and pattern.
		b.follow().get("ConfigPage", "STATE", state, "EVENT", "apply", "FORM_NAME", "Short", "PATTERN_NAME", "RELEASED");
		assertEquals("applyconfig", b.locationParam("EVENT"));
		b.follow();
		assertEquals("Short", b.text(ITEM + "/@formLabel"));
		assertEquals("Released", b.text(field("PART_STATUS")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void validValuesPageWritesTheChosenValue(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_MECH");
		String state = b.text("//Component/@state");
		// loadvalidvalues names the property in SELECTED_PROP, and the page it redirects to lists
		// four values for MATERIAL.
		b.get(page, b.form("STATE", state, "EVENT", "loadvalidvalues", "SELECTED_PROP", "MATERIAL"));
		assertEquals("EditValidValuesPage", b.locationParam("page"));
		b.follow();
		assertEquals(4, b.count("//ValidValues/ValidValue"));
		// select carries invokerPage, and its redirect with EVENT applyvalidvalues leads back to
		// an item whose MATERIAL is the chosen value.
		b.get("EditValidValuesPage", "EVENT", "select", "SELECTED_VALUE", "Brass", "invokerPage", page);
		assertEquals("applyvalidvalues", b.locationParam("EVENT"));
		assertEquals("Brass", b.follow().text(field("MATERIAL")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void pointerFieldsAreFilledFromTheItemSelectorAndCleared(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_ELEC");
		String state = b.text("//Component/@state");
		// The item selector gets its own state token, read from the selector page;
		// applyitemselector and cancelitemselection go to the edit page with that child token, not
		// the parent's.
		b.get(page, b.form("STATE", state, "EVENT", "loaditemselector", "POINTER_ALIAS", "PART_VENDOR", "CLS_NAME", "CSM_VENDOR"));
		assertEquals("EditItemSelectorPage", b.locationParam("page"));
		String child = b.follow().text("//ItemSelector/@state");
		assertEquals(2, b.count("//ItemSelector//*[@objId='vnd-1' or @objId='vnd-2']"));
		// Choosing vnd-2 fills the pointer with the id and the dotted VENDOR_CODE field with
		// V-200.
		b.get(page, "STATE", child, "EVENT", "applyitemselector", "OBJ_ID", "vnd-2");
		assertEquals("vnd-2", b.text(field("PART_VENDOR")));
		assertEquals("V-200", b.text(field("PART_VENDOR.VENDOR_CODE")));
		// Cancelling after a selection was applied leaves the applied value in place.
		b.get(page, "STATE", child, "EVENT", "cancelitemselection");
		assertEquals("vnd-2", b.text(field("PART_VENDOR")));
		// clearPointer sets the pointer to 0, not to an empty string, and empties the dotted
		// field.
		b.get(page, b.form("STATE", state, "EVENT", "clearPointer", "POINTER_ALIAS", "PART_VENDOR"));
		assertEquals("0", b.text(field("PART_VENDOR")));
		assertEquals("", b.text(field("PART_VENDOR.VENDOR_CODE")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void categoryBrowserOpensTheRelatedEditOfTheChosenSubclass(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_DOC");
		String state = b.text("//Component/@state");
		// For DOC_PART the category browser starts at class Part, and the redirected browser must
		// list CSM_PART_ELEC once.
		b.get(page, b.form("STATE", state, "EVENT", "loadcategorybrowser", "SELECTED_PROP", "DOC_PART"));
		assertEquals("Part", b.locationParam("START_CLASS"));
		b.follow();
		assertEquals(1, b.count("//CategoryBrowser//Class[@dbname='CSM_PART_ELEC']"));
		// Applying the chosen subclass shows an item of CSM_PART_ELEC and a second RelatedInfo
		// entry beside the first.
		b.get(page, "STATE", state, "EVENT", "applycategorybrowser", "CLS_NAME", "CSM_PART_ELEC");
		assertEquals("CSM_PART_ELEC", b.text(ITEM + "/@clsname"));
		assertEquals(2, b.count("//RelatedInfos/RelatedInfo"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void relatedItemsAreAddedShownRemovedAndCommittedTogether(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_ELEC");
		String root = b.text("//Component/@state");
		// loadrelated redirects to the navigator; the vendor node is taken from the OUTFOLDER pad
		// under the ROOT pad.
		b.get(page, b.form("STATE", root, "EVENT", "loadrelated"));
		assertEquals("EditNavigatorPage", b.locationParam("page"));
		String node = b.follow().text("//Pad[@type='ROOT']/Pad[@type='OUTFOLDER']/Pad[@clsname='CSM_VENDOR']/@id");
		// Selecting the node with invokerPage leads back to the edit page with two RelatedInfo
		// entries; the one not marked isroot gives the vendor's state token.
		b.get("EditNavigatorPage", "STATE", root, "EVENT", "select", "NODE", node, "invokerPage", page).follow();
		assertEquals(2, b.count("//RelatedInfos/RelatedInfo"));
		String vendorState = b.text("//RelatedInfos/RelatedInfo[not(@isroot='true')]/@state");

		// applyloadrelated follows DOC_PART in the INCOMING direction to CSM_PART_DOC, which adds
		// a third entry and becomes the shown item; removerelated sent with the shown item's state
		// drops it again.
		b.get(page, "STATE", root, "EVENT", "applyloadrelated", "PTR_NAME", "DOC_PART", "DIRECTION", "INCOMING",
			"SUB_CLS_NAME", "CSM_PART_DOC", "TO_CLS_NAME", "CSM_PART_DOC");
		assertEquals("CSM_PART_DOC", b.text(ITEM + "/@clsname"));
		assertEquals(3, b.count("//RelatedInfos/RelatedInfo"));
		b.get(page, "STATE", b.text("//Component/@state"), "EVENT", "removerelated");
		assertEquals(2, b.count("//RelatedInfos/RelatedInfo"));

		// loadeditrelated shows the edit held under NEXT_STATE, first switching from root to the
		// vendor and then posting the vendor's values while switching back to root.
		b.get(page, "STATE", root, "EVENT", "loadeditrelated", "NEXT_STATE", vendorState);
		assertEquals("CSM_VENDOR", b.text(ITEM + "/@clsname"));
		b.get(page, b.form("STATE", vendorState, "EVENT", "loadeditrelated", "NEXT_STATE", root,
			"e_VENDOR_CODE", "RV-" + page, "e_VENDOR_NAME", "Related vendor"));
		// commit on root stores the part and the related vendor together, and a fresh session then
		// sees the vendor code through the part's pointer.
		b.get(page, b.form("STATE", root, "EVENT", "commit", "e_PART_NUMBER", "RP-" + page, "e_PART_NAME", "Related part"));
		assertEquals("The changes were saved.", alert(b));
		Browser other = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", b.text(ITEM + "/@obj_id"));
		assertEquals("RV-" + page, other.text(field("PART_VENDOR.VENDOR_CODE")));

		// removeallrelated leaves only one entry.
		b.get(page, "STATE", root, "EVENT", "removeallrelated");
		assertEquals(1, b.count("//RelatedInfos/RelatedInfo"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void pointerClassOpensThePointedItemAsRelatedEdit(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", "part-1");
		String state = b.text("//Component/@state");
		// loadpointerclass on PART_VENDOR shows, in place of part-1, the item its pointer refers
		// to: vnd-1 of CSM_VENDOR.
		b.get(page, b.form("STATE", state, "EVENT", "loadpointerclass", "SELECTED_PROP", "PART_VENDOR"));
		assertEquals("CSM_VENDOR", b.text(ITEM + "/@clsname"));
		assertEquals("vnd-1", b.text(ITEM + "/@obj_id"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void permissionsAreGrantedOnlyWhenEveryEditModelsClassGrantsThem(String page) throws Exception
	{
		// Manufacturer items may not be created, updated or deleted; manufacturers may.
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CDM_MI", "OBJ_ID", "mi-1");
		// The manufacturer is opened from the manufacturer item's pointer, so both classes are in
		// the edit, and one class that refuses a permission makes all three flags false.
		b.get(page, b.form("STATE", b.text("//Component/@state"), "EVENT", "loadpointerclass", "SELECTED_PROP", "CDM_MFR_PTR"));
		assertEquals("CDM_MANUFACTURER", b.text(ITEM + "/@clsname"));
		assertEquals("false false false", b.text("//hasCreatePermissions") + " " + b.text("//hasUpdatePermissions") + " "
			+ b.text("//hasDeletePermissions"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void compoundFormSavesTheRootAndTheRelatedRowInOneCommit(String page) throws Exception
	{
		// The Part and Vendor form opens with the vendor row already present as a related edit, so
		// its state token is read without any further event.
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART_ELEC", "FORM_NAME", "Part and Vendor");
		String root = b.text("//Component/@state");
		String vendorState = b.text("//RelatedInfos/RelatedInfo[not(@isroot='true')]/@state");
		// The part's fields are posted while switching to the vendor edit; the commit is then sent
		// from the vendor's state, yet it stores both rows.
		b.get(page, b.form("STATE", root, "EVENT", "loadeditrelated", "NEXT_STATE", vendorState,
			"e_PART_NUMBER", "CP-" + page, "e_PART_NAME", "Compound part"));
		b.get(page, b.form("STATE", vendorState, "EVENT", "commit", "e_VENDOR_CODE", "CV-" + page, "e_VENDOR_NAME", "Compound vendor"));
		assertEquals("The changes were saved.", alert(b));
		// Switching back to root shows the part again, so its obj_id can be read for the check.
		b.get(page, "STATE", root, "EVENT", "loadeditrelated", "NEXT_STATE", root);
		Browser other = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", b.text(ITEM + "/@obj_id"));
		assertEquals("CV-" + page, other.text(field("PART_VENDOR.VENDOR_CODE")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void moveAndCopyPutTheItemIntoAnotherClass(String page) throws Exception
	{
		Browser b = newPart(page, "MV-" + page);
		String id = b.text(ITEM + "/@obj_id");
		String state = b.text("//Component/@state");
		// selectMoveOrCopy starts the class choice at Part; applyCopy and applyMove take the
		// target class by its label, Mechanical Part, and the item then shows CSM_PART_MECH.
		b.get(page, b.form("STATE", state, "EVENT", "selectMoveOrCopy"));
		assertEquals("Part", b.locationParam("START_CLASS"));
		b.get(page, "STATE", state, "EVENT", "applyCopy", "CLS_NAME", "Mechanical Part");
		assertEquals("CSM_PART_MECH", b.text(ITEM + "/@clsname"));
		// The copy is posted with its own part number; the commit stores it under a new id with
		// the original's name, while the original stays on CSM_PART_ELEC.
		b.get(page, b.form("STATE", state, "EVENT", "commit", "e_PART_NUMBER", "CPY-" + page));
		assertEquals("The changes were saved.", alert(b));
		String copy = b.text(ITEM + "/@obj_id");
		assertNotEquals(id, copy);
		Browser other = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", copy);
		assertEquals("Name MV-" + page, other.text(field("PART_NAME")));
		assertEquals("CSM_PART_ELEC", other.get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", id).text(ITEM + "/@clsname"));

		// The move starts from a fresh load of the original; IsMove is true until commit, after
		// which the same id is stored on CSM_PART_MECH with its name kept.
		b.get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", id);
		state = b.text("//Component/@state");
		b.get(page, "STATE", state, "EVENT", "applyMove", "CLS_NAME", "Mechanical Part");
		assertEquals("true", b.text("//IsMove"));
		b.get(page, b.form("STATE", state, "EVENT", "commit"));
		assertEquals("The changes were saved.", alert(b));
		other.get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", id);
		assertEquals("CSM_PART_MECH", other.text(ITEM + "/@clsname"));
		assertEquals("Name MV-" + page, other.text(field("PART_NAME")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void pushPinOpensACopyUnderANewStateAndRefetches(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", "part-2");
		String state = b.text("//Component/@state");
		// disablepushpin takes the posted field values, here an unsaved name, and sets
		// IsPushPinDisabled.
		b.get(page, b.form("STATE", state, "EVENT", "disablepushpin", "e_PART_NAME", "Unsaved"));
		assertEquals("true", b.text("//IsPushPinDisabled"));
		// loadEditPageForPushPin redirects to PushedPinEditPage under a new STATE, so the pinned
		// copy is held apart from the original edit and shows the unsaved name.
		b.get(page, "STATE", state, "EVENT", "loadEditPageForPushPin");
		assertEquals("PushedPinEditPage", b.locationParam("page"));
		String pinned = b.locationParam("STATE");
		assertNotEquals(state, pinned);
		b.follow();
		assertEquals("true", b.text("//IsPushPin"));
		assertEquals("Unsaved", b.text(field("PART_NAME")));
		// enablepushpin clears the flag and fetches the item again, so the stored name Relay
		// replaces Unsaved.
		b.get(page, "STATE", state, "EVENT", "enablepushpin");
		assertEquals("false", b.text("//IsPushPinDisabled"));
		assertEquals("Relay", b.text(field("PART_NAME")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void printNotesAttachmentsAndPropertyInfoHandTheItemOn(String page) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "CLS_DBNAME", "CSM_PART", "OBJ_ID", "part-1");
		String state = b.text("//Component/@state");
		// Each event redirects to its own page, which shows part-1's id; loadprint and
		// loadpropertyinfo send only the state, while loadnotes and loadattachments post the form.
		b.get(page, "STATE", state, "EVENT", "loadprint");
		assertEquals("PrintPage", b.locationParam("page"));
		assertEquals("part-1", b.follow().text("//Print/Item/@objId"));
		b.get(page, b.form("STATE", state, "EVENT", "loadnotes"));
		assertEquals("part-1", b.follow().text("//Notes/@objId"));
		b.get(page, b.form("STATE", state, "EVENT", "loadattachments"));
		assertEquals("part-1", b.follow().text("//Attachments/@objId"));
		// The property info page shows the description of the property named in SELECTED_PROP.
		b.get(page, "STATE", state, "EVENT", "loadpropertyinfo", "SELECTED_PROP", "PART_NUMBER");
		assertEquals("Unique number of the part", b.follow().text("//PropertyInfo"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "EditPage", "CustomEditPage" })
	void formsPreviewShowsANewRowOfThePreviewForm(String page) throws Exception
	{
		// FormsPreviewPage is opened without a session and redirects to the invoker page with
		// EVENT initializeforformspreview, which shows a new unsaved item of the class in the
		// named form with its defaults.
		Browser b = new Browser().get("FormsPreviewPage", "CLS_DBNAME", "CSM_PART_MECH", "FORM_NAME", "Short", "invokerPage", page);
		assertEquals("initializeforformspreview", b.locationParam("EVENT"));
		b.follow();
		assertEquals("Short", b.text(ITEM + "/@formLabel"));
		assertEquals("Draft", b.text(field("PART_STATUS")));
		assertEquals("", b.text(ITEM + "/@obj_id"));
	}
}
