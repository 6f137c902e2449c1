/*
 * Builds the XML for a custom edit page from a CustomEditModel, with toXML as the entry point. It
 * writes an XDItem element holding an XDProperty element for each shown form property of row 0 of
 * the model's item set: pointers recurse into their primary keys, and plain properties carry units
 * and prefilled valid values. It then adds optional form-type and edit-pattern choices, a
 * RelatedInfos entry per edit model, and "true"/"false" flags for modify, move, pushpin,
 * modification and permissions. The constructor captures the model, item set, state id and the
 * handler's config data, and every later method reads these fields. Attribute maps come from
 * getItemAttributes and getPropertyAttributes and are handed to addStartTag.
 */
package com.i2.srm.ui.csm.module.edit.customedit;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDManager;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Class CustomEditXMLData.
 */
public class CustomEditXMLData extends ExcaliburXMLData {
	/** The Constant T_ITEM. */
	public static final String T_ITEM = "XDItem";
	
	/** The Constant T_UOMS. */
	public static final String T_UOMS = "XDUoms";
	
	/** The Constant T_UOM. */
	public static final String T_UOM = "XDUom";
	
	/** The Constant T_PROPERTY. */
	public static final String T_PROPERTY = "XDProperty";
	
	/** The Constant VVS. */
	public static final String VVS = "ValidValues";
	
	/** The Constant VV. */
	public static final String VV = "ValidValue";

	/** The Constant FORMTYPES. */
	public static final String FORMTYPES = "FormTypes";
	
	/** The Constant FORMTYPE. */
	public static final String FORMTYPE = "FormType";
	
	/** The Constant PATTERNS. */
	public static final String PATTERNS = "EditPatterns";
	
	/** The Constant PATTERN. */
	public static final String PATTERN = "EditPattern";
	
	/** The Constant IS_MODIFY. */
	public static final String IS_MODIFY = "IsModify";
	
	/** The Constant IS_MOVE. */
	public static final String IS_MOVE = "IsMove";
	
	/** The Constant IS_PUSHPIN. */
	public static final String IS_PUSHPIN = "IsPushPin";
	
	/** The Constant DISABLE_PUSHPIN. */
	public static final String DISABLE_PUSHPIN = "IsPushPinDisabled";
	
	/** The Constant IS_COMING_FROM_ITEM_SELECTOR. */
	public static final String IS_COMING_FROM_ITEM_SELECTOR = "IsComingFromItemSelector";
	
	/** The Constant IS_ANY_EDITMODEL_MODIFIED. */
	public static final String IS_ANY_EDITMODEL_MODIFIED = "IsAnyEditModelModified";

	/** The Constant HAS_CREATE_PERMISSIONS. */
	public static final String HAS_CREATE_PERMISSIONS = "hasCreatePermissions";
	
	/** The Constant HAS_UPDATE_PERMISSIONS. */
	public static final String HAS_UPDATE_PERMISSIONS = "hasUpdatePermissions";
	
	/** The Constant HAS_DELETE_PERMISSIONS. */
	public static final String HAS_DELETE_PERMISSIONS = "hasDeletePermissions";

	/** The Constant MAX_PREFILL. */
	public static final String MAX_PREFILL = "MaxPrefill";
	
	/** The Constant TOTAL_PREFILL_ITEM_COUNT. */
	public static final String TOTAL_PREFILL_ITEM_COUNT = "TotalPrefill";
	
	/** The Constant DYN_PREFILL_VALUE. */
	public static final String DYN_PREFILL_VALUE = "";

	/** Related Infos tag */
	public static final String T_RELATEDINFOS = "RelatedInfos";	

	/** Related Info tag */
	public static final String T_RELATEDINFO = "RelatedInfo";	
	
	/** The _data. */
	private XMLData _data = null;
	
	/** The _xditem set. */
	private XDItemSet _xditemSet = null;
	
	/** The _model. */
	private CustomEditModel _model = null;
	
	/** The _state id. */
	private String _stateId = null;
	
	/** The _handler name. */
	private String _handlerName = null;
	
	/** The _config data. */
	protected CustomEditConfigData _configData = null;

	/**
	 * Instantiates a new custom edit xml data.
	 *
	 * @param xmldata
	 *            the xmldata
	 * @param model
	 *            the model
	 * @param state
	 *            the state
	 * @param handler
	 *            the handler
	 * @param request
	 *            the request
	 * @throws Exception
	 *             the exception
	 */
	public CustomEditXMLData(XMLData xmldata, CustomEditModel model, String state, CustomEditComponent handler,
			PageRequest request) throws Exception {
		// The superclass receives the handler and request; the _handler and _request that later
		// methods use are not declared in this class, so they come from here.
		super(handler, request);

		_handlerName = handler.getComponentName();
		// The handler's config source must be a CustomEditConfigData, or this cast throws before
		// any field below is set; toXML, addPrefilledValues and isValidValuesAvailable read every
		// display switch from it.
		_configData = (CustomEditConfigData) handler.getConfigDataSource();
		_stateId = state;
		_model = model;
		_data = xmldata;
		// The item set is taken once from the model; addItem renders it, and every value lookup
		// later reads row 0 of it.
		_xditemSet = model.getXDItemSet();
	}

	/**
	 * To xml.
	 *
	 * @param data
	 *            the data
	 * @throws Exception
	 *             the exception
	 */
	public void toXML(XMLData data) throws Exception {
		// Output order is the item, then the optional form-type and pattern choices, then related
		// infos, then the flag strings.
		addItem(_data, _xditemSet);
		// Form types are written inline only when configs are shown and not as a separate page.
		// Patterns are nested inside that test, so isShowPatterns alone never produces
		// EditPatterns.
		if (_configData.isShowConfigs() && !_configData.isShowConfigsAsPage()) {
			createViewSeletion(_data, _model);
			if (_configData.isShowPatterns()) {
				createPattern(_data, _model);
			}
		}
		addRelatedInfos(_data, _model);
		// Each boolean is written as the literal string "true" or "false", not as the boolean
		// itself.
		String isModify = _model.isModify() ? "true" : "false";
		_data.addString(IS_MODIFY, isModify);
		String isMove = _model.isMove() ? "true" : "false";
		_data.addString(IS_MOVE, isMove);
		String isPushPin = _model.isPushpin() ? "true" : "false";
		_data.addString(IS_PUSHPIN, isPushPin);
		String isPushPinDisabled = _model.isDisablePushPin() ? "true" : "false";
		_data.addString(DISABLE_PUSHPIN, isPushPinDisabled);
		// Reflects every edit model returned by getAllEditModels, not only this one; the scan
		// stops at the first modified model.
		String isAnyEditModelModified = isAnyEditModelModified() ? "true" : "false";
		_data.addString(IS_ANY_EDITMODEL_MODIFIED, isAnyEditModelModified);
		String hasCreatePermissions = null;
		String hasUpdatePermissions = null;
		String hasDeletePermissions = null;
		// With permission checks off, all three flags are written as "true"; with them on, each is
		// true only when every edit model's base class grants that permission.
		if (_configData.checkPermissions()) {
			hasCreatePermissions = hasCreatePermissions() ? "true" : "false";
			_data.addString(HAS_CREATE_PERMISSIONS, hasCreatePermissions);
			hasUpdatePermissions = hasUpdatePermissions() ? "true" : "false";
			_data.addString(HAS_UPDATE_PERMISSIONS, hasUpdatePermissions);
			hasDeletePermissions = hasDeletePermissions() ? "true" : "false";
			_data.addString(HAS_DELETE_PERMISSIONS, hasDeletePermissions);
		} else {
			_data.addString(HAS_CREATE_PERMISSIONS, "true");
			_data.addString(HAS_UPDATE_PERMISSIONS, "true");
			_data.addString(HAS_DELETE_PERMISSIONS, "true");
		}
		// This flag is written once and then cleared on the model, so the next render of the same
		// model omits it.
		if (_model.isComingFromItemSelector()) {
			_data.addString(IS_COMING_FROM_ITEM_SELECTOR, _model.isComingFromItemSelector() + "");
			_model.setIsComingFromItemSelector(false);
		}

		// Session info goes into the data passed as a parameter, while everything else in this
		// method goes into the _data captured by the constructor.
		addSessionInfo(data, new SessionInfo(_stateId, _model.getCancelURL()));
		Vector alerts = _model.getAlerts();
		Vector exceptions = _model.getExceptions();
		boolean hasError = _model.getHasError();
		// Alerts are added to the request only when there is at least one; the exceptions and the
		// error flag travel with them.
		if (alerts != null && alerts.size() > 0) {
			UIHelper.addAlert(_request, alerts, exceptions, hasError);
		}

		// Locale details come from the model's XD connection, so the connection must be available
		// at render time.
		UIHelper.addLocaleInfo(_data, _model.getXDConnection().getXDLocaleInfo());
	}

	/**
	 * Adds the item.
	 *
	 * @param data
	 *            the data
	 * @param xditemSet
	 *            the xditem set
	 * @throws Exception
	 *             the exception
	 */
	void addItem(XMLData data, XDItemSet xditemSet) throws Exception {
		XDFormProperty xdformproperty;
		XDForm xdform = xditemSet.getXDForm();
		// The attributes are built before the start tag because addStartTag takes them together
		// with the tag name.
		Hashtable h = getItemAttributes(xdform, xditemSet);
		data.addStartTag(T_ITEM, h);

		XDFormProperty[] properties = null;
		// Showing subordinates asks the form for its property list with subordinates included.
		// getItemAttributes makes the same choice so that both walk the same list.
		if (((CustomEditConfigData) ((CustomEditComponent) _handler).getConfigDataSource()).isShowSubordinates())
			properties = xdform.getXDFormProperties(true);
		else
			properties = xdform.getXDFormProperties();

		for (int i = 0; i < properties.length; i++) {

			xdformproperty = properties[i];

			// Hidden properties produce no element at all, not even an empty one.
			if (xdformproperty.isHidden() || xdformproperty.isHiddenFromDisplay())
				continue;

			// exclude the Template Key and Related Template system properties
			if (xdformproperty.isSystem()
					&& (xdformproperty.getLabel().equals("Template Key")
							|| xdformproperty.getLabel().equals("Related Template")))
				continue;

			// Top-level pointers are never nested; only the recursion in addPointer passes true.
			boolean isnested = false;
			if (xdformproperty.isPointer()) {
				addPointer(data, xdformproperty, xditemSet, isnested);
			} else {
				addProperty(data, xdformproperty, xditemSet);
			}
		}

		data.addEndTag(T_ITEM);
	}

	/**
	 * Gets the labels.
	 *
	 * @return the labels
	 * @throws Exception
	 *             the exception
	 */
	private Vector getLabels() throws Exception {
		// The config file path comes from the XDAPI.ConfigFile UI property. The result holds the
		// label of each config entry, in the order readConfig returns them.
		String xdConfigFileName = UIPropertyManager.getProperties().getString("XDAPI.ConfigFile");
		File file = new File(xdConfigFileName);
		Vector databases = new Vector();
		XDConfigEntry[] entries = XDManager.readConfig(file);
		System.out.println("Available databases:");
		for (int i = 0; i < entries.length; i++) {
			databases.addElement(entries[i].getLabel());
		}
		return databases;
	}

	/**
	 * Gets the item attributes.
	 * 
	 * @param xdform
	 *            the xdform
	 * @param xditemSet
	 *            the xditem set
	 * @return the item attributes
	 * @throws Exception
	 *             the exception
	 */
	private Hashtable getItemAttributes(XDForm xdform, XDItemSet xditemSet) throws Exception {
		// Hashtable rejects null values, so the optional keys below are added only when their
		// value is non-null.
		Hashtable h = new Hashtable();
		// Both the database name and the label of the form's base class are recorded.
		h.put("clsname", xdform.getBaseXDClass().getDBName());
		h.put("clslabel", xdform.getBaseXDClass().getLabel());
		if (_model.isRootEditModel())
			h.put("isRoot", "true");
		else
			h.put("isRoot", "false");

		h.put("formLabel", xdform.getLabel());
		// The last applied pattern is optional: when the form has none, the key is left out.
		if(xdform.getLastAppliedPattern()!=null)
		{
			h.put("lastappliedPattern", xdform.getLastAppliedPattern());
		}
		// showSystemFields is added only when true; it is never written as "false".
		if(_model.getShowSystemFields())
		{
			h.put("showSystemFields", "true");
		}
		int count=0;
		XDFormProperty[] properties = null;
		if (((CustomEditConfigData) ((CustomEditComponent) _handler).getConfigDataSource()).isShowSubordinates())
			properties = xdform.getXDFormProperties(true);
		else
			properties = xdform.getXDFormProperties();

		for (int i = 0; i < properties.length; i++) {
			XDFormProperty xdformproperty = properties[i];
			
			if (!xdformproperty.isHidden() && !xdformproperty.isHiddenFromDisplay()
					&& xdformproperty.isPointer()){
				count++;
			}
		}
		// The object id is taken from row 0 only. It is omitted when there is no object or the
		// object has no id.
		XDObject xdobject = xditemSet.getXDObject(0);
		if (xdobject != null) {
			String obj_id = xdobject.getObjectID();
			if (obj_id != null)
				h.put("obj_id", obj_id);
		}
		return h;
	}

	/**
	 * Gets the property attributes.
	 * 
	 * @param xdformproperty
	 *            the xdformproperty
	 * @return the property attributes
	 * @throws Exception
	 *             the exception
	 */
	private Hashtable getPropertyAttributes(XDFormProperty xdformproperty) throws Exception {
		// Builds the attribute map for one property element; addPointer and addProperty extend it
		// with value, help URL and type-specific keys.
		XDDataTypeENC xddatatypeenc;
		Hashtable hashtable;
		XDUOM xduom = null;
		String uomLbl = null;
		xddatatypeenc = xdformproperty.getDisplayType();

		// The custom label is what appears as "label", and it is also what the User Group Name
		// check below compares.
		String label = xdformproperty.getCustomLabel();

		xduom = xdformproperty.getDisplayXDUOM();

		if (xduom != null)
			uomLbl = xduom.getLabel();
		// The reported "isDerivedExternally" is turned off for User Group Name under an Item Owner
		// Group pointer. The isEditable logic below reads the property directly, so this override
		// does not affect editability.
		boolean DerivedExternally = xdformproperty.isDerivedExternally();
		if (xdformproperty.isUnderPointer()) {
			String pointedLabel = xdformproperty.getPointerXDProperty().getLabel();
			if (pointedLabel != null && label.equals("User Group Name") && pointedLabel.equals("Item Owner Group"))
				DerivedExternally = false;
		}
		hashtable = new Hashtable();
		hashtable.put("label", label);
		hashtable.put("alias", xdformproperty.getUniqueIdentificationString());
		hashtable.put("dbname", xdformproperty.getDBName());
		if (uomLbl != null)
			hashtable.put("displayUom", uomLbl);
		hashtable.put("isSystem", xdformproperty.isSystem() + "");
		// A property that is mandatory but not required is still reported as required.
		hashtable.put("isRequired", (xdformproperty.isRequired() || xdformproperty.isMandatory()) + "");
		hashtable.put("isRecommended", xdformproperty.isRecommended() + "");

		hashtable.put("displayType", xddatatypeenc.toString() + "");

		hashtable.put("isMandatory", xdformproperty.isMandatory() + "");

		// For an editable property, both settings of useIsEditable give the same value: "true"
		// unless the property is derived externally, in which case "false".
		if (!xdformproperty.isEditable())
			hashtable.put("isEditable", "false");
		else {
			if (_configData.useIsEditable())
				if (!xdformproperty.isDerivedExternally())
					hashtable.put("isEditable", "true");
				else
					hashtable.put("isEditable", "false");
			else if (xdformproperty.isDerivedExternally())
				hashtable.put("isEditable", "false");
			else
				hashtable.put("isEditable", "true");

			// The checks that follow only set "false", except the under-pointer block, which
			// overwrites the value either way. For example, a property derived externally whose
			// top pointer is not derived externally, is not a pointer or any pseudo primary key,
			// and whose top pointer is not among the edited pointers ends up "true".
			if (xdformproperty.isPointedPseudoPrimaryKey())
				hashtable.put("isEditable", "false");
			if (xdformproperty.isPointer()) {
				// A pointer already among the model's edited pointers is marked available and
				// locked against editing.
				if (isPointedItemAvailable(xdformproperty)) {
					hashtable.put("ispointeditemavailable", "true");
					hashtable.put("isEditable", "false");
				}
			}
			if (xdformproperty.isUnderPointer()) {
				// For a property under a pointer, locking and availability follow the outermost
				// pointer, not the immediate parent.
				XDFormProperty toppointerproperty = (XDFormProperty) xdformproperty.getTopPointerXDProperty();
				if (isPointedItemAvailable(toppointerproperty)) {
					hashtable.put("ispointeditemavailable", "true");
					hashtable.put("isEditable", "false");
				}
				if(toppointerproperty.isDerivedExternally())
					hashtable.put("isEditable", "false");
				else if (xdformproperty.isPointer() || xdformproperty.isPointedPseudoPrimaryKey()
						|| xdformproperty.isPseudoPrimaryKey() || isPointedItemAvailable(toppointerproperty))
					hashtable.put("isEditable", "false");
				else
					hashtable.put("isEditable", "true");
			}
		}

			
		// The aliases end with "|" and give "" when the property is not a mandatory pointer; see
		// getMandatoryAliases.
		String mandatoryAliases = getMandatoryAliases(xdformproperty);
		hashtable.put("isDerivedExternally", DerivedExternally + "");
		hashtable.put("isPrefilled", xdformproperty.isPrefilled() + "");
		hashtable.put("isPrimaryKey", xdformproperty.isPrimaryKey() + "");
		hashtable.put("isUnderPointer", xdformproperty.isUnderPointer() + "");
		hashtable.put("isPointer", xdformproperty.isPointer() + "");
		hashtable.put("mandatoryAliases", mandatoryAliases);
		
		// The description is passed through getLiteralStringValue, and the appended empty string
		// makes the stored value a String.
		hashtable.put("description", UIHelper.getLiteralStringValue(xdformproperty.getDescription()) + "");
		hashtable.put("suggestedVisibleRows", xdformproperty.getSuggestedVisibleRows() + "");
		// topPointerAlias ties a property under a pointer to its outermost pointer's alias on the
		// page.
		if (xdformproperty.isUnderPointer()) {
			String aliasTop = ((XDFormProperty) xdformproperty.getTopPointerXDProperty())
					.getUniqueIdentificationString();
			hashtable.put("topPointerAlias", aliasTop);

		}

		// Only pointers get pointed-class keys, including whether the target is a bottom class.
		if (xdformproperty.isPointer()) {
			XDClass pointedClass = xdformproperty.getPointedAtXDClass();
			hashtable.put("pointedClass", pointedClass.getLabel());
			hashtable.put("pointedClassDBName", pointedClass.getDBName());
			hashtable.put("isPointingToBottomClass", pointedClass.isBottomClass() + "");
		}
		return hashtable;
	}

	/**
	 * Adds the pointer.
	 * 
	 * @param xmldata
	 *            the xmldata
	 * @param xdformproperty
	 *            the xdformproperty
	 * @param xditemSet
	 *            the xditem set
	 * @param isnested
	 *            whether the pointer is nested
	 * 
	 * @throws Exception
	 *             the exception
	 */
	void addPointer(XMLData xmldata, XDFormProperty xdformproperty, XDItemSet xditemSet, boolean isnested)
			throws Exception {

		Hashtable vals = getPropertyAttributes(xdformproperty);
		// A pointer with no value in row 0 is written as "0", so "value" is always present on
		// pointer elements.
		String s = xditemSet.getStringValue(0, xdformproperty);
		if (s == null)
			s = "0";

		vals.put("value", s);
		if (isnested)
			vals.put("isnested", isnested + "");

		// A pointer with primary keys is "regular", and those keys become child elements inside
		// it; a pointer without keys is "nopkeys" and gets no children.
		XDProperty[] arr = xdformproperty.getPrimaryKeys();

		if (arr != null && arr.length > 0)
			vals.put("pointertype", "regular");
		else
			vals.put("pointertype", "nopkeys");

		// A missing help URL becomes "" so the key always exists; a present URL is URL-encoded
		// first.
		String helpurl = xdformproperty.getHelpURL();
		if (helpurl == null)
			helpurl = "";
		else
			helpurl = UIHelper.encodeURL(helpurl);

		vals.put("helpUrl", helpurl);
		xmldata.addStartTag(T_PROPERTY, vals);

		if (arr != null && arr.length > 0) {
			for (int i = 0; i < arr.length; i++) {
				// Each primary key is cast to XDFormProperty, so getPrimaryKeys must return form
				// properties. Pointer keys recurse with isnested set to true, building a tree that
				// ends at keys without primary keys.
				XDFormProperty formprop = (XDFormProperty) arr[i];
				if (formprop.isPointer())
					addPointer(xmldata, formprop, xditemSet, true);
				else
					addProperty(xmldata, formprop, xditemSet);
			}
		}
		xmldata.addEndTag(T_PROPERTY);
	}

	/**
	 * Adds the property.
	 * 
	 * @param xmldata
	 *            the xmldata
	 * @param xdformproperty
	 *            the xdformproperty
	 * @param xditemSet
	 *            the xditem set
	 * @throws Exception
	 *             the exception
	 */
	void addProperty(XMLData xmldata, XDFormProperty xdformproperty, XDItemSet xditemSet) throws Exception {

		Hashtable vals = getPropertyAttributes(xdformproperty);

		XDUOM displayXDUOM = null;
		// Set the property value

		String s = xditemSet.getStringValue(0, xdformproperty);
		XDUOM modelDisplayUOM = null;

		if (s != null) {
			displayXDUOM = xdformproperty.getDisplayXDUOM();
			modelDisplayUOM = _model.getDisplayUOM(xdformproperty);
			// Units are compared by label. Only when the form's display unit and the model's
			// chosen unit differ is the value converted, through convertValue with the model's
			// unit.
			if (displayXDUOM != null && modelDisplayUOM != null
					&& !displayXDUOM.getLabel().equals(modelDisplayUOM.getLabel())) {
				s = displayXDUOM.convertValue(modelDisplayUOM, s);
			}
			vals.put("value", s);
		}

		String helpurl = xdformproperty.getHelpURL();
		if (helpurl == null)
			helpurl = "";
		else
			helpurl = UIHelper.encodeURL(helpurl);
		vals.put("helpUrl", helpurl);
		// hasValidValues depends only on config switches and the valid-value type; see
		// isValidValuesAvailable.
		vals.put("hasValidValues", isValidValuesAvailable(xdformproperty) + "");

		xmldata.addStartTag(T_PROPERTY, vals);
		// Units come first, then prefilled values, both inside this property element because the
		// end tag is written after them.
		addUOMs(xmldata, xdformproperty);
		if (xdformproperty.isPrefilled()) {
			addPrefilledValues(xmldata, xdformproperty);
		}
		xmldata.addEndTag(T_PROPERTY);
	}

	/**
	 * Adds the prefilled values.
	 * 
	 * @param xmldata
	 *            the xmldata
	 * @param xdformproperty
	 *            the xdformproperty
	 * @throws Exception
	 *             the exception
	 */
	@SuppressWarnings("deprecation")
	void addPrefilledValues(XMLData xmldata, XDFormProperty xdformproperty) throws Exception {
		// Only enumerated or range valid values are prefilled; every other type writes nothing.
		XDVVTypeENC vvtype = xdformproperty.getValidValueType();
		if (!vvtype.equals(XDVVTypeENC.ENUM) && !vvtype.equals(XDVVTypeENC.RANGE))
			return;

		// The enumerated set is queried for VALID values; executeQuery below runs it.
		XDEnumeratedVVSet xdvvset = xdformproperty.getEnumeratedValidValues(XDVVQueryTypeENC.VALID, true, true);
		int maxPrefillValues = _configData.getNumDefaultPrefillValues();
		int totalItems = xdvvset.getTotalItemCount();
		String dynPrefillValue = _model.getSelectedPrefillValue();

		// When more values exist than the configured maximum, the limit and a "need_more" marker
		// are written inside the property element. For example, a maximum of 20 with 35 values
		// writes max_prefill=20 and need_more=Yes, plus the dynamic value if one is selected.
		if (totalItems > maxPrefillValues) {
			xmldata.addString("max_prefill", maxPrefillValues + "");
			xmldata.addString("need_more", "Yes");
			if (dynPrefillValue != null) {
				xmldata.addString("dynPrefillValue", dynPrefillValue);
			}
		}

		// The batch size caps how many rows the query brings back at the configured maximum.
		xdvvset.setBatchSize(maxPrefillValues);
		xdvvset.executeQuery();

		// If the fetched rows still exceed the maximum, no ValidValues list is written at all.
		if (xdvvset.getNumberOfRows() > maxPrefillValues) {	
			return;
		}

		xmldata.addStartTag(VVS);
		Hashtable valueHash = new Hashtable();
		// One map is reused for every value: each put replaces the single "value" key before the
		// tag is written.
		for (int i = 0; i < xdvvset.getNumberOfRows(); i++) {
			valueHash.put("value", xdvvset.getXDItem(i).getStringValue(0));
			xmldata.addStartTag(VV, valueHash);
			xmldata.addEndTag(VV);
		}
		// The model's selected prefill value is appended as a last entry. It is not checked
		// against the list, so it can appear twice.
		if (dynPrefillValue != null) {
			valueHash.put("value", dynPrefillValue);
			xmldata.addStartTag(VV, valueHash);
			xmldata.addEndTag(VV);
		}
		xmldata.addEndTag(VVS);
	}

	/**
	 * Adds the u om s.
	 * 
	 * @param xmldata
	 *            the xmldata
	 * @param xdformproperty
	 *            the xdformproperty
	 * @throws Exception
	 *             the exception
	 */
	void addUOMs(XMLData xmldata, XDFormProperty xdformproperty) throws Exception {
		// A property with no units gets no XDUoms element.
		XDUOM[] uoms = xdformproperty.getXDUOMs();
		if (uoms.length == 0)
			return;

		xmldata.addStartTag(T_UOMS);
		// The model's chosen unit takes precedence, and the property's own display unit is the
		// fallback. addUOM needs one of them to be non-null, because it calls getLabel on it.
		XDUOM modelDisplayUOM = _model.getDisplayUOM(xdformproperty);
		if (modelDisplayUOM == null)
			modelDisplayUOM = xdformproperty.getDisplayXDUOM();

		for (int i = 0; i < uoms.length; i++)
			addUOM(xmldata, uoms[i], modelDisplayUOM);
		xmldata.addEndTag(T_UOMS);

	}

	/**
	 * Adds the uom.
	 * 
	 * @param xmldata
	 *            the xmldata
	 * @param uom
	 *            the uom
	 * @param displayUOM
	 *            the displayUOM
	 * @throws Exception
	 *             the exception
	 */
	void addUOM(XMLData xmldata, XDUOM uom, XDUOM displayUOM) throws Exception {
		Hashtable h = new Hashtable();
		h.put("label", uom.getLabel());

		// Units are matched by label, and only the matching unit is marked "selected"; the others
		// get no selected key.
		if (uom.getLabel().equals(displayUOM.getLabel())) {
			h.put("selected", "Yes");
		}

		xmldata.addStartTag(T_UOM, h);
		xmldata.addEndTag(T_UOM);

	}

	/**
	 * Creates the view seletion.
	 * 
	 * @param data
	 *            the data
	 * @param model
	 *            the model
	 * @throws XDException
	 *             the xD exception
	 */
	protected void createViewSeletion(XMLData data, CustomEditModel model) throws XDException {
		// A null descriptor list writes nothing, not even an empty FormTypes element.
		Vector allForms = model.getUniqueXDFormDescriptors();
		if (allForms == null)
			return;

		// View Selections
		int count = 0;
		String currentFormName = model.getCurrentXDFormName();
		count = allForms.size();
		data.addStartTag(FORMTYPES);
		for (int i = 0; i < count; i++) {
			XDFormDescriptor xdformdesc = (XDFormDescriptor) allForms.elementAt(i);
			// Compound forms are skipped unless compound configs are enabled, so count is only an
			// upper bound on the number of entries written.
			if (!_configData.isShowCompoundConfigs()) {
				// Hide compound view
				if (xdformdesc.isCompound()) {
					continue;
				}
			}

			Hashtable h = new Hashtable();
			h.put("label", xdformdesc.getLabel());
			h.put("name", xdformdesc.getName());
			// The selection is found by comparing the descriptor's label with the current form
			// name; a name-only match does not count.
			if (xdformdesc.getLabel().equals(currentFormName)) {
				h.put("selected", "Yes");
			} else
				h.put("selected", "No");

			data.addStartTag(FORMTYPE, h);
			data.addEndTag(FORMTYPE);
		}
		data.addEndTag(FORMTYPES);
	}

	/**
	 * Creates the pattern.
	 * 
	 * @param data
	 *            the data
	 * @param model
	 *            the model
	 * @throws XDException
	 *             the xD exception
	 */
	protected void createPattern(XMLData data, CustomEditModel model) throws XDException {
		XDForm xdform = model.getXDItemSet().getXDForm();
		XDPatternDescriptor[] patterns = null;
		patterns = xdform.getXDPatternDescriptors();
		// A null pattern array writes nothing, while an empty array writes EditPatterns holding
		// only the None entry.
		if (patterns == null)
			return;

		data.addStartTag(PATTERNS);
		// "None" is always the first pattern and is never marked selected.
		String none = "None";

		Hashtable vals = new Hashtable();
		vals.put("patternName", none);
		vals.put("patternLabel", none);

		data.addStartTag(PATTERN, vals);
		data.addEndTag(PATTERN);

		String pattern = model.getCurrentPattern();
		int count = patterns.length;
		for (int i = 0; i < count; i++) {
			// The same map is reused, so it is cleared on each pass to keep a previous "selected"
			// value from carrying over.
			vals.clear();

			String name = patterns[i].getName();
			String label = patterns[i].getLabel();

			vals.put("patternName", name);
			vals.put("patternLabel", label);
			// The current pattern is matched against the label, not the name.
			if (pattern != null && pattern.equals(label))
				vals.put("selected", "Yes");
			else
				vals.put("selected", "No");

			data.addStartTag(PATTERN, vals);
			data.addEndTag(PATTERN);
		}
		data.addEndTag(PATTERNS);
	}
	
	
	/**
	 * Add Related Infos
	 * 
	 * @param data
	 * @param model
	 * @throws Exception
	 */
	protected void addRelatedInfos(XMLData data, CustomEditModel model) throws Exception
	{
		// Debug logging brackets the call and reports the elapsed milliseconds.
		if (Output.Debug)
			Output.writeWithSessionId(_request, "Start CustomEditXMLData->addRelatedInfos()", 5);

		long beforeTime = System.currentTimeMillis();
		data.addStartTag(T_RELATEDINFOS);
		Vector allEditModels = model.getAllEditModels();
		
		// One RelatedInfo is written per edit model, in the model list's order, with the root
		// model included.
		for (int i=0; i < allEditModels.size(); i++)
		{
			CustomEditModel em = (CustomEditModel) allEditModels.elementAt(i);
			addRelatedInfo(data, em);					
		}	
		
		data.addEndTag(T_RELATEDINFOS);
		long afterTime = System.currentTimeMillis();
		long diff = afterTime - beforeTime; //result in millis
		if (Output.Debug){
			 Output.writeWithSessionId(_request,"End CustomEditXMLData->addRelatedInfos(): Total Time: "+diff+" milliseconds", 5);
		}
	}
	
	/**
	 * Writes an empty RelatedInfo element whose attributes carry the model's state, whether it is
	 * the root, and a tab label.
	 */
	protected void addRelatedInfo(XMLData data, CustomEditModel model) throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(_request, "Start CustomEditXMLData->addRelatedInfo()", 5);
		
		long beforeTime = System.currentTimeMillis();
		Hashtable vals = new Hashtable();
		vals.put("state", model.getState());
		
		if (model.isRootEditModel()){
			vals.put("isroot","true");
		}
		else{
			vals.put("isroot","false");
		}
		
		// A custom tab label on the form replaces the base class label.
		XDForm xdform = model.getXDItemSet().getXDForm();
		String label = xdform.getBaseXDClass().getLabel();
		if(xdform.getCustomTabLabel()!=null)
		{
			label = xdform.getCustomTabLabel();
		}
		vals.put("label", label);		
		data.addStartTag(T_RELATEDINFO, vals);
		
		data.addEndTag(T_RELATEDINFO);
		
		long afterTime = System.currentTimeMillis();
		long diff = afterTime - beforeTime; //result in millis
		if (Output.Debug){
			 Output.writeWithSessionId(_request,"End CustomEditXMLData->addRelatedInfo(): Total Time: "+diff+" milliseconds", 5);
		}
	}

	/**
	 * Checks if is pointed item available.
	 * 
	 * @param xdformprop
	 *            the xdformprop
	 * @return true, if is pointed item available
	 * @throws Exception
	 *             the exception
	 */
	protected boolean isPointedItemAvailable(XDFormProperty xdformprop) throws Exception {
		// Scans the values of the edited-pointer table and matches by object ID; the table's keys
		// are not consulted. An empty table gives false.
		Hashtable vPointedProperties = _model.getEditedPointers();
		XDProperty xdprop = null;

		for(Enumeration enu = vPointedProperties.elements(); enu.hasMoreElements();) {
			xdprop = (XDProperty) enu.nextElement();
			if (xdprop.getObjectID().equals(xdformprop.getObjectID()))
				return true;
		}
		return false;
	}

	/**
	 * Checks if is any edit model modified.
	 * 
	 * @return true, if is any edit model modified
	 * @throws Exception
	 *             the exception
	 */
	private boolean isAnyEditModelModified() throws Exception {
		boolean anyEditModelModified = false;
		Vector allEditModels = _model.getAllEditModels();
		// Returns true at the first modified model and false for an empty list.
		for (int i = 0; i < allEditModels.size(); i++) {
			CustomEditModel em = (CustomEditModel) allEditModels.elementAt(i);
			if (em.isModified()) {
				anyEditModelModified = true;
				break;
			}
		}
		return anyEditModelModified;
	}

	/**
	 * Checks for create permissions.
	 * 
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	private boolean hasCreatePermissions() throws Exception {
		boolean hasCreatePermissions = false;
		Vector allEditModels = _model.getAllEditModels();
		// Returns false as soon as one model's class lacks create permission.
		for (int i = 0; i < allEditModels.size(); i++) {
			CustomEditModel em = (CustomEditModel) allEditModels.elementAt(i);
			if (em.getXDItemSet().getXDForm().getBaseXDClass().hasCreatePermissions())
				hasCreatePermissions = true;
			else
				return false;
		}
		// True only when every edit model's class allows it; an empty list gives false. The same
		// holds for the update and delete checks below.
		return hasCreatePermissions;
	}

	/**
	 * Checks for update permissions.
	 * 
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	private boolean hasUpdatePermissions() throws Exception {
		boolean hasUpdatePermissions = false;
		Vector allEditModels = _model.getAllEditModels();
		// Same all-models rule as create: the first model lacking update permission ends the scan
		// with false.
		for (int i = 0; i < allEditModels.size(); i++) {
			CustomEditModel em = (CustomEditModel) allEditModels.elementAt(i);
			if (em.getXDItemSet().getXDForm().getBaseXDClass().hasUpdatePermissions())
				hasUpdatePermissions = true;
			else
				return false;
		}
		return hasUpdatePermissions;
	}

	/**
	 * Checks for delete permissions.
	 * 
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	private boolean hasDeletePermissions() throws Exception {
		boolean hasDeletePermissions = false;
		Vector allEditModels = _model.getAllEditModels();
		// Same all-models rule for delete permission.
		for (int i = 0; i < allEditModels.size(); i++) {
			CustomEditModel em = (CustomEditModel) allEditModels.elementAt(i);
			if (em.getXDItemSet().getXDForm().getBaseXDClass().hasDeletePermissions())
				hasDeletePermissions = true;
			else
				return false;
		}
		return hasDeletePermissions;
	}

	/**
	 * Checks if is valid values available.
	 * 
	 * @param xdformproperty
	 *            the xdformproperty
	 * @return true, if is valid values available
	 * @throws XDException
	 *             the xD exception
	 */
	protected boolean isValidValuesAvailable(XDFormProperty xdformproperty) throws XDException {
		// If the link is disabled, the answer is false. If it is limited to properties with valid
		// values, a NONE type gives false. In every other case it is true.
		if (!_configData.isShowVVLink())
			return false;

		if (_configData.isShowVVLinkForValidOnly()) {
			XDVVTypeENC type = xdformproperty.getValidValueType();
			if (type.equals(XDVVTypeENC.NONE))
				return false;
		}

		return true;
	}

	/**
	 * Gets the mandatory aliases.
	 * 
	 * @param xdformprop
	 *            the xdformprop
	 * @return the mandatory aliases
	 * @throws XDException
	 *             the xD exception
	 */
	public String getMandatoryAliases(XDFormProperty xdformprop) throws XDException {
		// Collects aliases two levels deep. If a mandatory pointer's pointed keys are plain A and
		// pointer P, and P's keys are plain B and pointer Q, the result is "A|B|". Q contributes
		// nothing, because pointers at the second level are skipped.
		String mandatoryAliases = "";
		if (xdformprop.isPointer() && xdformprop.isMandatory()) {
			XDProperty[] pointedPKs = xdformprop.getPointedPrimaryKeys();
			for (int i = 0; i < pointedPKs.length; i++) {
				XDFormProperty pointedPK = (XDFormProperty) pointedPKs[i];
				if (pointedPK.isPointer()) {
					XDProperty[] pointedLevelPKs = pointedPK.getPointedPrimaryKeys();
					for (int j = 0; j < pointedLevelPKs.length; j++) {
						XDFormProperty pointedLevelPK = (XDFormProperty) pointedLevelPKs[j];
						if (!pointedLevelPK.isPointer()) {
							mandatoryAliases += pointedLevelPK.getUniqueIdentificationString() + "|";
						}
					}
				} else {
					String alias = pointedPK.getUniqueIdentificationString();
					mandatoryAliases += alias + "|";
				}
			}
		}
		return mandatoryAliases;
	}
}
