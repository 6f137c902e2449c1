/*
 * Runs one scenario on each of the four qualified list pages of qualifier qlfr-1; a CSV row gives
 * the page, the pointer column that identifies a row and two ids to attach. It checks that attach
 * and detach change the row count by the number of ids and that an attach with one bad id changes
 * nothing.
 */
package com.i2.srm.ui.csm.module.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Browser;

/** The four qualified lists of a qualifier, driven through the example host. */
class QualifiedListsTest
{
	/** The rows whose value named by column is id. */
	static String row(String column, String id)
	{
		// For example row("CDM_MI_PTR", "mi-2") matches the rows whose Value with dbname
		// CDM_MI_PTR is mi-2.
		return "//Row[Value[@dbname='" + column + "']='" + id + "']";
	}

	@ParameterizedTest
	@CsvSource({
		"QualifiedMIPage, CDM_MI_PTR, mi-2, mi-3",
		"QualifiedManufacturersPage, CSM_QUALIFIED_ORG_PTR, mfr-2, mfr-3",
		"QualifiedSIPage, CDM_SI_PTR, si-2, si-3",
		"QualifiedSuppliersPage, CSM_QUALIFIED_ORG_PTR, sup-2, sup-3" })
	void listsAreShownAttachedToAndDetachedFrom(String page, String column, String first, String second) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "QLFR_OBJID", "qlfr-1", "ITEM_OBJID", "ei-2");
		String state = b.text("//Component/@state");
		int rows = b.count("//Row");
		assertTrue(rows > 0);

		// attach without any TO_ATTACH_OBJID is an error and leaves the row count as it was.
		b.get(page, "STATE", state, "EVENT", "attach");
		assertEquals("yes", b.text("//Alert/@iserror"));
		assertEquals(rows, b.count("//Row"));

		// One id that cannot be attached rolls the whole attach back.
		b.get(page, "STATE", state, "EVENT", "attach", "TO_ATTACH_OBJID", first, "TO_ATTACH_OBJID", "no-such-id");
		assertEquals("yes", b.text("//Alert/@iserror"));
		// A fresh session, loaded without ITEM_OBJID, must not list first.
		assertEquals(0, new Browser().get(page, "EVENT", "load", "QLFR_OBJID", "qlfr-1").count(row(column, first)));

		b.get(page, "STATE", state, "EVENT", "attach", "TO_ATTACH_OBJID", first, "TO_ATTACH_OBJID", second);
		// The message starts with the count of ids that were attached.
		assertTrue(b.text("//Alert/Message").startsWith("2 "), b.text("//Alert/Message"));
		b.get(page, "EVENT", "load", "QLFR_OBJID", "qlfr-1", "ITEM_OBJID", "ei-2");
		state = b.text("//Component/@state");
		assertEquals(rows + 2, b.count("//Row"));
		// New rows get the defaults Non-Preferred and Undergoing Qualification; only lists not
		// keyed by CSM_QUALIFIED_ORG_PTR also record the end item ei-2.
		assertEquals("Non-Preferred", b.text(row(column, second) + "/Value[@dbname='CSM_PREFERENCE']"));
		assertEquals("Undergoing Qualification", b.text(row(column, second) + "/Value[@dbname='CSM_STATUS']"));
		if (!column.equals("CSM_QUALIFIED_ORG_PTR"))
			assertEquals("ei-2", b.text(row(column, second) + "/Value[@dbname='CDM_EI_PTR']"));

		// detach takes the rows' objId values, not the ids that were attached.
		b.get(page, "STATE", state, "EVENT", "detach", "SELECTED_OBJID", b.text(row(column, first) + "/@objId"),
			"SELECTED_OBJID", b.text(row(column, second) + "/@objId"));
		assertTrue(b.text("//Alert/Message").startsWith("2 "), b.text("//Alert/Message"));
		assertEquals(rows, b.count("//Row"));
		assertEquals(0, b.count(row(column, first)));
	}
}
