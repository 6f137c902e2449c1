/* Stand-in for the data server's client API (com.i2.explore.xdapi): reads the XDAPI config file and opens connections; all connections on one catalog share one in-memory store of objects, seeded from the catalog, for the life of the process. */
package com.i2.explore.xdapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDManager {
	private static final Map<String, Store> STORES = new HashMap<String, Store>();

	/** The stored objects of one catalog. */
	static class Store {
		final Map<String, Rec> objects = new LinkedHashMap<String, Rec>();
		private int _next = 1;

		Rec add(String cls, Map<String, String> vals) {
			String id;
			do {
				id = "obj-" + _next++;
			} while (objects.containsKey(id));
			Rec r = new Rec(id, cls, vals);
			objects.put(id, r);
			return r;
		}
	}

	/** One stored object: its id, class DB name, values by property DB name, and a version counted up by each change. */
	static class Rec {
		final String id;
		String cls;
		Map<String, String> vals;
		int version;

		Rec(String id, String cls, Map<String, String> vals) {
			this.id = id;
			this.cls = cls;
			this.vals = vals;
		}
	}

	/** Reads the config file: one data server a line, "label = catalog resource"; # starts a comment. A path that is no file is looked up on the class path. */
	public static XDConfigEntry[] readConfig(File file) throws XDException {
		List<XDConfigEntry> l = new ArrayList<XDConfigEntry>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(open(file.getPath()), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int eq = line.indexOf('=');
				if (eq < 0)
					throw new XDException("Bad line in " + file + ": " + line);
				l.add(new XDConfigEntry(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
			}
		} catch (IOException e) {
			throw new XDException("Cannot read " + file + ": " + e);
		}
		return l.toArray(new XDConfigEntry[l.size()]);
	}

	private static InputStream open(String path) throws IOException {
		if (new File(path).isFile())
			return new FileInputStream(path);
		InputStream in = XDManager.class.getClassLoader().getResourceAsStream(path.replace('\\', '/'));
		if (in == null)
			throw new FileNotFoundException(path);
		return in;
	}

	/** Opens a connection on the entry's catalog. */
	public static synchronized XDConnection connect(XDConfigEntry entry) throws XDException {
		Element root;
		try (InputStream in = open(entry.getCatalog())) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new XDException("Cannot read the catalog " + entry.getCatalog() + ": " + e);
		}
		Store store = STORES.get(entry.getCatalog());
		if (store == null) {
			store = new Store();
			for (Element o : children(root, "object")) {
				Map<String, String> vals = new HashMap<String, String>();
				NamedNodeMap atts = o.getAttributes();
				for (int i = 0; i < atts.getLength(); i++) {
					Attr a = (Attr) atts.item(i);
					if (!a.getName().equals("id") && !a.getName().equals("class"))
						vals.put(a.getName(), a.getValue());
				}
				store.objects.put(o.getAttribute("id"), new Rec(o.getAttribute("id"), o.getAttribute("class"), vals));
			}
			STORES.put(entry.getCatalog(), store);
		}
		XDConnection con = new XDConnection(store);
		Map<String, XDUOM> units = new HashMap<String, XDUOM>();
		for (Element u : children(root, "unit"))
			units.put(u.getAttribute("name"), new XDUOM(u.getAttribute("name"), u.getAttribute("dim"), Double.parseDouble(u.getAttribute("factor"))));
		for (Element c : children(root, "class"))
			con._classes.put(c.getAttribute("db"), readClass(con, c, units));
		for (XDClass c : con._classes.values()) {
			if (c._parentName.length() == 0)
				continue;
			c._parent = con._classes.get(c._parentName);
			if (c._parent == null)
				throw new XDException("Unknown parent class in the catalog: " + c._parentName);
			c._parent._subs.add(c);
		}
		con._start = con._classes.get(root.getAttribute("start"));
		return con;
	}

	private static XDClass readClass(XDConnection con, Element e, Map<String, XDUOM> units) throws XDException {
		String db = e.getAttribute("db");
		XDClass c = new XDClass(con, db, or(e.getAttribute("name"), db), or(e.getAttribute("label"), or(e.getAttribute("name"), db)), e.getAttribute("parent"),
				e.getAttribute("folder").equals("true"), e.hasAttribute("perm") ? e.getAttribute("perm") : "cud");
		for (Element pe : children(e, "prop")) {
			XDProperty p = new XDProperty();
			p._owner = c;
			p._db = pe.getAttribute("db");
			p._label = or(pe.getAttribute("label"), p._db);
			p._customLabel = pe.hasAttribute("custom") ? pe.getAttribute("custom") : null;
			p._description = pe.getAttribute("desc");
			p._help = pe.hasAttribute("help") ? pe.getAttribute("help") : null;
			p._type = XDDataTypeENC.get(pe.getAttribute("type"));
			p._to = p.isPointer() ? pe.getAttribute("to") : null;
			p._flags = pe.getAttribute("flags");
			List<XDUOM> uoms = new ArrayList<XDUOM>();
			for (String u : pe.getAttribute("units").split("\\s+"))
				if (u.length() > 0)
					uoms.add(units.get(u));
			p._uoms = uoms.toArray(new XDUOM[uoms.size()]);
			String en = pe.getAttribute("enum");
			p._enum = en.length() == 0 ? new ArrayList<String>() : Arrays.asList(en.split("\\|"));
			p._vvType = en.length() > 0 ? XDVVTypeENC.ENUM : pe.hasAttribute("min") ? XDVVTypeENC.RANGE : XDVVTypeENC.NONE;
			if (p._vvType == XDVVTypeENC.RANGE) {
				p._min = Double.parseDouble(pe.getAttribute("min"));
				p._max = Double.parseDouble(pe.getAttribute("max"));
			}
			p._default = pe.hasAttribute("default") ? pe.getAttribute("default") : null;
			p._rows = pe.hasAttribute("rows") ? Integer.parseInt(pe.getAttribute("rows")) : 1;
			c._props.add(p);
		}
		for (Element fe : children(e, "form")) {
			XDClass.FormDef d = new XDClass.FormDef();
			d.owner = c;
			d.name = fe.getAttribute("name");
			d.label = or(fe.getAttribute("label"), d.name);
			d.kind = or(fe.getAttribute("kind"), "edit");
			d.props = or(fe.getAttribute("props"), "*");
			d.compound = fe.getAttribute("compound").equals("true");
			d.preferred = fe.getAttribute("preferred").equals("true");
			for (Element re : children(fe, "related"))
				d.related.add(new String[] { re.getAttribute("path"), re.getAttribute("form"), re.getAttribute("tab") });
			c._forms.add(d);
		}
		for (Element pe : children(e, "pattern")) {
			XDPatternDescriptor p = new XDPatternDescriptor(pe.getAttribute("name"), or(pe.getAttribute("label"), pe.getAttribute("name")),
					pe.hasAttribute("form") ? pe.getAttribute("form") : null);
			for (Element se : children(pe, "set"))
				p.put(se.getAttribute("prop"), se.getAttribute("value"));
			c._patterns.add(p);
		}
		return c;
	}

	private static String or(String s, String otherwise) {
		return s.length() > 0 ? s : otherwise;
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals(tag))
				l.add((Element) nl.item(i));
		return l;
	}
}
