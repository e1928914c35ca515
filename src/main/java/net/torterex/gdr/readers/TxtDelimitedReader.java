/*
 * Fetches text from a URL and turns each non-blank line into one document, splitting the line on
 * delimiter characters and mapping token positions to named items. The 'fields' parameter holds a
 * small XML list of name and number pairs; init parses it into vFields, and read calls init first
 * so each read uses the current list. read opens the connection, adds a Basic Authorization header
 * when a user is set, and passes the stream to buildDocuments, which fills the list it is given.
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
import java.util.StringTokenizer;
import java.util.Vector;

import net.torterex.gdr.Parameter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The TxtDelimitedReader fetches data from a URL and returns that data as
 * xml documents back to the pipeline.
 **/
public class TxtDelimitedReader extends net.torterex.gdr.Reader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/readers/TxtDelimitedReader.java 2     25.09.03 11:08 dev1 $";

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
			"delimiter",
			"default \";\", optional, the delimiter to use."},
		{
			"fields",
			"default empty, mandatory, the fields and number for chopping down the text file The format is:<br><code>"
				+ htmlTag("fields")
				+ "<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field1\\\" number=\\\"0\\\"/&gt;<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field2\\\" number=\\\"1\\\"/&gt;<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field3\\\" number=\\\"2\\\"/&gt;<br>"
				+ htmlSpace(3)
				+ "...<br>"
				+ htmlSpace(3)
				+ "&lt;field name=\\\"field4\\\" number=\\\"3\\\"/&gt;<br>"
				+ htmlTag("/fields")
				+ "</code>"
		}
	};

	/**
	 * One configured column: the item name and the zero-based token position its value is taken
	 * from.
	 */
	class field {
		public field(String name, int number) {
			this.name = name;
			this.number = number;
		}
		public String name;
		public int number;
	};
	/**
	 * Stays null until init parses the field list; buildDocuments reads it for every line.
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
	public TxtDelimitedReader() {
		// Default list maps the first two tokens of each line to MyField1 and MyField2; the
		// 'fields' parameter replaces it.
		StringBuffer s = new StringBuffer(128);
		s.append("<fields>\r\n");
		s.append("<field name=\"MyField1\" number=\"0\"/>\r\n");
		s.append("<field name=\"MyField2\" number=\"1\"/>\r\n");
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
			vFields = new Vector();
			Iterator i = d.getRootElement().getChildren().iterator();
			// n counts every field element, so a field without a number attribute takes its place
			// in the list: for fields a, b with number="5", and c, the positions are 0, 5 and 2.
			int n = 0;
			while (i != null && i.hasNext()) {
				Element e = (Element) i.next();
				String name = e.getAttributeValue("name");
				int number = n++;
				String s = e.getAttributeValue("number");
				// A missing or empty number keeps the positional default; a non-numeric value
				// throws, and the catch leaves vFields holding only the fields parsed before it.
				if (s != null && !s.equals(""))
					number = Integer.parseInt(s);
				vFields.addElement(new field(name, number));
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
		return "TxtDelimitedReader";
	}

	/**
	 * reads from the URL and returns the result as NEW documents
	 */
	public List read() {
		// Re-parsing here picks up any change to 'fields' made since the last read.
		init();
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
	 * lines are skipped and do not count, so the "line" attribute is the document index, not the
	 * physical line number. Any exception discards the collected documents and returns an
	 * empty list.
	 */
	List buildDocuments(InputStream is1, String surl, List l) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is1));
			String line;
			int idx = 0;
			// Limit from the base class; once idx reaches it the loop stops, so at most maxRet
			// documents are built.
			int maxRet = getMaxReturn();
			// Each character of the delimiter string separates tokens; without the parameter a
			// semicolon is used.
			String strDelimiter = parameters.getString("delimiter", ";");
			while ((line = in.readLine()) != null && idx < maxRet) {
				if (line.equals(""))
					continue;
				Vector vec = new Vector();
				// StringTokenizer drops empty tokens, so "a;;c" yields a and c, and field number 1
				// gets c rather than an empty value.
				StringTokenizer st = new StringTokenizer(line, strDelimiter);
				while (st.hasMoreTokens())
					vec.addElement(st.nextToken());
				Document doc = net.torterex.gdr.IO.makeXMLDocument(this);
				Element root = doc.getRootElement();
				Element items = new Element("items");
				items.setAttribute("line", Integer.toString(idx));
				root.addContent(items);
				for (int i = 0; i < vFields.size(); i++) {
					field f = (field) vFields.elementAt(i);
					// Fields past the end of the token list are left out rather than written
					// empty: with two tokens, a field numbered 3 adds no item.
					if (f.number < vec.size()) {
						Element item = new Element("item");
						item.setAttribute("name", f.name);
						item.setAttribute("type", "TEXT");
						String value = "BAD INDEX!";
						// Only a negative number fails here; the item then keeps the BAD INDEX!
						// text, the error is recorded, and the line goes on.
						try {
							value = (String) vec.elementAt(f.number);
						} catch (Exception e) {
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
		return "The TxtDelimitedReader reads data from a URL, parses it into an XML document and returns it to the router que.";
	}
	/**
	 * Concatenates getStandardDocument's HTML with an escaped sample items block of three TEXT
	 * items for display.
	 */
	public static String getDocumentDesc() {
		return getStandardDocument("TxtDelimitedReader", "(to be defined)", false)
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
