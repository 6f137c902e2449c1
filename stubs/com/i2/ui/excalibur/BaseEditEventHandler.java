// Stand-in for the web framework's edit event handler base: model lookup and the helpers that
// the edit handlers call to work on the edited item set.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public abstract class BaseEditEventHandler extends ExcaliburEventHandler
{
	/** Values taken out by clearExternallyDerivedProperties: {item set, row, property, value}. */
	private Vector _clearedDerived = new Vector();

	public BaseEditEventHandler(ExcaliburComponent component)
	{
		super(component);
	}

	/** Subclass provides the model of a state that has none saved yet (what the load event builds). */
	public abstract ExcaliburComponentModel doInitModel(String state, PageRequest request) throws Exception;

	/** Subclass may look models up its own way; the base takes the one kept under the state and component name. */
	public BaseEditModel getModel(String state, PageRequest request) throws Exception
	{
		return (BaseEditModel) ExcaliburUtil.getModel(state, _handler.getComponentName(), request);
	}

	/** getModel, or when nothing is saved under the state yet, a model built by doInitModel. */
	public BaseEditModel getSavedModel(String state, PageRequest request) throws Exception
	{
		BaseEditModel model = getModel(state, request);
		if (model == null)
			model = (BaseEditModel) doInitModel(state, request);
		return model;
	}

	/** Back from the item selector without a choice: the model of the state, with no pointer selected. */
	protected BaseEditModel doCancelItemSelection(String state, PageRequest request) throws Exception
	{
		BaseEditModel model = getSavedModel(state, request);
		model.setSelectedPointerAlias(null);
		return model;
	}

	/** The property of the model's form (keys under pointers included) whose alias is given, or null. */
	protected XDProperty getXDPropertyGivenAlias(BaseEditModel model, String alias) throws XDException
	{
		Vector props = allProperties(model.getXDItemSet().getXDForm());
		for (int i = 0; alias != null && i < props.size(); i++) {
			XDFormProperty p = (XDFormProperty) props.elementAt(i);
			if (alias.equals(p.getUniqueIdentificationString()))
				return p;
		}
		return null;
	}

	/** The form's properties, each pointer followed by the keys under it. */
	protected Vector allProperties(XDForm form) throws XDException
	{
		Vector v = new Vector();
		XDFormProperty[] props = form.getXDFormProperties(true);
		for (int i = 0; i < props.length; i++)
			addWithKeys(v, props[i]);
		return v;
	}

	private void addWithKeys(Vector v, XDFormProperty p) throws XDException
	{
		v.addElement(p);
		if (p.isPointer()) {
			XDProperty[] keys = p.getPointedPrimaryKeys();
			for (int i = 0; keys != null && i < keys.length; i++)
				addWithKeys(v, (XDFormProperty) keys[i]);
		}
	}

	/**
	 * Fills the row's empty values (keys under pointers aside) with the values of the pattern last
	 * applied to the form, else with the catalog's defaults.
	 */
	protected void applyDefaultValues(BaseEditModel model, int row) throws XDException
	{
		XDItemSet set = model.getXDItemSet();
		XDForm form = set.getXDForm();
		XDPatternDescriptor pattern = findPattern(form, form.getLastAppliedPattern());
		Map values = pattern == null ? null : pattern.getValues();
		Vector props = allProperties(form);
		for (int i = 0; i < props.size(); i++) {
			XDFormProperty p = (XDFormProperty) props.elementAt(i);
			if (p.isUnderPointer())
				continue;
			String v = values != null && values.containsKey(p.getDBName()) ? (String) values.get(p.getDBName()) : p.getDefaultValue();
			if (v != null && set.getStringValue(row, p) == null)
				set.setStringValue(row, p, v);
		}
	}

	private XDPatternDescriptor findPattern(XDForm form, String name) throws XDException
	{
		if (name == null)
			return null;
		XDPatternDescriptor[] patterns = form.getXDPatternDescriptors();
		for (int i = 0; patterns != null && i < patterns.length; i++)
			if (name.equals(patterns[i].getName()) || name.equals(patterns[i].getLabel()))
				return patterns[i];
		return null;
	}

	/**
	 * Sets the pattern's values (by name or label) on every row of the set and records it as the
	 * form's last applied pattern. With overwrite false only empty values are set. No name or
	 * "None" applies nothing; an unknown name is an error.
	 */
	protected void applyPattern(String patternName, XDItemSet set, boolean overwrite) throws XDException
	{
		if (patternName == null || patternName.length() == 0 || patternName.equals("None"))
			return;
		XDForm form = set.getXDForm();
		XDPatternDescriptor pattern = findPattern(form, patternName);
		if (pattern == null)
			throw new XDException("Pattern " + patternName + " not found on form " + form.getLabel());
		Map values = pattern.getValues();
		for (int r = 0; r < set.getNumberOfRows(); r++) {
			for (Object o : values.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				XDFormProperty p = form.getXDFormPropertyByDBName((String) e.getKey());
				if (p != null && (overwrite || set.getStringValue(r, p) == null))
					set.setStringValue(r, p, (String) e.getValue());
			}
		}
		form.setLastAppliedPattern(pattern.getName());
	}

	/** Empties the pointer with this alias and the keys under it on the row. */
	protected void clearPointer(XDItemSet set, String alias, int row) throws XDException
	{
		Vector props = allProperties(set.getXDForm());
		for (int i = 0; i < props.size(); i++) {
			XDFormProperty p = (XDFormProperty) props.elementAt(i);
			if (p.isPointer() && p.getUniqueIdentificationString().equals(alias)) {
				clearValues(set, row, p);
				return;
			}
		}
		throw new XDException("No pointer found for alias " + alias);
	}

	private void clearValues(XDItemSet set, int row, XDFormProperty p) throws XDException
	{
		set.setStringValue(row, p, null);
		if (p.isPointer()) {
			XDProperty[] keys = p.getPointedPrimaryKeys();
			for (int i = 0; keys != null && i < keys.length; i++)
				clearValues(set, row, (XDFormProperty) keys[i]);
		}
	}

	/**
	 * Copies the pointed object's key values (row 0 of pointedSet, a form of the pointed class) into
	 * the keys under the pointer on the row of set; keys that are pointers get the pointed object and
	 * their own keys.
	 */
	protected void copyPointerValues(XDItemSet set, XDFormProperty pointer, XDItemSet pointedSet, int row) throws XDException
	{
		XDProperty[] keys = pointer.getPointedPrimaryKeys();
		for (int i = 0; keys != null && i < keys.length; i++) {
			XDFormProperty key = (XDFormProperty) keys[i];
			copyKey(set, row, key, pointedSet, pointedSet.getXDForm().getXDFormPropertyByDBName(key.getDBName()));
		}
	}

	private void copyKey(XDItemSet set, int row, XDFormProperty key, XDItemSet pointedSet, XDFormProperty source) throws XDException
	{
		if (source == null)
			return;
		if (key.isPointer()) {
			set.setPointerValue(row, key, pointedSet.getPointerValue(0, source));
			XDProperty[] keys = key.getPointedPrimaryKeys();
			for (int i = 0; keys != null && i < keys.length; i++) {
				XDFormProperty k = (XDFormProperty) keys[i];
				copyKey(set, row, k, pointedSet, (XDFormProperty) source.getPointedPrimaryKeyByDBName(k.getDBName()));
			}
		}
		else
			set.setStringValue(row, key, pointedSet.getStringValue(0, source));
	}

	/**
	 * Sets the value, given in the unit uom (null: the property's display unit), on the row of the
	 * model's item set; an unchanged value is left alone. A value that is not valid for the property
	 * gives the alert, the exception and the error flag on the model, and false. literal: callers pass false; the
	 * value is set as given.
	 */
	protected boolean setXDItemSetValue(BaseEditModel model, int row, XDFormProperty property, String value,
		XDUOM uom, boolean literal) throws XDException
	{
		XDItemSet set = model.getXDItemSet();
		try {
			XDUOM display = property.getDisplayXDUOM();
			if (value != null && uom != null && display != null && !uom.getLabel().equals(display.getLabel()))
				value = uom.convertValue(display, value);
			String old = set.getStringValue(row, property);
			if (value == null ? old == null : value.equals(old))
				return true;
			set.setStringValue(row, property, value);
			return true;
		}
		catch (XDException e) {
			model.setAlert(e.getMessage());
			model.setException(e);
			model.setHasError(true);
			return false;
		}
	}

	/** The class's form descriptors, one per label. */
	protected Vector getUniqueXDFormDescriptors(XDClass xdClass) throws XDException
	{
		Vector v = new Vector();
		HashSet labels = new HashSet();
		XDFormDescriptor[] ds = xdClass.getXDFormDescriptors();
		for (int i = 0; ds != null && i < ds.length; i++)
			if (labels.add(ds[i].getLabel()))
				v.addElement(ds[i]);
		return v;
	}

	/**
	 * The item set of the class's edit form with this name, else of its preferred edit form (else
	 * its detail edit form), with at least one row and the pattern (if any) applied.
	 */
	protected XDItemSet getXDItemSet(XDClass xdClass, String formName, String patternName) throws XDException
	{
		XDForm form = null;
		if (formName != null && formName.length() > 0) {
			try {
				form = xdClass.getEditXDFormByName(formName);
			}
			catch (XDException e) {
				form = null;
			}
		}
		if (form == null)
			form = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
		if (form == null)
			form = xdClass.getDetailEditXDForm();
		XDItemSet set = form.getXDItemSet();
		if (set.getNumberOfRows() == 0)
			set.insertRowAtBeginning();
		applyPattern(patternName, set, true);
		return set;
	}

	/** Empties the externally derived values of every row, remembering them for revertExternallyDerivedProperties. */
	protected void clearExternallyDerivedProperties(XDItemSet set) throws XDException
	{
		Vector props = allProperties(set.getXDForm());
		for (int r = 0; r < set.getNumberOfRows(); r++) {
			for (int i = 0; i < props.size(); i++) {
				XDFormProperty p = (XDFormProperty) props.elementAt(i);
				String v = p.isDerivedExternally() && !p.isUnderPointer() ? set.getStringValue(r, p) : null;
				if (v != null) {
					_clearedDerived.addElement(new Object[] { set, Integer.valueOf(r), p, v });
					set.setStringValue(r, p, null);
					set.markValueAsModified(r, p, false);
				}
			}
		}
	}

	/** Puts back the externally derived values that clearExternallyDerivedProperties took out of the set. */
	protected void revertExternallyDerivedProperties(XDItemSet set) throws XDException
	{
		for (int i = _clearedDerived.size() - 1; i >= 0; i--) {
			Object[] e = (Object[]) _clearedDerived.elementAt(i);
			int row = ((Integer) e[1]).intValue();
			if (e[0] == set && row < set.getNumberOfRows()) {
				set.setStringValue(row, (XDFormProperty) e[2], (String) e[3]);
				set.markValueAsModified(row, (XDFormProperty) e[2], false);
				_clearedDerived.removeElementAt(i);
			}
		}
	}

	/** System values are never written by an edit: their modified marks are taken off. */
	protected void undoMarkModifiedFlagForSystemProperties(XDItemSet set) throws XDException
	{
		Vector props = allProperties(set.getXDForm());
		for (int r = 0; r < set.getNumberOfRows(); r++)
			for (int i = 0; i < props.size(); i++)
				if (((XDFormProperty) props.elementAt(i)).isSystem())
					set.markValueAsModified(r, (XDFormProperty) props.elementAt(i), false);
	}

	/** Puts the item into the session for the notes page and returns that page's URL. */
	protected String doNotes(String state, PageRequest request, XDItem item) throws Exception
	{
		request.setSessionAttribute("Excalibur.NotesComponent.ITEM", item);
		return UIHelper.createPageURL(request, "NotesPage", "load", "STATE=" + state + "&invokerPage=" + request.getParameter("page"));
	}

	/** Puts the item into the session for the attachments page and returns that page's URL. */
	protected String doAttachments(String state, PageRequest request, XDItem item) throws Exception
	{
		request.setSessionAttribute("Excalibur.AttachmentsComponent.ITEM", item);
		return UIHelper.createPageURL(request, "AttachmentsPage", "load", "STATE=" + state + "&invokerPage=" + request.getParameter("page"));
	}
}
