/*
 * Detaches the same link twice on each page: the first detach removes exactly one row and reports
 * it, and the second finds no link and says so. Each CSV row gives the page, the base and
 * referenced ids and the two expected messages.
 */
package com.i2.srm.ui.csm.module.edit.mitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Browser;

/** The MI-to-SI and EI-to-MI link detach, driven through the example host. */
class LinkDetachTest
{
	@ParameterizedTest
	@CsvSource({
		"MItoSIPage, mi-1, si-1, The link between the manufacturer item and the supplier item was detached., No link between the manufacturer item and the supplier item was found.",
		"MItoEIPage, mi-2, ei-2, The link between the end item and the manufacturer item was detached., No link between the end item and the manufacturer item was found." })
	void detachDeletesTheOneLinkBetweenTheSelectedItems(String page, String base, String ref, String done, String none) throws Exception
	{
		Browser b = new Browser().get(page, "EVENT", "load", "selectedBaseObjId", base);
		int rows = b.count("//Row");
		// The referenced id is sent under the parameter selecedRefObjId.
		b.get(page, "EVENT", "detach", "selectedBaseObjId", base, "selecedRefObjId", ref);
		assertEquals(done, b.text("//Alert/Message"));
		// The rows are counted in a fresh session, so the drop of one row is read from the stored
		// links.
		assertEquals(rows - 1, new Browser().get(page, "EVENT", "load", "selectedBaseObjId", base).count("//Row"));
		b.get(page, "EVENT", "detach", "selectedBaseObjId", base, "selecedRefObjId", ref);
		assertEquals(none, b.text("//Alert/Message"));
	}
}
