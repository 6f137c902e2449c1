/*
 * Turns edit-screen events into changes on a tree of EditModel objects, each saved against a page
 * state id. handleEvent dispatches events that change a model, such as load, insert, modify,
 * delete, commit and the loading of related forms, and returns the model to render; any exception
 * it catches becomes an alert. handlRedirectEvents handles events that leave the page: it builds a
 * URL, leaves a hand-off model in the session or state, and redirects. Handlers work on row 0 of
 * an item set, and most handlers that read user input first call mergeFormInputIntoItemSet, which
 * copies the e_ and u_ request parameters into that row. Related forms get child models under
 * sibling states of a root model, with key values copied along the linking pointers; doCommit
 * links the forms through virtual pointers and then executes the edit from the root item set.
 */
package com.i2.srm.ui.csm.module.edit;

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
 * No fields are declared here; _handler, _util, getSavedModel, applyDefaultValues and the other
 * helpers used below are inherited from BaseEditEventHandler, so all per-user data lives in the
 * models saved against state ids.
 */
public class EditEventHandler extends BaseEditEventHandler {
	public EditEventHandler(ExcaliburComponent component) {
		super(component);
	}

	/**
	 * Edit event handler. Handles the event ScreenName_edit?EVENT=add..
	 */
	public ExcaliburComponentModel handleEvent(String event, String mystate, PageRequest request) throws ExcaliburException {
		// The model stays null when the chosen handler throws before returning, because the
		// assignment never happens; the catch blocks then look the model up again so the alert has
		// somewhere to go.
		ExcaliburComponentModel model = null;
		try {
			// A request aimed at another component on the same page is not processed here; this
			// component just returns whatever it saved for the state, so it can render unchanged.
			if (!(eventTargetedForThisComponent(request))) {
				return getSavedModel(mystate, request);
			}
			// A missing event becomes "noop", which matches no branch below and so reaches
			// doDefault, returning the saved model untouched.
			if (event == null) {
				event = "noop";
			}
			if (event.equals("load")) {
				model = doInitModel(mystate, request);
			} else if (event.equals("storePrefill")) {
				model = storeSelectedPrefillValue(mystate, request);
			} else if (event.equals("initializeforformspreview")) {
				model = doInitModelForFormsPreview(mystate, request);
			} else if (event.equals("clearPointer")) {
				model = doClearPointer(mystate, request);
			} else if (event.equals("togglesystemfields")) {
				model = doToggleSystemFields(mystate, request);
			} else if (event.equals("modify")) {
				model = doModify(mystate, request);
			} else if (event.equals("insert")) {
				model = doInsert(mystate, request);
			} else if (event.equals("delete")) {
				model = doDelete(mystate, request);
			} else if (event.equals("changePattern")) {
				model = doPatternChange(mystate, request);
			} else if (event.equals("clear")) {
				model = doClearValues(mystate, request);
			} else if (event.equals("applyitemselector")) {
				// For the item selector's apply and cancel events, mystate is replaced with the
				// value _util.getParentStateId returns before the handler runs, so the handler
				// reads and changes the model saved under that state rather than under the state
				// the request arrived with.
				mystate = _util.getParentStateId(mystate, request);
				model = doApplyItemSelection(mystate, request);
			} else if (event.equals("cancelitemselection")) {
				mystate = _util.getParentStateId(mystate, request);
				model = doCancelItemSelection(mystate, request);
			} else if (event.equals("applyconfig")) {
				model = doApplyConfig(mystate, request);
			} else if (event.equals("applyvalidvalues")) {
				model = doApplyValidValues(mystate, request);
			} else if (event.equals("changeForm")) {
				model = doChangeForm(mystate, request);
			} else if (event.equals("applyMove")) {
				model = doApplyMove(mystate, request);
			} else if (event.equals("applyCopy")) {
				model = doApplyCopy(mystate, request);
			} else if (event.equals("duplicateItem")) {
				model = doDuplicateItem(mystate, request);
			} else if (event.equals("removerelated")) {
				model = doRemoveRelated(mystate, request);
			} else if (event.equals("removeallrelated")) {
				model = doRemoveAllRelated(mystate, request);
			} else if (event.equals("applyloadrelated")) {
				model = doLoadRelated(mystate, request);
			} else if (event.equals("applynavigator")) {
				model = doApplyNavigator(mystate, request);
			} else if (event.equals("loadeditrelated")) {
				model = doLoadEditRelated(mystate, request);
			} else if (event.equals("loadpointerclass")) {
				model = doLoadPointerClass(mystate, request);
			} else if (event.equals("commit")) {
				model = doCommit(mystate, request);
			} else if (event.equals("disablepushpin")) {
				model = doDisablePushPin(mystate, request);
			} else if (event.equals("enablepushpin")) {
				model = doEnablePushPin(mystate, request);
			} else if (event.equals("applycategorybrowser")) {
				model = doApplyCategoryBrowser(mystate, request);
			} else {
				// Any event without its own branch, including "noop" and "cancelconfig", lands
				// here and simply hands back the saved model.
				model = doDefault(mystate, request);
			}

		} catch (XDException e) {
			// Data-layer failures are written to the output log and the stack trace is printed;
			// then an alert is attached to the model, if one can be found, so that the page can
			// show the message.
			Output.write(e);

			e.printStackTrace();
			try {
				model = getModel(mystate, request);

				if (model != null) {
					// A model that already carries an error keeps its earlier alert and exception;
					// only a model without an error gets this exception's message. Either way it
					// is flagged as errored below.
					if (!model.getHasError()) {
						XDConnection xdc = model.getXDConnection();
						// The message is localized to the connection's locale when the model has a
						// connection with locale info; otherwise the exception's default
						// localization is used.
						Locale locale = null;
						if (xdc != null) {
							locale = xdc.getXDLocaleInfo().getLocale();
						}

						if (locale != null)
							model.setAlert(e.getLocalizedMessage(locale));
						else
							model.setAlert(e.getLocalizedMessage());

						model.setException(e);
					}
				} else {
					UIHelper.addAlert(request, e.getLocalizedMessage(), e);
				}

				// The error flag is set even when the model already had one, so the page renders
				// in its error state for this request.
				if (model != null)
					model.setHasError(true);
			} catch (Exception myexcep) {
				// With no model to be had, the alert goes to the request.
				UIHelper.addAlert(request, e.getLocalizedMessage(), e);
			}

		} catch (Exception e) {
			// Every other exception, including the ExcaliburException that
			// mergeFormInputIntoItemSet raises when a field fails to merge, is logged and turned
			// into a request-level alert. The alert is skipped when the model already records an
			// error, so the same failure is not reported twice.
			Output.write(e);

			try {
				model = getModel(mystate, request);
			} catch (Exception myexcep) {
			}
			// When getModel fails or finds nothing, model is still null here and is returned as
			// null, with the alert carried on the request alone.
			if ((model == null) || (!model.getHasError())) {
				UIHelper.addAlert(request, e.getMessage(), e);
			}

		}

		return model;
	}

	/**
	 * Redirect handler
	 */
	public boolean handlRedirectEvents(String event, String mystate, PageRequest request) throws Exception {
		// Events for other components are only handled here when this component has no saved model
		if (!(eventTargetedForThisComponent(request))) {
			// For a foreign event, true comes back when the lookup throws or finds nothing, and
			// false when a saved model exists; no redirect is made in either case.
			EditModel model = null;
			try {
				model = (EditModel) getSavedModel(mystate, request);
			} catch (Exception e) {
				return true;
			}
			if (model == null) {
				return true;
			}
			return false;
		}
		// The session's connection is fetched up front, but only the config branch uses it; the
		// other branches take the connection from the saved model.
		XDConnection xdConnection = UIHelper.getSavedXDConnection(request);
		// isValidEvent stays false for any event not listed below, so no redirect is sent and the
		// caller receives false.
		boolean isValidEvent = false;
		String url = null;

		try {
			if (event.equals("config")) {
				url = doConfig(xdConnection, mystate, request);
				isValidEvent = true;
			} else if (event.equals("loadvalidvalues")) {
				url = doLoadValidValues(mystate, request);
				isValidEvent = true;
			} else if (event.equals("loaditemselector")) {
				url = doLoadItemSelector(mystate, request);
				isValidEvent = true;
			} else if (event.equals("loadnotes")) {
				url = doNotes(mystate, request);
				isValidEvent = true;
			} else if (event.equals("loadattachments")) {
				url = doAttachments(mystate, request);
				isValidEvent = true;
			} else if (event.equals("selectMoveOrCopy")) {
				url = doSelectMoveOrCopy(mystate, request);
				isValidEvent = true;
			} else if (event.equals("loadEditPageForPushPin")) {
				url = doLoadEditPageForPushPin(mystate, request);
				isValidEvent = true;
			} else if (event.equals("loadprint")) {
				url = doLoadPrint(mystate, request);
				isValidEvent = true;
			} else if (event.equals("loadpropertyinfo")) {
				// The alias in SELECTED_PROP picks a form property of the saved model; a
				// PropertyInformationModel built from it is put in the session for
				// PropertyInfoPage to read, and the URL passes this state id on to that page.
				String destPage = "PropertyInfoPage";
				EditModel model = (EditModel) getSavedModel(mystate, request);
				XDFormProperty prop = (XDFormProperty) getXDPropertyGivenAlias(model, ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP"));
				String componentName = _handler.getComponentName();
				request.setSessionAttribute("PROPERTY_INFORMATION_MODEL", new PropertyInformationModel(prop, model.getXDConnection(), mystate, destPage,
						componentName));
				isValidEvent = true;
				url = UIHelper.createPageURL(request, destPage, null, "STATE=" + mystate);

			}
			// These two checks are separate ifs, not part of the chain above; since the event
			// strings differ, at most one branch of the whole method still runs.
			if (event.equals("loadrelated")) {
				url = doLoadNavigator(mystate, request);
				isValidEvent = true;
			}
			if (event.equals("loadcategorybrowser")) {
				url = doLoadCategoryBrowser(mystate, request);
				isValidEvent = true;
			}
			// The redirect is sent only after a handler has produced a URL, so a handler that
			// throws never redirects.
			if (isValidEvent) {
				UIHelper.redirect(request, url);
			}
		} catch (Exception e) {
			// Any failure in a handler or in the redirect itself turns into a false return; the
			// exception is not rethrown and no alert is added here.
			isValidEvent = false;
		}
		return isValidEvent;
	}

	/**
	 * Hands row 0's item to the print page through a session attribute holding a one-element
	 * Vector. No form input is merged first, so the values printed are those already held in the
	 * item set, and the page is told whether system fields are shown.
	 */
	public String doLoadPrint(String mystate, PageRequest request) throws Exception {
		EditModel model = (EditModel) getModel(mystate, request);

		XDItemSet itemSet = model.getXDItemSet();
		XDItem xdi = itemSet.getXDItem(0);
		Vector selectedXDItems = new Vector();
		selectedXDItems.addElement(xdi);
		request.setSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS", selectedXDItems);
		return UIHelper.createPageURL(request, "PrintPage", "load", "showSysProps=" + model.getShowSystemFields());
	}

	/**
	 * This method handles the notes request
	 * 
	 * @param request
	 * @return url
	 */
	protected String doNotes(String mystate, PageRequest request) throws Exception {
		// Unsaved input is merged first so the notes page works on the values the user typed; if
		// any field fails to merge, mergeFormInputIntoItemSet throws and no URL is produced.
		EditModel model = (EditModel) getModel(mystate, request);
		mergeFormInputIntoItemSet(model, request);
		XDItemSet itemSet = model.getXDItemSet();
		XDItem xdi = itemSet.getXDItem(0);
		return super.doNotes(mystate, request, xdi);
	}

	/**
	 * This method handles the Attachments request
	 * 
	 * @param request
	 * @return url
	 */
	protected String doAttachments(String mystate, PageRequest request) throws Exception {

		// Same sequence as doNotes: merge the input, take row 0's item and let the base class
		// build the attachments URL for it.
		EditModel model = (EditModel) getModel(mystate, request);
		mergeFormInputIntoItemSet(model, request);
		XDItemSet itemSet = model.getXDItemSet();
		XDItem xdi = itemSet.getXDItem(0);
		return super.doAttachments(mystate, request, xdi);
	}

	/**
	 * This method handles select move or copy event
	 * 
	 * @param request
	 * @return url
	 */
	protected String doSelectMoveOrCopy(String mystate, PageRequest request) throws Exception {
		// Redirects to the category browser, where a target class is chosen for a move or copy
		// that later arrives as applyMove or applyCopy.
		String destPage = "EditCategoryBrowserPage";
		String invokerPageName = ExcaliburUtil.getParameter(request, _handler, "page");
		EditModel model = (EditModel) getModel(mystate, request);
		// The browser starts by default at the connection's starting class.
		XDClass rootclass = model.getXDConnection().getStartingXDClass();

		String rootClassName = rootclass.getName();

		// A class named in the config replaces the default only when the connection can resolve it
		// by name. For example, if the edited class has no entry but its parent maps to
		// "Materials", and "Materials" exists, the browser opens at "Materials".
		String newStartClass = startingClassForEditCategoryBrowserForMoveOrCopy(model);
		if (newStartClass != null) {
			XDClass newRootClass = model.getXDConnection().getXDClassByName(newStartClass);
			if (newRootClass != null) {
				rootClassName = newStartClass;
			}
		}
		// The class name is URL-encoded because class names can contain spaces; STATE and
		// invokerPage go along so the browser knows which edit state and page it came from.
		return UIHelper.createPageURL(request, destPage, "init", "START_CLASS=" + UIHelper.encodeURL(rootClassName) + "&STATE=" + mystate + "&invokerPage="
				+ invokerPageName);

	}

	/**
	 * Walks from the model's class up through its parents and returns the first non-null start
	 * class the config gives; it returns null when no ancestor has an entry or when the model has
	 * no class.
	 */
	protected String startingClassForEditCategoryBrowserForMoveOrCopy(EditModel model) throws Exception {
		String className = "";
		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();
		XDClass xdClass = model.getXDClass();

		// Walk up the class hierarchy until a configured starting class is found
		while (xdClass != null) {
			// Names are looked up with spaces turned into underscores, so the config keys must use
			// that form; "Raw Material" is looked up as "Raw_Material".
			className = removeSpecialCharacters(xdClass.getName());
			String nextStartClass = configData.startingClassForEditCategoryBrowserForMoveOrCopy(className);
			if (nextStartClass != null) {
				return nextStartClass;
			}
			xdClass = xdClass.getParent();
		}

		return null;
	}

	/*
	 * Replaces spaces in names with _
	 */

	protected String removeSpecialCharacters(String value) throws Exception {
		// Copies the string one character at a time, writing '_' for each plain space; tabs and
		// other characters pass through unchanged. An empty string gives an empty string, and a
		// null value throws NullPointerException at value.length().
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == ' ')// only space has to be converted as of now
			{
				buf = buf.append('_');
			} else {
				buf = buf.append(ch);
			}
		}

		return buf.toString();
	}

	/**
	 * The counterpart of the wait in doLoadEditPageForPushPin: it merges the user's pending input
	 * into the item set, then sets the flag that the wait loop checks on this same model.
	 */
	protected EditModel doDisablePushPin(String mystate, PageRequest request) throws Exception {
		EditModel model = (EditModel) getSavedModel(mystate, request);
		mergeFormInputIntoItemSet(model, request);
		model.setDisablePushPin(true);
		return model;
	}

	/**
	 * Row 0 is bound again to its own object and fetchValues is called for that row, reloading its
	 * values from that object; then both pin flags are cleared so the page goes back to normal
	 * editing.
	 */
	protected EditModel doEnablePushPin(String mystate, PageRequest request) throws Exception {
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet xis = model.getXDItemSet();
		XDObject xdo = xis.getXDObject(0);
		xis.setXDObject(0, xdo);
		xis.fetchValues(0);
		model.setDisablePushPin(false);
		model.setPushpin(false);
		return model;
	}

	protected String doLoadEditPageForPushPin(String mystate, PageRequest request) throws Exception {
		// Opens a pinned copy of the edit page under a new state and history branch, so the clone
		// and the original model change independently.
		String url = null;
		try {
			String destPage = "PushedPinEditPage";
			String invokerPageName = ExcaliburUtil.getParameter(request, _handler, "page");
			EditModel model = (EditModel) getModel(mystate, request);

			// This polls once a second, for at most ten seconds, until a "disablepushpin" event
			// sets the flag on this model.
			for (int i = 0; i < 10 && model.isDisablePushPin() != true; i++) {
				// Each pass checks the flag, then sleeps a second. If the flag arrives 2.3 seconds
				// in, the checks at 0, 1 and 2 seconds fail and the check at 3 seconds passes, so
				// three sleeps happen. After ten sleeps the method goes on whether or not the flag
				// was set.
				Thread.sleep(1000);
			}

			// Create a new state for Push Pin
			String newStateId = _util.newState(request).getId();
			// Create a new branch for push pin
			HttpHistoryManager.startBranch(newStateId, request.getServletRequest().getSession());

			// The new edit model for Push Pin
			EditModel pinEditModel = model.cloneModel(newStateId);

			// The URL carries the new state id, so the pinned page reads the cloned model and not
			// the one it was cloned from.
			url = UIHelper.createPageURL(request, destPage, "noop", "STATE=" + newStateId + "&invokerPage=" + invokerPageName);

			// Only the clone is marked as a pushpin; the original model keeps its own flags.
			pinEditModel.setPushpin(true);

			// The clone is stored under the new state id and this component's name, where later
			// requests for that state will look it up.
			_util.setModel(newStateId, getHandler().getComponentName(), request, pinEditModel);
		} catch (Exception e) {
			// No redirect then: the page is shown again with this alert.
			UIHelper.addAlert(request, e.getLocalizedMessage(), e);
			// The exception is rethrown after the alert, so handlRedirectEvents catches it,
			// returns false and sends no redirect.
			throw e;
		}
		return url;
	}

	/**
	 * Initiaze the model for Edit. Called when you load the Edit Html page first
	 * 
	 * @throws Exception
	 */
	public ExcaliburComponentModel doInitModel(String mystate, PageRequest request) throws Exception {
		// Builds the root edit model when the page is first loaded: it resolves the class and
		// form, works out the page to return to, optionally binds an existing object, saves the
		// model, then adds defaults and related forms.
		XDConnection xdConnection = UIHelper.getSavedXDConnection(request);

		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();

		// The class comes from CLS_DBNAME, then CLS_NAME, then the config default. Both parameters
		// are resolved below with getXDClassByDBName, so a CLS_NAME value is used as a DB name.
		String classDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_DBNAME");
		String formName = null;
		String patternName = null;
		if (classDBName == null) {
			classDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME"); // user might enter with the class name.
		}
		// Only when the config default class is used do the form and pattern also come from the
		// config, and the value "notspecified" in any letter case leaves them null. Otherwise
		// FORM_NAME and PATTERN_NAME are read from the request and may be null.
		if (classDBName == null) {
			classDBName = configData.getDefaultClassDBName();
			if (!configData.getDefaultFormName().equalsIgnoreCase("notspecified")) {
				formName = configData.getDefaultFormName();
			}
			if (!configData.getDefaultPatternName().equalsIgnoreCase("notspecified")) {
				patternName = configData.getDefaultPatternName();
			}
		} else {
			formName = ExcaliburUtil.getParameter(request, _handler, "FORM_NAME");
			patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");
		}
		// get route for the xdclass
		XDClass xdClass = xdConnection.getXDClassByDBName(classDBName);
		// get the form

		XDItemSet itemSet = getXDItemSet(xdClass, formName, patternName);

		// rootPageStr and rootURLStr stay null when the history is empty; they are passed to the
		// new EditModel as the page to return to.
		String rootPageStr = null;
		String rootURLStr = null;
		HttpHistoryManager historyManager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
		HttpHistory pageRoot = historyManager.getMostRecent();

		if (pageRoot != null) {
			rootPageStr = pageRoot.getPageId();
			rootURLStr = pageRoot.getURL();

			// When the most recent history entry is this page itself, the entry after it in the
			// enumeration is used instead. With only one entry, pageRoot stays on the current
			// page.
			if (rootPageStr.equals(ExcaliburUtil.getParameter(request, _handler, "page"))) {
				Enumeration enumerator = historyManager.histories();
				enumerator.nextElement();
				if (enumerator.hasMoreElements()) {
					pageRoot = (HttpHistory) enumerator.nextElement();
				}
				rootPageStr = pageRoot.getPageId();
				rootURLStr = pageRoot.getURL();
			}

			// A return URL that asked for no event is rewritten to ask for a refresh. For example
			// ".../app?page=List&EVENT=noop&STATE=5" becomes
			// ".../app?page=List&EVENT=refresh&STATE=5". Because the test is > 0, a URL that
			// begins with the marker is left as it is.
			if (rootURLStr.indexOf("EVENT=noop") > 0) {
				StringBuffer rootURL = new StringBuffer();
				rootURL.append(rootURLStr.substring(0, rootURLStr.indexOf("EVENT=noop")));
				rootURL.append("EVENT=refresh");
				rootURL.append(rootURLStr.substring(rootURLStr.indexOf("EVENT=noop") + "EVENT=noop".length()));
				rootURLStr = rootURL.toString();
			}
		}

		// An OBJ_ID parameter switches the page to modify mode. When the resolved class is not a
		// bottom class, the object's own bottom class replaces it and a fresh item set is built
		// for that class with the same form and pattern names, so the subclass's properties
		// appear. Row 0 is then bound to the object and its values fetched.
		boolean isModify = false;
		String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
		if (objId != null) {
			XDObject xdo = xdConnection.getXDObject(objId);
			if (!xdClass.isBottomClass()) {
				xdo = xdConnection.getXDObject(objId);
				xdClass = xdo.getBottomXDClass();
				itemSet = getXDItemSet(xdClass, formName, patternName);
			}
			itemSet.setXDObject(0, xdo);
			itemSet.fetchValues(0);
			isModify = true;
		}
		// Construct model
		EditModel model = new EditModel(xdConnection, itemSet, rootPageStr, rootURLStr, mystate, ExcaliburUtil.getParameter(request, _handler, "page"));

		model.setXDClass(xdClass);
		model.setModify(isModify);
		model.setShowSystemFields(configData.isshowSystemFields());

		// When a form was asked for by name but the item set's form has a different label, an
		// alert tells the user the preferred form was loaded instead; the model still loads with
		// that form.
		if (formName != null && !formName.equals(itemSet.getXDForm().getLabel())) {
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.FORM_NOT_FOUND_LOADING_PREFFERED"));
		}

		model.setCurrentXDFormName(itemSet.getXDForm().getLabel());

		// The unique form descriptors are loaded and kept on the model only when the config does
		// not show configurations as a separate page.
		if (configData.isShowConfigsAsPage() == false) {
			// Load UniqueDescriptors that this BaseEditModel will need to refer to when constructing model.
			// Keep with model
			Vector uniqueDescriptors = getUniqueXDFormDescriptors(xdClass);
			if (uniqueDescriptors != null) {
				model.setUniqueXDFormDescriptors(uniqueDescriptors);
			}
		}
		// The model is saved under mystate before defaults and related forms are added; those
		// later steps change this same object, so the saved model includes them.
		_handler.setModel(mystate, request, model);

		// Defaults are applied only when there is no object to show; a blank OBJ_ID counts as none
		// here.
		if (objId == null || objId.trim().length() == 0) {
			applyDefaultValues(model, 0);
		}
		XDForm xdForm = itemSet.getXDForm();

		// A compound form gets one child model per related form, built recursively by
		// addRelatedForms.
		if (xdForm.isCompound()) {
			addRelatedForms(xdForm, mystate, model, model, request);
		}
		return model;
	}

	/**
	 * Initiaze the model for Edit. Called when you load the Edit Html page for previewing a form
	 * 
	 * @throws Exception
	 */
	public ExcaliburComponentModel doInitModelForFormsPreview(String mystate, PageRequest request) throws Exception {

		// Builds a model for previewing a form that has not been saved, which the session must
		// hold under "PreviewForm"; without it the cast gives null and getOwningXDClass throws
		// NullPointerException. The class and item set come from that form, no object is ever
		// bound, and the model is always in insert mode.
		XDForm xdForm = null;
		XDClass xdClass = null;
		XDItemSet itemSet = null;
		XDConnection xdConnection = UIHelper.getSavedXDConnection(request);
		XDForm unSavedform = (XDForm) request.getSessionAttribute("PreviewForm");
		xdClass = unSavedform.getOwningXDClass();
		itemSet = unSavedform.getXDItemSet();

		String rootPageStr = null;
		String rootURLStr = null;

		HttpHistoryManager historyManager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
		HttpHistory pageRoot = historyManager.getMostRecent();

		if (pageRoot != null) {
			rootPageStr = pageRoot.getPageId();
			rootURLStr = pageRoot.getURL();

			if (rootPageStr.equals(ExcaliburUtil.getParameter(request, _handler, "page"))) {
				Enumeration enumerator = historyManager.histories();
				enumerator.nextElement();
				if (enumerator.hasMoreElements()) {
					pageRoot = (HttpHistory) enumerator.nextElement();
				}
				rootPageStr = pageRoot.getPageId();
				rootURLStr = pageRoot.getURL();
			}

			if (rootURLStr.indexOf("EVENT=noop") > 0) {
				StringBuffer rootURL = new StringBuffer();
				rootURL.append(rootURLStr.substring(0, rootURLStr.indexOf("EVENT=noop")));
				rootURL.append("EVENT=refresh");
				rootURL.append(rootURLStr.substring(rootURLStr.indexOf("EVENT=noop") + "EVENT=noop".length()));
				rootURLStr = rootURL.toString();
			}
		}

		// With no OBJ_ID handling in preview, the model is always created in insert mode.
		boolean isModify = false;

		// Construct model
		EditModel model = new EditModel(xdConnection, itemSet, rootPageStr, rootURLStr, mystate, ExcaliburUtil.getParameter(request, _handler, "page"));

		model.setXDClass(xdClass);
		model.setModify(isModify);

		model.setCurrentXDFormName(itemSet.getXDForm().getLabel());

		_handler.setModel(mystate, request, model);
		// A row is inserted at the front after the model is saved, and defaults go into that new
		// row 0; rows the preview item set already held are not removed and shift down.
		itemSet.insertRowAtBeginning();
		applyDefaultValues(model, 0);
		xdForm = unSavedform;
		if (xdForm.isCompound()) {
			addRelatedForms(xdForm, mystate, model, model, request);
		}

		return model;
	}

	/**
	 * Config event. xsl takes you config page
	 */
	public String doConfig(XDConnection xdConnection, String mystate, PageRequest request) throws XDException, Exception {
		// Prepares ConfigPage to change the form or pattern of this edit page, then returns its
		// URL.
		String destPage = "ConfigPage";
		String invokerPageName = ExcaliburUtil.getParameter(request, _handler, "page");
		String componentName = _handler.getComponentName();
		String finalURL = UIHelper.createPageURL(request, destPage, "load", "STATE=" + mystate + "&invokerPage=" + invokerPageName);
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdForm = itemSet.getXDForm();
		XDObject xdo = itemSet.getXDObject(0);
		String objId = xdo.getObjectID();
		// Apply and cancel lead back to the invoking page with the events "applyconfig" and
		// "cancelconfig" for this state. handleEvent maps "applyconfig" to doApplyConfig;
		// "cancelconfig" reaches doDefault and leaves the model as it was.
		String applyURL = UIHelper.createPageURL(request, invokerPageName, "applyconfig", "STATE=" + mystate);
		String cancelURL = UIHelper.createPageURL(request, invokerPageName, "cancelconfig", "STATE=" + mystate);

		// When row 0 holds a saved object, its id travels on both URLs so doApplyConfig can rebind
		// the new form to the same object.
		if (objId != null) {
			applyURL = applyURL + "&OBJ_ID=" + objId;
			cancelURL = cancelURL + "&OBJ_ID=" + objId;
		}

		ConfigModel configModel = new ConfigModel(xdConnection, mystate, destPage, xdForm, componentName, applyURL, cancelURL);

		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();
		if (!configData.isShowCompoundConfigs()) {
			configModel.setShowCompoundForms(false);
		}

		// The ConfigModel is kept on the edit model, where doApplyConfig reads the chosen form and
		// pattern back.
		model.setConfigModel(configModel);
		String fullCompName = (new ConfigComponent()).getComponentName();
		// It is also stored as a state attribute under the ConfigComponent's name, so the config
		// page can find it by this state id.
		_util.setStateAttribute(mystate, request, fullCompName, configModel);

		return finalURL;
	}

	/**
	 * Apply Config Event
	 */
	public EditModel doApplyConfig(String mystate, PageRequest request) throws XDException, Exception {
		// Replaces the model's form with the one chosen on the config page. Child models are
		// removed first because the related forms belong to the old form; the new form's related
		// forms are rebuilt at the end.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		// Remove Subfolders
		doRemoveAllRelated(mystate, request);

		ConfigModel configModel = model.getConfigModel();
		String patternName = configModel.getSelectedPattern();
		XDItemSet itemSet = configModel.getSelectedForm().getXDItemSet();
		// The chosen form's item set is reduced to one empty row before use, so rows left from
		// earlier use of that form don't survive.
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();

		// With OBJ_ID present, row 0 is bound to that object and its values fetched before the
		// pattern is applied.
		String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
		if (objId != null) {
			itemSet.setXDObject(0, model.getXDConnection().getXDObject(objId));
			itemSet.fetchValues(0);
		}
		applyPattern(patternName, itemSet, false);
		model.setXDItemSet(itemSet);

		// Apply default values to the changed form of the Edit Model
		XDForm xdForm = itemSet.getXDForm();
		// Defaults go only into new, non-compound forms; compound forms get their values through
		// addRelatedForms, which applies defaults to each child row that has no object.
		if ((objId == null || objId.trim().length() == 0) && !xdForm.isCompound()) {
			applyDefaultValues(model, 0);
		}

		if (xdForm.isCompound()) {
			addRelatedForms(xdForm, mystate, model, model, request);
		}

		return model;
	}

	/**
	 * Switches to another edit form of the model's class by VIEW_NAME. A missing name, or a name
	 * the class has no edit form for, returns the model unchanged with no alert.
	 */
	public EditModel doChangeForm(String mystate, PageRequest request) throws XDException, Exception {
		EditModel model = (EditModel) getSavedModel(mystate, request);
		String viewName = ExcaliburUtil.getParameter(request, _handler, "VIEW_NAME");
		if (viewName != null) {
			if (model.getXDClass().getEditXDFormByName(viewName) != null) {
				// Remove Subfolders
				doRemoveAllRelated(mystate, request);
				XDItemSet itemSet = model.getXDClass().getEditXDFormByName(viewName).getXDItemSet();
				// Same reset and rebind as doApplyConfig, but no pattern is applied and no
				// defaults are set; the form name is recorded only after any related forms have
				// been added.
				itemSet.removeAllRows();
				itemSet.insertRowAtBeginning();
				String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
				if (objId != null) {
					itemSet.setXDObject(0, model.getXDConnection().getXDObject(objId));
					itemSet.fetchValues(0);
				}
				model.setXDItemSet(itemSet);

				XDForm xdForm = itemSet.getXDForm();

				if (xdForm.isCompound()) {
					addRelatedForms(xdForm, mystate, model, model, request);
				}
				model.setCurrentXDFormName(viewName);
			}
		}
		return model;
	}

	/**
	 * Prepares a move of the current object to another class; nothing is written until doCommit. A
	 * new item in the target class's detail edit form is bound to the same object and filled from
	 * the source, and the source item records that target.
	 */
	public EditModel doApplyMove(String mystate, PageRequest request) throws XDException, Exception {
		EditModel model = (EditModel) getSavedModel(mystate, request);
		// Remove Subfolders
		doRemoveAllRelated(mystate, request);
		// The move flag marks the model as being in move mode.
		model.setMove(true);
		// Get the target class
		String targetClassName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");

		XDItemSet itemSet = model.getXDItemSet();

		XDObject sourceXDObject = itemSet.getXDObject(0);

		XDItem xdi = itemSet.getXDItem(0);

		// The source item is kept on the model; doCommit reads it from the root model and runs the
		// move when its edit operation is MOVE.
		model.setSourceXDItemForMove(xdi);

		// New target class we are moving to

		XDClass xdc = model.getXDConnection().getXDClassByName(targetClassName);

		// Its important to note that we remove all values from the target set, but
		// preserve values of common properties for facilitating copy.

		XDForm form = xdc.getDetailEditXDForm();

		// The target row is new, so only the values copied below fill it.
		XDItemSet targetItemSet = form.getXDItemSet();
		targetItemSet.insertRowAtBeginning();
		XDItem newXDItem = targetItemSet.getXDItem(0);

		// Binding the target item to the source object keeps the object's identity across the
		// move.
		newXDItem.setXDObject(sourceXDObject);

		// Only non-system values whose property DB names exist in the target form are copied.
		copyValuesByDBNameFromSourceToTargetItemForMove(xdi, newXDItem);

		xdi.setTargetXDItemForMove(newXDItem);

		model.setXDClass(xdc);
		// The target class and MOVE operation are set on the source item set's row 0, which the
		// source item still refers to after the model switches to the target item set below.
		itemSet.setTargetXDClass(0, xdc);
		itemSet.setEditOperation(0, XDEditOperationENC.MOVE);

		model.setXDItemSet(targetItemSet);

		XDForm xdForm = targetItemSet.getXDForm();

		if (xdForm.isCompound()) {
			addRelatedForms(xdForm, mystate, model, model, request);
		}

		model.setModified(true);

		return model;
	}

	/**
	 * Prepares a copy into another class. Unlike a move, the new row is not bound to any object,
	 * so doCommit later gives it the INSERT operation. The values that carry over are matched by
	 * DB name.
	 */
	public EditModel doApplyCopy(String mystate, PageRequest request) throws XDException, Exception {
		EditModel model = (EditModel) getSavedModel(mystate, request);

		// Remove Subfolders
		doRemoveAllRelated(mystate, request);

		// Get the target class
		String targetClassName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");

		XDItemSet itemSet = model.getXDItemSet();

		XDItem xdi = itemSet.getXDItem(0);

		// Old source class
		XDForm oldForm = itemSet.getXDForm();

		// New target class we are copying to

		XDClass xdc = model.getXDConnection().getXDClassByName(targetClassName);

		// Its important to note that we remove all values from the target set, but
		// preserve values of common properties for facilitating copy.
		XDForm form = xdc.getDetailEditXDForm();
		// The detail edit form's item set gets a new first row, and that row becomes the copy.
		XDItemSet targetItemSet = form.getXDItemSet();
		targetItemSet.insertRowAtBeginning();
		XDItem newXDItem = targetItemSet.getXDItem(0);
		// Fill the new item with values from the previous XDForm

		XDFormProperty sourceProperties[] = null;
		XDFormProperty targetProperties[] = null;

		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();
		// The config's subordinate flag applies to both forms, so sub-properties are compared on
		// both sides or on neither.
		if (configData.isShowSubordinates())
			sourceProperties = oldForm.getXDFormProperties(true);
		else
			sourceProperties = oldForm.getXDFormProperties();

		if (configData.isShowSubordinates())
			targetProperties = form.getXDFormProperties(true);
		else
			targetProperties = form.getXDFormProperties();

		// For each source property, the target properties are searched for the same DB name. Two
		// plain properties copy the value directly, for example PART_NO to PART_NO. Two pointers
		// copy only when their pointed-at classes have the same label, and then the pointed
		// primary key values are copied key by key by DB name. A pointer facing a plain property
		// copies nothing.
		for (int i = 0; i < sourceProperties.length; i++) {
			String dbName = sourceProperties[i].getDBName();

			XDValue sv = xdi.getXDValue(sourceProperties[i]);
			for (int j = 0; j < targetProperties.length; j++) {
				if (dbName.equals(targetProperties[j].getDBName())) {
					// You can correlate only when source and target types match
					if (targetProperties[j].isPointer() && sourceProperties[i].isPointer()) {
						// Now to check for sub type labels
						if ((targetProperties[j].getPointedAtXDClass().getLabel()).equals(sourceProperties[i].getPointedAtXDClass().getLabel())) {
							// The target's pointed primary keys are the targets for the source
							// pointer's key values.
							XDProperty[] pList = targetProperties[j].getPointedPrimaryKeys();

							XDProperty[] pListSource = sourceProperties[i].getPointedPrimaryKeys();
							for (int x = 0; x < pListSource.length; x++) {
								// dbName is reused here for key names; the break right after the
								// key loop ends the scan of target properties, so the outer
								// comparison never sees the changed value.
								dbName = pListSource[x].getDBName();

								for (int y = 0; y < pList.length; y++) {
									if (dbName.equals(pList[y].getDBName())) {
										XDValue vx = xdi.getXDValue((XDFormProperty) pListSource[x]);
										newXDItem.setXDValue((XDFormProperty) pList[y], vx);
									}
								}
							}

							// The break happens only when the labels match; with differing labels
							// the search goes on to later target properties with the same DB name.
							break;
						}

					} else if ((targetProperties[j].isPointer() && !sourceProperties[i].isPointer())
							|| (!targetProperties[j].isPointer() && sourceProperties[i].isPointer())) {

					} else {
						// After a plain value is copied, the search for this source property stops
						// at the first target match.
						newXDItem.setXDValue(targetProperties[j], sv);
						break;
					}
				}
			}
		}

		model.setXDClass(xdc);

		model.setXDItemSet(targetItemSet);
		XDForm xdForm = targetItemSet.getXDForm();
		if (xdForm.isCompound()) {
			addRelatedForms(xdForm, mystate, model, model, request);
		}

		model.setModified(true);

		return model;
	}

	/**
	 * This is a shortcut for copy. It does a copy of the item. Essentially doapply copy + clear
	 * 
	 * @throws XDException
	 * @throws Exception
	 */
	public EditModel doDuplicateItem(String mystate, PageRequest request) throws XDException, Exception {
		// Inserting at the front moves the current item to row 1; its values are copied into the
		// new row 0, then row 1 is removed, leaving one new row with the same values. xdi was read
		// before the insert, so it still refers to the original item.
		EditModel model = (EditModel) getSavedModel(mystate, request);

		XDItemSet itemSet = model.getXDItemSet();
		XDItem xdi = itemSet.getXDItem(0);
		itemSet.insertRowAtBeginning();
		xdi.copyValues(itemSet.getXDItem(0));
		itemSet.removeRow(1);
		model.setXDItemSet(itemSet);
		return model;
	}

	/**
	 * Invoke the Item Selector event.
	 */
	public String doLoadItemSelector(String mystate, PageRequest request) throws Exception {
		// The pointer alias is saved on the model so that, when the selector returns with
		// "applyitemselector", doApplyItemSelection knows which pointer to fill.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		mergeFormInputIntoItemSet(model, request);
		// Set the currently selected pointer alias on the model.
		model.setSelectedPointerAlias(ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS"));

		// The class to select from is taken from the request by _util.getXDClass, and the
		// destination page comes from the config.
		XDClass xdClass = _util.getXDClass(model.getXDConnection(), request, _handler);
		String invokerPageName = ExcaliburUtil.getParameter(request, _handler, "page");

		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();
		String destPage = configData.getItemSelectorDestination();

		String finalURL = UIHelper.createPageURL(request, destPage, "init", "CLS_NAME=" + xdClass.getDBName() + "&STATE=" + mystate + "&invokerPage=" + invokerPageName);
		return finalURL;
	}

	/**
	 * Invoke Navigator.
	 */
	public String doLoadNavigator(String mystate, PageRequest request) throws Exception {
		// Input is merged before leaving, so the values typed so far stay in the item set while
		// the navigator is open.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		mergeFormInputIntoItemSet(model, request);
		XDItemSet itemSet = model.getXDItemSet();
		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();
		String destPage = configData.getNavigatorDestination();
		XDClass xdc = itemSet.getXDForm().getBaseXDClass();
		String className = xdc.getDBName();

		String invokerPageName = ExcaliburUtil.getParameter(request, _handler, "page");
		// The navigator starts at the current form's base class; ALLOW_INTER_CLASS=false and
		// INVOKER, this component's name, are passed on. The navigator later returns through
		// "applynavigator".
		String finalURL = UIHelper.createPageURL(request, destPage, "load", "ALLOW_INTER_CLASS=false&CLS_NAME=" + className + "&STATE=" + mystate + "&INVOKER="
				+ _handler.getComponentName() + "&invokerPage=" + invokerPageName);
		return finalURL;
	}

	/**
	 * Invoke Category Browser.
	 */
	public String doLoadCategoryBrowser(String mystate, PageRequest request) throws Exception {
		// The alias in SELECTED_PROP is saved on the model, where doApplyCategoryBrowser reads it
		// back once the user picks a class.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		mergeFormInputIntoItemSet(model, request);
		String propAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
		model.setSelectedPointerAlias(propAlias);
		XDFormProperty p = (XDFormProperty) getXDPropertyGivenAlias(model, propAlias);
		// The browser opens at the class the chosen pointer points at, with OPERATION_TYPE=edit.
		XDClass rootClass = p.getPointedAtXDClass();
		String invokerPageName = ExcaliburUtil.getParameter(request, _handler, "page");
		String finalURL = UIHelper.createPageURL(request, "EditCategoryBrowserPage", "init", "START_CLASS=" + UIHelper.encodeURL(rootClass.getName()) + "&STATE=" + mystate
				+ "&invokerPage=" + invokerPageName + "&OPERATION_TYPE=edit");
		return finalURL;
	}

	/**
	 * Modify event
	 * 
	 * @throws Exception
	 */
	public EditModel doModify(String mystate, PageRequest request) throws Exception {
		// doEdit reads the saved model and merges the input itself, so the result returned is
		// doEdit's model after the MODIFY operation.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		return doEdit(mystate, request, XDEditOperationENC.MODIFY);
	}

	/**
	 * Insert event
	 * 
	 * @throws Exception
	 */
	public EditModel doInsert(String mystate, PageRequest request) throws Exception {
		// Same as doModify, with the INSERT operation; doEdit switches the model to modify mode
		// once the insert succeeds.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		return doEdit(mystate, request, XDEditOperationENC.INSERT);
	}

	/**
	 * Delete event
	 * 
	 * @throws Exception
	 */
	public EditModel doDelete(String mystate, PageRequest request) throws Exception {
		// After a delete that set no error, doClear leaves one blank row and switches the model to
		// insert mode. When the delete fails with an error, the row keeps its values so the user
		// can see what was being deleted.
		EditModel model = doEdit(mystate, request, XDEditOperationENC.DELETE);
		if (!model.getHasError()) {
			doClear(mystate, request);
		}
		return model;
	}

	/**
	 * changePattern event
	 */
	public EditModel doPatternChange(String mystate, PageRequest request) throws Exception {
		// Row 0 is replaced by a fresh empty row before the pattern is applied, so unsaved values
		// in that row and its object binding are dropped.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		String patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");
		XDItemSet itemSet = model.getXDItemSet();
		itemSet.removeRow(0);
		itemSet.insertRowAtBeginning();
		applyPattern(patternName, itemSet, false);
		model.setCurrentPattern(patternName);
		return model;
	}

	/**
	 * Looks up the edit model for a state, preferring the models related to the start state's model.
	 */
	public BaseEditModel getModel(final String state, final PageRequest request) throws Exception {
		// Looks the model up by state, preferring the tree of the model stored under the start
		// state. When a model is found there and state is not null, the model in that tree for
		// this exact state is used; otherwise the model stored directly under state. For example,
		// child state 12 under start state 10 is found through the tree of the model stored under
		// 10.
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start EditEventHandler->getModel()", 5);
		long startTime = System.currentTimeMillis();
		String componentName = _handler.getComponentName();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Getting Model :: " + componentName + " for State:: " + state, 1);
		String startstate = _util.getStartStateId(state, request);
		if (Output.Debug)
			Output.writeWithSessionId(request, "Getting Model :: " + componentName + " for State:: " + startstate, 1);
		// When nothing is stored under the start state, the model stored directly under state is
		// used instead.
		EditModel localmodel = (EditModel) _util.getStateAttribute(startstate, request, componentName);

		if (localmodel == null) {
			// may be it is best logged as separate page for a single page.
			// so lets hope we find something with the current state
			localmodel = (EditModel) _util.getStateAttribute(state, request, componentName);
		} else if (state != null) {
			// Try finding the state related to an exact page id
			EditModel temp = localmodel.getEditModelGivenState(state);
			if (temp != null) {
				localmodel = temp;
			} else {
				localmodel = (EditModel) _util.getStateAttribute(state, request, componentName);
			}
		}

		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->getModel(): Total Time: " + totalTime + " milliseconds", 5);
		return localmodel;
	}

	public EditModel doApplyItemSelection(String mystate, PageRequest request) throws Exception {
		// mystate here is already the parent state that handleEvent swapped in. The selected
		// object fills the pointer saved by doLoadItemSelector in row 0; the row is passed as the
		// string "0" and parsed in populatePointer.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet mainRootItemSet = model.getXDItemSet();
		String selectedObjId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
		String formRowName = "0";
		String pointerAlias = model.getSelectedPointerAlias();
		populatePointer(request, mainRootItemSet, formRowName, pointerAlias, selectedObjId);
		// The model is given this state and marked as coming back from the item selector, a flag
		// that mergeColumnValue also reads and sets.
		model.setState(mystate);
		model.setIsComingFromItemSelector(true);

		return model;
	}

	/**
	 * togglesystemfields event
	 */
	EditModel doToggleSystemFields(String mystate, PageRequest request) throws Exception {
		// Flips whether system fields are shown; no input is merged, so unsaved typing on the page
		// isn't taken into the model.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		model.toggleShowSystemFields();
		return model;
	}

	/**
	 * doClearPointer event
	 */
	public EditModel doClearPointer(String mystate, PageRequest request) throws Exception {
		// Input is merged before the pointer is cleared, so the other values the user typed are
		// kept.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet itemSet = model.getXDItemSet();
		mergeFormInputIntoItemSet(model, request);
		clearPointer(itemSet, ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS"), 0);
		return model;
	}

	/**
	 * Do an Edit operation
	 * 
	 * @throws Exception
	 */
	public EditModel doEdit(String mystate, PageRequest request, XDEditOperationENC operation) throws Exception {
		// Runs one edit operation on row 0. The order is: set the form flags, merge the input,
		// prepare the derived and system properties, set the operation and validation, then
		// execute. When the merge throws, the edit never executes.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet itemSet = model.getXDItemSet();
		XDConnection xdConnection = model.getXDConnection();
		XDForm xdForm = itemSet.getXDForm();
		// Data return mode and the auto-sequence override are set on the form before executing, so
		// the new sequence number is generated and returned.
		xdForm.setDataReturnMode(true);
		// since we want the new Auto Seq#, we set overrideAutoSequenceProperties to true
		xdForm.setOverrideAutoSequenceProperties(true);
		// When any field fails to merge, an ExcaliburException ends the edit here and handleEvent
		// turns it into an alert.
		mergeFormInputIntoItemSet(model, request);

		// if Insert then clear all external derived properties to avoid any inconsistency because of previous state set by other edits
		if (operation == XDEditOperationENC.INSERT)
			clearExternallyDerivedProperties(itemSet);
		else
			undoMarkModifiedFlagForSystemProperties(itemSet);

		// The operation is set on row 0 only; other rows of the item set are not edited.
		itemSet.setEditOperation(0, operation);

		// Set the OCA Flag based on the edit config data
		EditConfigData edcd = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();

		// OCA validation is switched on only when the config asks for it; when the config flag is
		// off, this call does not touch the form's OCA setting.
		if (edcd.isEnableOCAValidation()) {
			xdForm.enableOCA(true);
		}

		// A false result means the edit did not go through; the reason is then read from row 0's
		// edit status and edit exception.
		boolean success = itemSet.executeEdit(0);

		if (success) {
			String alertMsg = null;
			// Each operation has its own success message, and any other operation gets the generic
			// one. A successful insert switches the model to modify mode, so a later save modifies
			// the new object instead of inserting again.
			if (operation == XDEditOperationENC.INSERT) {
				alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.SUCCESS_INFO_INSERT");
				model.setModify(true);
			} else if (operation == XDEditOperationENC.DELETE) {
				alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.SUCCESS_INFO_DELETE");
			} else if (operation == XDEditOperationENC.MODIFY) {
				alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.SUCCESS_INFO_MODIFY");
			} else {
				alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.SUCCESS_INFO");
			}
			model.setAlert(alertMsg);

			if (operation == XDEditOperationENC.INSERT) {
				model.setModify(true);
			}
			// The saved row now matches the store, so the modified flag is cleared.
			model.setModified(false);
		} else {
			// Revert values for the externally derived properties so that it doesn't shows up in the edit page.
			revertExternallyDerivedProperties(itemSet);

			// Get the edit status.
			XDEditStatusENC status = itemSet.getEditStatus(0);
			// A cancelled edit, shown either by the status or by an EditCancelledException, gets
			// the cancel message without setting the error flag.
			String alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.EDIT_CANCELLED");
			if (status == XDEditStatusENC.CANCELLED) {
				model.setAlert(alertMsg);
			} else {
				XDException xdException = itemSet.getEditXDException(0);
				if (xdException instanceof XDEditException.EditCancelledException) {
					model.setAlert(alertMsg);
				} else {
					// Any other failure shows its message in the connection's locale and marks the
					// model with the exception and the error flag.
					model.setAlert(xdException.getLocalizedMessage(xdConnection.getXDLocaleInfo().getLocale()));
					model.setException(xdException);
					model.setHasError(true);
				}

			}
		}
		return model;
	}

	/**
	 * Clear
	 * 
	 * @throws Exception
	 */
	public EditModel doClear(String mystate, PageRequest request) throws Exception {
		// All rows are removed and one blank row is added, so row 0 always exists for the form;
		// the model goes back to insert mode.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet itemSet = model.getXDItemSet();
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();
		model.setModify(false);
		return model;
	}

	/**
	 * Clear values
	 * 
	 * @throws Exception
	 */
	public EditModel doClearValues(String mystate, PageRequest request) throws Exception {
		// Clears the values while keeping the object. Starting from [A], insertRowAtEnd returns 1,
		// giving [A, new]; the new row is bound to A's object and row 0 is removed, leaving [new]
		// as row 0. The model stays in modify mode because the object is still bound.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		XDItemSet itemSet = model.getXDItemSet();
		XDItem existingXDItem = itemSet.getXDItem(0);
		int row = itemSet.insertRowAtEnd();
		XDItem newXDItem = itemSet.getXDItem(row);
		newXDItem.setXDObject(existingXDItem);
		itemSet.removeRow(0);
		model.setModify(true);
		return model;
	}

	public EditModel doApplyValidValues(String mystate, PageRequest request) throws Exception {
		// Reads the ValidValuesModel that doLoadValidValues left in the session; without one, the
		// event fails with an ExcaliburException.
		ValidValuesModel vvModel = (ValidValuesModel) request.getSessionAttribute("VALID_VALUES_MODEL");

		if (vvModel == null) {
			throw new ExcaliburException("ValidValuesModel - Model not initialized.");
		}
		XDFormProperty property = (XDFormProperty) vvModel.getXDProperty();

		// For a RANGE property the selected value is not taken from SELECTED_VALUE; the value
		// already held by the ValidValuesModel is used.
		if (property.getValidValueType() != XDVVTypeENC.RANGE)
			vvModel.setSelectedValue(ExcaliburUtil.getParameter(request, _handler, "SELECTED_VALUE"));
		// The model is looked up by the state stored on the ValidValuesModel, not by mystate, and
		// the selected value is written as a string into row 0.
		EditModel model = (EditModel) getSavedModel(vvModel.getState(), request);
		XDItemSet itemSet = model.getXDItemSet();
		itemSet.setStringValue(0, property, vvModel.getSelectedValue());
		return model;
	}

	protected EditModel storeSelectedPrefillValue(String mystate, PageRequest request) throws Exception {
		// Stores the raw _DYN_PREFILL_VALUE parameter on the model; it may be null.
		EditModel model = (EditModel) getSavedModel(mystate, request);
		String prefillProperty = ExcaliburUtil.getParameter(request, _handler, "_DYN_PREFILL_VALUE");
		model.setSelectedPrefillValue(prefillProperty);
		return model;
	}

	protected String doLoadValidValues(String mystate, PageRequest request) throws Exception {
		// Prepares the valid-values page for one property of the form, looked up by the alias in
		// SELECTED_PROP.
		String destPage = "EditValidValuesPage";
		EditModel model = (EditModel) getSavedModel(mystate, request);
		String propAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
		String dynPropXMLTag = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
		String dynUomXMLTag = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");

		XDProperty prop = getXDPropertyGivenAlias(model, propAlias);
		XDUOM currentXDUom = null;
		// The u_<alias> parameter carries the unit label shown next to the field, and an empty
		// label counts as none. For alias "p12" with u_p12="kg", the property's unit labelled "kg"
		// becomes the current unit; a label that matches no unit leaves none set.
		String label = ExcaliburUtil.getParameter(request, _handler, "u_" + propAlias);
		if (label != null && label.equals("")) {
			label = null;
		}
		XDUOM xduom = null;
		if (label != null) {
			XDUOM[] xduoms = prop.getXDUOMs();
			for (int i = 0; i < xduoms.length; i++) {
				xduom = xduoms[i];
				if (xduom.getLabel().equals(label)) {
					currentXDUom = xduom;
					break;
				}
			}
		}
		String componentName = _handler.getComponentName();
		// TEXT_FIELD and DEST_FORM_ID are passed through unchanged as the tags of the page fields
		// the chosen value and unit go back to.
		ValidValuesModel vvModel = new ValidValuesModel(prop, model.getXDConnection(), mystate, destPage, componentName, dynPropXMLTag, dynUomXMLTag);
		if (currentXDUom != null) {
			vvModel.setCurrentXDUom(currentXDUom);
		}
		vvModel.setComingFromEdit(true);
		request.setSessionAttribute("VALID_VALUES_MODEL", vvModel);
		// This URL is built by hand from the base URL with page and STATE only, so no EVENT
		// parameter is sent.
		String finalURL = UIHelper.getBaseURL(request) + "?page=" + destPage + "&STATE=" + mystate;
		return finalURL;
	}

	/**
	 * Copies the request's field values into row 0 of the model's item set.
	 */
	protected void mergeFormInputIntoItemSet(EditModel editModel, PageRequest request) throws XDException, Exception {
		// The alert is cleared first, so the alert thrown below holds only the messages from this
		// merge.
		editModel.resetAlert();
		XDItemSet itemSet = editModel.getXDItemSet();
		XDForm xdForm = itemSet.getXDForm();
		boolean success = true;
		boolean modified = false;
		EditConfigData configData = (EditConfigData) ((EditComponent) _handler).getConfigDataSource();
		// Properties that are hidden, hidden from display or derived externally are never merged.
		// With useIsEditable on, the property must also be editable.
		boolean useIsEditable = configData.useIsEditable();

		XDFormProperty targetXDFormProperties[] = null;
		if (configData.isShowSubordinates()) {
			targetXDFormProperties = xdForm.getXDFormProperties(true);
		} else {
			targetXDFormProperties = xdForm.getXDFormProperties();
		}
		// Every eligible property is merged even after one fails, so all bad fields can report.
		// success, once false, stays false, and modified, once true, stays true.
		for (int i = 0; i < targetXDFormProperties.length; i++) {
			XDFormProperty xdfp = targetXDFormProperties[i];
			if (useIsEditable) {
				if (!(xdfp.isHidden() || xdfp.isHiddenFromDisplay() || xdfp.isDerivedExternally()) && xdfp.isEditable()) {
					boolean merged = mergeColumnValue(editModel, xdfp, request);
					// A failed merge sets success to false for the rest of the loop.
					success = merged ? success : false;
					// Only the values of this form are checked for modification.
					boolean isModified = itemSet.isValueModified(0, xdfp);
					modified = modified ? modified : isModified;
				}
			} else {
				if (!(xdfp.isHidden() || xdfp.isHiddenFromDisplay() || xdfp.isDerivedExternally())) {
					boolean merged = mergeColumnValue(editModel, xdfp, request);
					success = merged ? success : false;
					boolean isModified = itemSet.isValueModified(0, xdfp);
					modified = modified ? modified : isModified;
				}
			}
		}
		// The exception carries the alert that failing merges left on the model.
		if (success == false) {
			// Raise an exception to ensure that an incomplete model does not leak into the database.
			throw new ExcaliburException(editModel.getAlert());
		}
		// The modified flag is only ever set here, never cleared, so earlier changes stay
		// recorded.
		if (modified) {
			editModel.setModified(true);
		}
	}

	/**
	 * for basic properties and also called for pointers but pointer orop[erties only merge the key value into pointee !!!!!!
	 */
	protected boolean mergeColumnValue(EditModel model, XDFormProperty transientProp, PageRequest request) throws XDException, Exception {
		// For a property with identification string X, the value comes from the parameter e_X and
		// the unit label from u_X; an empty string in either counts as missing. Returns false when
		// any value it sets, including nested keys, is not accepted.
		boolean success = true;
		XDItemSet itemSet = model.getXDItemSet();
		String uniqueID = transientProp.getUniqueIdentificationString();

		String prefix = "e_";
		String uomPrefix = "u_";
		String eparameterName = prefix + uniqueID;
		String uomParameterName = uomPrefix + uniqueID;
		String value = ExcaliburUtil.getParameter(request, _handler, eparameterName);
		if (value != null && value.equals("")) {
			value = null;
		}
		String uomLabel = ExcaliburUtil.getParameter(request, _handler, uomParameterName);
		if (uomLabel != null && uomLabel.equals("")) {
			uomLabel = null;
		}
		XDUOM xduom = null;

		if (Output.Debug) {
			Output.write(transientProp.getLabel() + " = " + value + " @" + uomLabel, 1);
		}

		// When the unit label matches one of the property's units by label, that unit becomes the
		// model's display unit for the property.
		if (uomLabel != null) {
			XDUOM[] xduoms = transientProp.getXDUOMs();
			for (int i = 0; i < xduoms.length; i++) {
				xduom = xduoms[i];
				if (xduom.getLabel().equals(uomLabel)) {
					model.setDisplayUOM(transientProp, xduom);
					break;
				}
			}
		}

		// Three cases for a pointer. A real value, meaning anything but null, "-1" or "0", is set
		// on the pointer itself. The value "0" with no key inputs sets the pointer to null.
		// Anything else, such as "-1" from the list box or no value at all, blanks the string and
		// unmarks it as modified.
		if (transientProp.isPointer()) {

			// One of the two behaviours occurr here-
			// the value is set under the pointer
			if (value != null && !value.equals("-1") && !value.equals("0")) // -1 indicates we are coming from the LOV box and If value is 0 then we
			// are trying to clear the pointer's value.
			{
				success = setXDItemSetValue(model, 0, transientProp, value, null, false) ? success : false;
			}
			// or it is set under the key under the pointer
			else if ((value != null && (value.equals("0") || value.equals("")) && !hasPrimaryKeyValues(transientProp, request))) {
				// The pointer is set to null only when no key field under it has input; if keys
				// were typed, the key merge below fills the pointer instead.
				success = setXDItemSetValue(model, 0, transientProp, null, null) ? success : false;
			} else {
				// Undo the error of a previously entered 0 when the user
				// clears the textbox.
				itemSet.setStringValue(0, transientProp, null);
				// Unmarking keeps a blanked pointer from counting as a user change in the modified
				// check.
				itemSet.markValueAsModified(0, transientProp, false);
			}

			// The point is, we can either populate the pointer or populate the key in the pointee.
			// Never both, in this
			// get the key values
			XDProperty[] keys = transientProp.getPointedPrimaryKeys();
			// Key fields under the pointer are merged recursively in every case, skipping pointed
			// pseudo primary keys; a failing key makes the whole pointer fail.
			if (keys != null && keys.length > 0) {
				int i;
				for (i = 0; i < keys.length; i++) {
					XDFormProperty key = (XDFormProperty) keys[i];
					boolean isPopulated = true;
					if (key.isPointedPseudoPrimaryKey()) {
						continue;
					}
					isPopulated = mergeColumnValue(model, key, request);
					success = isPopulated ? success : false;
				}
			}
		} else {
			// A plain property with a value is written with the unit chosen above.
			if (value != null) {
				String event = ExcaliburUtil.getParameter(request, _handler, "EVENT");
				// During "loaditemselector", if the model isn't yet marked as coming from the
				// selector and the typed value differs from the stored one, the flag is set now.
				if (model.isComingFromItemSelector() == false && event.equals("loaditemselector")) {
					String existingValue = itemSet.getStringValue(0, transientProp);
					if (existingValue != null && !existingValue.equals(value))
						model.setIsComingFromItemSelector(true);
				}

				{
					success = setXDItemSetValue(model, 0, transientProp, value, xduom, false) ? success : false;
				}

			}
			// An emptied field clears a stored value; when both the field and the stored value are
			// empty, nothing is written.
			if (value == null && itemSet.getStringValue(0, transientProp) != null) {
				success = setXDItemSetValue(model, 0, transientProp, null, null, false) ? success : false;
			}
		}

		return success;
	}

	/**
	 * Returns true as soon as any pointed primary key has a non-empty e_ parameter, searching
	 * depth-first through keys that are pointers themselves. It returns false when the pointer has
	 * no keys or none is filled.
	 */
	protected boolean hasPrimaryKeyValues(XDFormProperty pointerProp, PageRequest request) throws Exception {
		// get the key values
		XDProperty[] keys = pointerProp.getPointedPrimaryKeys();
		if (keys != null && keys.length > 0) {
			for (int i = 0; i < keys.length; i++) {
				XDFormProperty primaryKey = (XDFormProperty) keys[i];
				String uniqueID = primaryKey.getUniqueIdentificationString();
				String prefix = "e_";
				String eparameterName = prefix + uniqueID;
				String value = ExcaliburUtil.getParameter(request, _handler, eparameterName);
				if (value != null && value.equals("")) {
					value = null;
				}

				if (value != null) {
					return true;
				}

				if (primaryKey.isPointer()) {
					if (hasPrimaryKeyValues(primaryKey, request)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shorter form that always passes false as the last argument.
	 */
	protected boolean setXDItemSetValue(EditModel model, int row, XDFormProperty fp, String value, XDUOM xduom) throws XDException {
		return setXDItemSetValue(model, row, fp, value, xduom, false);
	}

	/**
	 * Builds a child model for each related form of xdForm, and recursively for their own related
	 * forms. Each child row is bound to the object the parent's linking pointer holds, or else
	 * gets default values.
	 */
	protected void addRelatedForms(XDForm xdForm, String mystate, EditModel rootEditModel, EditModel editModel, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start EditEventHandler->addRelatedForms()", 5);
		long startTime = System.currentTimeMillis();
		XDItemSet mainRootItemSet = null;

		XDForm currentXDForm = null;
		String currentState = null;
		// For a form with no related forms the loop does nothing and the recursion ends.
		XDForm[] relatedXDForms = xdForm.getRelatedXDForms();
		int formLen = relatedXDForms.length;
		mainRootItemSet = editModel.getXDItemSet();
		for (int i = 0; i < formLen; i++) {
			currentXDForm = relatedXDForms[i];

			XDRelationPath relPathToRootFromCurrent = currentXDForm.getXDRelationPath();

			EditModel currentModel = null;
			// Each child gets a sibling of the state passed in, so at deeper levels the new state
			// is a sibling of its parent's state.
			currentState = _util.newSiblingState(mystate, request).getId();
			XDItemSet currentXDItemSet = currentXDForm.getXDItemSet();
			// The related form's item set is reduced to one empty row before use.
			currentXDItemSet.removeAllRows();
			currentXDItemSet.insertRowAtBeginning();

			// Updating the new form with the values from the related pointer field of its parent form ********//
			XDProperty relatedProperty = relPathToRootFromCurrent.getTerminalXDRelationNode().getXDProperty();
			// The linking pointer is the terminal property of the child's relation path, looked up
			// by DB name in the parent model's form. That is editModel's form, not always the
			// root's. When the parent form lacks that property, the child row stays unbound.
			XDFormProperty rootFormProperty = mainRootItemSet.getXDForm().getXDFormPropertyByDBName(relatedProperty.getDBName());
			XDObject xdRelatedObject = null;
			if (rootFormProperty != null) {
				xdRelatedObject = mainRootItemSet.getPointerValue(0, rootFormProperty);
			}
			// A pointer holding a real object binds the child row to it, fetches its values and
			// marks the row for MODIFY.
			if (xdRelatedObject != null && !xdRelatedObject.isNullID()) {
				currentXDItemSet.setXDObject(0, xdRelatedObject);
				currentXDItemSet.fetchValues(0);
				currentXDItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
			}
			// ******** //
			currentModel = new EditModel(rootEditModel, editModel, currentXDItemSet, currentState);

			// A row with no object id is new, so it gets default values.
			if (currentXDItemSet.getXDItem(0).getObjectID() == null) {
				applyDefaultValues(currentModel, 0);
			}

			// The pointer link is recorded before recursing, so the values are synced across the
			// tree as each level is added.
			markEditedPointer(currentModel, editModel, relPathToRootFromCurrent);
			addRelatedForms(currentXDForm, currentState, rootEditModel, currentModel, request);
		}
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->addRelatedForms(): Total Time: " + totalTime + " milliseconds", 5);
	}

	/**
	 * Removes every child model from the root's tree and keeps the root. The list is walked from
	 * the end so that removals don't shift entries not yet visited, and the list is read again on
	 * each pass. Returns the root model.
	 */
	protected EditModel doRemoveAllRelated(String mystate, PageRequest request) throws Exception {
		EditModel passedModel = (EditModel) getSavedModel(mystate, request);
		EditModel model = passedModel.getRootEditModel();
		int startidx = model.getAllEditModels().size() - 1;
		for (int i = startidx; i >= 0; i--) {
			EditModel e = (EditModel) model.getAllEditModels().elementAt(i);
			if (!e.isRootEditModel()) {
				model.removeRelated(e);
			}
		}
		return model;
	}

	/**
	 * Removes the model saved for this state from the root's tree and returns the root.
	 */
	protected EditModel doRemoveRelated(String mystate, PageRequest request) throws Exception {
		EditModel passedModel = (EditModel) getSavedModel(mystate, request);
		EditModel model = passedModel.getRootEditModel();
		model.removeRelated(passedModel);
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->doLoadRelated()", 5);
		return model;
	}

	/**
	 * Switches to another related model in the tree. The current page's input is merged first so
	 * it isn't lost.
	 */
	protected EditModel doLoadEditRelated(String mystate, PageRequest request) throws Exception {
		EditModel model = (EditModel) getSavedModel(mystate, request);
		if (Output.Debug)
			Output.writeWithSessionId(request, "Before Merging FormInput", 1);
		mergeFormInputIntoItemSet(model, request);
		if (Output.Debug)
			Output.writeWithSessionId(request, "After Merging FormInput", 1);
		// NEXT_STATE names the target state, which must be found in the tree of the current model.
		String newState = ExcaliburUtil.getParameter(request, _handler, "NEXT_STATE");
		// Found the corresponding new state
		EditModel newEditModel = model.getEditModelGivenState(newState);
		if (newEditModel == null) {
			// A missing target is raised as an XDException, which handleEvent turns into an alert.
			throw new XDException("EditModel not available for state::" + newState);
		}
		// The whole tree is synced from the root so that key values just typed reach the linked
		// forms.
		syncRelatedItems(newEditModel.getRootEditModel());
		return newEditModel;
	}

	public EditModel doApplyNavigator(String mystate, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start EditEventHandler->doApplyNavigator()", 5);
		long startTime = System.currentTimeMillis();

		// The navigator's tree model is looked up under the name "EditNavigatorTreeComponent".
		NavigatorTreeModel treeModel = (NavigatorTreeModel) _util.getModel("EditNavigatorTreeComponent", request);

		EditModel passedModel = (EditModel) getSavedModel(mystate, request);
		TreeNode[] path = null;
		path = treeModel.getCurrentNavigatorTreePad().getPath();
		// path[0] is skipped. In-folder, out-folder and subclass-folder pads add nothing.
		for (int i = 1; i < path.length; i++) {
			NavigatorTreePad pad = (NavigatorTreePad) path[i];
			// Create a sub item set for the pad.
			if (pad.getType().equals(NavigatorTreePad.Type.INFOLDER) || pad.getType().equals(NavigatorTreePad.Type.OUTFOLDER)
					|| pad.getType().equals(NavigatorTreePad.Type.SUBCLASSFOLDER))
				continue;
			XDClass classTobeAddedAsRelated = pad.getXDClass();
			// A pad with no class, or with a bottom class that isn't a folder, adds a related
			// model. Each new model becomes the parent of the next, so for the pads [root, Orders,
			// out-folder, Lines], Orders is added under the current model and Lines under Orders.
			if (classTobeAddedAsRelated == null
					|| (classTobeAddedAsRelated.getType() != XDClassTypeENC.FOLDER && classTobeAddedAsRelated.isBottomClass())) {
				String parentState = passedModel.getState();
				passedModel = addRelatedClass(mystate, parentState, request, pad);
			}
		}
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->doApplyNavigator(): Total Time: " + totalTime + " milliseconds", 5);
		return passedModel;
	}

	/**
	 * Adds, or reuses, a related model for one navigator pad below the model saved for
	 * parentState.
	 */
	public EditModel addRelatedClass(String mystate, String parentState, PageRequest request, NavigatorTreePad pad) throws Exception {
		XDRelationPath relPathToRootFromCurrent = pad.getXDRelationPath();
		// Transform path if required.
		XDRelationPath relPathToRootFromCurrent2 = relPathToRootFromCurrent;
		EditModel parentModelTemp = (EditModel) getSavedModel(parentState, request);
		EditModel rootModelTemp = parentModelTemp.getRootEditModel();
		String rootState = rootModelTemp.getState();

		// When mystate isn't the root state, the pad's path is appended to the parent form's own
		// relation path so that it is relative to the root. doApplyNavigator passes the same
		// mystate for every pad, while the parent changes.
		if (!(mystate.equals(rootState))) {
			relPathToRootFromCurrent2 = parentModelTemp.getXDItemSet().getXDForm().getXDRelationPath();
			relPathToRootFromCurrent2 = relPathToRootFromCurrent2.extend(relPathToRootFromCurrent);

		}

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent2.toString(), 1);

		XDClass targetClass = pad.getXDClass();

		EditModel currentModel = null;
		String currentState = null;

		XDItemSet currentpadXDItemSet = null;
		EditModel parentModel = (EditModel) getSavedModel(parentState, request);// current page
		EditModel rootModel = parentModel.getRootEditModel();

		// A model already registered under the same path string is reused as it is.
		currentModel = rootModel.getEditModelGivenRelationPath(relPathToRootFromCurrent2.toString());

		if (currentModel == null) {
			currentState = _util.newSiblingState(rootState, request).getId();

			XDForm rootForm = rootModel.getXDItemSet().getXDForm();
			// The preferred edit form is used unless it is compound, in which case the class's
			// detail edit form is used, so that related forms aren't nested inside another
			// compound form.
			XDForm xdForm = targetClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
			boolean isCompound = xdForm.isCompound();
			if (isCompound) {
				xdForm = targetClass.getDetailEditXDForm();
			}
			xdForm.setDataReturnMode(true);
			// A related form with the same label and path on the root form is reused; otherwise
			// one is inserted at position 0.
			XDForm cpForm = rootForm.getRelatedXDForm(xdForm.getLabel(), relPathToRootFromCurrent2);
			if (cpForm == null) {
				cpForm = rootForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent2);
			}
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);
			// The form's item set is reduced to one empty row; the new model is never bound to an
			// object, so it always gets defaults.
			currentpadXDItemSet = cpForm.getXDItemSet();
			currentpadXDItemSet.removeAllRows();
			currentpadXDItemSet.insertRowAtBeginning();

			// Construct a new Edit Model for that state
			currentModel = new EditModel(rootModel, parentModel, currentpadXDItemSet, currentState);
			applyDefaultValues(currentModel, 0);
		} else {
			currentState = currentModel.getState();
		}

		// The pointer link is recorded for both new and reused models, which also syncs the whole
		// tree.
		markEditedPointer(currentModel, parentModel, relPathToRootFromCurrent2);

		return currentModel;

	}

	/**
	 * Load related form. typically invoked by relate event
	 */
	public EditModel doLoadRelated(String mystate, PageRequest request) throws Exception {
		// Adds, or reuses, a related model for a pointer named in the request.
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start EditEventHandler->doLoadRelated()", 5);
		long startTime = System.currentTimeMillis();

		EditModel currentModel = null;
		String currentState = null;
		XDItemSet currentpadXDItemSet = null;
		EditModel passedModel = (EditModel) getSavedModel(mystate, request);// current page
		EditModel rootModel = passedModel.getRootEditModel();
		String rootState = rootModel.getState();
		XDItemSet mainRootItemSet = passedModel.getXDItemSet();
		// Extract the parameters from current suburl
		String techName = ExcaliburUtil.getParameter(request, _handler, "PTR_NAME");
		String direction = ExcaliburUtil.getParameter(request, _handler, "DIRECTION");
		String subclassName = ExcaliburUtil.getParameter(request, _handler, "SUB_CLS_NAME");
		String toClassName = ExcaliburUtil.getParameter(request, _handler, "TO_CLS_NAME");
		// Construct XDClass
		XDConnection xdc = passedModel.getXDConnection();
		XDClass targetClass = xdc.getXDClassByDBName(subclassName);

		XDClass destClass = xdc.getXDClassByDBName(toClassName);

		XDClass matchClass = targetClass;

		// Find the relation path matching the requested pointer and direction

		XDForm valueCurrentForm = mainRootItemSet.getXDForm();
		// A top-level form has no relation path, so its base class's initial path is used as the
		// starting point.
		XDRelationPath relPathToRootFromAncestor = valueCurrentForm.getXDRelationPath();

		if (relPathToRootFromAncestor == null) {
			relPathToRootFromAncestor = valueCurrentForm.getBaseXDClass().getInitialXDRelationPath();
		}

		// The destination class goes in as getRelationNode's matchClass and the subclass as its
		// targetClass.
		XDRelationPath relPathToRootFromCurrent = getRelationNode(relPathToRootFromAncestor, destClass, matchClass, techName, direction);
		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		EditModel parentModel = passedModel;
		rootModel = parentModel.getRootEditModel();
		rootState = rootModel.getState();

		// Same find-or-create steps as addRelatedClass. The new row is not bound to an object and
		// always gets defaults.
		currentModel = rootModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentModel == null) {
			currentState = _util.newSiblingState(rootState, request).getId();

			XDForm rootForm = rootModel.getXDItemSet().getXDForm();
			XDForm xdForm = matchClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
			boolean isCompound = xdForm.isCompound();
			if (isCompound) {
				xdForm = matchClass.getDetailEditXDForm();
			}
			xdForm.setDataReturnMode(true);
			XDForm cpForm = rootForm.getRelatedXDForm(xdForm.getLabel(), relPathToRootFromCurrent);
			if (cpForm == null) {
				cpForm = rootForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
			}
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);
			currentpadXDItemSet = cpForm.getXDItemSet();
			currentpadXDItemSet.removeAllRows();
			currentpadXDItemSet.insertRowAtBeginning();

			// Construct a new Edit Model for that state
			currentModel = new EditModel(rootModel, parentModel, currentpadXDItemSet, currentState);
			applyDefaultValues(currentModel, 0);
		} else {
			currentState = currentModel.getState();
		}

		markEditedPointer(currentModel, parentModel, relPathToRootFromCurrent);
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->doLoadRelated(): Total Time: " + totalTime + " milliseconds", 5);
		return currentModel;

	}

	/**
	 * Load the form of the class a pointer points at.
	 */
	public EditModel doLoadPointerClass(String mystate, PageRequest request) throws Exception {
		// Opens the form of the class a pointer points at, bound to the object the pointer holds.
		// Input is merged first, so a pointer just typed is used.
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start EditEventHandler->doLoadRelated()", 5);
		long startTime = System.currentTimeMillis();

		EditModel currentModel = null;
		String currentState = null;
		XDItemSet currentpadXDItemSet = null;
		EditModel passedModel = (EditModel) getSavedModel(mystate, request);// current page
		mergeFormInputIntoItemSet(passedModel, request);
		EditModel rootModel = passedModel.getRootEditModel();
		String rootState = rootModel.getState();
		XDItemSet mainRootItemSet = passedModel.getXDItemSet();
		// Extract the parameters from current suburl
		String techName = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
		// SELECTED_PROP holds the alias of the pointer property.
		XDFormProperty prop = (XDFormProperty) getXDPropertyGivenAlias(passedModel, techName);

		XDClass matchClass = prop.getPointedAtXDClass();

		XDForm currentForm = mainRootItemSet.getXDForm();
		XDRelationPath relPathToRootFromAncestor = currentForm.getXDRelationPath();
		if (relPathToRootFromAncestor == null) {
			relPathToRootFromAncestor = currentForm.getBaseXDClass().getInitialXDRelationPath();
		}
		// The path is the ancestor path extended by the outgoing path through the pointer from the
		// form's base class.
		XDRelationPath relPathToRootFromCurrent = relPathToRootFromAncestor.extend(currentForm.getBaseXDClass().getInitialXDRelationPath().getXDRelationPathOut(
				prop));

		// When the pointer holds an object whose bottom class is a subclass of the pointed-at
		// class, the path and class are narrowed to it. A pointer to Part that holds a
		// MachinedPart object opens MachinedPart's form.
		XDObject ox = mainRootItemSet.getPointerValue(0, prop);
		if (ox != null && !ox.isNullID()) {
			XDClass bottomXDClass = ox.getBottomXDClass();
			if (bottomXDClass.isSubclassOf(matchClass)) {
				relPathToRootFromCurrent = relPathToRootFromCurrent.getXDRelationPathAtSubclass(bottomXDClass);
				matchClass = bottomXDClass;
			}
		}
		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		EditModel parentModel = passedModel;
		rootModel = parentModel.getRootEditModel();
		rootState = rootModel.getState();

		currentModel = rootModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentModel == null) {
			currentState = _util.newSiblingState(rootState, request).getId();

			XDForm rootForm = rootModel.getXDItemSet().getXDForm();
			XDForm xdForm = matchClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
			boolean isCompound = xdForm.isCompound();
			if (isCompound) {
				xdForm = matchClass.getDetailEditXDForm();
			}
			xdForm.setDataReturnMode(true);
			XDForm cpForm = rootForm.getRelatedXDForm(xdForm.getLabel(), relPathToRootFromCurrent);
			if (cpForm == null) {
				cpForm = rootForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
			}
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);
			currentpadXDItemSet = cpForm.getXDItemSet();
			currentpadXDItemSet.removeAllRows();
			currentpadXDItemSet.insertRowAtBeginning();

			// Get objId and related form
			ox = mainRootItemSet.getPointerValue(0, prop);
			// A new model's row is bound to the pointed-at object and marked for MODIFY; a null or
			// null-id pointer leaves it new, and it then gets defaults.
			if (ox != null && !ox.isNullID()) {
				currentpadXDItemSet.setXDObject(0, ox);
				currentpadXDItemSet.fetchValues(0);
				currentpadXDItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
			}

			// Construct a new Edit Model for that state
			currentModel = new EditModel(rootModel, parentModel, currentpadXDItemSet, currentState);
			if (currentpadXDItemSet.getXDItem(0).getObjectID() == null) {
				applyDefaultValues(currentModel, 0);
			}

		} else {
			currentState = currentModel.getState();
		}

		markEditedPointer(currentModel, parentModel, relPathToRootFromCurrent);
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->doLoadRelated(): Total Time: " + totalTime + " milliseconds", 5);
		return currentModel;

	}

	/**
	 * Apply Category Browser.
	 */
	public EditModel doApplyCategoryBrowser(String mystate, PageRequest request) throws Exception {
		// Adds the form for the subclass chosen in the category browser, reached through the
		// pointer saved by doLoadCategoryBrowser.
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start EditEventHandler->doApplyCategoryBrowser()", 5);
		long startTime = System.currentTimeMillis();

		EditModel currentModel = null;
		String currentState = null;
		XDItemSet currentpadXDItemSet = null;
		EditModel passedModel = (EditModel) getSavedModel(mystate, request);// current page
		EditModel rootModel = passedModel.getRootEditModel();
		String rootState = rootModel.getState();
		XDItemSet mainRootItemSet = passedModel.getXDItemSet();
		// Extract the parameters from current suburl
		String techName = passedModel.getSelectedPointerAlias();
		// The pointer alias comes from the model, not the request, because the browser's reply
		// only carries CLS_NAME.
		XDFormProperty prop = (XDFormProperty) getXDPropertyGivenAlias(passedModel, techName);
		// CLS_NAME is read as the chosen subclass's DB name.
		String subclassName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
		XDClass subClass = passedModel.getXDConnection().getXDClassByDBName(subclassName);

		XDClass matchClass = subClass;

		XDForm currentForm = mainRootItemSet.getXDForm();
		XDRelationPath relPathToRootFromAncestor = currentForm.getXDRelationPath();
		if (relPathToRootFromAncestor == null) {
			relPathToRootFromAncestor = currentForm.getBaseXDClass().getInitialXDRelationPath();
		}
		// The pointer's outgoing path is narrowed at the chosen subclass before being added to the
		// ancestor path.
		XDRelationPath relPathToRootFromCurrent = relPathToRootFromAncestor.extend(currentForm.getBaseXDClass().getInitialXDRelationPath().getXDRelationPathOut(
				prop).getXDRelationPathAtSubclass(matchClass));

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);
		EditModel parentModel = passedModel;
		rootModel = parentModel.getRootEditModel();
		rootState = rootModel.getState();

		currentModel = rootModel.getEditModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentModel == null) {
			currentState = _util.newSiblingState(rootState, request).getId();

			XDForm rootForm = rootModel.getXDItemSet().getXDForm();
			XDForm xdForm = matchClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
			boolean isCompound = xdForm.isCompound();
			if (isCompound) {
				xdForm = matchClass.getDetailEditXDForm();
			}
			xdForm.setDataReturnMode(true);
			XDForm cpForm = rootForm.getRelatedXDForm(xdForm.getLabel(), relPathToRootFromCurrent);
			if (cpForm == null) {
				cpForm = rootForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
			}
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);
			currentpadXDItemSet = cpForm.getXDItemSet();
			currentpadXDItemSet.removeAllRows();
			currentpadXDItemSet.insertRowAtBeginning();

			// Get objId and related form
			XDObject ox = mainRootItemSet.getPointerValue(0, prop);
			// As in doLoadPointerClass, a new model's row is bound to the object the pointer
			// holds, or else gets defaults.
			if (ox != null && !ox.isNullID()) {
				currentpadXDItemSet.setXDObject(0, ox);
				currentpadXDItemSet.fetchValues(0);
				currentpadXDItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
			}

			// Construct a new Edit Model for that state
			currentModel = new EditModel(rootModel, parentModel, currentpadXDItemSet, currentState);
			if (currentpadXDItemSet.getXDItem(0).getObjectID() == null) {
				applyDefaultValues(currentModel, 0);
			}

		} else {
			currentState = currentModel.getState();
		}

		markEditedPointer(currentModel, parentModel, relPathToRootFromCurrent);
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End EditEventHandler->doLoadRelated(): Total Time: " + totalTime + " milliseconds", 5);
		return currentModel;
	}

	/**
	 * Finds the first path among parentPath.getXDRelationPaths() whose last node has matchClass's
	 * DB name, the property DB name techName and the direction direction. It returns null when
	 * none matches.
	 */
	protected XDRelationPath getRelationNode(XDRelationPath parentPath, XDClass matchClass, XDClass targetClass, String techName, String direction)
			throws XDException {
		XDRelationNode[] nodes = null;
		String matchClassName = matchClass.getDBName();
		String targetClassName = targetClass.getDBName();

		if (Output.Debug)
			Output.write("Matching to::" + matchClassName + " ; " + targetClassName + " ; " + techName + "; " + direction, 1);
		if (Output.Debug)
			Output.write("relPathToRootFromAncestor= " + parentPath.toString(), 1);
		XDRelationPath[] allPaths = null;

		allPaths = parentPath.getXDRelationPaths();

		for (int i = 0; i < allPaths.length; i++) {
			XDRelationPath relPath = allPaths[i];
			nodes = relPath.getAllNodes();
			XDRelationNode nd = nodes[nodes.length - 1];

			// The direction enum is compared by its string form, so the DIRECTION parameter must
			// use that same text.
			String currentDirection = nd.getRelationDirection().toString();
			XDClass currentClass = nd.getXDClass();
			XDProperty currentProp = nd.getXDProperty();
			if (Output.Debug)
				Output.write(currentClass.getDBName() + " ; " + currentProp.getDBName() + "; " + currentDirection, 1);

			if ((currentClass.getDBName().equals(matchClassName)) && (currentProp.getDBName().equals(techName))
					&& (currentDirection.equals(direction))) {
				// When the two classes differ, the matching path is narrowed at targetClass before
				// it is returned.
				if (!targetClassName.equals(matchClassName)) {
					relPath = relPath.getXDRelationPathAtSubclass(targetClass);
				}

				return relPath;
			}// if this is the node
		}// for all the nodes

		return null;
	}

	// Commit event handler
	public EditModel doCommit(String mystate, PageRequest request) throws Exception {
		// Commits the whole tree. A pending move is executed alone; otherwise the forms are
		// linked, the operations set, and the root item set executed.
		if (Output.Debug)
			Output.write("Start EditEventHandler->Commit()", 1);

		EditModel passedModel = (EditModel) getSavedModel(mystate, request);// current page
		EditModel rootModel = passedModel.getRootEditModel();

		if (Output.Debug)
			Output.write("About to Merge Form data into ItemSet.", 1);
		// Only the current page's input is merged; the other models hold what was merged when the
		// user left their pages.
		mergeFormInputIntoItemSet(passedModel, request);

		// A source item still marked MOVE means doApplyMove prepared a move, so only that item is
		// executed.
		if (rootModel.getSourceXDItemForMove() != null && rootModel.getSourceXDItemForMove().getEditOperation() == XDEditOperationENC.MOVE) {
			XDItem xdItem = rootModel.getSourceXDItemForMove();
			xdItem.setEditOperation(XDEditOperationENC.MOVE);

			// A move without a target fails with a plain Exception, which handleEvent turns into a
			// request-level alert.
			if (xdItem.getTargetXDItemForMove() == null) {
				throw new Exception("Destination item not specified for move");
			}

			boolean success = xdItem.executeEdit();

			if (success) {
				if (Output.Debug)
					Output.write("Edit was successfull.", 1);

				rootModel.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.SUCCESS_INFO"));

				if (Output.Debug)
					Output.write("End EditEventHandler->Commit()", 1);

				rootModel.setModified(false);
				// Setting NOOP after success means a second commit doesn't run the move again.
				xdItem.setEditOperation(XDEditOperationENC.NOOP);
			} else {
				if (Output.Debug)
					Output.write("Edit Failed.", 1);

				// Get the edit status.
				XDEditStatusENC status = xdItem.getEditStatus();
				String alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.EDIT_CANCELLED");
				if (status == XDEditStatusENC.CANCELLED) {
					if (Output.Debug)
						Output.write("Edit was cancelled.", 1);

					rootModel.setAlert(alertMsg);
				} else {
					XDException xdException = xdItem.getEditXDException();
					if (xdException instanceof XDEditException.EditCancelledException) {
						if (Output.Debug)
							Output.write("Edit was cancelled. EditCancelledException", 1);

						rootModel.setAlert(alertMsg);
					} else {
						if (Output.Debug)
							Output.write("Edit Failed.", 1);

						rootModel.setAlert(xdException.getLocalizedMessage(rootModel.getXDConnection().getXDLocaleInfo().getLocale()));
						rootModel.setException(xdException);
						rootModel.setHasError(true);
					}
				}
			}
			return rootModel;
		}

		if (Output.Debug)
			Output.write("About to Resolve The Virtula Pointers.", 1);
		// Before comitting pick up the Virtual pointers and resolve it by setting the real pointer.
		resolveVirtualPointers(rootModel);
		if (Output.Debug)
			Output.write("Resolved The Virtula Pointers.", 1);

		// Only the topmost form needs to be committed when it is a compound form
		XDItemSet itemSet = rootModel.getXDItemSet();
		// Data return mode is set on the root form before executing.
		XDForm rootForm = itemSet.getXDForm();
		rootForm.setDataReturnMode(true);

		// Each model's row 0 is set to MODIFY when it has an object id and to INSERT otherwise, so
		// new related rows are inserted and existing ones updated.
		Vector allModels = rootModel.getAllEditModels();
		for (int i = 0; i < allModels.size(); i++) {
			EditModel crModel = (EditModel) rootModel.getAllEditModels().elementAt(i);

			if (crModel.getXDItemSet().getXDItem(0).getObjectID() != null) {
				crModel.getXDItemSet().getXDItem(0).setEditOperation(XDEditOperationENC.MODIFY);
			} else {
				crModel.getXDItemSet().getXDItem(0).setEditOperation(XDEditOperationENC.INSERT);
			}
		}

		if (Output.Debug)
			Output.write("About to Execute Edit.", 1);

		// Only the root item set is executed; the related rows' operations set above tell what
		// happens to them.
		boolean success = itemSet.executeEdit(0);

		if (success) {
			if (Output.Debug)
				Output.write("Edit was successfull.", 1);

			rootModel.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.SUCCESS_INFO"));

			if (Output.Debug)
				Output.write("End EditEventHandler->Commit()", 1);

			// On success every model's modified flag is cleared.
			for (int i = 0; i < allModels.size(); i++) {
				EditModel crModel = (EditModel) rootModel.getAllEditModels().elementAt(i);
				crModel.setModified(false);
			}
		} else {
			if (Output.Debug)
				Output.write("Edit Failed.", 1);

			// Get the edit status.
			XDEditStatusENC status = itemSet.getEditStatus(0);
			String alertMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.EditComponent.EDIT_CANCELLED");
			if (status == XDEditStatusENC.CANCELLED) {
				if (Output.Debug)
					Output.write("Edit was cancelled.", 1);

				rootModel.setAlert(alertMsg);
			} else {
				XDException xdException = itemSet.getEditXDException(0);
				if (xdException instanceof XDEditException.EditCancelledException) {
					if (Output.Debug)
						Output.write("Edit was cancelled. EditCancelledException", 1);

					rootModel.setAlert(alertMsg);
				} else {
					if (Output.Debug)
						Output.write("Edit Failed.", 1);

					rootModel.setAlert(xdException.getLocalizedMessage(rootModel.getXDConnection().getXDLocaleInfo().getLocale()));

					if (Output.Debug)
						Output.write("About to get Cascade Edit List.", 1);

					// The cascade edit list is checked for item messages. Each entry with a
					// message replaces the alert, so the last one wins: if the second and third
					// entries have messages, the third is shown.
					XDVirtualPointer[] vpArray = rootModel.getXDItemSet().getCascadeEditList(0);

					if (Output.Debug)
						Output.write("Got Cascade Edit List.", 1);
					// Show the messages only if its not null
					for (int i = 0; i < vpArray.length; i++) {
						if (vpArray[i].getXDItem() != null && vpArray[i].getXDItem().getEditMessage() != null) {
							rootModel.setAlert(vpArray[i].getXDItem().getEditMessage());
						}
					}
					rootModel.setException(xdException);
					rootModel.setHasError(true);
				}
			}
		}
		return rootModel;
	}

	/**
	 * Depth-first: each child form is linked to its parent's form, then the child's own children
	 * are linked.
	 */
	private void resolveVirtualPointers(EditModel rootModel) throws Exception {
		for (int i = 0; i < rootModel.getChildren().size(); i++) {
			EditModel crModel = (EditModel) rootModel.getChildren().elementAt(i);
			setVirtualPointer(rootModel.getXDItemSet().getXDForm(), crModel.getXDItemSet().getXDForm());
			resolveVirtualPointers(crModel);
		}
	}

	/**
	 * Links the parent's and the child's row 0 through a virtual pointer, on whichever side holds
	 * the pointer property.
	 */
	private void setVirtualPointer(XDForm parentForm, XDForm childForm) throws Exception {
		XDRelationNode childPathTail = childForm.getXDRelationPath().getTerminalXDRelationNode();
		XDRelationDirectionENC rdirection = childPathTail.getRelationDirection();
		XDProperty rprop = childPathTail.getXDProperty();

		// INCOMING means the child form holds the pointer to the parent, so the child's row 0 gets
		// the parent item's virtual pointer.
		if (rdirection == XDRelationDirectionENC.INCOMING) {
			if (Output.Debug)
				Output.write("Its a incoming pointer.", 1);
			if (Output.Debug)
				Output.write("Related Form :: " + childForm, 1);
			XDFormProperty childProperty = childForm.getXDFormPropertyByDBName(rprop.getDBName());
			// With the property not on the form, there is nothing to set and this pair is left
			// unlinked.
			if (childProperty == null) {
				return;
				// Maybe the pointer property does not show up in the form at all,
				// may be it shows up indirectly via hiding base-class properties.
			}
			if (Output.Debug)
				Output.write("Base Form :: " + parentForm, 1);

			XDItem pItem = parentForm.getXDItemSet().getXDItem(0);
			XDVirtualPointer pVirtualPointer = pItem.getXDVirtualPointer();
			XDItem cItem = childForm.getXDItemSet().getXDItem(0);
			cItem.setVirtualPointerValue(childProperty, pVirtualPointer);

		} else {
			if (Output.Debug)
				Output.write("Its a incoming pointer.", 1);
			if (Output.Debug)
				Output.write("Base Form :: " + parentForm, 1);
			// Otherwise the parent form holds the pointer, so the parent's row 0 gets the child
			// item's virtual pointer.
			XDFormProperty property = parentForm.getXDFormPropertyByDBName(rprop.getDBName());

			if (property == null) {
				return;
				// Maybe the pointer property does not show up in the form at all,
				// may be it shows up indirectly via hiding base-class properties.
			}
			if (Output.Debug)
				Output.write("Related Form :: " + childForm, 1);

			XDItem cItem = childForm.getXDItemSet().getXDItem(0);
			XDVirtualPointer cVirtualPointer = cItem.getXDVirtualPointer();

			XDItem pItem = parentForm.getXDItemSet().getXDItem(0);
			pItem.setVirtualPointerValue(property, cVirtualPointer);
		}
	}

	/**
	 * Records which model edits the linking pointer, then resyncs the whole tree from its root.
	 */
	protected void markEditedPointer(EditModel curModel, EditModel parentModel, XDRelationPath relPath) throws Exception {
		XDRelationNode childPathTail = relPath.getTerminalXDRelationNode();
		XDRelationDirectionENC rdirection = childPathTail.getRelationDirection();
		// INCOMING records the link on the current model, which holds the pointer; otherwise it is
		// recorded on the parent.
		if (rdirection == XDRelationDirectionENC.INCOMING) {
			curModel.putEditedPointerMapping(curModel, childPathTail.getXDProperty());
		} else {
			parentModel.putEditedPointerMapping(curModel, childPathTail.getXDProperty());
		}
		EditModel rootModel = curModel.getRootEditModel();
		syncRelatedItems(rootModel);
	}

	// Copies the key values across the pointer linking each model to its children
	protected void syncRelatedItems(EditModel rootModel) throws Exception {
		// For each child the direction of the linking pointer decides the flow of values. INCOMING
		// copies the parent's values into the child's pointer keys; otherwise the child's values
		// go into the parent's pointer keys. Each child's own children are then handled
		// recursively.
		for (int i = 0; i < rootModel.getChildren().size(); i++) {
			EditModel curModel = (EditModel) rootModel.getChildren().elementAt(i);
			XDForm parentForm = rootModel.getXDItemSet().getXDForm();
			XDItem pItem = rootModel.getXDItemSet().getXDItem(0);

			XDForm childForm = curModel.getXDItemSet().getXDForm();
			XDItem cItem = curModel.getXDItemSet().getXDItem(0);
			XDRelationNode childPathTail = childForm.getXDRelationPath().getTerminalXDRelationNode();
			XDRelationDirectionENC rdirection = childPathTail.getRelationDirection();
			XDProperty rprop = childPathTail.getXDProperty();

			if (rdirection == XDRelationDirectionENC.INCOMING) {

				XDFormProperty childProperty = childForm.getXDFormPropertyByDBName(rprop.getDBName());
				// Maybe the pointer property does not show up in the form at all,
				// may be it shows up indirectly via hiding base-class properties; then only this
				// pair is skipped.
				if (childProperty != null)
					syncValues(childProperty, pItem, cItem);

			} else {
				XDFormProperty property = parentForm.getXDFormPropertyByDBName(rprop.getDBName());
				// Maybe the pointer property does not show up in the form at all,
				// may be it shows up indirectly via hiding base-class properties; then only this
				// pair is skipped.
				if (property != null)
					syncValues(property, cItem, pItem);
			}

			syncRelatedItems(curModel);

		}
	}

	/**
	 * For a pointer property, recurses into its pointed primary keys. For a plain property, it
	 * reads the value of the property with the same DB name in fromItem's form and writes it to
	 * toItem. For example, child CUST_ID "C42" fills the key CUST_ID under the parent's CUSTOMER
	 * pointer.
	 */
	protected void syncValues(XDFormProperty pProp, XDItem fromItem, XDItem toItem) throws Exception {
		if (pProp == null)
			return;
		if (pProp.isPointer()) {
			XDProperty[] keys = null;
			keys = pProp.getPointedPrimaryKeys();
			if (keys == null) {
				return;
			}

			for (int i = 0; i < keys.length; i++) {
				XDProperty prop = keys[i];
				syncValues((XDFormProperty) prop, fromItem, toItem);
			}
		} else {
			XDFormProperty fromProp = fromItem.getXDForm().getXDFormPropertyByDBName(pProp.getDBName());
			if (fromProp != null) {
				String value = fromItem.getStringValue(fromProp);
				// A null source value never overwrites the target, so a blank form cannot erase
				// keys that are already set.
				if (value != null) {
					toItem.setStringValue(pProp, value);
				}
			}
		}
	}

	protected EditComponent getHandler() {
		return (EditComponent) _handler;
	}

	/**
	 * Resets the item set the base class chose to exactly one blank row, so row 0 exists and no
	 * rows from earlier use remain.
	 */
	protected XDItemSet getXDItemSet(XDClass xc, String formName, String patternName) throws XDException {
		XDItemSet itemSet = super.getXDItemSet(xc, formName, patternName);
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();

		return itemSet;
	}

	/**
	 * Uses the form's properties without the subordinate flag and skips system properties. Each
	 * remaining property is copied into the target property with the same DB name, if there is
	 * one.
	 */
	protected void copyValuesByDBNameFromSourceToTargetItemForMove(XDItem fromXDItem, XDItem toXDItem) throws XDException {
		XDForm toForm = toXDItem.getXDForm();
		XDForm fromForm = fromXDItem.getXDForm();

		XDFormProperty[] fromProps = fromForm.getXDFormProperties();

		for (int i = 0; i < fromProps.length; i++) {
			XDFormProperty fromProp = fromProps[i];
			if (!fromProp.isSystem()) {
				String dbName = fromProp.getDBName();
				XDFormProperty toProp = toForm.getXDFormPropertyByDBName(dbName);
				if (toProp != null) {
					copyValuesByDBNameForPropertyForMove(fromXDItem, fromProp, toXDItem, toProp);
				}
			}
		}
	}

	protected void copyValuesByDBNameForPropertyForMove(XDItem fromXDItem, XDFormProperty fromProp, XDItem toXDItem, XDFormProperty toProp) throws XDException {
		// When one side's display type is POINTER and the other's is not, nothing is copied.
		if (fromProp.getDisplayType() == XDDataTypeENC.POINTER && toProp.getDisplayType() != XDDataTypeENC.POINTER) {
			return;
		} else if (fromProp.getDisplayType() != XDDataTypeENC.POINTER && toProp.getDisplayType() == XDDataTypeENC.POINTER) {
			return;
		}

		// For a pointer, each key is copied through the target's key with the same DB name. A key
		// the target lacks ends the copy for this pointer, and later keys are not copied.
		if (fromProp.isPointer() == true) {
			XDProperty[] pKeys = fromProp.getPointedPrimaryKeys();
			for (int i = 0; i < pKeys.length; i++) {
				XDFormProperty pKeyFromProp = (XDFormProperty) pKeys[i];
				XDFormProperty pKeyToProp = (XDFormProperty) toProp.getPointedPrimaryKeyByDBName(pKeyFromProp.getDBName());

				if (pKeyToProp == null) {
					return;
				}

				// Then go for the children.
				copyValuesByDBNameForPropertyForMove(fromXDItem, pKeyFromProp, toXDItem, pKeyToProp);
			}
		} else {
			// End of recursion.
			String value = fromXDItem.getCanonicalStringValue(fromProp);
			// Leaf values are copied as canonical strings; a null value leaves the target as it
			// was.
			if (value == null) {
				return;
			}
			toXDItem.setCanonicalStringValue(toProp, value);
		}
	}

	BaseEditModel doDefault(String mystate, PageRequest request) throws Exception {
		BaseEditModel model = getSavedModel(mystate, request);
		return model;
	}

	/**
	 * Sets the pointer with this alias in the given row to the selected object, then copies values
	 * from that object's detail form into the row.
	 */
	void populatePointer(PageRequest request, XDItemSet mainRootItemSet, String formRowName, String techName, String selectedObjId) throws Exception {
		if (Output.Debug)
			Output.write("Populating Pointer alias:" + techName + " with value:" + selectedObjId);
		XDForm currentForm = mainRootItemSet.getXDForm();

		XDFormProperty props[] = null;
		BaseEditConfigData edcd = (BaseEditConfigData) ((BaseEditComponent) _handler).getConfigDataSource();
		if (edcd.isShowSubordinates())
			props = currentForm.getXDFormProperties(true);
		else
			props = currentForm.getXDFormProperties();

		XDFormProperty fp = null;
		// The first pointer property whose identification string equals the alias is used,
		// searching sub-properties when the config shows subordinates; no match raises an
		// ExcaliburException.
		for (int i = 0; i < props.length; i++) {
			XDFormProperty currentProp = props[i];
			if (currentProp.isPointer() && currentProp.getUniqueIdentificationString().equals(techName)) {
				fp = currentProp;
				break;
			}
		}

		if (fp == null) {
			throw new ExcaliburException("No Pointer found for alias:" + techName);
		}

		// Save the value under the pointer.
		XDConnection xdc = UIHelper.getSavedXDConnection(request);
		XDObject ox = xdc.getXDObject(selectedObjId);
		// The row string is parsed as an int, so "0" gives row 0 and a non-numeric string throws
		// NumberFormatException.
		int row = Integer.parseInt(formRowName);
		mainRootItemSet.setPointerValue(row, fp, ox);

		// Get the pointed at class
		XDClass pointedClass = fp.getPointedAtXDClass();

		// Do a dynamic copy
		XDFormOptions xdfops = xdc.getXDFormOptions();
		// Hidden properties are exposed so their values are fetched too and can be copied.
		xdfops.setExposeHiddenProperties(true);
		XDForm xdForm = pointedClass.getDetailEditXDForm(xdfops);
		XDItemSet itemSet = xdForm.getXDItemSet();
		itemSet.insertRowAtBeginning();

		// The new row 0 is bound to the selected object and its values fetched before
		// copyPointerValues reads them.
		itemSet.setXDObject(0, ox);
		itemSet.fetchValues(0);

		copyPointerValues(mainRootItemSet, fp, itemSet, row);
	}

}
