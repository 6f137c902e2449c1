// Stand-in for the web framework's configuration page component (page ConfigPage). It shows the
// ConfigModel kept under the state (the forms of the configured form's class and the patterns of
// the chosen form); EVENT=apply takes the chosen form (FORM_NAME) and pattern (PATTERN_NAME) into
// the model and redirects to the model's apply URL, EVENT=cancel to its cancel URL.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class ConfigComponent extends ExcaliburComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new ExcaliburEventHandler(this) {
			public boolean handlRedirectEvents(String event, String state, PageRequest request) throws Exception
			{
				ConfigModel model = (ConfigModel) ExcaliburUtil.getModel(state, getComponentName(), request);
				if (model == null)
					throw new ExcaliburException("No configuration under state " + state);
				if ("apply".equals(event)) {
					String formName = request.getParameter("FORM_NAME");
					if (formName != null && formName.length() > 0) {
						XDForm form = model.getXDForm().getBaseXDClass().getEditXDFormByName(formName);
						if (form == null)
							throw new ExcaliburException("No form " + formName);
						model.setSelectedForm(form);
					}
					String pattern = request.getParameter("PATTERN_NAME");
					model.setSelectedPattern(pattern == null || pattern.length() == 0 || pattern.equals("None") ? null : pattern);
					UIHelper.redirect(request, model.getApplyURL());
					return true;
				}
				if ("cancel".equals(event)) {
					UIHelper.redirect(request, model.getCancelURL());
					return true;
				}
				return false;
			}

			public ExcaliburComponentModel handleEvent(String event, String state, PageRequest request)
			{
				return ExcaliburUtil.getModel(state, getComponentName(), request);
			}
		};
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String state, PageRequest request)
	{
		final ConfigModel config = (ConfigModel) model;
		return new ExcaliburXMLData(this, request) {
			public void toXML(XMLData data) throws Exception
			{
				XDClass c = config.getXDForm().getBaseXDClass();
				XDForm selected = config.getSelectedForm();
				Hashtable h = new Hashtable();
				h.put("clsname", c.getDBName());
				h.put("component", config.getComponentName());
				data.addStartTag("Config", h);
				XDFormDescriptor[] forms = c.getXDFormDescriptors();
				for (int i = 0; forms != null && i < forms.length; i++) {
					if (forms[i].isCompound() && !config.isShowCompoundForms())
						continue;
					h = new Hashtable();
					h.put("name", forms[i].getName());
					h.put("label", forms[i].getLabel());
					h.put("isCompound", String.valueOf(forms[i].isCompound()));
					h.put("selected", forms[i].getLabel().equals(selected.getLabel()) ? "Yes" : "No");
					data.addStartTag("Form", h);
					data.addEndTag("Form");
				}
				XDPatternDescriptor[] patterns = selected.getXDPatternDescriptors();
				for (int i = 0; patterns != null && i < patterns.length; i++) {
					h = new Hashtable();
					h.put("name", patterns[i].getName());
					h.put("label", patterns[i].getLabel());
					h.put("selected", patterns[i].getName().equals(config.getSelectedPattern()) ? "Yes" : "No");
					data.addStartTag("Pattern", h);
					data.addEndTag("Pattern");
				}
				data.addString("ApplyURL", config.getApplyURL());
				data.addString("CancelURL", config.getCancelURL());
				data.addEndTag("Config");
			}
		};
	}
}
