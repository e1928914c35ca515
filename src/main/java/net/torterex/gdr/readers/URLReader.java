/*
 * Fetches the content of one URL and returns it as a list of at most one document. With
 * 'properxml' set, buildProperXMLDoc parses the whole response as XML; otherwise buildEmbeddedDoc
 * wraps the raw text in a CDATA section next to the URL. Either builder records its error and
 * returns null on failure, and read then returns an empty list.
 */
package net.torterex.gdr.readers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.Parameter;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/** 
 *  The URLReader fetches data from a URL and returns that data as an xml 
 *  document back to the pipeline.
 **/
public class URLReader extends net.torterex.gdr.Reader {
	private static final String id="$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/readers/URLReader.java 1     23.06.03 15:19 dev1 $";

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
			"properxml",
			"default true, mandatory, if specified the URL is assumed to return a proper XML document and will be returned as such. If not it will be put into a new document as CDATA."}
	};
	//Overwritten method	
	public Hashtable getKnownParameters() {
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
	 * Constructor clears url, user and password and sets properxml to true
	 */
	public URLReader() {
		// An empty user here means read sends no Authorization header unless one is configured.
		parameters.putString("url", "");
		parameters.putString("user", "");
		parameters.putString("password", "");
		parameters.putBoolean("properxml", true);
	}
	/**
	 * return the type
	 */
	public String getType() {
		return "URLReader";
	}
	/**
	 * reads from the URL and returns the result as a NEW document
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
			router.getLog().info(getType() + ":" + surl);
			URL url = new URL(surl);
			URLConnection urlc = url.openConnection();
			// check if there are user passwords to be set
			if (!parameters.getString("user").equals("")) {
				String user = parameters.getString("user");
				String pass = parameters.getString("password");
				String s = user+":"+pass;
				// The header is Basic plus the Base64 of user:password encoded as UTF-8.
				String s1 = new String(net.torterex.gdr.Base64.encode(s.getBytes("UTF-8")));
				String authorization = "Basic "+s1;
				urlc.setRequestProperty("Authorization", authorization);
			}
			// The false fallback applies only when the parameter is absent, since the constructor
			// sets it to true.
			boolean bProperXML = parameters.getBoolean("properxml", false);
			Document d;
			InputStream is = urlc.getInputStream();
			try {
				if (bProperXML) {
					// Each builder records its own error and returns null on failure, which adds nothing.
					d = buildProperXMLDoc(is);
				} else {
					d = buildEmbeddedDoc(is, surl);
				}
			} finally {
				is.close();
			}
			// add the doc to the list
			if (d != null)
				l.add(d);

		} catch (Exception ne) {
			setError("reading", ne);
			router.getLog().error(ne);
		}
		return l;
	}
	Document buildProperXMLDoc(InputStream is1) {
		try {
			String line = "";
			String xml = "";
			boolean bOmitEncoding = parameters.getBoolean("xmlomitencoding", false);
			String encoding = parameters.getString("xmlencoding", "ISO-8859-1");
			BufferedReader in = new BufferedReader(new InputStreamReader(is1));
			// readLine strips line terminators and nothing is put back, so the lines "ab" and "cd"
			// become "abcd".
			while ((line = in.readLine()) != null)
				xml += line;
			// Trimming matters because an XML declaration must be the very first thing in a
			// document, with no whitespace before it.
			xml = xml.trim();
			// build an xml declaration with an encoding if none is present
			if (xml.startsWith("<?") && !bOmitEncoding) {
				String xmldecl = xml.substring(0, xml.indexOf("?>") + 2);
				if (xmldecl.indexOf("encoding") == -1) {
					xmldecl = xmldecl.substring(0, xmldecl.indexOf("?>"));
					xmldecl += " encoding=\"" + encoding + "\"?>";
				}
			}
			// create an xml document from the collected text.
			SAXBuilder builder = new SAXBuilder();
			// External entities are turned off while the response text is parsed.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			return builder.build(new StringReader(xml));
		} catch (Exception e) {
			setError("creating xml doc", e);
			router.getLog().error(e);
			return null;
		}
	}
	Document buildEmbeddedDoc(InputStream is1, String surl) {
		try {
			// makeXMLDocument supplies the root element; the url element and then the urldata
			// element are appended to it.
			Document doc = net.torterex.gdr.IO.makeXMLDocument(this);
			Element root = doc.getRootElement();
			root.addContent(new Element("url").setText(surl));
			Element urldata = new Element("urldata");
			BufferedReader in = new BufferedReader(new InputStreamReader(is1));
			String s = "";
			String line;
			// Each line is put back with a \n terminator, so CRLF input ends up with plain \n line
			// ends; an empty response gives an empty CDATA section.
			while ((line = in.readLine()) != null)
				s = s + line + "\n";
			urldata.addContent(new CDATA(s));
			root.addContent(urldata);
			return doc;
		} catch (Exception e) {
			setError("building embedded doc", e);
			router.getLog().error(e);
			return null;
		}
	}
	public static String getDescription() {
		return "The URLReader reads data from a URL, whether or not it is a proper XML document and returns it to the router que.";
	}
	/**
	 * Builds escaped HTML describing both output forms, with a sample of the embedded url and
	 * urldata layout.
	 */
	public static String getDocumentDesc() {
		return "When <code>properxml</code> is true, the document is returned as it is received.  If not a return document with the return of the url embedded as a CDATA is returned: "
			+ "<br>"
			+ getStandardDocument("URLReader", "(to be defined)", false)
			+ "<br><code>"
			+ htmlSpace(3)
			+ htmlTag("url")
			+ "http://www.someurl.com"
			+ htmlTag("/url")
			+ "<br>"
			+ htmlSpace(3)
			+ htmlTag("urldata")
			+ "&lt![CDATA[ <br>"
			+ htmlSpace(6)
			+ "   .. <br>"
			+ htmlSpace(6)
			+ "   The Data returned from the url<br>"
			+ htmlSpace(6)
			+ "   ..<br>"
			+ htmlSpace(3)
			+ "   ]]&gt;"
			+ htmlTag("/urldata")
			+ "<br>"
			+ htmlTag("/document")
			+ "</code>";
	}
}
