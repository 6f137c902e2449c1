// Stand-in for the web framework's edit component settings (keys as in components/*.properties).
package com.i2.ui.excalibur;

public class BaseEditConfigData extends ExcaliburConfigData
{
	public BaseEditConfigData(ExcaliburComponent component)
	{
		super(component);
	}

	public String getDefaultClassDBName()
	{
		return getStringValue("defaultClassDBName");
	}

	/** "notspecified" when no default form is set. */
	public String getDefaultFormName()
	{
		return orNotSpecified(getStringValue("defaultFormName"));
	}

	/** "notspecified" when no default pattern is set. */
	public String getDefaultPatternName()
	{
		return orNotSpecified(getStringValue("defaultPatternName"));
	}

	private String orNotSpecified(String v)
	{
		return v == null || v.length() == 0 ? "notspecified" : v;
	}

	public boolean isShowConfigs()
	{
		return getBooleanValue("showConfigs");
	}

	public boolean isShowConfigsAsPage()
	{
		return getBooleanValue("showConfigsAsPage");
	}

	public boolean isShowPatterns()
	{
		return getBooleanValue("showPatterns");
	}

	public boolean isShowCompoundConfigs()
	{
		return getBooleanValue("showCompoundConfigs");
	}

	public boolean isShowSubordinates()
	{
		return getBooleanValue("showSubordinates");
	}

	public boolean isshowSystemFields()
	{
		return getBooleanValue("showSystemFields");
	}

	public boolean isShowVVLink()
	{
		return getBooleanValue("showVVLink");
	}

	public boolean isShowVVLinkForValidOnly()
	{
		return getBooleanValue("showVVLinkForValidOnly");
	}

	public boolean isEnableOCAValidation()
	{
		return getBooleanValue("enableOCAValidation");
	}

	public boolean useIsEditable()
	{
		return getBooleanValue("useIsEditable");
	}

	public boolean checkPermissions()
	{
		return getBooleanValue("checkPermissions");
	}

	public String getItemSelectorDestination()
	{
		return getStringValue("itemSelectorDestination");
	}

	public String getNavigatorDestination()
	{
		return getStringValue("navigatorDestination");
	}
}
