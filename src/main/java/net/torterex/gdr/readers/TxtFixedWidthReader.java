/*
 * Fetches text from a URL and turns each non-blank line into one document, cutting fixed character
 * ranges out of the line as named items. The 'fields' parameter is an XML list of name, begin and
 * length triples that init parses into vFields, and buildDocuments reads that list for every line.
 * read opens the connection, adds a Basic Authorization header when a user is set, and hands the
 * stream to buildDocuments. read does not call init, so init has to run first; with vFields still
 * null, buildDocuments records an error and returns an empty list.
 */
package net.torterex.gdr.readers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.torterex.gdr.Parameter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The TxtFixedWidthReader fetches data from a URL and returns that data as
 * xml documents back to the pipeline.
 **/
public class TxtFixedWidthReader extends net.torterex.gdr.Reader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/readers/TxtFixedWidthReader.java 3     24.05.04 13:36 dev1 $";

	/**
	 * Name and HTML description of each parameter this reader adds; getKnownParameters turns each
	 * row into a Parameter.
	 */
	private static String paramInfo[][] = {
		{
			"url",
			"default empty, mandatory, the URL to read from. This can be any legal url, starting with http: or file "
		},
		{"user", "default empty, optional, the username for the session"},
		{
			"password",
			"default empty, optional, the password for the session"
		},
		{
			"fields",
			"default empty, mandatory, the fields and width for chopping down the text file The format is:<br></code>"
				+ htmlTag("fields")
				+ "<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field1\\\" begin=\\\"0\\\" length=\\\"10\\\"/&gt;<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field2\\\" begin=\\\"10\\\" length=\\\"10\\\"/&gt;<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field3\\\" begin=\\\"20\\\" length=\\\"10\\\"/&gt;<br>"
				+ htmlSpace(3)
				+ "...<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field4\\\" begin=\\\"30\\\" length=\\\"10\\\"/&gt;<br>"
				+ htmlTag("/fields")
				+ "</code>"
		}
	};

	/**
	 * One configured column: the item name, its zero-based start offset in the line and its
	 * character count.
	 */
	class field {
		public field(String name, int begin, int length) {
			this.name = name;
			this.begin = begin;
			this.length = length;
		}
		public String name;
		public int begin;
		public int length;
	};
	/**
	 * Stays null until init parses the field list.
	 */
	Vector vFields = null;

	//Overwritten method	
	public Hashtable getKnownParameters() {
		// Starts from the base class map and adds or replaces one entry per paramInfo row, each
		// with no default value.
		Hashtable h = super.getKnownParameters();
		for (int i = 0; i < paramInfo.length; i++) {
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}
		return h;
	}

	/**
	 * Constructor sets a default field list
	 */
	public TxtFixedWidthReader() {
		// Default list takes characters 0 to 9 as MyField1 and 10 to 19 as MyField2.
		StringBuffer s = new StringBuffer(128);
		s.append("<fields>\r\n");
		s.append("<field name=\"MyField1\" begin=\"0\" length=\"10\"/>\r\n");
		s.append("<field name=\"MyField2\" begin=\"10\" length=\"10\"/>\r\n");
		s.append("</fields>\r\n");
		parameters.putString("fields", s.toString());
	}

	//Parses the 'fields' parameter into the field list
	public void init() {
		super.init();
		try {
			String fields = parameters.getString("fields");
			StringReader sr = new StringReader(fields);
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			Document d = builder.build(sr);
			// A fresh Vector replaces any earlier list, so calling init again does not append
			// duplicates.
			vFields = new Vector();
			Iterator i = d.getRootElement().getChildren().iterator();
			while (i != null && i.hasNext()) {
				Element e = (Element) i.next();
				String name = e.getAttributeValue("name");
				// begin and length are both required: a missing attribute makes parseInt throw,
				// and the catch leaves vFields with only the fields read before it.
				int begin = Integer.parseInt(e.getAttributeValue("begin"));
				int length = Integer.parseInt(e.getAttributeValue("length"));
				vFields.addElement(new field(name, begin, length));
			}
		} catch (Exception e) {
			setError("parsing field list", e);
			router.getLog().error(e);
		}
	}

	/**
	 * return the type
	 */
	public String getType() {
		return "TxtFixedWidthReader";
	}

	/**
	 * reads from the URL and returns the result as NEW documents
	 */
	public List read() {
		List l = new LinkedList();
		try {
			String surl = parameters.getString("url");
			if (surl == null || "".equals(surl)) {
				setError("validating url", "missing 'url' parameter");
				return l;
			}
			// The URL is passed through getParametricString only when a 'p1' parameter exists.
			if (parameters.getString("p1", null) != null)
				surl = parameters.getParametricString(surl);
			router.getLog().debug(getType() + ":" + surl);
			URL url = new URL(surl);
			URLConnection urlc = url.openConnection();
			// check if there are user passwords to be set
			if (!parameters.getString("user").equals("")) {
				String user = parameters.getString("user");
				String pass = parameters.getString("password");
				String s = user + ":" + pass;
				String s1 = new String(net.torterex.gdr.Base64.encode(s.getBytes("UTF-8")));
				String authorization = "Basic " + s1;
				urlc.setRequestProperty("Authorization", authorization);
			}
			InputStream is = urlc.getInputStream();
			try {
				// The finally block closes the stream whether building succeeds or not.
				return buildDocuments(is, surl, l);
			} finally {
				is.close();
			}
		} catch (Exception ne) {
			setError("reading", ne);
			router.getLog().error(ne);
		}
		return l;
	}

	/**
	 * Turns each non-empty line into one document and stops after 'maxreturn' documents. Blank
	 * lines do not count, so the "line" attribute is the document index. Any exception discards
	 * the collected documents and returns an empty list.
	 */
	List buildDocuments(InputStream is1, String surl, List l) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is1));
			String line;
			int idx = 0;
			// Limit from the base class; once idx reaches it the loop stops, so at most maxRet
			// documents are built.
			int maxRet = getMaxReturn();
			while ((line = in.readLine()) != null && idx < maxRet) {
				if (line.equals(""))
					continue;
				Document doc = net.torterex.gdr.IO.makeXMLDocument(this);
				Element root = doc.getRootElement();
				Element items = new Element("items");
				items.setAttribute("line", Integer.toString(idx));
				root.addContent(items);
				for (int i = 0; i < vFields.size(); i++) {
					field f = (field) vFields.elementAt(i);
					// A field starting at or past the line end is left out; one starting inside
					// the line but running past its end reaches the catch below.
					if (f.begin < line.length()) {
						Element item = new Element("item");
						item.setAttribute("name", f.name);
						item.setAttribute("type", "TEXT");
						String value = "BAD INDEX!";
						try {
							// The end offset is exclusive: begin 10 with length 10 on a
							// 15-character line asks for 10 to 20, substring throws, and the item
							// keeps BAD INDEX!. Values are not trimmed, so padding spaces stay in
							// the text.
							value = line.substring(f.begin, f.begin + f.length);
						} catch (Exception e) {
							e.printStackTrace();
							setError("bad index in " + f.name, e);
						}
						item.setText(value);
						items.addContent(item);
					}
				}
				idx++;
				l.add(doc);
			}
			return l;
		} catch (Exception e) {
			setError("building embedded doc", e);
			router.getLog().error(e);
			return new LinkedList();
		}
	}

	public static String getDescription() {
		return "The TxtFixedWidthReader reads data from a URL, parses it into an XML document and returns it to the router que.";
	}
	/**
	 * Concatenates getStandardDocument's HTML with an escaped sample items block of three TEXT
	 * items for display.
	 */
	public static String getDocumentDesc() {
		return getStandardDocument("TxtFixedWidthReader", "(to be defined)", false)
			+ "<br><code>"
			+ htmlSpace(3)
			+ htmlTag("items")
			+ "<br>"
			+ htmlSpace(6)
			+ "&lt;item name=\\\"name\\\" type=\\\"TEXT\\\"&gt;Bob Jones"
			+ htmlTag("/item")
			+ "<br>"
			+ htmlSpace(6)
			+ "&lt;item name=\\\"address\\\" type=\\\"TEXT\\\"&gt;Evergreen Fields 1"
			+ htmlTag("/item")
			+ "<br>"
			+ htmlSpace(6)
			+ "&lt;item name=\\\"phone\\\" type=\\\"TEXT\\\"&gt;555-1271"
			+ htmlTag("/item")
			+ "<br>"
			+ htmlSpace(3)
			+ htmlTag("/items")
			+ "<br>"
			+ htmlTag("/document")
			+ "</code>";
	}
}
