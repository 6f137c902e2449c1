package host;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.i2.ui.utils.UIPropertyManager;

/**
 * One browser session against the example host, which is started once per test JVM on the
 * configured address and a free port. Requests follow no redirect by themselves.
 */
public class Browser
{
	static String base;

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
		.followRedirects(HttpClient.Redirect.NEVER).build();
	/** The last answer: its status, redirect location and XML. */
	public int status;
	public String location;
	public Document xml;

	static synchronized String base() throws Exception
	{
		if (base == null) {
			Server server = ExampleHost.start(UIPropertyManager.getString("host.address", "127.0.0.1"), 0);
			base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
		}
		return base;
	}

	/** Sends the page request; parameters come as name, value pairs (a name may repeat). */
	public Browser get(String page, String... params) throws Exception
	{
		StringBuilder q = new StringBuilder(base()).append("?page=").append(page);
		for (int i = 0; i < params.length; i += 2)
			q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		return open(q.toString());
	}

	/** Follows the redirect of the last answer. */
	public Browser follow() throws Exception
	{
		return open(location);
	}

	private Browser open(String url) throws Exception
	{
		HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
			HttpResponse.BodyHandlers.ofByteArray());
		status = r.statusCode();
		location = r.headers().firstValue("Location").orElse(null);
		xml = location != null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(r.body()));
		return this;
	}

	/** The text of an XPath expression on the last XML. */
	public String text(String xpath) throws Exception
	{
		return XPathFactory.newInstance().newXPath().evaluate(xpath, xml);
	}

	public int count(String xpath) throws Exception
	{
		return ((NodeList)XPathFactory.newInstance().newXPath().evaluate(xpath, xml, XPathConstants.NODESET)).getLength();
	}

	/** The value of a request parameter in the redirect location. */
	public String locationParam(String name)
	{
		for (String p : URI.create(location).getRawQuery().split("&"))
			if (p.startsWith(name + "="))
				return java.net.URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	/**
	 * What an edit page's form posts: the item's OBJ_ID (when it has one) and class (CLS_NAME), e_<alias>
	 * with the shown value of every field of the first XDItem, then the given name, value overrides.
	 */
	public String[] form(String... overrides) throws Exception
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (text("//XDItem[1]/@obj_id").length() > 0)
			m.put("OBJ_ID", text("//XDItem[1]/@obj_id"));
		m.put("CLS_NAME", text("//XDItem[1]/@clsname"));
		NodeList props = (NodeList)XPathFactory.newInstance().newXPath().evaluate("//XDItem[1]//XDProperty", xml, XPathConstants.NODESET);
		for (int i = 0; i < props.getLength(); i++) {
			Element p = (Element)props.item(i);
			m.put("e_" + p.getAttribute("alias"), p.getAttribute("value"));
		}
		for (int i = 0; i < overrides.length; i += 2)
			m.put(overrides[i], overrides[i + 1]);
		String[] a = new String[m.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : m.entrySet()) {
			a[i++] = e.getKey();
			a[i++] = e.getValue();
		}
		return a;
	}
}
