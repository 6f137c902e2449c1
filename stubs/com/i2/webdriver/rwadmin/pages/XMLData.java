// Stand-in for the page server's XML builder: collects the page's XML as text, escaping values
// and writing attributes in name order.
package com.i2.webdriver.rwadmin.pages;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class XMLData
{
	private StringBuffer _xml = new StringBuffer();

	public void addStartTag(String tag)
	{
		_xml.append('<').append(tag).append('>');
	}

	public void addStartTag(String tag, Hashtable attributes)
	{
		_xml.append('<').append(tag);
		if (attributes != null) {
			for (Object o : new TreeMap(attributes).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				_xml.append(' ').append(e.getKey()).append("=\"").append(escape(String.valueOf(e.getValue()))).append('"');
			}
		}
		_xml.append('>');
	}

	public void addEndTag(String tag)
	{
		_xml.append("</").append(tag).append('>');
	}

	/** Text content of the element open at this point. */
	public void addString(String text)
	{
		if (text != null)
			_xml.append(escape(text));
	}

	/** One element holding the text: <tag>text</tag>. */
	public void addString(String tag, String text)
	{
		addStartTag(tag);
		addString(text);
		addEndTag(tag);
	}

	public String toString()
	{
		return _xml.toString();
	}

	public static String escape(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&apos;"); break;
				default:
					// characters XML 1.0 does not allow are left out
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
						b.append(c);
			}
		}
		return b.toString();
	}
}
