/*
 * Reads edit settings from the component's configuration through the inherited getters; the
 * category browser lookup adds the given type to its key, so type "copy" reads
 * startingClassForEditCategoryBrowserForMoveOrCopy.copy.
 */
package com.i2.srm.ui.csm.module.edit;

import com.i2.ui.excalibur.BaseEditConfigData;
import com.i2.ui.excalibur.ExcaliburComponent;

public class EditConfigData extends BaseEditConfigData {
	public EditConfigData(ExcaliburComponent exccomp) {
		super(exccomp);
	}

	/*
	 * Getter methods
	 */

	// for CategoryBrowser context
	public String startingClassForEditCategoryBrowserForMoveOrCopy(String type
			){
		return getStringValue("startingClassForEditCategoryBrowserForMoveOrCopy."
				+ type);
  }

  public int getNumDefaultPrefillValues() {
		return getIntValue("numDefaultPrefillValues");
  }
}
