package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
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
 * Class that builds XML representing the form and other data required to show a
 * complete edit page. Specifically this class adds following data:<br>
 * 1.String values of all form elements corresponding to edit fields on the
 * page.<br>
 * 2.Alias names, labels, help URLs, etc... of all form elements corresponding
 * to edit fields on the page.<br>
 * 3.State ID of the edit state represented by this page. <br>
 * 4."Cancel" URL of the last page prior to this page.<br>
 * 5.Information required to build UOM list for each edit field on the page.<br>
 * 6.Prefilled values for prefilled fields on the page.<br>
 * 7.Information required to build select list for choosing form type.<br>
 * 8.Information required to build select list for choosing pattern.<br>
 * 9.In case of compound edit page, information required to build tabs to switch
 * between different forms.<br>
 * 10.Debug timing messages written to the log.<br>
 */

public class EditXMLData extends ExcaliburXMLData {

	/**
	 * XML data to be rendered by apply of edit module.
	 */
	private XMLData _data = null;

	/**
	 * Item set of the edited form.
	 */
	private XDItemSet _xditemSet = null;

	/**
	 * Edit model rendered by this object.
	 */
	private EditModel _model = null;

	/**
	 * Stores the current State of editing.
	 */
	private String _stateId = null;

	/**
	 * Name of the edit component.
	 */
	private String _handlerName = null;

	/**
	 * Configuration of the edit component. It decides which optional sections, flags and links are
	 * written.
	 */
	protected EditConfigData _configData = null;

	/**
	 * Type of Node which holds details of XDProperty elements of form.
	 */
	public static final String T_ITEM = "XDItem";

	/**
	 * Type of Node which represents UOMs of a field.It is a parent of
	 * <code>T_UOM</code> node.
	 */
	public static final String T_UOMS = "XDUoms";

	/**
	 * Type of Node which represents a UOM of a field.
	 */
	public static final String T_UOM = "XDUom";

	/**
	 * Type of Node which represents an edit field on a form.
	 */
	public static final String T_PROPERTY = "XDProperty";

	/**
	 * Type of Node which represents Valid values of a field. It is a parent of
	 * <code>VV</code> node.
	 */
	public static final String VVS = "ValidValues";

	/**
	 * Type of Node which represents a Valid value of a field.
	 */
	public static final String VV = "ValidValue";

	/**
	 * Type of Node which holds details of form types corresponding to valid
	 * forms of a primary class.It is a parent of <code>FORMTYPE</code> node.
	 */
	public static final String FORMTYPES = "FormTypes";

	/**
	 * Type of Node which represents a valid form type corresponding to a
	 * primary class.
	 */
	public static final String FORMTYPE = "FormType";

	/**
	 * Type of Node which holds details of edit patterns corresponding to valid
	 * patterns of a primary class.It is a parent of <code>PATTERN</code>
	 * node.
	 */
	public static final String PATTERNS = "EditPatterns";

	/**
	 * Type of Node which represents a valid edit pattern corresponding to a
	 * primary class.
	 */
	public static final String PATTERN = "EditPattern";

	/**
	 * Boolean value to know whether the model is being modified.
	 */
	public static final String IS_MODIFY = "IsModify";

	/**
	 * Boolean value to know whether the model is being moved.
	 */
	public static final String IS_MOVE = "IsMove";

	/**
	 * Boolean value to show the pushpin.
	 */
	public static final String IS_PUSHPIN = "IsPushPin";

	/**
	 * Boolean value to disable the pushpin.
	 */
	public static final String DISABLE_PUSHPIN = "IsPushPinDisabled";

	/**
	 * Boolean value telling whether the page is reached from the item selector.
	 */
	public static final String IS_COMING_FROM_ITEM_SELECTOR = "IsComingFromItemSelector";

	/**
	 * Boolean value telling whether any edit model of the page is modified.
	 */
	public static final String IS_ANY_EDITMODEL_MODIFIED = "IsAnyEditModelModified";

	/**
	 * Attribute name for the maximum number of pre-fill values.
	 */
	public static final String MAX_PREFILL = "MaxPrefill";

	/**
	 * Attribute name : used for setting pre-fills items count for the given
	 * field name.
	 */
	public static final String TOTAL_PREFILL_ITEM_COUNT = "TotalPrefill";

	/**
	 * Attribute name for the dynamic pre-fill value.
	 */
	public static final String DYN_PREFILL_VALUE = "";

	/**
	 * <code>T_RELATEDINFOS</code> The String that describes a RelatedInfos
	 * Node.
	 * 
	 */
	public static final String T_RELATEDINFOS = "RelatedInfos";

	/**
	 * <code>T_RELATEDINFO</code> The String that describes a RelatedInfo
	 * element.
	 * 
	 */
	public static final String T_RELATEDINFO = "RelatedInfo";

	/*
	 * constants defined to handle permissions
	 */
	public static final String HAS_CREATE_PERMISSIONS = "hasCreatePermissions";
	public static final String HAS_UPDATE_PERMISSIONS = "hasUpdatePermissions";
	public static final String HAS_DELETE_PERMISSIONS = "hasDeletePermissions";

	/**
	 * Constructs an <code>EditXMLData</code> Object. Loads the state,the form
	 * Item set of the root objects and keeps the XMLdata object.
	 * 
	 * @param XMLData
	 *            xmlData - XMLdata Object
	 * @param EditModel
	 *            model - Edit Model
	 * @param String
	 *            stateId - state of the editing
	 * @param EditComponent
	 *            c - Edit Handler
	 * @param PageRequest
	 *            request - HttpRequest
	 * @exception Exception
	 */
	public EditXMLData(XMLData xmlData, EditModel model, String stateId,
			EditComponent c, PageRequest request) throws Exception {
		super(c, request);
		// The component must be an EditComponent whose configuration source is an EditConfigData.
		// Otherwise the cast throws.
		_handlerName = c.getComponentName();
		_configData = ((EditConfigData) c
				.getConfigDataSource());
		_stateId = stateId;
		_model = model;
		_data = xmlData;
		_xditemSet = model.getXDItemSet();
	}

	/**
	 * Adds the XML representation of the form item set to the XML data. Also
	 * adds remaining information required in the resulting XML.
	 * 
	 * @param data
	 *            XMLData.
	 * @exception Exception
	 */
	public void toXML(XMLData data) throws Exception {

		addItem(_data, _xditemSet);

		// Form type and pattern lists are added only when configurations are shown inline on the
		// edit page. Patterns also require form types to be shown.
		if (_configData.isShowConfigs()
				&& !_configData.isShowConfigsAsPage()) {
			createViewSeletion(_data, _model);
			if (_configData.isShowPatterns()) {
				createPattern(_data, _model);
			}
		}

		// Add information related to RelatedInfo element.
		addRelatedInfos(_data, _model);

		// Flags are written as the strings "true" and "false" for the page to test.
		String ismodify = "false";
		if (_model.isModify())
			ismodify = "true";
		_data.addString(IS_MODIFY, ismodify);

		String ismove = "false";
		if (_model.isMove())
			ismove = "true";
		_data.addString(IS_MOVE, ismove);

		String ispushpin = "false";
		if (_model.isPushpin())
			ispushpin = "true";
		_data.addString(IS_PUSHPIN, ispushpin);

		String isPushPinDisabled = "false";
		if (_model.isDisablePushPin())
			isPushPinDisabled = "true";
		_data.addString(DISABLE_PUSHPIN, isPushPinDisabled);

		String isAnyModelModified = "false";
		if (isAnyEditModelModified()) {
			isAnyModelModified = "true";
		}
		_data.addString(IS_ANY_EDITMODEL_MODIFIED, isAnyModelModified);
		
		/* Permission based render decision logic begins here */ 
		if(_configData.checkPermissions()){
			String hasCreatePermission = "false";
			if(hasCreatePermissions())
				hasCreatePermission = "true";
			_data.addString(HAS_CREATE_PERMISSIONS, hasCreatePermission);
			
			String hasUpdatePermission = "false";
			if(hasUpdatePermissions())
				hasUpdatePermission = "true";
			_data.addString(HAS_UPDATE_PERMISSIONS, hasUpdatePermission);
			
			String hasDeletePermission = "false";
			if(hasDeletePermissions())
				hasDeletePermission = "true";
			_data.addString(HAS_DELETE_PERMISSIONS, hasDeletePermission);
		}else{
			// When permission checking is off, all three flags are "true", so every action is
			// rendered.
			_data.addString(HAS_CREATE_PERMISSIONS, "true");
			_data.addString(HAS_UPDATE_PERMISSIONS, "true");
			_data.addString(HAS_DELETE_PERMISSIONS, "true");
		}
		
		// The flag is written only when set, then cleared. A later render of the same model omits
		// it instead of writing "false".
		if (_model.isComingFromItemSelector()) {
			_data.addString(IS_COMING_FROM_ITEM_SELECTOR, _model
					.isComingFromItemSelector()
					+ "");
			// the flag is reported only once
			_model.setIsComingFromItemSelector(false);
		}

		// add session information
		SessionInfo info = new SessionInfo(_stateId, _model.getCancelURL());
		addSessionInfo(data, info);

		Vector alerts = _model.getAlerts();
		Vector exceptions = _model.getExceptions();
		boolean hasError = _model.getHasError();
		// Alerts are passed on only when the list is non-empty. Exceptions and the error flag are
		// ignored otherwise.
		if (alerts != null && alerts.size() > 0)
			UIHelper.addAlert(_request, alerts, exceptions, hasError);

		XDLocaleInfo locInfo = _model.getXDConnection().getXDLocaleInfo();
		UIHelper.addLocaleInfo(_data, locInfo);
	}



	/**
	 * Builds List hierarchy corresponding to an item set.
	 * 
	 * @param data -
	 *            XMLData object
	 * @param set-
	 *            XDItemSet to create
	 */
	void addItem(XMLData data, XDItemSet set) throws Exception {
		XDForm form = set.getXDForm();
		Hashtable atts = getItemAttributes(form, set);
		data.addStartTag(T_ITEM, atts);

		XDFormProperty[] cols = null;
		XDFormProperty col;
		EditConfigData confData = ((EditConfigData) ((EditComponent) _handler)
				.getConfigDataSource());
		// Subordinate properties are included only when the configuration asks for them. The same
		// choice is made in getItemAttributes.
		if (confData.isShowSubordinates())
			cols = form.getXDFormProperties(true);
		else
			cols = form.getXDFormProperties();
		// Top-level pointers are passed isnested false.
		boolean isnested = false;
		for (int i = 0; i < cols.length; i++) {

			col = cols[i];
			// Hidden properties and properties hidden from display produce no node at all.
			if (col.isHidden() || col.isHiddenFromDisplay())
				continue;
			// These two system properties are excluded by exact label match. Other system
			// properties are kept.
			if (col.isSystem()) {
				String label = col.getLabel();
				if (label.equals("Template Key")
						|| label.equals("Related Template")) {
					continue; // do not add the system properties above.
				}
			}

			if (col.isPointer()) {
				addPointer(data, col, set,isnested);
			} else {
				addProperty(data, col, set);
			}

		} // end for loop

		data.addEndTag(T_ITEM);
	}
	/**
	 * Gets the list of database Labels, from the file with name as in property file.
	 * @throws Exception 
	 */
	private Vector getLabels() throws Exception{
		File configFile;
		String filename = UIPropertyManager.getProperties().getString(
		"XDAPI.ConfigFile");
		configFile = new File(filename);

		Vector v = new Vector();
		XDConfigEntry[] entries = XDManager.readConfig(configFile);
		System.out.println("Available databases:");
		for (int i = 0; i < entries.length; i++) {
			v.addElement(entries[i].getLabel());
		}
		return v;
	}

	/**
	 * Returns a <Key, Value> hash table for the XDForm, consisting of the
	 * following attributes: "clsname" : baseXDClass database name.
	 * "clslabel": baseXDClass label. "isRoot" : whether the model is the root
	 * edit model. "formLabel" : corresponding XDForm object label.
	 * "lastappliedPattern" : last applied pattern for the form specified with
	 * the first input argument, if any. "showSystemFields" : set when system
	 * fields are shown. "obj_id" : object ID of the first object of the set,
	 * if any.<br>
	 * 
	 * @param form
	 *            XDForm of the object to process
	 * @param set
	 *            XDItemSet of the object
	 * @return
	 *         <Key,Value>Hash
	 * @throws Exception
	 */
	private Hashtable getItemAttributes(XDForm form, XDItemSet set)
	throws Exception {
		Hashtable hh = new Hashtable();
		XDClass baseCls = form.getBaseXDClass();
		
		hh.put("clsname", baseCls.getDBName());
		hh.put("clslabel", baseCls.getLabel());
		// isRoot is always present as "true" or "false".
		if (_model.isRootEditModel()) {
			hh.put("isRoot", "true");
		} else {
			hh.put("isRoot", "false");
		}

		hh.put("formLabel", form.getLabel());		

		String lastappliedPattern = form.getLastAppliedPattern();
		// lastappliedPattern and showSystemFields are left out when not applicable, rather than
		// being set to "false".
		if (lastappliedPattern != null)
			hh.put("lastappliedPattern", lastappliedPattern);
		if (_model.getShowSystemFields())
			hh.put("showSystemFields", "true");

		XDFormProperty col;
		XDFormProperty[] cols = null;
		EditConfigData confData = ((EditConfigData) ((EditComponent) _handler)
				.getConfigDataSource());
		if (confData.isShowSubordinates())
			cols = form.getXDFormProperties(true);
		else
			cols = form.getXDFormProperties();

		for (int i = 0; i < cols.length; i++) {
			col = cols[i];
			if (!col.isHidden() && !col.isHiddenFromDisplay() && col.isPointer()) {
			}
		}

		// obj_id comes from the first object of the set only, and is left out when there is no
		// object or no ID.
		XDObject item = set.getXDObject(0);
		if (item != null) {
			String val = item.getObjectID();
			if (val != null)
				hh.put("obj_id", val);
		}
		return hh;
	}

	/**
	 * Returns a <Key, Value> hash table for a property of the XDForm.<br>
	 * The added elements specific to property attributes are:<br>
	 * Attribute name: "displayType": value of the attribute from the
	 * corresponding <code>XDProperty</code> <br>
	 * Attribute name: "label": <code>XDProperty</code>label.<br>
	 * Attribute name: "alias": <code>XDProperty</code> internal name<br>
	 * Attribute name: "dbname": <code>XDProperty</code> database name<br>
	 * Attribute name: "isMandatory": mandatory flag of the property<br>
	 * Attribute name: "isRequired": flag indicating whether the property is
	 * required or mandatory<br>
	 * Attribute name: "isRecommended": recommended flag of the property<br>
	 * Attribute name: "displayUom": display units of the property<br> Attribute
	 * name: "isSystem": flag indicating whether corresponding property is a
	 * system one.<br>
	 * Attribute name: "isDerivedExternally": flag indicating whether value of
	 * the corresponding property is derived externally
	 * (<code>XDProperty</code> value of <code>DerivedExternally</code>
	 * attribute).<br>
	 * Attribute name: "isEditable": flag indicating whether corresponding field
	 * must be editable or not<br>
	 * Attribute name: "ispointeditemavailable": set when an edited pointed item
	 * is available for the property.<br>
	 * Attribute name: "isPointer": flag indicating whether corresponding
	 * property is a pointer<br>
	 * Attribute name: "isPrimaryKey": flag indicating whether a property is
	 * primary key of the class that it belongs to.<br>
	 * Attribute name: "isUnderPointer": flag indicating whether a property is
	 * under a property that is a pointer.<br>
	 * Attribute name: "description": description of the property<br>
	 * Attribute name: "suggestedVisibleRows": Suggested Number of Visible rows
	 * for the property<br>
	 * Attribute name: "isPrefilled": flag indicating whether corresponding
	 * property is prefilled.<br>
	 * Attribute name: "mandatoryAliases": "|" separated aliases of the
	 * mandatory pointed keys.<br>
	 * Attribute name: "topPointerAlias": internal name of a highest level
	 * pointer under which this property is; this attribute is added for nested
	 * pointers.<br>
	 * Attribute name: "pointedClass": baseXDClass corresponding to the pointer
	 * property: label<br>
	 * Attribute name: "pointedClassDBName": baseXDClass corresponding to the
	 * pointer property: DBname<br>
	 * Attribute name: "isPointingToBottomClass": flag indicating whether
	 * pointed-at class is a bottom level class in a tree<br>
	 * 
	 * @param col
	 *            property to process
	 * @return <Key, Value> hash table for a property
	 * @throws Exception
	 */
	private Hashtable getPropertyAttributes(XDFormProperty col)
	throws Exception {

		String str = null;

		String label = col.getCustomLabel();

		// now set display type
		XDDataTypeENC displayType = col.getDisplayType();
		XDUOM oDisplayUOM = col.getDisplayXDUOM();
		String uomLbl = null;
		if (oDisplayUOM != null) {
			uomLbl = oDisplayUOM.getLabel();
		}

		// display dependent and inherited properties as read-only fields.
		boolean derived = col.isDerivedExternally();

		// The owner group name under a pointer is not treated as derived.
		if (col.isUnderPointer()) {
			// This override changes only the isDerivedExternally attribute. isEditable below still
			// reads col.isDerivedExternally() directly. The match is an exact, case-sensitive
			// comparison of both labels.
			String topPtrUIName = col.getPointerXDProperty().getLabel();
			if (topPtrUIName != null) {
				if (label.equals("User Group Name")
						&& topPtrUIName.equals("Item Owner Group")) {
					derived = false;
				}
			}
		}

		Hashtable hh = new Hashtable();
		hh.put("label", label);
		String uiname = col.getUniqueIdentificationString();
		hh.put("alias", uiname);
		hh.put("dbname", col.getDBName());
		if (uomLbl != null)
			hh.put("displayUom", uomLbl);
		hh.put("isSystem", col.isSystem()+"");

		// A mandatory property is always reported as required, even when isRequired() is false.
		hh.put("isRequired", (col.isRequired() || col.isMandatory())+"");
		hh.put("isRecommended", col.isRecommended()+"");
		hh.put("displayType",displayType.toString()+"");
		hh.put("isMandatory", col.isMandatory()+"");
		
		// The isEditable value is built up in order, and each later put overrides the one before.
		// A property that is not editable in the form is never made editable. Otherwise,
		// externally derived fields, pointed pseudo primary keys, and pointers whose pointed item
		// is being edited all end up read-only.
		if(!col.isEditable()){
			hh.put("isEditable", "false");
		}else{
			if (_configData.useIsEditable()) {
				if (!col.isDerivedExternally()) {
					hh.put("isEditable", "true");
				} else {
					hh.put("isEditable", "false");
				}
			} else {
				// The following properties should not be user-editable

				if (col.isDerivedExternally()) {
					hh.put("isEditable", "false");
				} else {
					hh.put("isEditable", "true");
				}
			}

			if (col.isPointedPseudoPrimaryKey()) {
				hh.put("isEditable", "false");
			}
			// Pointer properties with an edited pointed item are read-only.
			if (col.isPointer()) {
				if (this.isPointedItemAvailable(col)) {
					hh.put("ispointeditemavailable", "true");
					hh.put("isEditable", "false"); // make it read-only
				}
			}

			// For a field under a pointer, this block's last put decides isEditable and replaces
			// every value set above. Any change to the earlier rules has no effect on such fields
			// unless it is repeated here.
			if(col.isUnderPointer()){
				// Properties under an edited top pointer are read-only.
				XDFormProperty topPtrXDProp = (XDFormProperty)col.getTopPointerXDProperty();
				if (this.isPointedItemAvailable(topPtrXDProp)) {
					hh.put("ispointeditemavailable", "true");
					hh.put("isEditable", "false"); // make it read-only
				}
				if (topPtrXDProp.isDerivedExternally()) {
					hh.put("isEditable", "false");
				} else if (col.isPointer()
						|| col.isPointedPseudoPrimaryKey()
						|| col.isPseudoPrimaryKey()
						|| this.isPointedItemAvailable(topPtrXDProp)) {
					hh.put("isEditable", "false");
				} else {
					hh.put("isEditable", "true");
				}
			}
		}

		String mandatoryAliases = getMandatoryAliases(col);
		// This uses the possibly overridden flag, not col.isDerivedExternally().
		hh.put("isDerivedExternally", derived+"");
		hh.put("isPrefilled", col.isPrefilled()+"");
		hh.put("isPrimaryKey", col.isPrimaryKey()+"");
		hh.put("isUnderPointer", col.isUnderPointer()+"");
		hh.put("isPointer", col.isPointer()+"");
		hh.put("mandatoryAliases", mandatoryAliases);
		// Add description
		str = col.getDescription();
		str = UIHelper.getLiteralStringValue(str);
		hh.put("description", str+"");

		hh.put("suggestedVisibleRows", col.getSuggestedVisibleRows()+"");
		
		if (col.isUnderPointer()) {
			hh.put("topPointerAlias", ((XDFormProperty)col
					.getTopPointerXDProperty())
					.getUniqueIdentificationString());
		}

		if (col.isPointer()) {
			XDClass oCls = col.getPointedAtXDClass();
			hh.put("pointedClass", oCls.getLabel());
			hh.put("pointedClassDBName", oCls.getDBName());
			hh.put("isPointingToBottomClass", oCls.isBottomClass()+"");
		}
		return hh;
	}

	/**
	 * Adds to XML information representing a pointer. The information added is
	 * specific attributes returned by <code> getPropertyAttributes</code>
	 * with "isnested" property value <code> true </code> for nested pointers
	 * plus primary keys of the pointer.<br>
	 * The value of pointer itself added as the value attribute of the returned
	 * hash table.
	 * 
	 * @param data
	 *            XMLData
	 * @param col
	 *            XDFormProperty - pointer property
	 * @param set
	 *            XDItemSet to represent as an XML node
	 * @param isnested
	 *            adds flag indicating whether this pointer is a top level or
	 *            nested one.
	 * @exception Exception
	 */
	void addPointer(XMLData data, XDFormProperty col, XDItemSet set, boolean isnested)
	throws Exception {

		Hashtable hh = getPropertyAttributes(col);

		String ptrValue = set.getStringValue(0, col);

		// "0" stands for an empty pointer, so the page can show that the pointer has been removed.
		// The value attribute is therefore always present on a pointer node.
		if (ptrValue == null)
			ptrValue ="0"; // no value for remove pointer
		hh.put("value", ptrValue);

		// The attribute is written only when true. addItem passes false for top-level pointers, so
		// they never carry it, and only the recursion below sets it.
		if (isnested)
			hh.put("isnested", isnested + "");

		// add pointer type attribute
		XDProperty[] subElems = col.getPrimaryKeys();

		// A pointer with a null or empty primary key list has no key child nodes and is rendered
		// from its target list alone.
		if (subElems != null && subElems.length > 0) {
			hh.put("pointertype", "regular");
		} else {
			hh.put("pointertype", "nopkeys"); //no keys, only target list
		}


		String helpUrl = col.getHelpURL();
		if (helpUrl == null)
			helpUrl = "";
		else
			helpUrl = UIHelper.encodeURL(helpUrl);
		hh.put("helpUrl", helpUrl);

		data.addStartTag(T_PROPERTY, hh);

		// add key nodes
		if (subElems != null && subElems.length > 0) {

			XDFormProperty subCol;
			// Key properties become child nodes of this pointer's XDProperty node. Pointer keys
			// recurse with isnested set, so nesting depth follows the key structure.
			for (int j = 0; j < subElems.length; j++) {
				subCol = (XDFormProperty) subElems[j];
				if (subCol.isPointer()) {
					addPointer(data, subCol, set, true);
				} else {
					addProperty(data, subCol, set);
				}
			}
		}

		data.addEndTag(T_PROPERTY);
	}

	/**
	 * Adds to XML information representing a non-pointer field on the edit
	 * page. The information added is specific attributes returned by
	 * <code> getPropertyAttributes</code> with "value" property set
	 * to the property value converted to the display UOM.
	 * 
	 * @param data
	 *            XMLData
	 * @param col
	 *            XDFormProperty
	 * @param set
	 *            XDItemSet to represent as an XML node
	 * @exception Exception
	 */
	void addProperty(XMLData data, XDFormProperty col, XDItemSet set)
			throws Exception {
		Hashtable hh = getPropertyAttributes(col);

		String sValue = set.getStringValue(0, col);
		XDUOM oDisplayUOM = null;
		// When the set has no value, the "value" attribute is left out entirely instead of being
		// set to an empty string, and no conversion is tried.
		if (sValue != null) {
			XDUOM oGivenUOM = col.getDisplayXDUOM();
			oDisplayUOM = _model.getDisplayUOM(col);
			
			// The value is converted only when both UOMs exist and their labels differ. Labels are
			// compared, not object identity.
			if (oGivenUOM != null && oDisplayUOM != null) {
				if (!(oGivenUOM.getLabel().equals(oDisplayUOM.getLabel()))) {
					sValue = oGivenUOM.convertValue(oDisplayUOM, sValue);
				}
			}

			hh.put("value", sValue);
		}

		String helpUrl = col.getHelpURL();
		if (helpUrl == null)
			helpUrl = "";
		else
			helpUrl = UIHelper.encodeURL(helpUrl);
		hh.put("helpUrl", helpUrl);

		// hasValidValues is the result of the link configuration rules in isValidValuesAvailable,
		// not only of whether the property has valid values.
		boolean hasVV = isValidValuesAvailable(col);
		hh.put("hasValidValues", hasVV+"");
		data.addStartTag(T_PROPERTY, hh);

		// Add UOMs
		addUOMs(data, col);

		if (col.isPrefilled()) {
			addPrefilledValues(data, col);
		}

		data.addEndTag(T_PROPERTY);
	}

	/**
	 * Adds values required to build pre-filled values select list for the
	 * property to the edit XML. These values are:
	 * <ul>
	 * <li>Maximum number of values that are allowed in the select list
	 * <li>Dynamic pre-filled value already selected.This value is given highest
	 * priority while filling the select list.
	 * <li>Node holding the complete list of default pre-filled values. If the
	 * list holds more values than allowed, the node is not added.
	 * </ul>
	 * 
	 * @param data
	 *            XMLData
	 * @param xdProp
	 *            XDFormProperty
	 * @throws Exception
	 */
	void addPrefilledValues(XMLData data, XDFormProperty xdProp)
			throws Exception {
		// Pre-filled lists are built only for ENUM and RANGE valid value types. For any other
		// type, this method adds nothing.
		XDVVTypeENC type = xdProp.getValidValueType();

		// current pre-filled queries only handle enum and range sets
		if (type.equals(XDVVTypeENC.ENUM) || type.equals(XDVVTypeENC.RANGE)) {
			XDEnumeratedVVSet prefilledVVSet = xdProp
					.getEnumeratedValidValues(XDVVQueryTypeENC.VALID,true,true);

			int count = _configData.getNumDefaultPrefillValues();
			int totalCount = prefilledVVSet.getTotalItemCount();
			String dynPreFillValue = _model.getSelectedPrefillValue();

			// With 10 default values allowed and 25 available, max_prefill "10" and need_more
			// "Yes" are written so the page can offer to fetch more. When 25 are allowed, neither
			// is written.
			if (totalCount > count) {
				data.addString("max_prefill", count + "");
				data.addString("need_more", "Yes");
				if (dynPreFillValue != null)
					data.addString("dynPrefillValue", dynPreFillValue);
			}

			// The query is limited to count rows before it runs, so the list node below never
			// holds more than count default values.
			prefilledVVSet.setBatchSize(count);
			prefilledVVSet.executeQuery();
			// When the query returns more rows than allowed, the ValidValues node is left out
			// entirely instead of being truncated.
			if (prefilledVVSet.getNumberOfRows() > count) {
				return;
			}

			data.addStartTag(VVS);

			Hashtable hh = new Hashtable();
			for (int i = 0; i < prefilledVVSet.getNumberOfRows(); i++) {
				String value = prefilledVVSet.getXDItem(i).getStringValue(0);
				hh.put("value", value);

				data.addStartTag(VV, hh);
				data.addEndTag(VV);
			}

			// The dynamically selected value is added as the last entry and is not checked against
			// the default values, so it can appear twice.
			if (dynPreFillValue != null) {
				hh.put("value", dynPreFillValue);
				data.addStartTag(VV, hh);
				data.addEndTag(VV);
			}

			data.addEndTag(VVS);
		}
	}

	/**
	 * Adds UOM representation of a dispay unit.
	 * 
	 * @param data
	 *            XMLData
	 * @param col
	 *            XDFormProperty representing the display UOM of
	 *            <code>Uom</code>
	 * @exception Exception
	 */
	void addUOMs(XMLData data, XDFormProperty col) throws Exception {
		XDUOM[] uoms = col.getXDUOMs();

		// A property with no UOMs gets no XDUoms node at all, not an empty one.
		if (uoms.length == 0)
			return;

		data.addStartTag(T_UOMS);

		// The model's chosen display UOM takes precedence over the property's own display UOM.
		// addUOM needs a non-null result.
		XDUOM oDisplayUOM = _model.getDisplayUOM(col);
		if (oDisplayUOM == null)
			oDisplayUOM = col.getDisplayXDUOM();

		for (int k = 0; k < uoms.length; k++) {
			addUOM(data, uoms[k], oDisplayUOM);
		}

		data.addEndTag(T_UOMS);
	}

	/**
	 * Adds to information needed to build a select list for a single uom of a
	 * bdisplay unit.Selects the units that is displayed for the displayUOM.
	 * 
	 * @param data
	 *            XMLData Object.
	 * @param uom
	 *            XDUOM.
	 * @param oDisplayUOM
	 *            XDUOM.
	 * @exception Exception
	 */
	void addUOM(XMLData data, XDUOM uom, XDUOM oDisplayUOM) throws Exception {
		Hashtable hh = new Hashtable();
		hh.put("label", uom.getLabel());
		// oDisplayUOM must not be null. At most one entry is marked selected, unless several UOMs
		// share a label.
		if (uom.getLabel().equals(oDisplayUOM.getLabel())) {
			hh.put("selected", "Yes");
		}
		data.addStartTag(T_UOM, hh);
		data.addEndTag(T_UOM);
	}

	/**
	 * Sets the input form types supported, to an edit XML.
	 * 
	 * @param data
	 *            XMLData object.
	 * @param model
	 *            EditModel
	 * @exception XDException
	 */
	protected void createViewSeletion(XMLData data, EditModel model)

	throws XDException {
		Vector xdfds = model.getUniqueXDFormDescriptors();
		if (xdfds != null) {
			String sCurXDFormLbl = model.getCurrentXDFormName();

			int size = xdfds.size();
			data.addStartTag(FORMTYPES);
			for (int i = 0; i < size; i++) {
				XDFormDescriptor xdfd = (XDFormDescriptor) xdfds.elementAt(i);
				
				// Compound form descriptors are skipped unless compound configurations are
				// enabled. Non-compound descriptors are always listed.
				if( !(_configData.isShowCompoundConfigs())){
					if (xdfd.isCompound()) {
						continue;	
					}
				}
					// The selected entry is chosen by comparing the descriptor's label with the
					// current form name. If none match, every entry is "No".
					Hashtable hh = new Hashtable();
					hh.put("label", xdfd.getLabel());
					hh.put("name", xdfd.getName()); // internal label
					// check with curLabel/selected for creation
					if (xdfd.getLabel().equals(sCurXDFormLbl)) {
						hh.put("selected", "Yes");
					} else {
						hh.put("selected", "No");
					}
					data.addStartTag(FORMTYPE, hh);
					data.addEndTag(FORMTYPE);
				
			}
			data.addEndTag(FORMTYPES);
		} // end if
	}

	/**
	 * Sets the input pattern types supported, to an edit XML.
	 * 
	 * @param data
	 *            XMLData
	 * @exception XDException
	 */
	protected void createPattern(XMLData data, EditModel model)
			throws XDException {
		XDForm xdForm = model.getXDItemSet().getXDForm();
		XDPatternDescriptor[] patterns = xdForm.getXDPatternDescriptors();

		// A null pattern array adds no EditPatterns node. An empty array still adds the node,
		// holding only the "None" entry.
		if (patterns == null) {
			return;
		}
		data.addStartTag(PATTERNS);
		// The "None" entry always comes first and never carries a selected attribute.
		String patternName = "None"; // hard codded
		Hashtable hh = new Hashtable();
		hh.put("patternName", patternName);
		hh.put("patternLabel", patternName);
		data.addStartTag(PATTERN, hh);
		data.addEndTag(PATTERN);

		String CurLabel = model.getCurrentPattern();

		// Selection is matched on the pattern label, not its name. With no current pattern, every
		// entry is "No".
		for (int i = 0, size = patterns.length; i < size; i++) {
			// The attribute table is shared across iterations and cleared before each pattern is
			// filled.
			hh.clear();
			patternName = patterns[i].getName();
			String patternLabel = patterns[i].getLabel();
			hh.put("patternName", patternName);
			hh.put("patternLabel", patternLabel);

			// check with current pattern selected
			if (CurLabel != null && CurLabel.equals(patternLabel)) {
				hh.put("selected", "Yes");
			} else {
				hh.put("selected", "No");
			}
			data.addStartTag(PATTERN, hh);
			data.addEndTag(PATTERN);
		}
		data.addEndTag(PATTERNS);
	}

	/**
	 * Adds Information from the editModel to build tabs for switching between
	 * different compounds in case of compound edit page.
	 * 
	 * @param data
	 *            XMLData
	 * @param model
	 *            EditModel
	 * @exception Exception
	 */
	protected void addRelatedInfos(XMLData data, EditModel model)
	throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(_request, "Start EditXMLData->addRelatedInfos()",5);
		// Timing is measured on every call but logged only in debug mode.
		long start = System.currentTimeMillis();

		data.addStartTag(T_RELATEDINFOS);

		Vector models = model.getAllEditModels();
		for (int i = 0; i < models.size(); i++) {

			addRelatedInfo(data, (EditModel) models.elementAt(i));

		} // end for for each edit model

		data.addEndTag(T_RELATEDINFOS);

		long end = System.currentTimeMillis();
		long total = end - start;
		if (Output.Debug)
			Output.writeWithSessionId(_request, "End EditXMLData->addRelatedInfos(): Total Time: "
				+ total + " milliseconds",5);
	}

	/**
	 * Adds information regarding a single compound hierarchy to the XMLData
	 * object.
	 * 
	 * @param data
	 *            XMLData
	 * @param model
	 *            EditModel
	 * @exception Exception
	 */
	protected void addRelatedInfo(XMLData data, EditModel model)
	throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(_request,"Start EditXMLData->addRelatedInfo()",5);
		long start = System.currentTimeMillis();

		Hashtable hh = new Hashtable();
		// One RelatedInfo node is written per edit model. Its state lets the page switch tabs to
		// that model.
		hh.put("state", model.getState());
		if (model.isRootEditModel())
			hh.put("isroot", "true");
		else
			hh.put("isroot", "false");

		XDItemSet xditemSet = model.getXDItemSet();
		XDForm oForm = xditemSet.getXDForm();
		String label = oForm.getBaseXDClass().getLabel();
		// A custom tab label, when set, replaces the base class label on the tab.
		if (oForm.getCustomTabLabel() != null)
			label = oForm.getCustomTabLabel();
		hh.put("label", label);
		data.addStartTag(T_RELATEDINFO, hh);
		data.addEndTag(T_RELATEDINFO);

		long end = System.currentTimeMillis();
		long total = end - start;
		if (Output.Debug)
			Output.writeWithSessionId(_request,"End EditXMLData->addRelatedInfo(): Total Time: "
				+ total + " milliseconds",5);
	}

	/**
	 * Gets the Vector of Pointer objects edited from the model. Returns
	 * <code> true </code> if a pointed item, is available for the given
	 * pointer property, else returns false.
	 * 
	 * @param col -
	 *            input pointer.
	 * @return true if pointed item is available, else false
	 * @throws Exception
	 */
	protected boolean isPointedItemAvailable(XDFormProperty col)
	throws Exception {
		Enumeration editedPointers = this._model.getEditedPointers().elements();
		while (editedPointers.hasMoreElements()) {
			XDProperty xdProp = (XDProperty) editedPointers.nextElement();

			// Pointers are matched by object ID, not by object identity.
			if (xdProp.getObjectID().equals(col.getObjectID())) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Checks whether any of the edit model under this edit page is modified or
	 * not, if modified returns true else returns false.
	 * 
	 * @return true if a model modified, else returns false.
	 * @throws Exception
	 */
	private boolean isAnyEditModelModified() throws Exception {
		Vector allEditModelsVect = this._model.getAllEditModels();
		for (int i = 0; i < allEditModelsVect.size(); i++) {
			EditModel currentModel = (EditModel) allEditModelsVect.elementAt(i);
			// Returns true at the first modified model. An empty model list gives false.
			if (currentModel.isModified())
				return true;
		}
		return false;
	}

	/**
	 * Evaluated over the base class of every edit model on the page: true only when every one
	 * allows it. Returns false when the page has no edit models.
	 */
	private boolean hasCreatePermissions() throws Exception{
		boolean result = false;
		Vector allEditModelsVect = this._model.getAllEditModels();
		for (int i = 0; i < allEditModelsVect.size(); i++) {
			EditModel currentModel = (EditModel) allEditModelsVect.elementAt(i);
			XDItemSet xditemSet = currentModel.getXDItemSet();
			XDForm oForm = xditemSet.getXDForm();
			XDClass oCls = oForm.getBaseXDClass();
			if(oCls.hasCreatePermissions()){
				result = true;
			}else{
				return false;
			}
		}
		return result;
	}

	/**
	 * Evaluated over the base class of every edit model on the page: true only when every one
	 * allows it. Returns false when the page has no edit models.
	 */
	private boolean hasUpdatePermissions() throws Exception{
		boolean result = false;
		Vector allEditModelsVect = this._model.getAllEditModels();
		for (int i = 0; i < allEditModelsVect.size(); i++) {
			EditModel currentModel = (EditModel) allEditModelsVect.elementAt(i);
			XDItemSet xditemSet = currentModel.getXDItemSet();
			XDForm oForm = xditemSet.getXDForm();
			XDClass oCls = oForm.getBaseXDClass();
			if(oCls.hasUpdatePermissions()){
				result = true;
			}else{
				return false;
			}			
		}
		return result;
	}

	/**
	 * Evaluated over the base class of every edit model on the page: true only when every one
	 * allows it. Returns false when the page has no edit models.
	 */
	private boolean hasDeletePermissions() throws Exception{
		boolean result = false;
		Vector allEditModelsVect = this._model.getAllEditModels();
		for (int i = 0; i < allEditModelsVect.size(); i++) {
			EditModel currentModel = (EditModel) allEditModelsVect.elementAt(i);
			XDItemSet xditemSet = currentModel.getXDItemSet();
			XDForm oForm = xditemSet.getXDForm();
			XDClass oCls = oForm.getBaseXDClass();
			if(oCls.hasDeletePermissions()){
				result = true;
			}else{
				return false;
			}
		}
		return result;
	}
	
	/**
	 * Return <code>true</code> if we want to show the view valid values link
	 * for the input property.
	 * 
	 * @param xdCol
	 *            XDFormProperty.
	 * @return true if the valid values is available.
	 * @throws XDException
	 */
	protected boolean isValidValuesAvailable(XDFormProperty xdCol)
			throws XDException {
		// Show Links and Icons permission is not present no need to make more
		// decisions.
		if (!_configData.isShowVVLink()) {
			// When the valid value link is switched off, this returns false for every property,
			// whatever its valid value type.
			return false;
		}

		// Show VV link only when user wishes only for those properties which
		// have VV.
		if (_configData.isShowVVLinkForValidOnly()) {
			// When the link is restricted to fields with valid values, only type NONE is excluded.
			// Any other type shows the link.
			if (xdCol.getValidValueType().equals(XDVVTypeENC.NONE)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects the aliases of the non-pointer keys pointed to by a mandatory
	 * pointer property, up to two levels deep.
	 * 
	 * @param col
	 * @return the aliases, each followed by "|", or an empty string if the
	 *         property is not a mandatory pointer
	 * @throws XDException
	 */
	public String getMandatoryAliases(XDFormProperty col) throws XDException {

		String mandatoryAliases = "";
		// Only a mandatory pointer produces aliases, and only two levels are walked. A non-pointer
		// first-level key adds its own alias. A pointer first-level key adds the aliases of its
		// non-pointer keys, and any deeper pointers are dropped. For example, keys A and P, where
		// P points at keys B and C, give "A|B|C|". Every alias keeps its trailing "|", including
		// the last.
		if (col.isPointer() && col.isMandatory()) {
			// first-level children
			XDProperty[] subElems = col.getPointedPrimaryKeys();

			XDFormProperty subCol;
			for (int j = 0; j < subElems.length; j++) {
				subCol = (XDFormProperty) subElems[j];
				if (subCol.isPointer()) {
					// second-level children
					XDProperty[] subElems1 = subCol.getPointedPrimaryKeys();

					XDFormProperty subCol1;
					for (int j1 = 0; j1 < subElems1.length; j1++) {
						subCol1 = (XDFormProperty) subElems1[j1];
						if (!(subCol1.isPointer())) {
							String uiId = subCol1
									.getUniqueIdentificationString();
							mandatoryAliases += (uiId + "|");
						}
					}
				} else {
					String uiId = subCol.getUniqueIdentificationString();
					mandatoryAliases += (uiId + "|");
				}
			}
		}
		return mandatoryAliases;
	}
}
