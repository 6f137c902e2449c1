/*
 * Reads the custom edit component's settings by key through the base config getters.
 */
package com.i2.srm.ui.csm.module.edit.customedit;

import com.i2.ui.excalibur.BaseEditConfigData;
import com.i2.ui.excalibur.ExcaliburComponent;

/**
 * CustomEditConfigData.java<br/>
 * <br/>
 * Configuration data for the custom edit component
 */
public class CustomEditConfigData extends BaseEditConfigData
{
	public CustomEditConfigData( ExcaliburComponent excaliburComponent )
	{
		super( excaliburComponent );
	}

	public String startingClassForEditCategoryBrowserForMoveOrCopy( String forFormName )
	{
		// The key is the fixed prefix, a dot and the form name, so form Part reads
		// startingClassForEditCategoryBrowserForMoveOrCopy.Part.
		return (getStringValue( "startingClassForEditCategoryBrowserForMoveOrCopy." + forFormName ));
	}

	public int getNumDefaultPrefillValues()
	{
		return (getIntValue( "numDefaultPrefillValues" ));
	}
}
