package net.torterex.gdr;

import com.ibm.bsf.BSFManager;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * The base class for all adapters.
 */
abstract public class IO  {

	  private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/IO.java 1     23.06.03 15:18 dev $";

    /* Misc. data for the parent router. */
    protected Router router;
    protected String name,type;
    /* The transformer used for applying the XSLT. */
    private Transformer transformer = null;
    // the Hashtable with the known IOs
    private static Hashtable hKnownIOs = new Hashtable();
    // the Hashtable with the known parameters for the reader
    private Hashtable hKnownParameters;
    // the object that holds the data
    private Object object;
    // the last dump file of this IO
    private String lastDumpFile;
    /**
     * Constructor for IO
     */
    public IO() {
		  super();
		  router = null;
      object = null;
      lastDumpFile = null;
      // Parameters start with no router; setRouter must be called before initFromElement or init,
      // because addFromElement and the error paths of init call router.getLog().
      parameters = new Parameters(null);
    }
    /**
     * Set an error in the Parameters<br>
     * Suppose it is called nIO.setError("reading", "Magendo")<br>
     * Then the Parameters.get("error reading") will return "Magendo"
     * @param sError    String with what type of error has occured
     * @param sMsg      String with the error message
     */
    public void setError(String sError, String sMsg) {
      // Errors are keyed "error " plus the kind, so a second error of the same kind replaces the
      // first, and addContent never writes these keys out.
      String name = "error "+sError;
      Parameter p = new Parameter(name, sMsg);
      // The value is stored as a Parameter object; getString still yields the message because
      // Parameter.toString returns the value. The read-only flag set here is separate from the "X"
      // attribute that isRO tests.
      p.setReadOnly(true);
      parameters.put(name, p);
    }
    /**
     * Set an error<br>
     * See overloaded method for description
     * @param sError    String with what type of error has occured
     * @param e   The exception
     */
    public void setError(String sError, Exception e) {
      // Example: a NumberFormatException with message "x" is stored as
      // "java.lang.NumberFormatException: x".
      setError(sError, (e.getClass().getName()+": "+e.getMessage()));
    }
    /**
     * Returns the router this IO belongs to
     * @return Router
     */
		public final Router getRouter() { return router; }
    /**
     * Returns the hashtable with all the know IOs
     * @return Hashtable
     */
		public static Hashtable getKnownIOs() { return hKnownIOs; }
    /* Parameter information. paramInfo[n][0] is the name of the parameter, paramInfo[n][1] is the flag "CDATA"
    indicating whether the parameter should be enclosed in CDATA, and paramInfo[n][2] is the description
    of the parameter. */
    private static Object[][] paramInfo = {
      {"code",      Boolean.TRUE,   "default empty, optional, script code executed after the document has been read "
                                   +"from the source when reading and before writing to the source when writing"},
      {"codetype",  Boolean.FALSE,  "default javascript, optional, determines the type of code used.  Possible values are: "
                                   +"<ul><li><code>javascript</code> for Rhino javascript"
                                   +"<li><code>netrexx</code> for NetREXX"
                                   +"<li><code>jacl</code> for Jacl"
                                   +"<li><code>jpython</code> for JPython"
                                   +"<li><code>vbscript</code> for VBScript.  Note: Win32 only"
                                   +"<li><code>jscript</code> for JScript.  Note: Win32 only"
                                   +"<li><code>perlscript</code> for ActivePerl.  Note: Win32 only</ul>"
                                   +"The scripting mechanism uses <a href=\\\"http://www.alphaWorks.ibm.com/tech/bsf\\\">BSF</a>.  Please refer to the <a href=\\\"http://www.alphaWorks.ibm.com/tech/bsf\\\">BSF</a>"
                                   +"documentation for further information about how to use it."},
      {"xslt",      Boolean.FALSE,  "default empty, optional, XSLT transformation applied to the document after it has been read "
                                   +"from the source when reading and before writing to the source when writing"}
    };
    /**
     * Get the Hashtable with the know parameters for this IO
     * @return Hashtable
     */
    public Hashtable getKnownParameters() {
      // Rebuilt from paramInfo on every call, so each caller gets new Parameter objects with null
      // values and the field holds only the latest table.
      hKnownParameters = new Hashtable();
      for(int i = 0; i < paramInfo.length; i++ ) {
      	String name	  =	(String)paramInfo[i][0];
      	boolean bCDATA	=	((Boolean)paramInfo[i][1]).booleanValue();
        Parameter p = new Parameter(name, null);
        p.setCDATA(bCDATA);
        p.setDescription((String)paramInfo[i][2]);
        hKnownParameters.put(name, p);
      }
      return hKnownParameters;
    }
    /**
     * Return a short description of this IO
     * @return String with description
     */
    public static String getDescription() {
      return "IO";
    }
    /**
    * Return the document documentation fragment.  The fragment is written out at that place of the parameter index where the
    * default document is mentioned and will be indented one step.
    */
   public static String getDocumentDesc() { return ""; }

    /**
     * Returns the name of this IO
     * @return String with name
     */
    public String getName() { return name; }
    /**
     * Set the name of this IO
     * @param s   String with the new name
     */
    public final void setName(String s) { name = s; }

		/**
		 * A null IO yields a document whose description, io-type and io-name attributes are all
		 * empty.
		 */
		public static Document makeXMLDocument(IO r) {
		  Date d = new Date();
			if (r == null) return makeXMLDocument("", "", "");
			String desc = r.getType() + " document created by " + r.getName() + " on " + d.toString();
      return makeXMLDocument(desc, r.getType(), r.getName());
		}

		public static String getRouterVersion() {
		    return Version.name() + ", " + Version.version()	+ " of " + Version.date();
		}
    /**
     * Create as many subsequent non-breaking spaces as indicated by <i>sp</i>
     * @return String
     * @param sp    number of Spaces
     */
    protected static String htmlSpace(int sp) {
      // Example: htmlSpace(3) gives "&nbsp;&nbsp;&nbsp;"; zero or a negative count gives an empty
      // string.
      String s = "";
      for (int i=0;i<sp;i++) {
        s = s+"&nbsp;";
      }
      return s;
    }
    /**
     * Creates a HTML tag
     * @return String with &lt;tag&gt;
     * @param s   String with tag name
     */
    protected static String htmlTag(String s) {
      // Escaped so the tag shows as text in HTML: htmlTag("doc") gives "&lt;doc&gt;".
      return "&lt;"+s+"&gt;";
    }
		/**
		 * The root element is always "document"; the date and router-version attributes are taken
		 * at call time.
		 */
		public static Document makeXMLDocument(String desc, String type, String name) {
			java.util.Date d = new Date();
			Element root = new Element("document");
			root.setAttribute("date", d.toString());

			String version = getRouterVersion();
			root.setAttribute("io-type", type);
			root.setAttribute("io-name", name);
			root.setAttribute("router-version", version);
			root.setAttribute("description", desc);
			root.setAttribute("round", "0");
			return new Document(root);
		}

    public static XMLOutputter makeXMLOutputter(IO r) {
      return makeXMLOutputter(r.getParameters());
    }

    public static XMLOutputter makeXMLOutputter(Parameters p) {
      XMLOutputter xo = new XMLOutputter();

      // Each setting comes from the IO's parameters with a fixed default. With no xml* parameters
      // the output is ISO-8859-1, indented by 3, with newlines and an XML declaration.
      String s = p.getString("xmlencoding", "ISO-8859-1");
      xo.setEncoding(s);

      boolean b = p.getBoolean("xmlexpandemptyelements", false);
      xo.setExpandEmptyElements(b);

      b = p.getBoolean("xmlindent", true);
      xo.setIndent(b);

      // A non-numeric xmlindentsize is replaced by 3 in the parameters themselves; see getInt.
      // Setting the size turns indenting on, so it is set only when indenting.
      int i = p.getInt("xmlindentsize", 3);
      if (b)
        xo.setIndentSize(i);

      b = p.getBoolean("xmlnewlines", true);
      xo.setNewlines(b);

      b = p.getBoolean("xmlomitdeclaration", false);
      xo.setOmitDeclaration(b);

      b = p.getBoolean("xmlomitencoding", false);
      xo.setOmitEncoding(b);

      b = p.getBoolean("xmltextnormalize", false);
      xo.setTextNormalize(b);

      return xo;
    }
    /**
     * Sets the last dump file for the IO
     * @param s   Stringt with filename
     */
    public void setDumpFile(String s) {
      lastDumpFile = s;
      // Also exposed as the "lastdumpfile" parameter with attributes "MX", so both isMandatory and
      // isRO report true for it.
      parameters.put("lastdumpfile", s, "MX");
    }
    /**
     * Returns the last dump file of the IO
     * @return String
     */
    public String getDumpFile() { return lastDumpFile; }
    /**
     * Gets the parameters for this IO
     * @return Parameters object
     */
    public Parameters getParameters() { return parameters; }
    /* The parameters. */
    protected Parameters parameters ;

    /**
    * Return the IO type.  This is one of <i>reader</i>, <i>transformer</i>, or <i>writer</i>.  It does not apply to synchronizers.
    */
    abstract public String getType();

    /**
    * Do some initialization.  Called once after construction before the object is used.  Default
    * implementation tries to initialize the XSLT.  Readers etc. can override this method to perform additional initialization.  They MUST
    * call the superclass method first.
    */
    public void init() {
      try {
        // The stylesheet is compiled once here and reused by every processXSLT call. If compiling
        // fails, the error is recorded and transformer stays null.
        String s = parameters.getString("xslt");
        if (s != "") {
          transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(s)));
        }
      } catch (Exception e) {
        setError("initializing XSLT", e);
        router.getLog().error(e);
      }
    }
    /**
    * Do some de-initialization.  Called once before destroying the object.  Default implementation is an empty method.
    * Readers etc. can override this method to perform additional de-initialization.
    */
    public void term() { }
    /**
    * Do some thread-specific initialization.  Called once from each worker thread that is created when the session is started.  Default
    * implementation is an empty method.  Readers etc. can override this method to perform additional thread-specific initialization.
    */
    public void initThread() { }
    /**
 * Do some thread-specific de-initialization.  Called from each worker thread when it terminates.  Default implementation is an
    * empty method.  Readers etc. can override this method to perform additional thread-specific de-initialization.
    */
    public void termThread() { }
    /**
     * Tell if the document object of the IO is null
     * @return boolean
     */
    public boolean isObjectNull() { return object==null; }
    /**
     * Return the object that holds the document of the IO
     * @return Object
     */
    public Object getObject() { return object; }
    /**
     * Set the object that holds the document of the IO
     * @param o   The Object
     */
    public void setObject(Object o) { object = o; }
    /**
    * Use the information in an Element to initialize this object.   Subclasses MUST call <code>super.initFromElement()</code> first.
    * @param element The element.
    */
    public void initFromElement(Element element) {
      // set the name of the adapter
      if (element.getAttribute("name") != null) {
        setName(element.getAttributeValue("name"));
      }
      parameters.addFromElement(element.getChild("parameters"));
    }
    /**
    * Set the router this adapter belongs to.
    * @param router The router.
    */
    public final void setRouter(Router router) {
      this.router = router;
      parameters.setRouter(router);
    }

    /**
    * Run the script code in the document and, if <i>bxslt</i> is set, apply the XSLT.
    * Subclasses should do a <code>document = super.execute(document, bxslt)</code>
    * for their processing.
    */
    Document execute(Document d, boolean bxslt) {
      d.getRootElement();
      String code;
      // The script runs only when a code parameter is set. The document name used in the log comes
      // from a "name" child of the root, or is "unknown" if there is none.
      if ((code = parameters.getString("code")) != "") {
        Element name = d.getRootElement().getChild("name");
        String docname = "unknown";
        if (name != null) {
            docname = name.getText();
        }
        router.getLog().debug(getType()+" "+parameters.getString("description")+" executing code on document '"+docname+"'");
        BSFManager manager = new BSFManager();
        String codetype = parameters.getString("codetype", "javascript");
        try {
          // Scripts see the document as "thedoc" and this adapter as "theio"; changes a script
          // makes to thedoc remain in d.
          manager.declareBean("thedoc", d, d.getClass());
          manager.declareBean("theio", this, this.getClass());
          // Script errors name their source as "<type>.<name> code"; line and column are passed as
          // 0.
          manager.exec(codetype, getType()+"."+getName()+" code", 0, 0, code);
        } catch (Exception x) {
          // A failing script is logged and recorded, and processing goes on with the document as
          // the script left it, including the XSLT step.
          router.getLog().error("ERROR in code.  Execution will be skipped", x);
          setError("in code", x);
        }
      } else {
        router.getLog().debug("found no code");
      }
      // XSLT runs after the script, so the stylesheet sees the script's changes.
      if (bxslt && parameters.getString("xslt") != "") {
        d = processXSLT(d);
      }
      return d;
    }
    /**
    * Read the last written dump file into an output stream.
    */
    public void readLastDumpFileIntoStream(OutputStream out) {
      try {
        if (lastDumpFile != null) {
          Document doc;
          try {
            SAXBuilder builder = new SAXBuilder();
            // The dump file is parsed again rather than copied byte for byte. The output is
            // written by a default XMLOutputter, not with this IO's xml* settings.
            doc = builder.build(new File(lastDumpFile));
          } catch (Exception e) {
            // A parse failure writes a short HTML error page to the stream instead of XML and
            // records the error.
            PrintWriter p;
            p = new PrintWriter(out);
            p.println("<html>Error loading "+lastDumpFile);
            p.println("<br>Error: "+e.toString()+"</html>");
            p.flush();
            setError("building last dump file", e);
            router.getLog().error(e);
            return;
          }
          XMLOutputter xmlout = new XMLOutputter();
          xmlout.output(doc, out);
        } else {
          PrintWriter p;
          p = new PrintWriter(out);
          p.println("<html>");
          p.println("There is no dump file for "+getType()+"."+getName());
          p.println("</html>");
          p.flush();
        }
      } catch (Exception e) {
        setError("reading last dump file", e);
        router.getLog().error(e);
      }
    }
    /**
     * Transforms the document using XSLT
     * @return Document with the new document
     * @param doc   Document
     */
    public synchronized Document processXSLT(Document doc) {
      try {
        // Null when init found no xslt or could not compile it. The document passes through
        // unchanged and an error is recorded.
        if (transformer == null) {
          String msg = getType()+"."+getName();
          msg = msg + ":Trying to transform via XSLT but the XSL transformer is NULL. ";
          msg = msg + "Could there be some errors in the XSL document?";
          setError("applying XSLT", msg);
          router.getLog().error(msg);
          return doc;
        }
        JDOMResult out = new JDOMResult();
        transformer.transform(new JDOMSource(doc), out);
        return out.getDocument();
      } catch (Exception e) {
        setError("applying XSLT", e);
        router.getLog().error(e);
        // On any transform failure the input document is returned, so processing continues.
        return doc;
      }
    }
 public static String reportIO(java.util.Iterator i) {
     String s = "";
     boolean first = true;
     while(i.hasNext()) {
        IO r = (IO) i.next();
        String ioname = r.getName();
        // A missing or empty name is shown as "<no name>".
        if (ioname == null || ioname.equals("")) ioname = "<no name>";
        // Blocks are separated by a blank line; the first block still starts with a single
        // newline.
        if (!first) s += "\n";
        s += "\n"+r.getType()+"."+ioname+":\n";
        s += r.getParameters().report();
        if (first) first = false;
     }
    return s;
 }
}
