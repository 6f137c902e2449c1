package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.EditMappingModel;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The event handler of a list of link objects that point at one owner object (a qualified list
 * points at its qualifier, a link list at its base object). Events:<br>
 * load: the rows of the list's class whose owner pointer holds the owner id of the request; the
 * owner id is kept as a state attribute under the parameter's name.<br>
 * detach: doDetach, then the list is queried afresh.<br>
 * any other event: the saved model, unchanged.
 */
public abstract class EditMappingEventHandler extends ExcaliburEventHandler {
	/** Identifier of the list's class. */
	private String _classIdentifier;

	/** Identifier of the pointer to the owner object. */
	private String _ownerPtrIdentifier;

	/** Request parameter (and state attribute) that holds the owner's object id. */
	private String _ownerParameter;

	/** Prefix of the alert keys: <prefix>.DETACH_SUCCESS, ... */
	private String _alertPrefix;

	protected EditMappingEventHandler(ExcaliburComponent component, String classIdentifier,
			String ownerPtrIdentifier, String ownerParameter, String alertPrefix) {
		super(component);
		_classIdentifier = classIdentifier;
		_ownerPtrIdentifier = ownerPtrIdentifier;
		_ownerParameter = ownerParameter;
		_alertPrefix = alertPrefix;
	}

	public ExcaliburComponentModel handleEvent(String event, String state, PageRequest request) throws ExcaliburException {
		EditMappingModel model = null;
		try {
			if (!eventTargetedForThisComponent(request))
				return getSavedModel(state, request);
			if ("load".equals(event)) {
				model = doInitModel(state, request);
			} else if ("detach".equals(event)) {
				model = doDetach(state, request);
				executeQuery(model);
			} else {
				model = doEvent(event, state, request);
			}
		} catch (Exception e) {
			Output.write(e);
			model = (EditMappingModel)ExcaliburUtil.getModel(state, _handler.getComponentName(), request);
			if (model == null)
				throw new ExcaliburException(e);
			model.setAlert(e.getMessage());
			model.setException(e);
			model.setHasError(true);
		}
		return model;
	}

	/**
	 * Handles the events other than load and detach; here: returns the saved model.
	 */
	protected EditMappingModel doEvent(String event, String state, PageRequest request) throws Exception {
		return getSavedModel(state, request);
	}

	/**
	 * Detaches what the request selects and returns the model.
	 */
	public abstract EditMappingModel doDetach(String state, PageRequest request) throws Exception;

	/**
	 * Returns the model saved under the state, or a newly loaded one when none is saved yet.
	 */
	public EditMappingModel getSavedModel(String state, PageRequest request) throws Exception {
		EditMappingModel model = (EditMappingModel)ExcaliburUtil.getModel(state, _handler.getComponentName(), request);
		if (model == null)
			model = doInitModel(state, request);
		return model;
	}

	/**
	 * Builds the model and loads the list of the owner that the request names. Without an owner
	 * the list stays empty.
	 */
	public EditMappingModel doInitModel(String state, PageRequest request) throws Exception {
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		ModelManager modelManager = SessionUtils.getModelManager(request.getServletRequest());
		EditMappingModel model = new EditMappingModel(connection, modelManager, state,
				ExcaliburUtil.getParameter(request, _handler, "page"));
		String ownerObjId = ExcaliburUtil.getParameter(request, _handler, _ownerParameter);
		if (ownerObjId != null && ownerObjId.equals(""))
			ownerObjId = null;
		ExcaliburUtil.setStateAttribute(state, request, _ownerParameter, ownerObjId);

		XDForm form = modelManager.getDiscoveryClasses().getXDClass(connection, _classIdentifier).getDetailXDForm();
		XDItemSet itemSet = form.getXDItemSet();
		itemSet.setBatchSize(-1);
		model.setXDItemSet(itemSet);
		if (ownerObjId != null) {
			HrefUtility.getXDFormPropByIdentifier(form, _ownerPtrIdentifier, modelManager).setStringValue(ownerObjId);
			model.setOwnerObjId(ownerObjId);
			executeQuery(model);
		}
		return model;
	}

	/**
	 * Queries the list afresh (the filter on the owner stays on the list's form). A list without
	 * owner stays empty.
	 */
	public void executeQuery(EditMappingModel model) throws Exception {
		if (model.getOwnerObjId() != null)
			model.getXDItemSet().executeQuery();
	}

	public String getDetachSuccessMessage(String state, PageRequest request) {
		return getMessage(request, "DETACH_SUCCESS");
	}

	public String getDetachFailureMessage(String state, PageRequest request) {
		return getMessage(request, "DETACH_FAILURE");
	}

	/** The text of the alert key <prefix>.<name>. */
	protected String getMessage(PageRequest request, String name) {
		return LocalizationHelper.getLocalizedAlertMessage(request, _alertPrefix + "." + name);
	}
}
