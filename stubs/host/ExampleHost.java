// Stand-in for the page server: the example host. Jetty on the address and port of the settings
// host.address and host.port; the page parameter picks the components that pages.properties lists
// for the page; each is invoked on the request; the answer is the page's XML or the redirect.
// FrameworkPage serves the framework's own pages only as far as the project's next event needs.
package host;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.NavigatorTreeModel;
import com.i2.ui.excalibur.NavigatorTreePad;
import com.i2.ui.excalibur.PropertyInformationModel;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.ui.excalibur.ValidValuesModel;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ExampleHost extends HttpServlet
{
	private static Properties _pages;

	public static void main(String[] args) throws Exception
	{
		String address = UIPropertyManager.getString("host.address", "127.0.0.1");
		int port = Integer.parseInt(UIPropertyManager.getString("host.port", "8085"));
		Server server = start(address, port);
		Output.write("Listening on http://" + address + ":" + port + "/");
		server.join();
	}

	/** Starts Jetty on the address and port (0: any free port) with this servlet on every path. */
	public static Server start(String address, int port) throws Exception
	{
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(address);
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new ExampleHost()), "/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	/** pages.properties: page name = comma-separated component class names. */
	static synchronized Properties pages() throws IOException
	{
		if (_pages == null) {
			Properties p = new Properties();
			try (InputStream in = ExampleHost.class.getClassLoader().getResourceAsStream("pages.properties")) {
				p.load(in);
			}
			_pages = p;
		}
		return _pages;
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		request.setCharacterEncoding("UTF-8");
		String page = request.getParameter("page");
		String components = page == null ? null : pages().getProperty(page);
		if (components == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown page " + page);
			return;
		}
		XMLData data = new XMLData();
		PageRequest pr = new PageRequest(request, data);
		Hashtable h = new Hashtable();
		h.put("name", page);
		try {
			UIHelper.getSavedXDConnection(pr);
			String query = request.getQueryString();
			HttpHistoryManager.getHttpHistoryManager(request.getSession())
				.add(new HttpHistory(page, request.getRequestURL() + (query == null ? "" : "?" + query)));
			data.addStartTag("Page", h);
			invoke(components, pr);
			data.addEndTag("Page");
		}
		catch (Exception e) {
			Output.write(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			data = new XMLData();
			pr = new PageRequest(request, data);
			data.addStartTag("Page", h);
			UIHelper.addAlert(pr, e.getMessage(), e);
			data.addEndTag("Page");
		}
		if (pr.getRedirectURL() != null) {
			response.sendRedirect(pr.getRedirectURL());
			return;
		}
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + data + "\n");
	}

	/** Invokes each listed component in turn until one redirects. */
	static void invoke(String components, PageRequest pr) throws Exception
	{
		String[] names = components.split(",");
		for (int i = 0; i < names.length && pr.getRedirectURL() == null; i++)
			((ExcaliburComponent) Class.forName(names[i].trim()).getDeclaredConstructor().newInstance()).invoke(pr);
	}

	/** The framework's pages, by the page parameter (see serve). */
	public static class FrameworkPage extends ExcaliburComponent
	{
		public ExcaliburEventHandler getEventHandler()
		{
			return null;
		}

		public ExcaliburXMLData getXMLDataSource(XMLData xmldata, ExcaliburConfigData configData,
			ExcaliburComponentModel model, String state, PageRequest request)
		{
			return null;
		}

		public void invoke(PageRequest pr) throws ExcaliburException
		{
			try {
				serve(pr.getParameter("page"), pr.getParameter("EVENT"), pr, pr.getXMLData());
			}
			catch (ExcaliburException e) {
				throw e;
			}
			catch (Exception e) {
				throw new ExcaliburException(e);
			}
		}
	}

	static void serve(String page, String event, PageRequest pr, XMLData data) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(pr);
		String state = pr.getParameter("STATE");
		String invoker = pr.getParameter("invokerPage");
		Hashtable h = new Hashtable();
		if (page.equals("EditValidValuesPage")) {
			ValidValuesModel vv = (ValidValuesModel) need(pr.getSessionAttribute("VALID_VALUES_MODEL"), "VALID_VALUES_MODEL");
			XDFormProperty p = (XDFormProperty) vv.getXDProperty();
			if ("select".equals(event)) {
				String value = pr.getParameter("SELECTED_VALUE");
				vv.setSelectedValue(value);
				UIHelper.redirect(pr, UIHelper.createPageURL(pr, invoker, "applyvalidvalues", "STATE=" + vv.getState()
					+ (value == null ? "" : "&SELECTED_VALUE=" + UIHelper.encodeURL(value))));
				return;
			}
			h.put("alias", p.getUniqueIdentificationString());
			h.put("label", p.getLabel());
			h.put("type", String.valueOf(p.getValidValueType()));
			h.put("state", vv.getState());
			if (vv.getTextField() != null)
				h.put("textField", vv.getTextField());
			data.addStartTag("ValidValues", h);
			if (p.getValidValueType() != XDVVTypeENC.NONE) {
				XDEnumeratedVVSet set = p.getEnumeratedValidValues(XDVVQueryTypeENC.VALID, true, true);
				set.executeQuery();
				do {
					for (int i = 0; i < set.getNumberOfRows(); i++)
						data.addString("ValidValue", String.valueOf(set.getValue(i)));
				} while (set.getNextPage() > 0);
			}
			data.addEndTag("ValidValues");
		}
		else if (page.equals("EditItemSelectorPage")) {
			XDClass c = (XDClass) need(ExcaliburUtil.getXDClass(conn, pr, null), "CLS_NAME");
			String child = ExcaliburUtil.newChildState(need(state, "STATE").toString(), pr).getId();
			h.put("clsname", c.getDBName());
			h.put("state", child);
			data.addStartTag("ItemSelector", h);
			data.addString("ApplyURL", UIHelper.createPageURL(pr, invoker, "applyitemselector", "STATE=" + child + "&OBJ_ID="));
			data.addString("CancelURL", UIHelper.createPageURL(pr, invoker, "cancelitemselection", "STATE=" + child));
			XDItemSet set = c.getDefaultXDForm().getXDItemSet();
			set.setBatchSize(-1);
			set.executeQuery();
			new ResultsXMLData(data, new ResultsModel(conn, set, null, null, null, null, false), c.getDBName(), null, pr).toXML(data);
			data.addEndTag("ItemSelector");
		}
		else if (page.equals("EditCategoryBrowserPage")) {
			String start = (String) need(pr.getParameter("START_CLASS"), "START_CLASS");
			XDClass c = conn.getXDClassByName(start);
			if (c == null)
				c = (XDClass) need(conn.getXDClassByDBName(start), "class " + start);
			h.put("state", ExcaliburUtil.newChildState(need(state, "STATE").toString(), pr).getId());
			data.addStartTag("CategoryBrowser", h);
			if ("edit".equals(pr.getParameter("OPERATION_TYPE")))
				data.addString("ApplyURL", UIHelper.createPageURL(pr, invoker, "applycategorybrowser", "STATE=" + state + "&CLS_NAME="));
			else {
				data.addString("MoveURL", UIHelper.createPageURL(pr, invoker, "applyMove", "STATE=" + state + "&CLS_NAME="));
				data.addString("CopyURL", UIHelper.createPageURL(pr, invoker, "applyCopy", "STATE=" + state + "&CLS_NAME="));
			}
			addClass(data, c);
			data.addEndTag("CategoryBrowser");
		}
		else if (page.equals("EditNavigatorPage")) {
			need(state, "STATE");
			if ("select".equals(event)) {
				NavigatorTreeModel tree = (NavigatorTreeModel) need(ExcaliburUtil.getModel(state, "EditNavigatorTreeComponent", pr), "navigator tree");
				tree.setCurrentNavigatorTreePad((NavigatorTreePad) need(tree.getPad(String.valueOf(pr.getParameter("NODE"))), "NODE"));
				UIHelper.redirect(pr, UIHelper.createPageURL(pr, invoker, "applynavigator", "STATE=" + state));
				return;
			}
			XDClass c = (XDClass) need(ExcaliburUtil.getXDClass(conn, pr, null), "CLS_NAME");
			NavigatorTreeModel tree = new NavigatorTreeModel(conn, c, state, page);
			ExcaliburUtil.setModel(state, "EditNavigatorTreeComponent", pr, tree);
			data.addStartTag("Navigator");
			data.addString("ApplyURL", UIHelper.createPageURL(pr, page, "select", "STATE=" + state + "&invokerPage=" + invoker + "&NODE="));
			addPad(data, tree.getRoot());
			data.addEndTag("Navigator");
		}
		else if (page.equals("PrintPage")) {
			Vector items = (Vector) need(pr.getSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS"), "items to print");
			boolean sys = "true".equals(pr.getParameter("showSysProps"));
			data.addStartTag("Print");
			for (int i = 0; i < items.size(); i++) {
				XDItem item = (XDItem) items.elementAt(i);
				h = new Hashtable();
				h.put("clsname", item.getXDForm().getBaseXDClass().getDBName());
				if (item.getObjectID() != null)
					h.put("objId", item.getObjectID());
				data.addStartTag("Item", h);
				XDFormProperty[] props = item.getXDForm().getXDFormProperties();
				for (int k = 0; k < props.length; k++) {
					if (props[k].isHidden() || props[k].isHiddenFromDisplay() || (props[k].isSystem() && !sys))
						continue;
					Hashtable v = new Hashtable();
					v.put("label", props[k].getLabel());
					data.addStartTag("Value", v);
					data.addString(item.getStringValue(props[k]));
					data.addEndTag("Value");
				}
				data.addEndTag("Item");
			}
			data.addEndTag("Print");
		}
		else if (page.equals("PropertyInfoPage")) {
			PropertyInformationModel pi = (PropertyInformationModel) need(pr.getSessionAttribute("PROPERTY_INFORMATION_MODEL"), "PROPERTY_INFORMATION_MODEL");
			XDFormProperty p = (XDFormProperty) pi.getXDProperty();
			h.put("alias", p.getUniqueIdentificationString());
			h.put("dbname", p.getDBName());
			h.put("label", p.getLabel());
			h.put("isMandatory", String.valueOf(p.isMandatory()));
			h.put("isPrimaryKey", String.valueOf(p.isPrimaryKey()));
			h.put("isSystem", String.valueOf(p.isSystem()));
			h.put("state", pi.getState());
			data.addStartTag("PropertyInfo", h);
			data.addString(p.getDescription());
			data.addEndTag("PropertyInfo");
		}
		else if (page.equals("NotesPage") || page.equals("AttachmentsPage")) {
			String kind = page.equals("NotesPage") ? "Notes" : "Attachments";
			XDItem item = (XDItem) need(pr.getSessionAttribute("Excalibur." + kind + "Component.ITEM"), "item");
			h.put("clsname", item.getXDForm().getBaseXDClass().getDBName());
			if (item.getObjectID() != null)
				h.put("objId", item.getObjectID());
			data.addStartTag(kind, h);
			data.addEndTag(kind);
		}
		else if (page.equals("PushedPinEditPage")) {
			invoke((String) need(pages().getProperty(String.valueOf(invoker)), "invokerPage"), pr);
		}
		else if (page.equals("FormsPreviewPage")) {
			XDClass c = (XDClass) need(ExcaliburUtil.getXDClass(conn, pr, null), "CLS_DBNAME");
			String formName = pr.getParameter("FORM_NAME");
			XDForm form = formName == null ? null : c.getEditXDFormByName(formName);
			if (form == null)
				form = c.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
			pr.setSessionAttribute("PreviewForm", form);
			if (invoker != null) {
				UIHelper.redirect(pr, UIHelper.createPageURL(pr, invoker, "initializeforformspreview", null));
				return;
			}
			h.put("clsname", c.getDBName());
			h.put("form", form.getLabel());
			data.addStartTag("FormsPreview", h);
			data.addEndTag("FormsPreview");
		}
		else
			throw new ExcaliburException("No framework page " + page);
	}

	private static Object need(Object o, String what) throws ExcaliburException
	{
		if (o == null)
			throw new ExcaliburException("Missing " + what);
		return o;
	}

	private static void addClass(XMLData data, XDClass c) throws Exception
	{
		Hashtable h = new Hashtable();
		h.put("dbname", c.getDBName());
		h.put("name", c.getName());
		h.put("label", c.getLabel());
		h.put("isBottom", String.valueOf(c.isBottomClass()));
		data.addStartTag("Class", h);
		XDClass[] subs = c.getSubclasses();
		for (int i = 0; subs != null && i < subs.length; i++)
			addClass(data, subs[i]);
		data.addEndTag("Class");
	}

	private static void addPad(XMLData data, NavigatorTreePad pad) throws Exception
	{
		Hashtable h = new Hashtable();
		h.put("id", pad.getId());
		h.put("type", pad.getType().toString());
		h.put("label", pad.getLabel());
		if (pad.getXDClass() != null)
			h.put("clsname", pad.getXDClass().getDBName());
		data.addStartTag("Pad", h);
		for (int i = 0; i < pad.getChildCount(); i++)
			addPad(data, (NavigatorTreePad) pad.getChildAt(i));
		data.addEndTag("Pad");
	}
}
