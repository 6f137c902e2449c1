package com.i2.srm.ui.csm.module.edit.customedit;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;
import com.i2.ui.excalibur.BaseEditComponent;
import com.i2.ui.excalibur.BaseEditConfigData;
import com.i2.ui.excalibur.BaseEditEventHandler;
import com.i2.ui.excalibur.BaseEditModel;
import com.i2.ui.excalibur.ConfigComponent;
import com.i2.ui.excalibur.ConfigModel;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.NavigatorTreeModel;
import com.i2.ui.excalibur.NavigatorTreePad;
import com.i2.ui.excalibur.PropertyInformationModel;
import com.i2.ui.excalibur.ValidValuesModel;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * class 		: CustomEditEventHandler
 * description	: Handles all events to do with entries
 */
public class CustomEditEventHandler extends BaseEditEventHandler
{
	/**
	 * A standard constructor to initialise member variable.
	 * @param	handler		The ExcaliburComponent which loaded this handler.
	 */
	public CustomEditEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * Handles the events for the component
	 * @param eventType 	the event associated with PageRequest received
	 * @param stateId 		the stateId associated with the PageRequest
	 * @param pageRequest	The PageRequest
	 * @return              ExcaliburComponentModel - model based on the event and stateId passed in
	 * @exception com.i2.ui.excalibur.ExcaliburException
	 */
	public ExcaliburComponentModel handleEvent(String eventType, String stateId, PageRequest pageRequest)
	throws ExcaliburException
	{
		ExcaliburComponentModel model = null;

		try
		{
			// Events for other components still return the saved model, because this component can
			// be the parent of the one handling the event.
			if(! eventTargetedForThisComponent(pageRequest))
			{
				//even if the event is not intended for this component, the component happens to be the
				//parent of a component that can handle the event
				return getSavedModel(stateId, pageRequest);
			}

			// A missing event becomes "noop", which no branch names, so it falls through to
			// doDefault and returns the saved model unchanged.
			if(eventType==null) eventType="noop";
			if(eventType.equals("load"))
			{
				model = doInitModel(stateId, pageRequest);
			}
			else if(eventType.equals("storePrefill"))
			{
				model = storeSelectedPrefillValue(stateId, pageRequest);
			}
			else if(eventType.equals("initializeforformspreview"))
			{
				model = doInitModelForFormsPreview(stateId, pageRequest);
			}
			else if(eventType.equals("clearPointer"))
			{
				model = doClearPointer(stateId, pageRequest);
			}
			else if(eventType.equals("togglesystemfields"))
			{
				model = doToggleSystemFields(stateId, pageRequest);
			}
			else if(eventType.equals("modify"))
			{
				model = doModify(stateId, pageRequest);
			}
			else if(eventType.equals("insert"))
			{
				model = doInsert(stateId, pageRequest);
			}
			else if(eventType.equals("delete"))
			{
				model = doDelete(stateId, pageRequest);
			}
			else if(eventType.equals("changePattern"))
			{
				model = doPatternChange(stateId, pageRequest);
			}
			else if(eventType.equals("clear"))
			{
				model = doClearValues(stateId, pageRequest);
			}
			else if(eventType.equals("applyitemselector"))
			{
				//As we go from categorybrowser -> categorybrowser, and events are rerouted to the
				//EditComponent, we must lookup the parent state to get the correct state
				stateId = ExcaliburUtil.getParentStateId(stateId, pageRequest);
				model = doApplyItemSelection(stateId, pageRequest);
			}
			else if(eventType.equals("cancelitemselection"))
			{
				//As we go from categorybrowser -> categorybrowser, and events are rerouted to the
				//EditComponent, we must lookup the parent state to get the correct state
				stateId = ExcaliburUtil.getParentStateId(stateId, pageRequest);
				model = doCancelItemSelection(stateId, pageRequest);
			}
			else if(eventType.equals("applyconfig"))
			{
				model = doApplyConfig(stateId, pageRequest);
			}
			else if(eventType.equals("applyvalidvalues"))
			{
				model = doApplyValidValues(stateId, pageRequest);
			}
			else if(eventType.equals("changeForm"))
			{
				model = doChangeForm(stateId, pageRequest);
			}
			else if(eventType.equals("applyMove"))
			{
				model = doApplyMove(stateId, pageRequest);
			}
			else if(eventType.equals("applyCopy"))
			{
				model = doApplyCopy(stateId, pageRequest);
			}
			else if(eventType.equals("duplicateItem"))
			{
				model = doDuplicateItem(stateId, pageRequest);
			}
			else if(eventType.equals("removerelated"))
			{
				model = doRemoveRelated(stateId, pageRequest);
			}
			else if(eventType.equals("removeallrelated"))
			{
				model = doRemoveAllRelated(stateId, pageRequest);
			}
			else if(eventType.equals("applyloadrelated"))
			{
				model = doLoadRelated(stateId, pageRequest);
			}
			else if(eventType.equals("applynavigator"))
			{
				model = doApplyNavigator(stateId, pageRequest);
			}
			else if(eventType.equals("loadeditrelated"))
			{
				model = doLoadEditRelated(stateId, pageRequest);
			}
			else if(eventType.equals("loadpointerclass"))
			{
				model = doLoadPointerClass(stateId, pageRequest);
			}
			else if(eventType.equals("commit"))
			{
				model = doCommit(stateId, pageRequest);
			}
			else if(eventType.equals("disablepushpin"))
			{
				model = doDisablePushPin(stateId, pageRequest);
			}
			else if(eventType.equals("enablepushpin"))
			{
				model = doEnablePushPin(stateId, pageRequest);
			}
			else if(eventType.equals("applycategorybrowser"))
			{
				model = doApplyCategoryBrowser(stateId, pageRequest);
			}
			else
			{
				model = doDefault(stateId, pageRequest);
			}
		}
		catch(XDException e)
		{
			Output.write(e);
			e.printStackTrace();
			try
			{
				model = getModel(stateId, pageRequest);
				if(model != null)
				{
					// If the failing method already put an error on the model, its alert is kept;
					// otherwise the exception message is localized to the connection's locale when
					// there is a connection.
					if(! model.getHasError())
					{
						//other wise the error has already been handled inside the method
						XDConnection connection = model.getXDConnection();

						Locale locale = null;

						if(connection != null)
							locale = model.getXDConnection().getXDLocaleInfo().getLocale();

						if(locale != null)
							model.setAlert(e.getLocalizedMessage(locale));
						else
							model.setAlert(e.getLocalizedMessage());

						model.setException(e);
					}
				}
				else //if not in the request, just throw the alert on to it
				{
					UIHelper.addAlert(pageRequest, e.getLocalizedMessage(), e);
				}

				if(model != null)
					model.setHasError(true);
			}
			catch(Exception e2)
			{
				//no model to be had, so the alert goes to the request
				UIHelper.addAlert(pageRequest, e.getLocalizedMessage(), e);
			}
		}
		catch(Exception e)
		{
			Output.write(e);
			//in case the model exists just for recording errors
			try
			{
				model = getModel(stateId, pageRequest);
			}
			catch(Exception e2)
			{
			}

			//only add to session if there was an underlying error that could cause the alert to not be added
			if(model == null || ! model.getHasError())
				UIHelper.addAlert(pageRequest, e.getMessage(), e);
		}

		return model;

	}

	/**
	 * Handles the redirect component events
	 * @param eventType 	the event associated with PageRequest received
	 * @param stateId 		the stateId associated with the PageRequest
	 * @param pageRequest	The PageRequest
	 * @return              boolean - true if page is going to be redirected or else false
	 * @exception Exception
	 */
	public boolean handlRedirectEvents(String eventType, String stateId,PageRequest pageRequest)
	throws Exception
	{
		// For events aimed at another component, no redirect happens only when this component's
		// saved model loads; a missing form or state makes the caller redirect.
		if(! eventTargetedForThisComponent(pageRequest))
		{
			CustomEditModel model = null;

			try
			{
				//check to see if either form or state is missing causing an exception
				model = (CustomEditModel)getSavedModel(stateId, pageRequest);
			}
			catch (Exception e)
			{
				return true;
			}

			if (model != null)
			{
				return false;
			}

			return true;
		}

		//get current connection
		XDConnection connection =UIHelper.getSavedXDConnection(pageRequest);
		boolean redirect = false;
		String pageName = null;

		try
		{
			if(eventType.equals("config"))
			{
				pageName = doConfig(connection, stateId, pageRequest);
				redirect = true;
			}

			else if(eventType.equals("loadvalidvalues"))
			{
				pageName = doLoadValidValues(stateId, pageRequest);
				redirect = true;
			}
			else if(eventType.equals("loaditemselector"))
			{
				pageName = doLoadItemSelector(stateId, pageRequest);

				redirect = true;
			}
			else if(eventType.equals("loadnotes"))
			{
				pageName = doNotes(stateId, pageRequest);
				redirect = true;
			}
			else if(eventType.equals("loadattachments"))
			{
				pageName = doAttachments(stateId, pageRequest);
				redirect = true;
			}
			else if(eventType.equals("selectMoveOrCopy"))
			{
				pageName = doSelectMoveOrCopy(stateId, pageRequest);
				redirect = true;
			}
			else if(eventType.equals("loadEditPageForPushPin"))
			{
				pageName = doLoadEditPageForPushPin(stateId, pageRequest);
				redirect = true;
			}
			else if(eventType.equals("loadprint"))
			{
				pageName = doLoadPrint(stateId, pageRequest);
				redirect = true;
			}
			else if(eventType.equals("loadpropertyinfo"))
			{
				pageName = "PropertyInfoPage";
				CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);
				String propAlias = ExcaliburUtil.getParameter(pageRequest, _handler, "SELECTED_PROP");
				XDFormProperty property = (XDFormProperty)getXDPropertyGivenAlias(model, propAlias);
				String componentId = _handler.getComponentName();
				PropertyInformationModel piModel = new PropertyInformationModel(property, model.getXDConnection(), stateId, pageName, componentId);
				// The property information page reads its model from the session under this key,
				// so the key must match that page.
				pageRequest.setSessionAttribute("PROPERTY_INFORMATION_MODEL", piModel);
				redirect = true;
				pageName = UIHelper.createPageURL(pageRequest,
													pageName,
													null,
													"STATE=" + stateId);
			}

			// These checks are plain ifs rather than part of the chain above; because event names
			// differ, at most one branch still runs.
			if(eventType.equals("loadrelated"))
			{
				pageName = doLoadNavigator(stateId, pageRequest);
				redirect = true;
			}

			if(eventType.equals("loadcategorybrowser"))
			{
				pageName = doLoadCategoryBrowser(stateId, pageRequest);
				redirect = true;
			}

			if(redirect)
			{
				UIHelper.redirect(pageRequest, pageName);
			}
		}
		catch(Exception e)
		{
			//if any error occurs return false, will be handled in a handleEvent which is called later
			redirect = false;
		}

		return redirect;
	}

	public String doLoadPrint(String stateId, PageRequest pageRequest) throws Exception
	{
		CustomEditModel model = (CustomEditModel)getModel(stateId, pageRequest);
		XDItemSet itemSet = model.getXDItemSet();
		// Only the first item is printed; the print page reads the list from the session attribute
		// set below.
		XDItem item = itemSet.getXDItem(0);
		Vector itemList = new Vector();
		itemList.addElement(item);
		pageRequest.setSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS", itemList);

		String pageName = "PrintPage";
		String action = "load";

		return UIHelper.createPageURL(pageRequest,
				                      pageName,
				                      action,
									  "showSysProps=" + model.getShowSystemFields());
	}

	/**
	* overriden since we need to pass the item to be used
	*/
	protected String doNotes(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getModel(stateId, pageRequest);
		// Unsaved input is merged first so the notes page works on the values the user sees, not
		// the last stored ones.
		mergeFormInputIntoItemSet(model, pageRequest); //in case any value was modified

		//we assume this will always be the first item in the item set,
		//this may not be the case some day
		return super.doNotes(stateId, pageRequest, model.getXDItemSet().getXDItem(0));

	}

	/**
	* overriden since we need to pass the item to be used
	*/
	protected String doAttachments(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getModel(stateId, pageRequest);
		mergeFormInputIntoItemSet(model, pageRequest); //in case any value was modified

		return super.doAttachments(stateId, pageRequest, model.getXDItemSet().getXDItem(0));
	}

	/**
	 * Selects move or copy to loadeditcategorybrowser page
	 */
	protected String doSelectMoveOrCopy(String stateId, PageRequest pageRequest) throws Exception
	{
		String pageName = "EditCategoryBrowserPage";
		String invokerId = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
		CustomEditModel model = (CustomEditModel)getModel(stateId, pageRequest);

		String startingClass = model.getXDConnection().getStartingXDClass().getName();
		String classSpecificStartingClass = startingClassForEditCategoryBrowserForMoveOrCopy(model);
		// The class-specific starting class is used only if the connection knows a class of that
		// name; otherwise the connection's starting class is used.
		if (classSpecificStartingClass != null && model.getXDConnection().getXDClassByName(classSpecificStartingClass) != null)
			startingClass = classSpecificStartingClass;

		String action = "init";
		return UIHelper.createPageURL(	pageRequest,
										pageName,
										action,
										"START_CLASS=" + UIHelper.encodeURL(startingClass) +
										"&STATE=" + stateId +
				                        "&invokerPage=" + invokerId);
	}

	protected String startingClassForEditCategoryBrowserForMoveOrCopy(CustomEditModel model) throws Exception
	{
		CustomEditConfigData config = (CustomEditConfigData) ((CustomEditComponent) _handler).getConfigDataSource();
		String startingClass = null;
		XDClass currClass = model.getXDClass();

		// Walks from the model's class up through its parents, so the nearest class with a
		// configured entry wins.
		while(currClass != null)
		{
			// Config keys use underscores for spaces, e.g. class "Raw Material" is looked up as
			// "Raw_Material".
			startingClass = config.startingClassForEditCategoryBrowserForMoveOrCopy(removeSpecialCharacters(currClass.getName()));
			if (startingClass != null)
				return startingClass;
			currClass = currClass.getParent();
		}

		return null;
	}

	/**
	 * Replaces only spaces with underscores; every other character is kept. The input must not be
	 * null.
	 */
	protected String removeSpecialCharacters(String in) throws Exception
	{
		StringBuffer ret = new StringBuffer();
		char ch;

		for (int i = 0 ; i < in.length() ; i++)
		{
			ch = in.charAt(i);

			if (ch == ' ')
				ret.append('_');
			else
				ret.append(ch);
		}

		return ret.toString();
	}

	/**
	 * Disables Push Pin
	 */
	protected CustomEditModel doDisablePushPin(String stateId, PageRequest pageRequest) throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);
		mergeFormInputIntoItemSet(model, pageRequest);
		// doLoadEditPageForPushPin waits for this flag before it clones the model.
		model.setDisablePushPin(true);
		return model;
	}

	/**
	 * Enables Push Pin and refetches the values of the item
	 */
	protected CustomEditModel doEnablePushPin(String stateId, PageRequest pageRequest) throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);
		XDItemSet itemSet = model.getXDItemSet();
		// Setting row 0's own object again and fetching reloads the stored values, so edits made
		// while the pin was disabled are discarded.
		XDObject object = itemSet.getXDObject(0);
		itemSet.setXDObject(0, object);
		itemSet.fetchValues(0);
		model.setDisablePushPin(false);
		model.setPushpin(false);
		return model;
	}

	/**
	 * Loads up the edit page cloned.
	 * If the main edit page has not yet disables the push pin, this method waits for
	 * some time till the push pin is disabled
	 */
	protected String doLoadEditPageForPushPin(String stateId, PageRequest pageRequest) throws Exception
	{
		String targetURL = null;
		try
		{
			String pageName = "PushedPinEditPage";
			String invokerId = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
			CustomEditModel model = (CustomEditModel)getModel(stateId, pageRequest);
			// Polls once a second, for at most ten seconds, until the main page's request has
			// called doDisablePushPin on this model.
			for(int i = 0; i < 10 && ! model.isDisablePushPin(); i++)
			{
				Thread.currentThread().sleep(1000L);
			}
			// The clone gets a new state with its own history branch, so the pinned page and the
			// original page keep separate models.
			String newState = ExcaliburUtil.newState(pageRequest).getId();
			HttpHistoryManager.startBranch(newState, pageRequest.getServletRequest().getSession());
			CustomEditModel clonedModel = model.cloneModel(newState);
			String action = "noop";
			targetURL = UIHelper.createPageURL(	pageRequest,
												pageName,
												action,
												"STATE=" + newState +
												"&invokerPage=" + invokerId);
			clonedModel.setPushpin(true);
			ExcaliburUtil.setModel(newState, getHandler().getComponentName(), pageRequest, clonedModel);
		}
		catch(Exception e)
		{
			//no redirect then: the page is shown again with this alert
			UIHelper.addAlert(pageRequest, e.getLocalizedMessage(), e);
			throw e;
		}
		return targetURL;
	}

	/**
	 * Handles Edit page load.
	 * see superclass for params
	 */
	public ExcaliburComponentModel doInitModel(String stateId, PageRequest pageRequest)
	throws Exception
	{
		System.out.println("came in here... **** ");
		//get current connection
		XDConnection connection =UIHelper.getSavedXDConnection(pageRequest);
		System.out.println("came in here... **** 1111");
		CustomEditConfigData config = (CustomEditConfigData)((CustomEditComponent)_handler).getConfigDataSource();
		System.out.println("came in here... **** 2222");
		String className = ExcaliburUtil.getParameter(pageRequest, _handler, "CLS_DBNAME");
		String formName = null;
		String patternName = null;

		// The class comes from CLS_DBNAME, then CLS_NAME, then the configured default. Form and
		// pattern are only taken from config when no class was passed, and "notspecified" means
		// none.
		if(className == null)
			className = ExcaliburUtil.getParameter(pageRequest, _handler, "CLS_NAME");

		if(className == null)
		{
			//if configData tells us to use the first class then use it
			className = config.getDefaultClassDBName();

			if(! config.getDefaultFormName().equalsIgnoreCase("notspecified"))
				formName = config.getDefaultFormName();

			if(! config.getDefaultPatternName().equalsIgnoreCase("notspecified"))
				patternName = config.getDefaultPatternName();
		}
		else //the user has passed the class, lets check if the form and pattern was passed
		{
			formName = ExcaliburUtil.getParameter(pageRequest, _handler, "FORM_NAME");
			patternName = ExcaliburUtil.getParameter(pageRequest, _handler, "PATTERN_NAME");
		}

		XDClass xdc = connection.getXDClassByDBName(className);

		//if there is no "saved copy" a new copy will be created on the fly
		XDItemSet itemSet = this.getXDItemSet(xdc, formName, patternName);

		//get history information
		String requestPageId = null;
		String invalidateLinkURL = null;
		HttpHistoryManager historyManager = HttpHistoryManager.getHttpHistoryManager(pageRequest.getServletRequest().getSession());

		HttpHistory history = historyManager.getMostRecent();

		if(history != null)
		{
			requestPageId = history.getPageId();
			invalidateLinkURL = history.getURL();

			//if this is the same page, let us get the previous page
			if(requestPageId.equals(ExcaliburUtil.getParameter(pageRequest, _handler, "page")))
			{
				Enumeration histories = historyManager.histories();
				histories.nextElement(); //most recent one

				if(histories.hasMoreElements())
					history = (HttpHistory)histories.nextElement(); //this is the previous page

				requestPageId = history.getPageId();
				invalidateLinkURL = history.getURL();
			}

			// The return link is changed to refresh the earlier page, e.g.
			// "...&EVENT=noop&STATE=7" becomes "...&EVENT=refresh&STATE=7". A match at index 0 is
			// not changed.
			if(invalidateLinkURL.indexOf("EVENT=noop") > 0)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(invalidateLinkURL.substring(0, invalidateLinkURL.indexOf("EVENT=noop")));
				sb.append("EVENT=refresh");
				sb.append(invalidateLinkURL.substring(invalidateLinkURL.indexOf("EVENT=noop")+"EVENT=noop".length()));
				invalidateLinkURL = sb.toString();
			}
		}

		String objID = null;
		boolean modify = false;
		XDObject object = null;

		// On a modify event the item is found by querying the primary key values posted in the
		// request, not by an OBJ_ID parameter.
		if(ExcaliburUtil.getParameter(pageRequest, _handler, "EVENT").equals("modify"))
		{
			System.out.println("Inside the for loop .. setting the xdItemSet**** ");
			XDItemSet oldItemSet = getOldItemSet(connection,className,pageRequest);
			// With no stored item of those key values objID stays null and the new item is kept.
			if(oldItemSet.getNumberOfRows() > 0)
			{
				itemSet = oldItemSet;
				objID = itemSet.getXDItem(0).getObjectID();
			}
			if(objID != null)
			{
				XDObject obj = connection.getXDObject(objID);

				// For a class with subclasses the item set is rebuilt on the object's bottom
				// class, so the form shows that subclass's properties.
				if(! xdc.isBottomClass())
				{
					obj = connection.getXDObject(objID);
					XDClass bottomClass = obj.getBottomXDClass();
					xdc = bottomClass;
					itemSet = getXDItemSet(xdc, formName, patternName);
				}

				itemSet.setXDObject(0,obj);
				itemSet.fetchValues(0);

				modify = true;
			}
		}
		else
		{
			objID = ExcaliburUtil.getParameter(pageRequest, _handler, "OBJ_ID");
			if(objID != null)
			{
				object = connection.getXDObject(objID);

				if(! xdc.isBottomClass())
				{
					object = connection.getXDObject(objID);
					XDClass bottomClass = object.getBottomXDClass();
					xdc = bottomClass;
					itemSet = getXDItemSet(xdc, formName, patternName);
				}

				itemSet.setXDObject(0,object);
				itemSet.fetchValues(0);

				modify = true;
			}
		}

		CustomEditModel model = new CustomEditModel(connection, itemSet, requestPageId, invalidateLinkURL, stateId, ExcaliburUtil.getParameter(pageRequest, _handler, "page"));
		model.setXDClass(xdc);
		model.setModify(modify);

		model.setShowSystemFields(config.isshowSystemFields());

		//if the pattern was not the one the user specified use a generic message
		if(formName != null && ! formName.equals(itemSet.getXDForm().getLabel()))
		{
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(pageRequest,
		                                                  "Excalibur.CustomEditComponent.FORM_NOT_FOUND_LOADING_PREFFERED"));
		}

		model.setCurrentXDFormName(itemSet.getXDForm().getLabel());

		//get all unique forms to drive the form dropdown
		if(! config.isShowConfigsAsPage())
		{
			//with the new Dynamic configs, always get the unique ones
			Vector uniqueForms = getUniqueXDFormDescriptors(xdc);

			if(uniqueForms != null)
				model.setUniqueXDFormDescriptors(uniqueForms);
		}

		// The model is stored under the state before defaults are applied and related forms are
		// built, so those steps and later events find it.
		_handler.setModel(stateId, pageRequest, model);


		// Defaults are applied only when there is no object ID, meaning an insert.
		if(objID == null || objID.trim().length() == 0)
		{
			//this is an insert operation
			applyDefaultValues(model, 0);
		}

		XDForm form = itemSet.getXDForm();
		if(form.isCompound())
		{
			addRelatedForms(form, stateId, model, model, pageRequest);
		}

		return model;
	}
	/**
	 * Handles Edit page preview for forms editor.
	 * see superclass for params
	 */
	public ExcaliburComponentModel doInitModelForFormsPreview(String stateId, PageRequest pageRequest)
	throws Exception
	{
		//get current connection
		XDConnection connection = null;
		connection =UIHelper.getSavedXDConnection(pageRequest);

		XDItemSet itemSet = null;
		XDClass xdc = null;

		// The preview form is taken from the session under "PreviewForm"; it is always shown as a
		// new item with defaults.
		XDForm form = (XDForm)pageRequest.getSessionAttribute("PreviewForm");
		xdc = form.getOwningXDClass();
		itemSet = form.getXDItemSet();

		//get history information
		String requestPageId = null;
		String invalidateLinkURL = null;
		HttpHistoryManager historyManager = HttpHistoryManager.getHttpHistoryManager(pageRequest.getServletRequest().getSession());

		HttpHistory history = historyManager.getMostRecent();

		if(history != null)
		{
			requestPageId = history.getPageId();
			invalidateLinkURL = history.getURL();

			//if this is the same page, let us get the previous page
			if(requestPageId.equals(ExcaliburUtil.getParameter(pageRequest, _handler, "page")))
			{
				Enumeration histories = historyManager.histories();
				histories.nextElement(); //most recent one

				if(histories.hasMoreElements())
					history = (HttpHistory)histories.nextElement(); //this is the previous page

				requestPageId = history.getPageId();
				invalidateLinkURL = history.getURL();
			}

			if(invalidateLinkURL.indexOf("EVENT=noop") > 0)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(invalidateLinkURL.substring(0, invalidateLinkURL.indexOf("EVENT=noop")));
				sb.append("EVENT=refresh");
				sb.append(invalidateLinkURL.substring(invalidateLinkURL.indexOf("EVENT=noop")+"EVENT=noop".length()));
				invalidateLinkURL = sb.toString();
			}
		}
		boolean modify = false;

		CustomEditModel model = new CustomEditModel(connection, itemSet, requestPageId, invalidateLinkURL, stateId, ExcaliburUtil.getParameter(pageRequest, _handler, "page"));
		model.setXDClass(xdc);
		model.setModify(modify);

		model.setCurrentXDFormName(itemSet.getXDForm().getLabel());

		_handler.setModel(stateId, pageRequest, model);

		itemSet.insertRowAtBeginning();

		//this is an insert operation
		applyDefaultValues(model, 0);

		if(form.isCompound())
		{
			addRelatedForms(form, stateId, model, model, pageRequest);
		}

		return model;
	}

	/**
	 * Prepares the config model and returns the url of the config page
	 * @return			the config page url.
	 */
	public String doConfig(XDConnection connection, String stateId, PageRequest pageRequest)
	throws XDException, Exception
	{
		String pageName = "ConfigPage";
		String invokerId = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
		String componentName = _handler.getComponentName(); // Get the current component name

		String action = "load";
		String configURL = UIHelper.createPageURL(pageRequest,
												     pageName,
												     action,
												     "STATE=" + stateId +
												     "&invokerPage=" + invokerId);

		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);
		XDItemSet itemSet = model.getXDItemSet();
		XDForm form = itemSet.getXDForm();

		XDObject obj = itemSet.getXDObject(0);
		String objID = obj.getObjectID();

		String objApplyURL = UIHelper.createPageURL(pageRequest,
													 invokerId,
													 "applyconfig",
													 "STATE=" + stateId);
		String objCancelURL = UIHelper.createPageURL(pageRequest,
													 invokerId,
													 "cancelconfig",
													 "STATE=" + stateId);

		// When the item has an object, its ID is carried on the apply and cancel URLs so
		// applyconfig can reload the same object on the new form.
		if(objID != null)
		{
			objApplyURL = objApplyURL + "&OBJ_ID=" + objID;
			objCancelURL = objCancelURL + "&OBJ_ID=" + objID;
		}

		ConfigModel configModel = new ConfigModel(connection, stateId, pageName, form, componentName, objApplyURL, objCancelURL);

		//check to see if all the forms are done or only the dynamic ones
		if(! ((CustomEditConfigData)((CustomEditComponent)_handler).getConfigDataSource()).isShowCompoundConfigs())
		{
			configModel.setShowCompoundForms(false);
		}

		model.setConfigModel(configModel);
		String cmpID = (new ConfigComponent()).getComponentName();
		// The config model is stored in the state under the ConfigComponent's name, where the
		// config page looks for it.
		ExcaliburUtil.setStateAttribute(stateId, pageRequest, cmpID, configModel);

		return configURL;
	}

	/**
	 * Apply the configurations from the config page.
	 * @return			the updated model.
	 */
	public CustomEditModel doApplyConfig(String stateId, PageRequest pageRequest)
	throws XDException, Exception
	{
		CustomEditModel model = ((CustomEditModel)getSavedModel(stateId, pageRequest));
		// Related models belong to the old form, so they are dropped before the form is replaced.
		doRemoveAllRelated(stateId, pageRequest);

		ConfigModel configModel = model.getConfigModel();

		String pattern = configModel.getSelectedPattern();

		XDForm form = configModel.getSelectedForm();
		XDItemSet itemSet = form.getXDItemSet();

		// The selected form's item set is reused, so it is reset to exactly one blank row before
		// the object is loaded.
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();

		String objID= ExcaliburUtil.getParameter(pageRequest, _handler, "OBJ_ID");
		if(objID != null)
		{
			itemSet.setXDObject(0,model.getXDConnection().getXDObject(objID));
			itemSet.fetchValues(0);
		}

		applyPattern(pattern, itemSet, false);

		model.setXDItemSet(itemSet);

		form = itemSet.getXDForm();

		// Defaults go only to a new item on a simple form; compound forms get defaults per related
		// model inside addRelatedForms.
		if (objID == null || objID.trim().length() == 0)
		{
			//if there is an object id the default values are not being applied
			if(! form.isCompound())
			{
				applyDefaultValues(model, 0);
			}
		}

		if(form.isCompound())
		{
			addRelatedForms(form, stateId, model, model, pageRequest);
		}

		return model;
	}

	/**
	 * Handles form change
	 * @return			the updated model.
	 */
	public CustomEditModel doChangeForm(String stateId, PageRequest pageRequest)
	throws XDException, Exception
	{
		CustomEditModel model = ((CustomEditModel)getSavedModel(stateId, pageRequest));

		String formName = ExcaliburUtil.getParameter(pageRequest, _handler, "VIEW_NAME");
		if(formName != null)
		{
			if(model.getXDClass().getEditXDFormByName(formName) != null)
			{
				// Related models are removed only when the named form exists; an unknown name
				// leaves the item set as it was.
				doRemoveAllRelated(stateId, pageRequest);
				XDItemSet itemSet = model.getXDClass().getEditXDFormByName(formName).getXDItemSet();

				itemSet.removeAllRows();
				itemSet.insertRowAtBeginning();

				String objID= ExcaliburUtil.getParameter(pageRequest, _handler, "OBJ_ID");
				if(objID != null)
				{
					itemSet.setXDObject(0,model.getXDConnection().getXDObject(objID));
					itemSet.fetchValues(0);
				}

				model.setXDItemSet(itemSet);

				XDForm form = itemSet.getXDForm();

				if(form.isCompound())
				{
					addRelatedForms(form, stateId, model, model, pageRequest);
				}

				//set the current form name being edited
				model.setCurrentXDFormName(formName);
			}
		}

		return model;
	}

	/**
	 * Handles applying move (first step) resulting in opening the new edit page
	 * @return			the updated model.
	 */
	public CustomEditModel doApplyMove(String stateId, PageRequest pageRequest)
	throws XDException, Exception
	{
		CustomEditModel model = ((CustomEditModel)getSavedModel(stateId, pageRequest));

		//remove the related forms
		doRemoveAllRelated(stateId, pageRequest);

		// Move is done in two steps: this one prepares the target item, and doCommit executes the
		// move from the stored source item.
		model.setMove(true);

		//we need the following 3 things
		//1. Source XDItem
		//2. Source XDClass
		//3. Target XDClass


		//get source class, item values from the parent/base form
		String className = ExcaliburUtil.getParameter(pageRequest, _handler, "CLS_NAME");

		XDItemSet itemSet = model.getXDItemSet();
		XDObject sourceXDObject = itemSet.getXDObject(0);
		XDItem sourceXDItem = itemSet.getXDItem(0);
		model.setSourceXDItemForMove(sourceXDItem); //source items stored in main class/form

		XDClass targetXDClass = model.getXDConnection().getXDClassByName(className);
		XDItem alternateTargetXDItem = null;
		XDItemSet alternateTargetXDItemSet = null;

		//mostly this should be the default form
		XDForm alternateTargetXDForm = targetXDClass.getDetailEditXDForm();

		//copy the source values to this new item
		alternateTargetXDItemSet = alternateTargetXDForm.getXDItemSet();
		alternateTargetXDItemSet.insertRowAtBeginning();
		alternateTargetXDItem = alternateTargetXDItemSet.getXDItem(0);
		// The target row shares the source's object, so the move keeps the item's identity while
		// it changes class.
		alternateTargetXDItem.setXDObject(sourceXDObject);

		//get the values from the source to destination
		copyValuesByDBNameFromSourceToTargetItemForMove(sourceXDItem, alternateTargetXDItem);

		//for use by commit below
		sourceXDItem.setTargetXDItemForMove(alternateTargetXDItem);

		//change the model
		model.setXDClass(targetXDClass);
		// Row 0 of the original item set is marked MOVE with its target class; doCommit checks
		// this mark on the stored source item.
		itemSet.setTargetXDClass(0, targetXDClass);
		itemSet.setEditOperation(0, XDEditOperationENC.MOVE);

		// From here on the page edits the target item, while the source item stays reachable
		// through the model for commit.
		model.setXDItemSet(alternateTargetXDItemSet);
		XDForm form = alternateTargetXDItemSet.getXDForm();

		if(form.isCompound())
		{
			addRelatedForms(form, stateId, model, model, pageRequest);
		}

		//really this needs to be there
		model.setModified(true);

		return model;
	}

	/**
	 * Handles applying copy
	 * @return			the updated model.
	 */
	public CustomEditModel doApplyCopy(String stateId, PageRequest pageRequest)
	throws XDException, Exception
	{
		CustomEditModel model = ((CustomEditModel)getSavedModel(stateId, pageRequest));

		//remove the related forms
		doRemoveAllRelated(stateId, pageRequest);

		//we need the following 3 things
		//1. Source XDItem
		//2. Source XDClass
		//3. Target XDClass


		//get source class, item values from the parent/base form
		String className = ExcaliburUtil.getParameter(pageRequest, _handler, "CLS_NAME");

		XDItemSet itemSet = model.getXDItemSet();
		XDItem sourceXDItem = itemSet.getXDItem(0);
		XDForm sourceXDForm = itemSet.getXDForm();



		XDClass targetXDClass = model.getXDConnection().getXDClassByName(className);
		XDItem alternateTargetXDItem = null;
		XDItemSet alternateTargetXDItemSet = null;

		//mostly this should be the default form
		XDForm alternateTargetXDForm = targetXDClass.getDetailEditXDForm();

		//copy the source values to this new item
		alternateTargetXDItemSet = alternateTargetXDForm.getXDItemSet();
		alternateTargetXDItemSet.insertRowAtBeginning();
		// The target row gets no object, so the copy is inserted as a new item at commit.
		alternateTargetXDItem = alternateTargetXDItemSet.getXDItem(0);

		//get the values from the source to destination
		XDFormProperty sourceXDProperties[] = null;
		XDFormProperty targetXDProperties[] = null;

		//check to see the level of information that is shown
		if(((CustomEditConfigData)((CustomEditComponent)_handler).getConfigDataSource()).isShowSubordinates())
		{
			sourceXDProperties = sourceXDForm.getXDFormProperties(true);
			targetXDProperties = alternateTargetXDForm.getXDFormProperties(true);
		}
		else
		{
			sourceXDProperties = sourceXDForm.getXDFormProperties();
			targetXDProperties = alternateTargetXDForm.getXDFormProperties();
		}

		XDValue srcXDValue = null;
		//we assume that if the db names are equal then the types are equal
		for(int i =0; i < sourceXDProperties.length ; i++)
		{
			String sourcedbName = sourceXDProperties[i].getDBName();
			srcXDValue = sourceXDItem.getXDValue(sourceXDProperties[i]);

			for(int j=0; j< targetXDProperties.length; j++)
			{
				if(sourcedbName.equals(targetXDProperties[j].getDBName()))
				{
					if(targetXDProperties[j].isPointer() && sourceXDProperties[i].isPointer())
					{
						//if both are ptrs, then set only the underlying pk value
						if(targetXDProperties[j].getPointedAtXDClass().getLabel().equals(sourceXDProperties[i].getPointedAtXDClass().getLabel()))
						{
							//if it is a pointer we need to only get the PK values and set it
							XDProperty targetPK[] = targetXDProperties[j].getPointedPrimaryKeys();
							XDProperty sourcePK[] = sourceXDProperties[i].getPointedPrimaryKeys();

							for(int s = 0; s < sourcePK.length; s++)
							{
								String sourcePKDBName = sourcePK[s].getDBName();

								for (int t = 0; t < targetPK.length; t++)
								{
									if(sourcePKDBName.equals(targetPK[t].getDBName()))
									{
										srcXDValue =sourceXDItem.getXDValue((XDFormProperty)sourcePK[s]);
										alternateTargetXDItem.setXDValue((XDFormProperty)targetPK[t], srcXDValue);
									}
								}
							}

							// The first target property that takes the value ends the search for
							// this source property. A pointer to a differently labelled class
							// keeps searching the remaining targets.
							break;
						}
					}
					else if(targetXDProperties[j].isPointer() && !sourceXDProperties[i].isPointer())
					{
						continue;
					}
					else if(!targetXDProperties[j].isPointer() && sourceXDProperties[i].isPointer())
					{
						continue;
					}
					else //if not pointers, then set all values
					{
						alternateTargetXDItem.setXDValue(targetXDProperties[j], srcXDValue);
						break;
					}
				}
			}
		}

		//change the model
		model.setXDClass(targetXDClass);
		model.setXDItemSet(alternateTargetXDItemSet);

		XDForm form = alternateTargetXDItemSet.getXDForm();

		if(form.isCompound())
		{
			addRelatedForms(form, stateId, model, model, pageRequest);
		}

		//really this needs to be there
		model.setModified(true);

		return model;
	}

	/**
	 * Handles duplicate item
	 * @return			the updated model.
	 */
	public CustomEditModel doDuplicateItem(String stateId, PageRequest pageRequest)
	throws XDException, Exception
	{
		CustomEditModel model = ((CustomEditModel)getSavedModel(stateId, pageRequest));

		XDItemSet itemSet = model.getXDItemSet();
		XDItem sourceItem = itemSet.getXDItem(0);
		// A blank row is inserted at index 0 and given the old item's values through copyValues;
		// the old row, now at index 1, is then removed, leaving one row.
		itemSet.insertRowAtBeginning();
		XDItem targetItem = itemSet.getXDItem(0);
		sourceItem.copyValues(targetItem);
		itemSet.removeRow(1);

		model.setXDItemSet(itemSet);

		return model;
	}

	/**
	 * Loads the item selector for the selected pointer.
	 * @return			the item selector page url
	 */
	public String doLoadItemSelector(String stateId, PageRequest pageRequest) throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		//get the display values from the form to update the cache
		mergeFormInputIntoItemSet(model, pageRequest);

		String pointerAlias = ExcaliburUtil.getParameter(pageRequest, _handler, "POINTER_ALIAS");
		model.setSelectedPointerAlias(pointerAlias);

		// The pointed-at class is read from the request, not from the pointer property; the alias
		// is kept on the model for doApplyItemSelection.
		XDClass pointedAtXDClass = ExcaliburUtil.getXDClass(model.getXDConnection(),pageRequest,_handler);
		String invokerPage = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
		String pageName = ((CustomEditConfigData)((CustomEditComponent)_handler).getConfigDataSource()).getItemSelectorDestination();
		String action = "init";
		return UIHelper.createPageURL(	pageRequest,
										pageName,
										action,
										"CLS_NAME=" + pointedAtXDClass.getDBName() +
										"&STATE=" + stateId +
										"&invokerPage=" + invokerPage);
	}

	/**
	 * Handles Item navigator load
	 * @return			the navigator page url
	 */
	public String doLoadNavigator(String stateId, PageRequest pageRequest) throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		//get the display values from the form to update the cache
		mergeFormInputIntoItemSet(model, pageRequest);

		XDItemSet itemSet = model.getXDItemSet();
		CustomEditConfigData config = ((CustomEditConfigData)((CustomEditComponent)_handler).getConfigDataSource());

		String baseXDClassDBName = itemSet.getXDForm().getBaseXDClass().getDBName();
		String pageName = config.getNavigatorDestination();
		String action = "load";
		return UIHelper.createPageURL(	pageRequest,
										pageName,
										action,
										"ALLOW_INTER_CLASS=false" +
										"&CLS_NAME=" + baseXDClassDBName +
										"&STATE=" + stateId +
										"&INVOKER=" + _handler.getComponentName() +
										"&invokerPage=" + ExcaliburUtil.getParameter(pageRequest, _handler, "page"));
	}

	/**
	 * Handles Item Category Browser load
	 * @return			the category browser page url
	 */
	public String doLoadCategoryBrowser(String stateId, PageRequest pageRequest) throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		//get the display values from the form to update the cache
		mergeFormInputIntoItemSet(model, pageRequest);

		String pointerAlias = ExcaliburUtil.getParameter(pageRequest, _handler, "SELECTED_PROP");
		model.setSelectedPointerAlias(pointerAlias);
		XDFormProperty formProperty = (XDFormProperty)getXDPropertyGivenAlias(model, pointerAlias);
		XDClass pointedAtXDClass = formProperty.getPointedAtXDClass();


		String invokerPage = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
		String pageName = "EditCategoryBrowserPage";
		String action = "init";
		// OPERATION_TYPE=edit tells the category browser to return to this page; the chosen class
		// comes back as CLS_NAME in doApplyCategoryBrowser.
		String operationType = "edit";

		return UIHelper.createPageURL(	pageRequest,
										pageName,
										action,
										"START_CLASS=" + UIHelper.encodeURL(pointedAtXDClass.getName()) +
										"&STATE=" + stateId +
										"&invokerPage=" + invokerPage +
										"&OPERATION_TYPE=" + operationType);
	}

	/**
	 * Handles Edit item
	 * @return			the updated model.
	 */
	public CustomEditModel doModify(String stateId, PageRequest pageRequest)
	throws Exception
	{
		return doEdit(stateId, pageRequest, XDEditOperationENC.MODIFY);
	}
	/**
	 * Handles Insert item
	 * @return			the updated model.
	 */
	public CustomEditModel doInsert(String stateId, PageRequest pageRequest)
	throws Exception
	{
		return doEdit(stateId, pageRequest, XDEditOperationENC.INSERT);
	}
	/**
	 * Handles delete item
	 * @return			the updated model.
	 */
	public CustomEditModel doDelete(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = doEdit(stateId, pageRequest, XDEditOperationENC.DELETE);
		// Only a delete without error resets the page to a blank insert row; a failed delete keeps
		// the item on screen with its alert.
		if(! model.getHasError()) //delete without error
		{
			//reload the insert page
			doClear(stateId, pageRequest);
		}

		return model;
	}

	/**
	 * Handles pattern change
	 * @return			the updated model.
	 */
	public CustomEditModel doPatternChange(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		String patternName = ExcaliburUtil.getParameter(pageRequest, _handler, "PATTERN_NAME");

		XDItemSet itemSet = model.getXDItemSet();
		// Row 0 is replaced by a blank row before the pattern is applied, so any unsaved input is
		// lost.
		itemSet.removeRow(0);
		itemSet.insertRowAtBeginning();

		applyPattern(patternName, itemSet, false);

		model.setCurrentPattern(patternName);

		return model;
	}

	/**
	 * Gets the model for the state, looking it up among the related models of the start state first
	 */
	public BaseEditModel getModel(String stateId, PageRequest pageRequest)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Start CustomEditEventHandler->getModel()", 5);
		}
		long start = System.currentTimeMillis();

		String componentName = _handler.getComponentName();

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Getting Model :: " + componentName + " for State:: " + stateId, 1);
		}

		String startStateId = ExcaliburUtil.getStartStateId(stateId, pageRequest);

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Getting Model :: " + componentName + " for State:: " + startStateId, 1);
		}

		// The start state's model is checked first, and a related model registered under the
		// requested state wins; otherwise the model stored directly under the state is used.
		CustomEditModel model = (CustomEditModel)ExcaliburUtil.getStateAttribute(startStateId, pageRequest, componentName);

		if(model == null)
		{
			model = (CustomEditModel)ExcaliburUtil.getStateAttribute(stateId, pageRequest, componentName);
		}
		else if(stateId != null)
		{
			//look for the related model with this state within the start state model
			CustomEditModel relatedEditModel = model.getEditModelGivenState(stateId);

			if(relatedEditModel != null)
				model = relatedEditModel;
			else
				model = (CustomEditModel)ExcaliburUtil.getStateAttribute(stateId, pageRequest, componentName);
		}

		long interval = System.currentTimeMillis() - start;
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "End CustomEditEventHandler->getModel(): Total Time: " + interval + " milliseconds", 5);
		}

		return model;
	}

	/**
	 * Sets the item selected in the item selector into the selected pointer
	 */
	public CustomEditModel doApplyItemSelection(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		XDItemSet itemSet = model.getXDItemSet();
		String objID = ExcaliburUtil.getParameter(pageRequest, _handler, "OBJ_ID");

		// Row is passed as the text "0"; populatePointer parses it.
		populatePointer(pageRequest, itemSet, "0", model.getSelectedPointerAlias(), objID);

		model.setState(stateId);
		model.setIsComingFromItemSelector(true);

		return model;
	}

	CustomEditModel doToggleSystemFields(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);
		model.toggleShowSystemFields();
		return model;
	}

	/**
	 * Clears the value of the selected pointer
	 */
	public CustomEditModel doClearPointer(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		XDItemSet itemSet = model.getXDItemSet();

		//get the display values from the form
		mergeFormInputIntoItemSet(model, pageRequest);

		clearPointer(itemSet, ExcaliburUtil.getParameter(pageRequest, _handler, "POINTER_ALIAS"), 0);

		return model;
	}

	/**
	 * Does the actual edit operation
	 * @param stateId		the model state id
	 * @param pageRequest	the page being processed.
	 * @param operation		the edit operation.
	 * @return			the updated model.
	 */
	public CustomEditModel doEdit(String stateId, PageRequest pageRequest, XDEditOperationENC operation)
	throws Exception
	{
		// doEdit does not use the saved item set. doInitModel rebuilds the model from the request
		// (class, object ID or primary keys) and stores it under this state, and only then is the
		// posted form input merged onto it.
		CustomEditModel model = (CustomEditModel)doInitModel(stateId, pageRequest);
		XDItemSet itemSet = model.getXDItemSet();
		XDConnection con = model.getXDConnection();
		XDForm form = itemSet.getXDForm();
		form.setDataReturnMode(true);
		form.setOverrideAutoSequenceProperties(true);

		//get the display values from the form
		mergeFormInputIntoItemSet(model, pageRequest);

		// Inserts drop externally derived values before executing. Modify and delete instead clear
		// the modified mark on system properties so they are not sent as user edits.
		if(operation == XDEditOperationENC.INSERT)
			clearExternallyDerivedProperties(itemSet);
		else
			undoMarkModifiedFlagForSystemProperties(itemSet);

		itemSet.setEditOperation(0, operation);
		if(((CustomEditConfigData)((CustomEditComponent)_handler).getConfigDataSource()).isEnableOCAValidation())
		{
			form.enableOCA(true);
		}
		//finally execute
		if(itemSet.executeEdit(0))
		{
			//everything was successful
			String alert = "";
			if(operation == XDEditOperationENC.INSERT)
			{
				alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
						                                            "Excalibur.CustomEditComponent.SUCCESS_INFO_INSERT");
				// After a successful insert the model switches to modify mode, so submitting the
				// same page again targets the new item instead of inserting a second one.
				model.setModify(true);
			}
			else if(operation == XDEditOperationENC.DELETE)
			{
				alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
						                                            "Excalibur.CustomEditComponent.SUCCESS_INFO_DELETE");
			}
			else if(operation == XDEditOperationENC.MODIFY)
			{
				alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
																		"Excalibur.CustomEditComponent.SUCCESS_INFO_MODIFY");
			}
			else
			{
				alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
                                                                    "Excalibur.CustomEditComponent.SUCCESS_INFO");
			}

			model.setAlert(alert);

			if(operation == XDEditOperationENC.INSERT)
			{
				model.setModify(true);
			}

			//reset modified flag if we have successfully done what we were suppose to do
			model.setModified(false);
		}
		else
		{
			// On failure the externally derived values cleared for an insert are put back so the
			// page shows them again.
			revertExternallyDerivedProperties(itemSet);

			XDEditStatusENC status = itemSet.getEditStatus(0);
			String alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
							                                           "Excalibur.CustomEditComponent.EDIT_CANCELLED");

			// A cancelled edit, whether reported by status or by an EditCancelledException, only
			// shows the cancel alert and does not flag the model as failed.
			if(status == XDEditStatusENC.CANCELLED)
			{
				model.setAlert(alert);
			}
			else
			{
				XDException exception = itemSet.getEditXDException(0);

				if(exception instanceof XDEditException.EditCancelledException)
				{
					model.setAlert(alert);
				}
				else
				{
					//pass it on to the  user
					model.setAlert(exception.getLocalizedMessage(con.getXDLocaleInfo().getLocale()));
					model.setException(exception);
					model.setHasError(true);
				}
			}
		}

		return model;
	}

	/**
	 * Clears the item set and goes to insert mode
	 */
	public CustomEditModel doClear(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		XDItemSet itemSet = model.getXDItemSet();
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();

		model.setModify(false);

		return model;
	}

	/**
	 * Clears the values of the item while keeping its object
	 */
	public CustomEditModel doClearValues(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel model = (CustomEditModel)getSavedModel(stateId, pageRequest);

		XDItemSet itemSet = model.getXDItemSet();
		XDItem sourceItem = itemSet.getXDItem(0);
		// A blank row is added at the end and given the current item's object, then the old row is
		// removed, so the item keeps its identity with empty values.
		XDItem copyItem = itemSet.getXDItem(itemSet.insertRowAtEnd());
		copyItem.setXDObject(sourceItem);
		itemSet.removeRow(0);

		model.setModify(true);

		return model;
	}

	/**
	 * Handles Valid Values Selection change - based on the rule that you load the validvalues,
	 * select the value then and only then Apply, we save the state of edit page not the new one on valid values
	 */
	public CustomEditModel doApplyValidValues(String stateId, PageRequest pageRequest) throws Exception
	{
		ValidValuesModel model = (ValidValuesModel)pageRequest.getSessionAttribute("VALID_VALUES_MODEL");

		if(model == null)
		{
			throw new ExcaliburException("ValidValuesModel - Model not initialized.");
		}

		XDFormProperty prop = (XDFormProperty)model.getXDProperty();

		// For a range property the value was already set during the valid values init or search
		// event, so the request parameter is not read.
		if(prop.getValidValueType() != XDVVTypeENC.RANGE)
		{
			model.setSelectedValue(ExcaliburUtil.getParameter(pageRequest, _handler, "SELECTED_VALUE"));
		}
		else
		{
			// For a range property, the selected value is set as part of the init/search event of
			// validvalues processing
		}

		// The edit model is looked up by the state stored in the valid values model, not by the
		// request's state.
		CustomEditModel editModel = (CustomEditModel)getSavedModel(model.getState(), pageRequest);

		XDItemSet itemSet = editModel.getXDItemSet();
		itemSet.setStringValue(0, prop, model.getSelectedValue());

		return editModel;
	}

	/**
	 * Stores the selected prefill value
	 */
	protected CustomEditModel storeSelectedPrefillValue(String stateId, PageRequest pageRequest) throws Exception
	{

		CustomEditModel ceModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		String prefillValueId = ExcaliburUtil.getParameter(pageRequest, _handler, "_DYN_PREFILL_VALUE");

		ceModel.setSelectedPrefillValue(prefillValueId);

		return ceModel;

	}

	/**
	 * Handles Valid Values load
	 */
	protected String doLoadValidValues(String stateId, PageRequest pageRequest) throws Exception
	{
		String pageName = "EditValidValuesPage";

		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		String xdPropAlias = ExcaliburUtil.getParameter(pageRequest, _handler, "SELECTED_PROP");

		String textFormFieldId = ExcaliburUtil.getParameter(pageRequest, _handler, "TEXT_FIELD");

		String destForm = ExcaliburUtil.getParameter(pageRequest, _handler, "DEST_FORM_ID");

		XDProperty prop = getXDPropertyGivenAlias(editModel, xdPropAlias);

		XDUOM xduom = null;
		String strUOM = ExcaliburUtil.getParameter(pageRequest, _handler, "u_" + xdPropAlias);
		// An empty unit counts as none; a non-empty unit is matched against the property's units
		// by label.
		if ((strUOM !=null) && strUOM.equals(""))
			strUOM = null;


		XDUOM xduoms[] = null;

		if (strUOM !=null)
		{
			xduoms = prop.getXDUOMs();

			for (int i = 0; i < xduoms.length; i++)
			{
				XDUOM thisUOM = xduoms[i];

				if (thisUOM.getLabel().equals(strUOM))
				{
					xduom = thisUOM;

					break;
				}
			}
		}


		String componentName = _handler.getComponentName();

		ValidValuesModel model = new ValidValuesModel(prop, editModel.getXDConnection(), stateId,
			pageName, componentName, textFormFieldId, destForm);

		if (xduom != null)
			model.setCurrentXDUom(xduom);
		
		model.setComingFromEdit(true);

		// Set Valid Values Model in the Session
		pageRequest.setSessionAttribute("VALID_VALUES_MODEL", model);

		return UIHelper.getBaseURL(pageRequest) + "?page=" +
			pageName + "&STATE=" + stateId;
	}

	/**
	 * Replaces the values in the form to the ITemset
	 * cleans up all the alerts.
	 */
	protected void mergeFormInputIntoItemSet(CustomEditModel editModel, PageRequest pageRequest) throws XDException, Exception
	{

		//remove all alerts at the start of processing to capture only the here
		editModel.resetAlert();

		XDItemSet itemSet = editModel.getXDItemSet();

		//get the form used as the default display for the edit page
		XDForm form = itemSet.getXDForm();

		XDFormProperty props[] = null;

		// Every property is merged even after one fails, so all validation alerts collect on the
		// model before the single exception below is thrown.
		boolean valMerged = true;
		boolean isModified = false;

		CustomEditConfigData config = (CustomEditConfigData) ((CustomEditComponent) _handler).getConfigDataSource();

		boolean checkForEditablePropertyRWF = config.useIsEditable();

		//based on the display settings get the props
		if (config.isShowSubordinates())
			props = form.getXDFormProperties(true);
		else
			props = form.getXDFormProperties();

		for(int i = 0; i < props.length; i++)
		{
			XDFormProperty prop = props[i];

			// With "Is Editable" turned on, non-editable properties are skipped as well as hidden
			// and externally derived ones.
			if(checkForEditablePropertyRWF)
			{
				// "Is Editable" replaces the pattern based rwf checks
				if(prop.isHidden() || prop.isHiddenFromDisplay() || prop.isDerivedExternally() || !prop.isEditable())
					continue;

			}
			else
			{

			// display=hidden prop's i.e. system fields are submitted as null instead of "0" by some browers,
			//			  which causes: the edited and actual values in view are different
			//			  (though db has the correct value, it appears as "0" later),
			//			  thus we skip these system fields
			if(prop.isHidden()  || prop.isHiddenFromDisplay() || prop.isDerivedExternally())
				continue;

			}

			boolean value =  mergeColumnValue(editModel, prop, pageRequest);
			if(valMerged) valMerged = value;

			boolean isAttrModified = itemSet.isValueModified(0, prop);
			if(! isModified) isModified = isAttrModified;
		}

		if(! valMerged)
		{
			throw new ExcaliburException(editModel.getAlert());
		}

		// The model is only ever set to modified here, never cleared; clearing happens after a
		// successful edit or commit.
		if(isModified)
		{
			editModel.setModified(true);
		}

	}

	/**
	 * Merges the value of one property from the form into the item set
	 */
	protected boolean mergeColumnValue(CustomEditModel editModel, XDFormProperty prop, PageRequest pageRequest) throws XDException, Exception
	{
		//assumes that the cells have been already checked
		XDItemSet itemSet = editModel.getXDItemSet();

		String alias = prop.getUniqueIdentificationString();

		// Get the value
		StringBuffer cellBuffer = new StringBuffer();
		// Request parameters are named "e_" plus the property's unique identification string for
		// the value and "u_" plus the same string for the unit, e.g. "e_abc" and "u_abc" for alias
		// "abc".
		cellBuffer.append("e_");
		cellBuffer.append(alias);
		String cell = cellBuffer.toString();

		StringBuffer unitBuffer = new StringBuffer();
		unitBuffer.append("u_");
		unitBuffer.append(alias);
		String uomCell = unitBuffer.toString();

		//from here on we assume that everything is valid
		boolean hasPassedValidation = true;
		String value = null;
		String currentEvent = ExcaliburUtil.getParameter(pageRequest,_handler,"EVENT");

		value = ExcaliburUtil.getParameter(pageRequest, _handler, cell);
		// Except during a modify event an empty field counts as no value. During modify an empty
		// string is kept, and a missing parameter means keep the stored value.
		if ((!currentEvent.equals("modify")) && (value !=null) && value.equals(""))
			value = null;

		String strUOM = null;
		XDUOM xduom = null;

		strUOM = ExcaliburUtil.getParameter(pageRequest, _handler, uomCell);

		if ((strUOM !=null) && strUOM.equals(""))
			strUOM = null;

		if(Output.Debug)
		{
			Output.write(prop.getLabel() + " = " + value + " @" + strUOM, 1);
		}

		if (strUOM !=null)
		{
			XDUOM xduoms[] = null;

			xduoms = prop.getXDUOMs();

			for (int i = 0; i < xduoms.length; i++)
			{
				xduom = xduoms[i];

				if (xduom.getLabel().equals(strUOM))
				{
					//this should execute only once
					editModel.setDisplayUOM(prop, xduom);

					break;
				}
			}
		}

		//now handle pointers
		if(prop.isPointer())
		{
			// For a pointer, "-1" and "0" mean nothing was picked in the list. "0" or an empty
			// value with no primary key input clears the pointer. Any other case clears only the
			// display value and unmarks it, leaving the key fields below to decide.
			if(value != null && (! value.equals("-1")) && (! value.equals("0")))
			{
				// User has selected a different object id
				//this will set either the primary key or the guid
				hasPassedValidation = setXDItemSetValue(editModel, 0, prop, value, null);
			}
			else if (value != null && (value.equals("0") || value.equals("")) &&
				! hasPrimaryKeyValues(prop, pageRequest))
			{
				hasPassedValidation = setXDItemSetValue(editModel, 0, prop, null, null);
			}
			else
			{
				itemSet.setStringValue(0, prop, null);
				itemSet.markValueAsModified(0, prop, false);
			}

			//take care of primary keys
			XDProperty[] pks = prop.getPointedPrimaryKeys();

			if(pks != null && pks.length > 0)
			{
				for(int i=0; i < pks.length; i++)
				{
					boolean pkPassedValidation = true;
					XDFormProperty pk = (XDFormProperty)pks[i];

					// Pseudo primary keys are not posted by the form, so only real keys are
					// merged; one failing key fails the whole pointer.
					if(! pk.isPointedPseudoPrimaryKey()) //if it is not a hidden pk
					{
						pkPassedValidation = mergeColumnValue(editModel, pk, pageRequest);
					}

					if(hasPassedValidation)
						hasPassedValidation = pkPassedValidation;
				}
			}
		}
		else
		{
			if(ExcaliburUtil.getParameter(pageRequest, _handler, "EVENT").equals("modify"))
			{
				System.out.println("Name of the property. >> " + prop.getLabel());
				if (value == null )
				{
					System.out.println("PROPERTY IS NULLL ****** Previous property >>> "+ itemSet.getStringValue(0,prop));
					hasPassedValidation = setXDItemSetValue(editModel, 0, prop, itemSet.getStringValue(0,prop), null);
				}
				else
				{
					System.out.println("Property is not nulll Value >>> "+ value);
					System.out.println("value of event >>>>>>>>>> "+ currentEvent);
					// The item selector flag is only ever raised here, when the selector is being
					// opened and the posted value differs from the stored one; it is not cleared
					// in this method.
					if(! editModel.isComingFromItemSelector()){
						if(currentEvent.equals("loaditemselector"))
						{
							String previousValue = itemSet.getStringValue(0,prop);
							if(previousValue != null && ! previousValue.equals(value))
								editModel.setIsComingFromItemSelector(true);
						}
					}
					hasPassedValidation = setXDItemSetValue(editModel, 0, prop, value, xduom);
				}

			}
			else
			{
				if (value !=null)
				{
					System.out.println("value of event >>>>>>>>>> "+ currentEvent);
					if(! editModel.isComingFromItemSelector()){
						if(currentEvent.equals("loaditemselector"))
						{
							String previousValue = itemSet.getStringValue(0,prop);
							if(previousValue != null && ! previousValue.equals(value))
								editModel.setIsComingFromItemSelector(true);
						}
					}
					hasPassedValidation = setXDItemSetValue(editModel, 0, prop, value, xduom);
				}

				// A field left empty clears the stored value only when one exists, so an untouched
				// empty field is not set again.
				if (value == null && itemSet.getStringValue(0,prop) != null)
				{
					hasPassedValidation = setXDItemSetValue(editModel, 0, prop, null, null);
				}
			}
		}
		System.out.println("value of retVal >>>> "+hasPassedValidation);
		return hasPassedValidation;
	}

	/**
	 * checks whether any of the pointed primary keys has a value in the request
	 */
	protected boolean hasPrimaryKeyValues(XDFormProperty prop, PageRequest pageRequest) throws Exception
	{
		XDProperty pks[] = prop.getPointedPrimaryKeys();

		if(pks != null && pks.length > 0)
		{
			for(int i=0; i < pks.length; i++)
			{
				XDFormProperty formProp = (XDFormProperty)pks[i];

				String alias = formProp.getUniqueIdentificationString();

				// Get the value
				StringBuffer cellBuffer = new StringBuffer();
				cellBuffer.append("e_");
				cellBuffer.append(alias);
				String cell = cellBuffer.toString();

				String value = null;

				value = ExcaliburUtil.getParameter(pageRequest, _handler, cell);

				// Empty strings count as absent. A key that is itself a pointer is searched
				// recursively through its own pointed keys.
				if ((value !=null) && value.equals(""))
					value = null;

				if(value != null) return true;

				//recursive deep search
				if(formProp.isPointer() && hasPrimaryKeyValues(formProp, pageRequest))
					return true;


			}
		}

		return false;
	}

	/**
	 * sets the value of the property in the item set
	 */
	protected boolean setXDItemSetValue(CustomEditModel editModel, int index, XDFormProperty prop, String value, XDUOM xduom) throws XDException
	{
		return setXDItemSetValue(editModel, index, prop, value, xduom, false);
	}

	/**
	 * adds edit models for the related forms of the given form
	 */
	protected void addRelatedForms(XDForm form, String stateId, CustomEditModel baseModel, CustomEditModel editModel, PageRequest pageRequest)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Start CustomEditEventHandler->addRelatedForms()", 5);
		}
		long start = System.currentTimeMillis();

		XDForm relForms[] = null;

		relForms = form.getRelatedXDForms();

		int noOfRelForms = relForms.length;

		//define all variables not to be redefined in loop
		XDForm relForm = null;
		XDRelationPath relationPath = null;
		String newStateId = null;
		XDItemSet relItemSet = null;
		XDObject object = null;
		CustomEditModel relEditModel = null;
		XDFormProperty baseFormProp = null;
		XDProperty prop = null;

		XDItemSet baseItemSet = editModel.getXDItemSet();

		/*
		 * Set the object of this item in the related form item set
		 */

		//dont care if the object exists already this will be overridden

		for(int i=0; i < noOfRelForms; i++)
		{
			relForm = relForms[i];

			relationPath = relForm.getXDRelationPath();

			newStateId = ExcaliburUtil.newSiblingState(stateId, pageRequest).getId();

			relItemSet = relForm.getXDItemSet();
			relItemSet.removeAllRows();
			relItemSet.insertRowAtBeginning();

			//caution: will only work if there is a outgoing relationship path
			//find the object in the related form using the guid
			prop = relationPath.getTerminalXDRelationNode().getXDProperty();
			baseFormProp = baseItemSet.getXDForm().getXDFormPropertyByDBName(prop.getDBName());

			object = null;

			// The related object is reached through the base item's pointer named by the terminal
			// node's property; a missing property or null ID leaves a blank row.
			if(baseFormProp != null) object = baseItemSet.getPointerValue(0, baseFormProp);

			if(object != null && ! object.isNullID())
			{
				//all the related item sets have only one rows
				relItemSet.setXDObject(0, object);
				relItemSet.fetchValues(0);

				//only need to set the operation if the object exists
				relItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
			}

			relEditModel = new CustomEditModel(baseModel, editModel, relItemSet, newStateId);

			//apply the default values for a new item
			if(relItemSet.getXDItem(0).getObjectID() == null)
			{
				//this is an insert operation
				applyDefaultValues(relEditModel, 0);
			}

			//make the connection effectively between the edited item in the parent to the child
			markEditedPointer(relEditModel, editModel, relationPath);

			addRelatedForms(relForm, newStateId, baseModel, relEditModel, pageRequest);
		}

		long interval = System.currentTimeMillis() - start;
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "End CustomEditEventHandler->addRelatedForms(): Total Time: " + interval + " milliseconds", 5);
		}

	}

	/**
	 * removes all the related edit models from the root edit model
	 */
	protected CustomEditModel doRemoveAllRelated(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);
		CustomEditModel baseModel = editModel.getRootEditModel();

		//remove the related models
		CustomEditModel currEditModel = null;

		//iterate backwards, since the related models are removed while looping
		for(int i = baseModel.getAllEditModels().size() - 1; i >= 0; i--)
		{
			// Every non-root model is removed, so after this the root model has no related models.
			currEditModel = (CustomEditModel)baseModel.getAllEditModels().elementAt(i);

			if(! currEditModel.isRootEditModel())
				baseModel.removeRelated(currEditModel);
		}

		return baseModel;
	}

	/**
	 * removes the related edit model of this state
	 */
	protected CustomEditModel doRemoveRelated(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		CustomEditModel baseModel = editModel.getRootEditModel();

		//remove only the related model containing this state id

		//remove the related model
		baseModel.removeRelated(editModel);

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "End CustomEditEventHandler->doLoadRelated()", 5);
		}

		return baseModel;
	}

	/**
	 * loads the related edit model of the next state
	 */
	protected CustomEditModel doLoadEditRelated(String stateId, PageRequest pageRequest)
	throws Exception
	{
		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Before Merging FormInput", 1);
		}

		//get the display values from the form not the related form, that might cause strange things
		mergeFormInputIntoItemSet(editModel, pageRequest); //in case any value was modified

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "After Merging FormInput", 1);
		}

		String stateIdToLoad = ExcaliburUtil.getParameter(pageRequest,_handler,"NEXT_STATE");

		//get the related model which has the item behind it loaded in edit mode
		CustomEditModel relatedEditModel = editModel.getEditModelGivenState(stateIdToLoad);

		if(relatedEditModel == null)
		{
			throw new XDException("CustomEditModel not available for state::" + stateIdToLoad);
		}

		//now sync all the modifications between the related items for the shared base form
		syncRelatedItems(relatedEditModel.getRootEditModel());

		return relatedEditModel;
	}


	public CustomEditModel doApplyNavigator(String stateId, PageRequest request)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.writeWithSessionId(request, "Start CustomEditEventHandler->doApplyNavigator()", 5);
		}
		long startTime = System.currentTimeMillis();

		//navigator stuff
		NavigatorTreeModel navTreeModel =  (NavigatorTreeModel)ExcaliburUtil.getModel("EditNavigatorTreeComponent", request);
		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, request);
		TreeNode[] treeNodes = navTreeModel.getCurrentNavigatorTreePad().getPath();

		NavigatorTreePad treePad = null;
		XDClass xdClass = null;


		// Index 0 is the tree's root and is not a related class. Folder nodes and classes that
		// still have subclasses are skipped.
		for(int i=1;i<treeNodes.length;i++){

			 treePad = (NavigatorTreePad) treeNodes[i];

			 if(treePad.getType().equals(NavigatorTreePad.Type.INFOLDER ) ||
			    treePad.getType().equals(NavigatorTreePad.Type.OUTFOLDER)||
			    treePad.getType().equals(NavigatorTreePad.Type.SUBCLASSFOLDER )) continue;

			xdClass = treePad.getXDClass();

			if(xdClass!=null && xdClass.getType() == XDClassTypeENC.FOLDER) //cannot create a related form on a folder
				continue;

			if(xdClass!=null && (! xdClass.isBottomClass()) && (xdClass.getType() != XDClassTypeENC.FOLDER)) //cannot create a related form with a class which has a sub-class and not a folder
				continue;

			// Each added class becomes the parent for the next node on the path, so the models
			// form a chain along the tree path.
			editModel = addRelatedClass(stateId, editModel.getState(), request, treePad);
		}

		long interval = System.currentTimeMillis() - startTime;
		if(Output.Debug)
		{
			Output.writeWithSessionId(request, "End CustomEditEventHandler->doApplyNavigator(): Total Time: " + interval + " milliseconds", 5);
		}

		return editModel;
	}

	public CustomEditModel addRelatedClass(String rootStateId, String stateId, PageRequest request, NavigatorTreePad treePad)
	throws Exception
	{
		//get the relationship path from the current treePad
		XDRelationPath treePadPath = treePad.getXDRelationPath();
		XDRelationPath relPathToRootFromCurrent = treePadPath;

		//get this as a child of the current model
		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId,request);

		String rootModelState = editModel.getRootEditModel().getState();
		// When the current model is not the root, the tree pad's path is appended to the current
		// form's own path so the full path starts from the root.
		if (!rootStateId.equals(rootModelState))
		{
			XDRelationPath currPathToRoot = editModel.getXDItemSet().getXDForm().getXDRelationPath();
			relPathToRootFromCurrent = currPathToRoot.extend(treePadPath);
		}

		if(Output.Debug)
		{
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		}

		XDClass relatedClass = treePad.getXDClass();

		CustomEditModel parentEditModel = (CustomEditModel)getSavedModel(stateId, request);
		CustomEditModel baseModel = parentEditModel.getRootEditModel();
		// Models are matched by the path's text, so the same relation path is never edited by two
		// models.
		CustomEditModel editedRelatedEditModel = baseModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if(editedRelatedEditModel == null)
		{
			//lets create one
			String newStateId = ExcaliburUtil.newSiblingState(rootModelState, request).getId();

			XDForm baseForm = baseModel.getXDItemSet().getXDForm();
			XDForm relForm = relatedClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);

			// Compound forms are not nested; the class's detail edit form is used instead.
			if(relForm.isCompound())
			{
				relForm = relatedClass.getDetailEditXDForm();
			}

			relForm.setDataReturnMode(true);

			XDForm rForm = baseForm.getRelatedXDForm(relForm.getLabel(), relPathToRootFromCurrent); //check the names and the paths match

			// An existing related form on the base form with the same label and path is reused;
			// otherwise one is inserted at position 0.
			if(rForm == null)
			{
				rForm = baseForm.insertRelatedXDFormAt(0, relForm, relPathToRootFromCurrent);
			}

			if(Output.Debug)
			{
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);
			}

			XDItemSet relItemSet = rForm.getXDItemSet();
			relItemSet.removeAllRows();
			relItemSet.insertRowAtBeginning();

			editedRelatedEditModel = new CustomEditModel(baseModel, parentEditModel, relItemSet, newStateId);
			applyDefaultValues(editedRelatedEditModel, 0);
		}

		//make the connection effectively between the edited item in parent to the child
		markEditedPointer(editedRelatedEditModel, parentEditModel, relPathToRootFromCurrent);

		return editedRelatedEditModel;
	}

	/**
	 * loads the related edit model for the clicked relation
	 */
	public CustomEditModel doLoadRelated(String stateId, PageRequest pageRequest)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Start CustomEditEventHandler->doLoadRelated()", 5);
		}
		long start = System.currentTimeMillis();

		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		CustomEditModel baseModel = editModel.getRootEditModel();
		String rootModelState = baseModel.getState();

		//current item set behind the selected Node
		XDItemSet itemSet = editModel.getXDItemSet();

		//Grab the event sent by the post
		String ptrName  = ExcaliburUtil.getParameter(pageRequest, _handler, "PTR_NAME");
		String direction  = ExcaliburUtil.getParameter(pageRequest, _handler, "DIRECTION");
		String clickedClassDBName = ExcaliburUtil.getParameter(pageRequest, _handler, "SUB_CLS_NAME");
		String toClassDBName = ExcaliburUtil.getParameter(pageRequest, _handler, "TO_CLS_NAME");

		XDConnection connection = editModel.getXDConnection();
		XDClass clickedClass = connection.getXDClassByDBName(clickedClassDBName);
		XDClass toClassDB = connection.getXDClassByDBName(toClassDBName);
		XDClass relatedClass = clickedClass;

		XDRelationPath relPathToRootFromAncestor = null;

		//based on the our assmuption that there is no movement upwards the hierarchy
		relPathToRootFromAncestor = itemSet.getXDForm().getXDRelationPath();

		// A form without a relation path is the root form, so the base class's initial path is
		// used as the start.
		if(relPathToRootFromAncestor == null)
			relPathToRootFromAncestor = itemSet.getXDForm().getBaseXDClass().getInitialXDRelationPath();

		// The request's TO_CLS_NAME, SUB_CLS_NAME, PTR_NAME and DIRECTION pick the path among
		// those reachable from the current form.
		XDRelationPath relPathToRootFromCurrent = getRelationNode(relPathToRootFromAncestor, toClassDB, clickedClass, ptrName, direction);

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		}

		CustomEditModel editedRelatedEditModel = baseModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if(editedRelatedEditModel == null)
		{
			//lets create one and visit it next loop
			String newStateId = ExcaliburUtil.newSiblingState(rootModelState, pageRequest).getId();

			//add the related form to the base form
			XDForm baseForm = baseModel.getXDItemSet().getXDForm();
			XDForm relForm = relatedClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);

			if(relForm.isCompound())
			{
				relForm = relatedClass.getDetailEditXDForm();
			}

			relForm.setDataReturnMode(true);

			XDForm docForm = baseForm.getRelatedXDForm(relForm.getLabel(), relPathToRootFromCurrent); //check the names and the paths match

			if(docForm == null)
			{
				docForm = baseForm.insertRelatedXDFormAt(0, relForm, relPathToRootFromCurrent);
			}

			if(Output.Debug)
			{
				Output.writeWithSessionId(pageRequest, "After insertRelatedXDFormAt", 1);
			}

			XDItemSet docItemSet = docForm.getXDItemSet();
			docItemSet.removeAllRows();
			docItemSet.insertRowAtBeginning();

			editedRelatedEditModel = new CustomEditModel(baseModel, editModel, docItemSet, newStateId);
			applyDefaultValues(editedRelatedEditModel, 0);
		}

		//make the connection effectively between the edited item in parent to the child
		markEditedPointer(editedRelatedEditModel, editModel, relPathToRootFromCurrent);

		long interval = System.currentTimeMillis() - start;
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "End CustomEditEventHandler->doLoadRelated(): Total Time: " + interval + " milliseconds", 5);
		}

		return editedRelatedEditModel;

	}

	/**
	 * loads the related edit model for the class pointed at by the selected pointer
	 */
	public CustomEditModel doLoadPointerClass(String stateId, PageRequest pageRequest)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Start CustomEditEventHandler->doLoadRelated()", 5);
		}
		long start = System.currentTimeMillis();

		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		//get the display values from the form not the related form, that might cause strange things
		mergeFormInputIntoItemSet(editModel, pageRequest);

		CustomEditModel baseModel = editModel.getRootEditModel();
		String rootModelState = baseModel.getState();

		//current item set behind the selected Node
		XDItemSet itemSet = editModel.getXDItemSet();

		XDFormProperty pointerAttribute = null;
		pointerAttribute =  (XDFormProperty)getXDPropertyGivenAlias(editModel, ExcaliburUtil.getParameter(pageRequest, _handler, "SELECTED_PROP"));

		XDRelationPath relPathToRootFromCurrent = null;
		XDClass relatedClass = null;
		relatedClass = pointerAttribute.getPointedAtXDClass();

		XDForm itemSetFormEdit = itemSet.getXDForm();
		relPathToRootFromCurrent = itemSetFormEdit.getXDRelationPath();
		if(relPathToRootFromCurrent == null) //if no relation then the path itself
			relPathToRootFromCurrent = itemSetFormEdit.getBaseXDClass().getInitialXDRelationPath();

		// The path is extended by the pointer's outgoing path from the base class.
		relPathToRootFromCurrent = relPathToRootFromCurrent.extend(itemSetFormEdit.getBaseXDClass().getInitialXDRelationPath().getXDRelationPathOut(pointerAttribute));

		//check for down cast
		XDObject itemSetObject = itemSet.getPointerValue(0, pointerAttribute);

		if(itemSetObject != null && (! itemSetObject.isNullID()))
		{
			XDClass bottomXDClass = itemSetObject.getBottomXDClass();
			// If the object already in the pointer belongs to a subclass of the pointed-at class,
			// the path moves to that subclass so its own form is edited.
			if (bottomXDClass.isSubclassOf(relatedClass))
			{
				//check if it is of superclass type
				relPathToRootFromCurrent = relPathToRootFromCurrent.getXDRelationPathAtSubclass(bottomXDClass);
				relatedClass = bottomXDClass;
			}
		}

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		}

		CustomEditModel editedRelatedEditModel = baseModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if(editedRelatedEditModel == null)
		{
			//lets create one and visit it next loop
			String newStateId = ExcaliburUtil.newSiblingState(rootModelState, pageRequest).getId();

			XDForm baseForm = baseModel.getXDItemSet().getXDForm();
			XDForm prefForm = relatedClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);

			if(prefForm.isCompound())
			{
				prefForm = relatedClass.getDetailEditXDForm();
			}

			prefForm.setDataReturnMode(true);

			XDForm docForm = baseForm.getRelatedXDForm(prefForm.getLabel(), relPathToRootFromCurrent); //check the names and the paths match

			if(docForm == null)
			{
				docForm = baseForm.insertRelatedXDFormAt(0, prefForm, relPathToRootFromCurrent);
			}

			if(Output.Debug)
			{
				Output.writeWithSessionId(pageRequest, "After insertRelatedXDFormAt", 1);
			}

			XDItemSet docItemSet = docForm.getXDItemSet();
			docItemSet.removeAllRows();
			docItemSet.insertRowAtBeginning();

			itemSetObject = itemSet.getPointerValue(0, pointerAttribute);

			//saved guid in the item set, so fetch the values
			if(itemSetObject != null && (! itemSetObject.isNullID()))
			{
				docItemSet.setXDObject(0, itemSetObject);
				docItemSet.fetchValues(0);

				//only need to set the operation if the object exists
				docItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
			}

			editedRelatedEditModel = new CustomEditModel(baseModel, editModel, docItemSet, newStateId);

			if(docItemSet.getXDItem(0).getObjectID() == null)
			{
				//this is an insert operation
				applyDefaultValues(editedRelatedEditModel, 0);
			}
		}

		//make the connection effectively between the edited item in parent to the child
		markEditedPointer(editedRelatedEditModel, editModel, relPathToRootFromCurrent);

		long interval = System.currentTimeMillis() - start;
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "End CustomEditEventHandler->doLoadRelated(): Total Time: " + interval + " milliseconds", 5);
		}

		return editedRelatedEditModel;

	}

	/**
	 * loads the related edit model for the class selected in the category browser
	 */
	public CustomEditModel doApplyCategoryBrowser(String stateId, PageRequest pageRequest)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "Start CustomEditEventHandler->doApplyCategoryBrowser()", 5);
		}
		long start = System.currentTimeMillis();

		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);

		CustomEditModel baseModel = editModel.getRootEditModel();
		String rootModelState = baseModel.getState();

		//current item set behind the selected Node
		XDItemSet itemSet = editModel.getXDItemSet();

		XDFormProperty pointerAttribute = null;
		pointerAttribute =  (XDFormProperty)getXDPropertyGivenAlias(editModel, editModel.getSelectedPointerAlias());

		XDRelationPath relPathToRootFromCurrent = null;
		XDClass relatedClass = null;
		XDConnection connection = editModel.getXDConnection();
		relatedClass = connection.getXDClassByDBName(ExcaliburUtil.getParameter(pageRequest, _handler, "CLS_NAME"));

		XDForm itemSetFormEdit = itemSet.getXDForm();
		relPathToRootFromCurrent = itemSetFormEdit.getXDRelationPath();
		if(relPathToRootFromCurrent == null) //if no relation then the path itself
			relPathToRootFromCurrent = itemSetFormEdit.getBaseXDClass().getInitialXDRelationPath();

		// The class picked in the category browser sets the subclass the pointer path is moved to.
		relPathToRootFromCurrent = relPathToRootFromCurrent.extend(itemSetFormEdit.getBaseXDClass().getInitialXDRelationPath().getXDRelationPathOut(pointerAttribute).getXDRelationPathAtSubclass(relatedClass));

		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		}

		CustomEditModel editedRelatedEditModel = baseModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if(editedRelatedEditModel == null)
		{
			//lets create one and visit it next loop
			String newStateId = ExcaliburUtil.newSiblingState(rootModelState, pageRequest).getId();

			XDForm baseForm = baseModel.getXDItemSet().getXDForm();
			XDForm prefForm = relatedClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);

			if(prefForm.isCompound())
			{
				prefForm = relatedClass.getDetailEditXDForm();
			}

			prefForm.setDataReturnMode(true);

			XDForm docForm = baseForm.getRelatedXDForm(prefForm.getLabel(), relPathToRootFromCurrent); //check the names and the paths match

			if(docForm == null)
			{
				docForm = baseForm.insertRelatedXDFormAt(0, prefForm, relPathToRootFromCurrent);
			}

			if(Output.Debug)
			{
				Output.writeWithSessionId(pageRequest, "After insertRelatedXDFormAt", 1);
			}

			XDItemSet docItemSet = docForm.getXDItemSet();
			docItemSet.removeAllRows();
			docItemSet.insertRowAtBeginning();

			XDObject itemSetObject = itemSet.getPointerValue(0, pointerAttribute);

			//saved guid in the item set, so fetch the values
			if(itemSetObject != null && (! itemSetObject.isNullID()))
			{
				docItemSet.setXDObject(0, itemSetObject);
				docItemSet.fetchValues(0);

				//only need to set the operation if the object exists
				docItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
			}

			editedRelatedEditModel = new CustomEditModel(baseModel, editModel, docItemSet, newStateId);

			if(docItemSet.getXDItem(0).getObjectID() == null)
			{
				//this is an insert operation
				applyDefaultValues(editedRelatedEditModel, 0);
			}
		}

		//make the connection effectively between the edited item in parent to the child
		markEditedPointer(editedRelatedEditModel, editModel, relPathToRootFromCurrent);

		long interval = System.currentTimeMillis() - start;
		if(Output.Debug)
		{
			Output.writeWithSessionId(pageRequest, "End CustomEditEventHandler->doLoadRelated(): Total Time: " + interval + " milliseconds", 5);
		}

		return editedRelatedEditModel;

	}

	/**
	 * finds the relation path matching the given class, pointer and direction
	 */
	protected XDRelationPath getRelationNode(XDRelationPath relPathToRootFromAncestor, XDClass childClass, XDClass currentClass,
											   String ptrName ,String direction)
	throws XDException
	{
		String childClassDBName = childClass.getDBName();
		String currentClassDBName = currentClass.getDBName();

		if(Output.Debug)
		{
			Output.write("Matching to::" + childClassDBName + " ; " + currentClassDBName + " ; " + ptrName + "; " + direction , 1);
		}

		// Retrieve the target XDRelation by checking for match against the terminal XDRelation node
		XDRelationPath xdRelationPaths[] = null;

		if(Output.Debug)
		{
			Output.write("relPathToRootFromAncestor= " + relPathToRootFromAncestor.toString() , 1);
		}

		xdRelationPaths = relPathToRootFromAncestor.getXDRelationPaths();
		for(int i=0; i < xdRelationPaths.length; i++)
		{
			XDRelationPath relPath = xdRelationPaths[i];

			XDRelationNode allNodes[] = relPath.getAllNodes();
			XDRelationNode terminalHalfNode = allNodes[allNodes.length - 1]; //get terminal node

			String ptrDir = terminalHalfNode.getRelationDirection().toString();
			XDClass ptrClass = terminalHalfNode.getXDClass();
			XDProperty ptrProp = terminalHalfNode.getXDProperty();

			if(Output.Debug)
			{
				Output.write(ptrClass.getDBName() + " ; " + ptrProp.getDBName() + "; " + ptrDir , 1);
			}

			// A path matches when its terminal node's class DB name, property DB name and
			// direction text all equal the request values. If the clicked class differs, the path
			// is moved to that class. Null is returned when nothing matches.
			if(ptrClass.getDBName().equals(childClassDBName) && ptrProp.getDBName().equals(ptrName) && ptrDir.equals(direction))
			{
				if(! currentClassDBName.equals(childClassDBName))
				{
					//the current path is for one of its children and the current one is the parent so we need to go backward
					//get the relation path to the parent form the child
					relPath = relPath.getXDRelationPathAtSubclass(currentClass);
				}

				return relPath;
			}
		}

		return null;
	}

	/**
	 * Commits the root edit model along with all its related edit models
	 */
	public CustomEditModel doCommit(String stateId, PageRequest pageRequest)
	throws Exception
	{
		if(Output.Debug)
		{
			Output.write("Start CustomEditEventHandler->Commit()", 1);
		}

		CustomEditModel editModel = (CustomEditModel)getSavedModel(stateId, pageRequest);
		CustomEditModel baseModel = editModel.getRootEditModel();

		if(Output.Debug)
		{
			Output.write("About to Merge Form data into ItemSet.", 1);
		}

		//get the display values from the form
		mergeFormInputIntoItemSet(editModel, pageRequest);

		// The move branch runs only while the source item stored by doApplyMove is still marked
		// MOVE. After a successful move it is reset to NOOP, so the next commit takes the normal
		// insert/modify path.
		if(baseModel.getSourceXDItemForMove() != null &&
		   baseModel.getSourceXDItemForMove().getEditOperation() == XDEditOperationENC.MOVE)
		{
			XDItem sourceXDItem = baseModel.getSourceXDItemForMove();
			sourceXDItem.setEditOperation(XDEditOperationENC.MOVE);

			// doApplyMove links the target through setTargetXDItemForMove; a move without that
			// link is refused before anything is executed.
			if(sourceXDItem.getTargetXDItemForMove() == null)
			{
				throw new Exception("Destination item not specified for move");
			}

			if(sourceXDItem.executeEdit())
			{
				if(Output.Debug)
				{
					Output.write("Edit was successfull.", 1);
				}

				baseModel.setAlert(LocalizationHelper.getLocalizedAlertMessage(pageRequest,
																			   "Excalibur.CustomEditComponent.SUCCESS_INFO"));

				if(Output.Debug)
				{
					Output.write("End CustomEditEventHandler->Commit()", 1);
				}

				baseModel.setModified(false);
				sourceXDItem.setEditOperation(XDEditOperationENC.NOOP);
			}
			else
			{
				if(Output.Debug)
				{
					Output.write("Edit Failed.", 1);
				}

				XDEditStatusENC status = sourceXDItem.getEditStatus();
				String alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
																		   "Excalibur.CustomEditComponent.EDIT_CANCELLED");

				if(status == XDEditStatusENC.CANCELLED)
				{
					if(Output.Debug)
					{
						Output.write("Edit was cancelled.", 1);
					}

					baseModel.setAlert(alert);
				}
				else
				{
					XDException exception = sourceXDItem.getEditXDException();

					if(exception instanceof XDEditException.EditCancelledException)
					{
						if(Output.Debug)
						{
							Output.write("Edit was cancelled. EditCancelledException", 1);
						}

						baseModel.setAlert(alert);
					}
					else
					{
						if(Output.Debug)
						{
							Output.write("Edit Failed.", 1);
						}

						baseModel.setAlert(exception.getLocalizedMessage(baseModel.getXDConnection().getXDLocaleInfo().getLocale()));
						baseModel.setException(exception);
						baseModel.setHasError(true);
					}
				}
			}
		}
		else
		{
			if(Output.Debug)
			{
				Output.write("About to Resolve The Virtula Pointers.", 1);
			}

			// Virtual pointers must be set before executeEdit. A new parent and a new child have
			// no object IDs yet, so a plain key copy could not link them.
			resolveVirtualPointers(baseModel);

			if(Output.Debug)
			{
				Output.write("Resolved The Virtula Pointers.", 1);
			}

			XDItemSet itemSet = baseModel.getXDItemSet();
			itemSet.getXDForm().setDataReturnMode(true);

			Vector allEditModels = baseModel.getAllEditModels();

			//existing items are modified, new ones are inserted
			for(int i = 0; i < allEditModels.size(); i++)
			{
				CustomEditModel currEditModel = (CustomEditModel)baseModel.getAllEditModels().elementAt(i);

				if(currEditModel.getXDItemSet().getXDItem(0).getObjectID() != null)
					currEditModel.getXDItemSet().getXDItem(0).setEditOperation(XDEditOperationENC.MODIFY);
				else
					currEditModel.getXDItemSet().getXDItem(0).setEditOperation(XDEditOperationENC.INSERT);
			}

			if(Output.Debug)
			{
				Output.write("About to Execute Edit.", 1);
			}

			// Only the root item set's row 0 is executed here. The related models are not executed
			// one by one; on failure their messages are read back from the root item set's cascade
			// edit list.
			if(itemSet.executeEdit(0))
			{
				if(Output.Debug)
				{
					Output.write("Edit was successfull.", 1);
				}

				baseModel.setAlert(LocalizationHelper.getLocalizedAlertMessage(pageRequest,
																			   "Excalibur.CustomEditComponent.SUCCESS_INFO"));

				if(Output.Debug)
				{
					Output.write("End CustomEditEventHandler->Commit()", 1);
				}

				// The modified flags are cleared for every model only after the whole cascade
				// succeeded; on failure they stay set so the page still shows unsaved changes.
				for(int i = 0; i < allEditModels.size(); i++)
				{
					((CustomEditModel)baseModel.getAllEditModels().elementAt(i)).setModified(false);
				}
			}
			else
			{
				if(Output.Debug)
				{
					Output.write("Edit Failed.", 1);
				}

				XDEditStatusENC status = itemSet.getEditStatus(0);
				String alert = LocalizationHelper.getLocalizedAlertMessage(pageRequest,
																		   "Excalibur.CustomEditComponent.EDIT_CANCELLED");

				if(status == XDEditStatusENC.CANCELLED)
				{
					if(Output.Debug)
					{
						Output.write("Edit was cancelled.", 1);
					}

					baseModel.setAlert(alert);
				}
				else
				{
					XDException exception = itemSet.getEditXDException(0);

					if(exception instanceof XDEditException.EditCancelledException)
					{
						if(Output.Debug)
						{
							Output.write("Edit was cancelled. EditCancelledException", 1);
						}

						baseModel.setAlert(alert);
					}
					else
					{
						if(Output.Debug)
						{
							Output.write("Edit Failed.", 1);
						}

						baseModel.setAlert(exception.getLocalizedMessage(baseModel.getXDConnection().getXDLocaleInfo().getLocale()));

						if(Output.Debug)
						{
							Output.write("About to get Cascade Edit List.", 1);
						}

						XDVirtualPointer[] cascadeEditList = baseModel.getXDItemSet().getCascadeEditList(0);

						if(Output.Debug)
						{
							Output.write("Got Cascade Edit List.", 1);
						}

						//show the edit message of the cascaded items
						for(int i = 0; i < cascadeEditList.length; i++)
						{
							if(cascadeEditList[i].getXDItem() != null && cascadeEditList[i].getXDItem().getEditMessage() != null)
							{
								baseModel.setAlert(cascadeEditList[i].getXDItem().getEditMessage());
							}
						}

						baseModel.setException(exception);
						baseModel.setHasError(true);
					}
				}
			}
		}

		return baseModel;
	}

	/**
	 * sets the virtual pointers between the parent and child forms, recursively
	 */
	private void resolveVirtualPointers(CustomEditModel parentEditModel)
	throws Exception
	{
		// Depth first, parent before child, so each level is linked before its own children are
		// visited.
		CustomEditModel currEditModel = null;

		for(int i = 0; i < parentEditModel.getChildren().size(); i++)
		{
			currEditModel = (CustomEditModel)parentEditModel.getChildren().elementAt(i);

			setVirtualPointer(parentEditModel.getXDItemSet().getXDForm(), currEditModel.getXDItemSet().getXDForm());

			resolveVirtualPointers(currEditModel);
		}
	}

	/**
	 * sets the virtual pointer value on the side of the relation holding the pointer
	 */
	private void setVirtualPointer(XDForm baseForm, XDForm relForm)
	throws Exception
	{
		// The terminal node's direction says which side holds the pointer. INCOMING means the
		// related form holds it and receives the base item's virtual pointer; otherwise the base
		// form holds it and receives the related item's.
		XDRelationNode oneNode = relForm.getXDRelationPath().getTerminalXDRelationNode();

		XDRelationDirectionENC direction = oneNode.getRelationDirection();
		XDProperty prop = oneNode.getXDProperty();

		if(direction == XDRelationDirectionENC.INCOMING)
		{
			if(Output.Debug)
			{
				Output.write("Its a incoming pointer.", 1);
			}

			if(Output.Debug)
			{
				Output.write("Related Form :: " + relForm, 1);
			}

			XDFormProperty relFormProp = relForm.getXDFormPropertyByDBName(prop.getDBName());

			// If the pointer property is not on the form, no link is made and the commit proceeds
			// without it.
			if(relFormProp == null) return;

			if(Output.Debug)
			{
				Output.write("Base Form :: " + baseForm, 1);
			}

			XDVirtualPointer virtualPointer = baseForm.getXDItemSet().getXDItem(0).getXDVirtualPointer();
			relForm.getXDItemSet().getXDItem(0).setVirtualPointerValue(relFormProp, virtualPointer);
		}
		else
		{
			if(Output.Debug)
			{
				Output.write("Its a incoming pointer.", 1);
			}

			if(Output.Debug)
			{
				Output.write("Base Form :: " + baseForm, 1);
			}

			XDFormProperty baseFormProp = baseForm.getXDFormPropertyByDBName(prop.getDBName());

			if(baseFormProp == null) return;

			if(Output.Debug)
			{
				Output.write("Related Form :: " + relForm, 1);
			}

			XDVirtualPointer virtualPointer = relForm.getXDItemSet().getXDItem(0).getXDVirtualPointer();
			baseForm.getXDItemSet().getXDItem(0).setVirtualPointerValue(baseFormProp, virtualPointer);
		}
	}

	/**
	 * makes one persisted but unmodified pointer map before resolving it at commit time
	 */
	protected void markEditedPointer(CustomEditModel childModel, CustomEditModel parentModel, XDRelationPath exitPoint)
	throws Exception
	{
		// The mapping is put on the model that owns the pointer property: the child for an
		// INCOMING relation, the parent otherwise. The whole tree is then synced from the root,
		// not just this pair.
		XDRelationNode oneNode = exitPoint.getTerminalXDRelationNode();

		//the modified guid is at every level for every related edit model
		if(oneNode.getRelationDirection() == XDRelationDirectionENC.INCOMING)
		{
			childModel.putEditedPointerMapping(childModel, oneNode.getXDProperty());
		}
		else
		{
			parentModel.putEditedPointerMapping(childModel, oneNode.getXDProperty());
		}

		//get the root model of the parent
		parentModel = childModel.getRootEditModel();

		//sync all the related edit models from the root
		syncRelatedItems(parentModel);
	}

	/**
	 * copy values from the parents to the child
	 */
	protected void syncRelatedItems(CustomEditModel parentEditModel)
	throws Exception
	{
		CustomEditModel currEditModel = null;

		//recurse down look down for the related items
		for(int i = 0; i < parentEditModel.getChildren().size(); i++)
		{
			currEditModel = (CustomEditModel)parentEditModel.getChildren().elementAt(i);

			XDForm parentForm = parentEditModel.getXDItemSet().getXDForm();
			XDItem parentItem = parentEditModel.getXDItemSet().getXDItem(0);

			//work with the current edit model
			XDForm childForm = currEditModel.getXDItemSet().getXDForm();
			XDItem childItem = currEditModel.getXDItemSet().getXDItem(0);

			XDRelationNode oneNode = childForm.getXDRelationPath().getTerminalXDRelationNode();

			XDRelationDirectionENC direction = oneNode.getRelationDirection();

			XDFormProperty parentFormProp = null;
			XDFormProperty childFormProp = null;
			XDProperty prop = oneNode.getXDProperty();

			// INCOMING copies the parent's key values into the child's pointer; otherwise the
			// child's key values go into the parent's pointer.
			if(direction == XDRelationDirectionENC.INCOMING)
			{
				childFormProp = childForm.getXDFormPropertyByDBName(prop.getDBName());

				// Without the pointer on the form only this pair is skipped; later siblings and the
				// children are still synced.
				if(childFormProp != null)
					syncValues(childFormProp, childItem, parentItem);
			}
			else
			{
				parentFormProp = parentForm.getXDFormPropertyByDBName(prop.getDBName());

				if(parentFormProp != null)
					syncValues(parentFormProp, parentItem, childItem);
			}

			syncRelatedItems(currEditModel);
		}
	}

	/**
	 * recurse and set the pointer values given one pointer attribute
	 */
	protected void syncValues(XDFormProperty ptrProp, XDItem toItem, XDItem fromItem)
	throws Exception
	{

		// toItem is the item that holds ptrProp and receives values; fromItem supplies them. A pointer
		// is walked down through its pointed primary keys until plain key properties are reached.
		if(ptrProp == null) return;

		if(! ptrProp.isPointer())
		{
			//get PK attribute if it exists for this item
			XDFormProperty pkProp = fromItem.getXDForm().getXDFormPropertyByDBName(ptrProp.getDBName());

			if(pkProp != null)
			{
				//do not assume the same prop unsure about that
				String pkValue = fromItem.getStringValue(pkProp);
				// A null source value leaves the existing value in toItem untouched.
				if (pkValue != null)
				{
					toItem.setStringValue(ptrProp, pkValue);
				}
			}
		}
		else
		{
			//get PK property for the same
			XDProperty[] pkProps = ptrProp.getPointedPrimaryKeys();

			if(pkProps == null) return;

			//based on the names of the primary keys in the form we set values in both items
			for(int i = 0; i < pkProps.length; i++)
			{
				//recurse
				syncValues((XDFormProperty)pkProps[i], toItem, fromItem);
			}
		}
	}

	protected CustomEditComponent getHandler()	{
		return   (CustomEditComponent)_handler;
	}



	protected XDItemSet getXDItemSet(XDClass targetXDClass, String targetFormName, String targetPatternName) throws XDException
	{
		// Always returns exactly one blank row, whatever the base implementation left in the item
		// set.
		XDItemSet itemSet = super.getXDItemSet(targetXDClass, targetFormName, targetPatternName);
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();

		return itemSet;
	}

	protected void copyValuesByDBNameFromSourceToTargetItemForMove(XDItem sourceXDItem, XDItem targetXDItem) throws XDException
	{
		XDForm targetForm = targetXDItem.getXDForm();

		XDFormProperty sourceXDFormProperties[] = null;
		XDFormProperty sourceXDFormProperty = null;
		String sourcedbName = null;
		XDFormProperty targetXDFormProperty = null;


		sourceXDFormProperties = sourceXDItem.getXDForm().getXDFormProperties();

		for(int i =0; i < sourceXDFormProperties.length ; i++)
		{
			// System properties are not copied; target properties are found by DB name, and those
			// without a match are skipped.
			if(sourceXDFormProperties[i].isSystem()) continue;

			sourceXDFormProperty = sourceXDFormProperties[i];
			sourcedbName = sourceXDFormProperty.getDBName();

			targetXDFormProperty = targetForm.getXDFormPropertyByDBName(sourcedbName);

			if(targetXDFormProperty == null)
			{
				continue;
			}
			else
			{
				//now do the recursion and set the target values
				copyValuesByDBNameForPropertyForMove(sourceXDItem, sourceXDFormProperty, targetXDItem, targetXDFormProperty);
			}
		}
	}

	protected void copyValuesByDBNameForPropertyForMove(XDItem sourceXDItem, XDFormProperty sourceXDFormProperty,
			XDItem targetXDItem, XDFormProperty targetXDFormProperty) throws XDException
	{
		// A pointer is never copied into a non-pointer or the other way round.
		if ( (sourceXDFormProperty.getDisplayType() == XDDataTypeENC.POINTER &&
				targetXDFormProperty.getDisplayType() != XDDataTypeENC.POINTER) ||
			 (sourceXDFormProperty.getDisplayType() != XDDataTypeENC.POINTER &&
			 	targetXDFormProperty.getDisplayType() == XDDataTypeENC.POINTER))
			return;



		XDProperty sourcePks[] = null;
		XDFormProperty sourceXDFormPKProperty = null;
		String pkdbName = null;
		XDFormProperty targetXDFormPKProperty = null;


		if(sourceXDFormProperty.isPointer())
		{
			sourcePks = sourceXDFormProperty.getPointedPrimaryKeys();

			for(int j = 0; j < sourcePks.length; j++)
			{
				sourceXDFormPKProperty = (XDFormProperty)sourcePks[j];
				pkdbName = sourceXDFormPKProperty.getDBName();
				targetXDFormPKProperty = (XDFormProperty)targetXDFormProperty.getPointedPrimaryKeyByDBName(pkdbName);

				// The first source key with no matching target key stops the copy of this pointer,
				// so the keys after it are not copied either.
				if(targetXDFormPKProperty == null)
				{
					return;
				}
				else
				{
					//now do the recursion and set the target values
					copyValuesByDBNameForPropertyForMove(sourceXDItem, (XDFormProperty)sourcePks[j],
														 targetXDItem, targetXDFormPKProperty);
				}
			}
		}
		else
		{
			//if normal property then set the value for the correct data type
			String value = sourceXDItem.getCanonicalStringValue(sourceXDFormProperty);

			if(value == null)
			{
				return;
			}
			else
			{
				targetXDItem.setCanonicalStringValue(targetXDFormProperty, value);
			}
		}
	}

	/**
	 * queries the items of the class using the primary key values in the request
	 */
	public XDItemSet getOldItemSet(XDConnection connection,String dbName ,PageRequest request)
		throws Exception
	{
		XDClass xdClass = connection.getXDClassByDBName(dbName);

		XDForm xdForm   = xdClass.getDefaultXDForm();

		XDFormProperty[] properties =xdForm.getXDFormProperties();

		XDItemSet itemSet = null;

		itemSet =xdForm.getXDItemSet();

		String alias = null;

		StringBuffer cellBuffer = null;
		String cell = null;
		String value = null;

		for(int i = 0; i < properties.length; i++)
		//for the Pk and pointer values of the main base form
		{
			XDFormProperty prop = properties[i];
			// Only primary key properties take values, from the same "e_" parameters the edit page
			// posts, before executeQuery runs on the default form's item set.
			if(prop.isPrimaryKey())
			{
				System.out.println("inside the pointer property.. >>> "+ prop);
				alias = prop.getUniqueIdentificationString();

				// Get the value
				cellBuffer = new StringBuffer();
				cellBuffer.append("e_");
				cellBuffer.append(alias);
				cell = cellBuffer.toString();
				value = ExcaliburUtil.getParameter(request, _handler, cell);

				System.out.println("value of the pointer property.. >>> "+ value );

				prop.setStringValue(value);
			}
		}

		int count = itemSet.executeQuery();
		System.out.println("no of items... >>> "+count);

		return itemSet;

	}

	BaseEditModel doDefault(String state, PageRequest request)
	throws Exception
	{
		// Unknown events leave the saved model unchanged.
		return getSavedModel(state, request);
	}

	void populatePointer(PageRequest request, XDItemSet itemset, String row, String selectedPointerAlias, String objID)
	throws Exception
	{
		if(Output.Debug) Output.write("Populating Pointer alias:" + selectedPointerAlias + " with value:" + objID);

		XDForm edit = itemset.getXDForm();
		XDFormProperty[] props = null;
		if(((BaseEditConfigData)((BaseEditComponent)_handler).getConfigDataSource()).isShowSubordinates())
		{
			props = edit.getXDFormProperties(true);
		}
		else
		{
			props = edit.getXDFormProperties();
		}
		XDFormProperty selectedPointer = null;
		// The pointer is found by alias among pointer properties only, including subordinates when
		// config shows them.
		for(int i=0; i < props.length; i++)
		{
			//search for the pointer by alias
			if((props[i]).isPointer()
			   &&
			   (props[i]).getUniqueIdentificationString().equals(selectedPointerAlias))
			{
				selectedPointer = props[i];
				break;
			}
		}

		//check for pointer existence
		if(selectedPointer == null)
		{
			throw new ExcaliburException("No Pointer found for alias:" + selectedPointerAlias);
		}

		XDConnection connection = UIHelper.getSavedXDConnection(request);
		XDObject object = connection.getXDObject(objID);

		// row must be a decimal integer; anything else makes parseInt throw NumberFormatException.
		int index = (Integer.parseInt(row));
		itemset.setPointerValue(index, selectedPointer, object);

		XDClass xdClass = selectedPointer.getPointedAtXDClass();
		XDFormOptions options = connection.getXDFormOptions();
		// Hidden properties are exposed so the fetched row holds every property of the selected
		// object for copyPointerValues.
		options.setExposeHiddenProperties(true);
		XDItemSet fullItemSet = xdClass.getDetailEditXDForm(options).getXDItemSet();//Get a form with all props
		fullItemSet.insertRowAtBeginning();//Always insert one row
		fullItemSet.setXDObject(0,object);//Set the appropriate object
		fullItemSet.fetchValues(0); //Fetch the objects properties

		copyPointerValues(itemset,selectedPointer,fullItemSet,index);
	}

}
