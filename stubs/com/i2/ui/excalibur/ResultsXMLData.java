// Stand-in for the web framework's results XML: the rows of a ResultsModel with their values.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class ResultsXMLData extends ExcaliburXMLData
{
	private ResultsModel _results;
	private String _name;

	public ResultsXMLData(XMLData out, ResultsModel model, String name, ExcaliburComponent component,
		PageRequest request) throws XDException
	{
		super(component, request);
		_results = model;
		_name = name;
	}

	/**
	 * <Results name refList relLink baseObjId rows> with a <Row index objId> per row and a
	 * <Value alias dbname label> per shown property (keys under pointers included).
	 */
	public void toXML(XMLData out) throws Exception
	{
		Hashtable h = new Hashtable();
		put(h, "name", _name);
		put(h, "refList", _results.getRefListName());
		put(h, "relLink", _results.getRelLinkName());
		put(h, "baseObjId", _results.getBaseObjectID());
		XDItemSet set = _results.getXDItemSet();
		int rows = set == null ? 0 : set.getNumberOfRows();
		h.put("rows", String.valueOf(rows));
		out.addStartTag("Results", h);
		if (set != null) {
			XDFormProperty[] props = set.getXDForm().getXDFormProperties();
			for (int r = 0; r < rows; r++) {
				Hashtable rh = new Hashtable();
				rh.put("index", String.valueOf(r));
				XDObject o = set.getXDObject(r);
				if (o != null && o.getObjectID() != null)
					rh.put("objId", o.getObjectID());
				out.addStartTag("Row", rh);
				for (int i = 0; i < props.length; i++)
					if (!props[i].isHidden() && !props[i].isHiddenFromDisplay())
						addValue(out, set, r, props[i]);
				out.addEndTag("Row");
			}
		}
		out.addEndTag("Results");
	}

	private void addValue(XMLData out, XDItemSet set, int row, XDFormProperty p) throws Exception
	{
		Hashtable h = new Hashtable();
		put(h, "alias", p.getUniqueIdentificationString());
		put(h, "dbname", p.getDBName());
		put(h, "label", p.getLabel());
		out.addStartTag("Value", h);
		out.addString(set.getStringValue(row, p));
		out.addEndTag("Value");
		if (p.isPointer()) {
			XDProperty[] keys = p.getPointedPrimaryKeys();
			for (int i = 0; keys != null && i < keys.length; i++)
				addValue(out, set, row, (XDFormProperty) keys[i]);
		}
	}

	private static void put(Hashtable h, String key, String value)
	{
		if (value != null)
			h.put(key, value);
	}
}
