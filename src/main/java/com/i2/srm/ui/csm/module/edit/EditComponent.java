/*
 * Edit component that gives the base edit framework its configuration, event handler and XML data
 * source. The configuration is created once and kept in _configData, while each getEventHandler
 * call builds a new EditEventHandler; getXMLDataSource wraps the given model, which must be an
 * EditModel, in an EditXMLData.
 */
package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.BaseEditComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class EditComponent extends BaseEditComponent {
  public EditComponent() {
		super();
  }

  public ExcaliburConfigData getConfigDataSource() {
		if (_configData == null) {
		  _configData = new EditConfigData(this);
		}
		return _configData;
  }

  public ExcaliburComponentModel createModel(XDConnection connection,
												String returnHandler, String cancelURL)
		  throws ExcaliburException
  {
		return null;
  }

  public ExcaliburEventHandler getEventHandler() {
		return new EditEventHandler(this);
  }

  public ExcaliburXMLData getXMLDataSource(XMLData xmldata,
											  ExcaliburConfigData configData,
											  ExcaliburComponentModel model,
											  String stateId,
											  PageRequest pagerequest)
		  throws ExcaliburException
  {
		// Any exception from the cast or the EditXMLData constructor, including a
		// ClassCastException for a model that is not an EditModel, is rethrown wrapped in an
		// ExcaliburException.
		try {
		  return new EditXMLData(xmldata,
								 (EditModel)model,
								 stateId,
								 this,
								 pagerequest);
		}
		catch (Exception e) {
		  throw new ExcaliburException(e);
		}
  }

  public void invoke(PageRequest req) throws ExcaliburException {
		super.invoke(req);
  }
}
