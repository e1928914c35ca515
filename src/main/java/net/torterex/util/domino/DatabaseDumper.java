package net.torterex.util.domino;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import lotus.domino.Database;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import net.torterex.GoProException;
import net.torterex.util.Log;
import net.torterex.util.Parameters;
import net.torterex.util.XSLTransformer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Writes each document matched by the selection formula to XML and HTML, recursing into its
 * responses, then writes index.xml and index.html under the output root.
 */
public final class DatabaseDumper {

    // Declarations regarding the database and the current session
    Parameters m_Parameters;
    Session m_Session;
    Database m_DB;
    DocumentFormatter m_DocumentFormatter;
    XMLOutputter m_XMLOutputter;
    XMLOutputter m_HTMLOutputter;
    Transformer m_transIndexXML;
    Transformer m_transIndexHTML;
    Transformer m_transDocumentXML;
    Transformer m_transDocumentHTML;
    String m_sOutputRoot;
    boolean m_bOutputAttachments;
    boolean m_bOutputHTML;
    
    // by default dump all documents which don't have a parent
    String m_sDocumentSelection ="!@IsResponseDoc";
    
    // fixed declarations regarding the application, for 'splash' at startup
    final String VERSION = "0.9.3";
    final String VERSIONDATE = "April 4 2002" ;
    final String COPYRIGHT = "Copyright (C) 2002 Example Software, All rights reserved";
    final String APPNAME = "Sample Domino Dumper";
    final String LOGHEADER1 = APPNAME + ", Version " + VERSION + " of " + VERSIONDATE; 
    final String LOGHEADER2 = COPYRIGHT;

    /**
     * init checks these keys before it opens any session or file.
     */
    final String[] m_aMandatoryParams = {
        "domino.database",
        "output.path"
    };

    // Some statistic information
    int m_iDumpedDocuments=0;
    /**
     * Overridden by output.msginterval. A value of zero or less logs progress after every main
     * document.
     */
    int m_iMainDocDumpMSGInterval=10;
    
    
    /* the 'main' body.  Uses the properties file DatabaseDumper.xml unless another one is given
     */
    public static void main(String[] args) {
        try {
            // Every Notes call in this program must run between sinitThread and the stermThread in
            // finally.
            NotesThread.sinitThread();
            DatabaseDumper dd;
            // The first argument names the properties file. Without one, DatabaseDumper.xml is
            // used.
            if (args.length > 0)
                dd = new DatabaseDumper(args[0]);
            else
                dd = new DatabaseDumper();
            dd.dump();
        }
        catch (Exception e) {
            // Failures are only logged, so main still returns normally.
            Log.print_exception(e);
        }
        finally {
            NotesThread.stermThread();
        }
    }

    
    /* Standard constructor with the default properties file DatabaseDumper.xml as argument
     */
    public DatabaseDumper() throws Exception {
        this(new Parameters("DatabaseDumper.xml"));
    }

    /* Alternative constructor to which you can supply name and path of Domino database and destination
     * directory.
     */
    public DatabaseDumper(String database, String outputPath) throws Exception {
        // Only the two mandatory keys are set here. Every other setting takes its default.
        Parameters p = new Parameters();
        p.put("domino.database", database);
        p.put("output.path", outputPath);
        init(p);
    }

    /* Alternative constructor, in which you can supply an alternative name for the
     * properties file.
     */
    public DatabaseDumper(String filename) throws Exception {
        this(new Parameters(filename));
    }
    
    /* Construct object from Parameter object, which is deduced from the properties file
     */
    public DatabaseDumper(Parameters param) throws Exception {
        init(param);
    }
    
    /* All main construction steps are in an independent method
     */
    private void init(Parameters param) throws Exception {

        // Holds the key currently being read so that the catch below can name it.
        String logParameter = null;
        
        // Setup parameters object and check mandatory items
        m_Parameters = param;
        m_Parameters.checkMandatories(m_aMandatoryParams);

        // Setup Log object
        
        logParameter = "log.debug";
        // A failure here is not fatal. Log settings after the failing key are simply left unset.
        try {
            Log.setDebug(m_Parameters.getBoolean(logParameter,false));
            logParameter = "log.file";
            Log.setDebugFile(m_Parameters.getString(logParameter,null));
            logParameter = "log.tofileonly";
            Log.setLogToFileOnly(m_Parameters.getBoolean(logParameter,false));
            logParameter = "log.verbose";
            Log.setVerbose(m_Parameters.getBoolean(logParameter,false));
        } catch (Exception e2) {
            Log.println("Error setting up log.  There is something wrong with parameter " + logParameter + "\n" +
                "I will try to continue anyway");
        }

        
        // Print some application information in logs
        
        Log.println_no_stamp("");
        Log.println_no_stamp(LOGHEADER1); 
        Log.println_no_stamp(LOGHEADER2); 
        Log.println_no_stamp("");
        
        // Create the Domino session according to the configured session type
        
        try {
            String sServer = m_Parameters.getString("domino.server");
            String sUser = m_Parameters.getString("domino.user");
            String sPassword = m_Parameters.getString("domino.password");
            String sSessionType = m_Parameters.getString("domino.sessiontype","local");
            // Any session type other than these three leaves m_Session null. setConvertMime then
            // throws, and the error is reported as a session failure.
            if (sSessionType.equals("server")) {
                Log.verbose_println("Creating server session");
                m_Session = NotesFactory.createSession();
            } else if (sSessionType.equals("iiop")) {
                Log.verbose_println("Creating iiop session");
                m_Session = NotesFactory.createSession(sServer,sUser,sPassword);
            } else if (sSessionType.equals("local")) {
                Log.verbose_println("Creating local session");
                // The String cast selects the overload that takes a host name. A null host gives a
                // local session.
                m_Session = NotesFactory.createSession((String)null,sUser,sPassword);
            }

            // MIME items are converted to rich text when they are read.
            m_Session.setConvertMime(true);
        } catch (Exception e) {
            throw new GoProException("Unable to create Domino session",e);
        }
        Log.verbose_println ("Session server: " + m_Session.getServerName());
        Log.verbose_println("Session user: " + m_Session.getUserName());
        Log.verbose_println("Session platform: " + m_Session.getPlatform());


        // Load a database using settings from Parameters.  Control the 'open' status.  
        
        try {

            // Setup database object
            m_DB = m_Session.getDatabase(m_Parameters.getString("domino.server"),m_Parameters.getString("domino.database"));
            // getDatabase can return a database object that is not yet open.
            if (!m_DB.isOpen()) {
                m_DB.open();
            }
        } catch (Exception e) {
            // The path is logged in server!!database form, and the original exception is rethrown.
            Log.println ("Unable to open " + m_Parameters.getString("domino.server") +  
            	"!!" + m_Parameters.getString("domino.database"));
            throw e;
        }

        // Setup selection criteria for main document search, if not specified use default (only maindocs)
        
        String selection = m_Parameters.getString("document.selection",null);
        // A missing value keeps the default formula, which selects main documents only.
        if (selection != null) {
            m_sDocumentSelection = selection;
        }
        
        // List some information concerning the database that was opened
        
        Log.verbose_println ("Database title: " + m_DB.getTitle());
        Log.verbose_println ("Database path: " + m_DB.getFilePath());

        // Setup some variables from parameters
        
        m_iMainDocDumpMSGInterval = m_Parameters.getInt("output.msginterval",10);
        // These flags must be set before setupOutputRoot, which reads them to decide which
        // directories to create.
        m_bOutputHTML = m_Parameters.getBoolean("output.html",true);
        m_bOutputAttachments = m_Parameters.getBoolean("output.attachments",true);

        // Setup output rootdirectory
        m_sOutputRoot = m_Parameters.getString("output.path",null);
        setupOutputRoot();
        
        // Setup DocumentFormatter if one is supplied
        String formatter = m_Parameters.getString("document.formatter",null);
        if (formatter != null) {
            Log.verbose_println ("Setting up document formatter: " + formatter);
            // The DocumentDumper setters are static, so the settings apply to every DocumentDumper
            // created afterwards.
            DocumentDumper.setDocumentFormatter(formatter);
        }
        
        // Setup XML and HTML outputter as singletons
        
        Log.verbose_println ("Setting up XML outputter"); 
        // Keys are formed as prefix + name with no dot between them. For example, "output.xml" +
        // "encoding" gives "output.xmlencoding".
        m_XMLOutputter = makeXMLOutputter("output.xml");
        DocumentDumper.setXMLOutputter(m_XMLOutputter);
        
        Log.verbose_println ("Setting up HTML outputter");
        m_HTMLOutputter = makeXMLOutputter("output.html");
        DocumentDumper.setHTMLOutputter(m_HTMLOutputter);

        // Names the key being processed, so the failure message can report it.
        String xslKey = "";
        try {
            // Setup xml to xml transform, in case you want to rewrite your xml dump
            // On default, don't use a stylesheet
            
            xslKey = "output.index.xmltransformation";
            String xsl = m_Parameters.getString(xslKey);
            // A null or empty value means the index XML is written without a transformation.
            if (xsl!=null && !"".equals(xsl)) {
                m_transIndexXML = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
                Log.verbose_println ("Using " + xsl + " for index xml to xml transformation");
            }

            // Setup xml to html transform.  You may provide your own, or on default use the bundled XSL
            // file.
            
            xslKey = "output.index.htmltransformation";
            xsl = m_Parameters.getString(xslKey,null);
            if (xsl==null||"".equals(xsl)) {
                // The bundled stylesheet is resolved relative to this class's package. If it is
                // absent, getResource returns null, and the failure is reported under this key.
                URL sourceURL = getClass().getResource("index-xml-to-html.xsl");
                xsl = sourceURL.toString();
            }
            m_transIndexHTML = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl)); 
            Log.verbose_println("Using " + xsl + " for index xml to html transformation");
            
            // Setup xml to xml transform, in case you want to rewrite your xml dump
            // On default, don't use a stylesheet
            
            xslKey = "output.document.xmltransformation";
            xsl = m_Parameters.getString(xslKey,null);
            // A null or empty value means each document's XML is written without a transformation.
            if (xsl!=null && !"".equals(xsl)) {
                m_transDocumentXML = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
                Log.verbose_println ("Using " + xsl + " for document xml to xml transformation");
            }
            
            // Setup xml to html transformation
            
            xslKey = "output.document.htmltransformation";
            xsl = m_Parameters.getString(xslKey,null);
            if (xsl==null||"".equals(xsl)) {
                // Same fallback and failure reporting as for the index stylesheet.
                URL sourceURL = getClass().getResource("document-xml-to-html.xsl");
                xsl = sourceURL.toString();
            }
            m_transDocumentHTML = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
            Log.verbose_println ("Using " + xsl + " for document xml to html transformation");
            
        } catch (Exception e2) {
            String msg = "Error setting up XSL transformators.  " +
                "There is something wrong with parameter " + xslKey; 
            throw new GoProException(msg,e2);
        }
    }


    /* This is the core function, which performs all dumps
     */
    public void dump() throws Exception {
    
        Log.println("Starting dump of database");
        Log.println("Searching for documents using " + m_sDocumentSelection);
        // The index starts with the info block. The documents element is appended after it.
        Document index = makeIndexDoc();
        Element root = index.getRootElement();
        Element documents = new Element("documents");
        root.addContent(documents);
        
        // perform all recursive dumps
        DocumentCollection dc = m_DB.search(m_sDocumentSelection);

        Log.println("found " + dc.getCount());
        
        lotus.domino.Document ddoc=dc.getFirstDocument();
        int documentInterval = m_iMainDocDumpMSGInterval;
        int mainDocsDumped=0;
        
        while (ddoc != null) {
            // Main documents are dumped at level 0. Their responses are dumped inside the same
            // call.
            Element indexElement = dumpRecursive(ddoc, 0);

            mainDocsDumped++;
            documents.addContent(indexElement);

            ddoc = dc.getNextDocument(ddoc);
            
            // With an interval of 10, messages appear after 11, 21, 31 … main documents.
            if (mainDocsDumped > documentInterval) {
                String msg = "" + mainDocsDumped + " main documents, "; 
                msg = msg + m_iDumpedDocuments + " in total, dumped" ;  
                Log.println(msg);
                documentInterval+=m_iMainDocDumpMSGInterval;
            }

        }
        
        // The closing count is printed only if at least one main document was found.
        if (mainDocsDumped > 0) {
            String msg = "" + mainDocsDumped + " main documents, "; 
            msg = msg + m_iDumpedDocuments + " in total, dumped" ;  
            Log.println(msg);
        }
        
        // now recycle the document collection
        dc.recycle();
        
        String filenameIndexXML = m_sOutputRoot + File.separator + "index.xml";
        
        // if a XSL transformer has been set up at initialization to rewrite the index XML,
        // it is used here
        if ( m_transIndexXML != null ) {
            // Only the written index.xml is transformed. The HTML step below still uses the
            // untransformed index.
            Document xmldocout = XSLTransformer.transform(index,m_transIndexXML);
            m_XMLOutputter.output(xmldocout, new FileOutputStream(filenameIndexXML));
        } else {
            m_XMLOutputter.output(index, new FileOutputStream(filenameIndexXML));
        }
		
         if (m_transIndexHTML == null) {
		    Log.verbose_println("No HTML transformation of the index because of a missing transformer");
		 } else {
            // index.xml has already been written at this point. A failure here is logged and the
            // dump continues.
            try {
                String filenameIndexHTML = m_sOutputRoot + File.separator + "index.html";
                Document htmldocout = XSLTransformer.transform(index,m_transIndexHTML);
                m_HTMLOutputter.output(htmldocout, new FileOutputStream(filenameIndexHTML));
                Log.verbose_println("HTML index " + filenameIndexHTML);
            } catch (Exception e) {
			    Log.println("Error converting index.xml to index.html");
			    Log.print_exception(e);
		    }
        }

		Log.println("Done!");
    }
    

    /* create the index XML document which contains all document information 
     */
    
    private Document makeIndexDoc() throws Exception {

        // Result: <index><info>root, server, path, title, GMT times, replica id,
        // template</info></index>.
        Document doc = new Document(new Element("index"));
        Element root = doc.getRootElement();
        Element info = new Element("info");
        root.addContent(info);
        info.addContent(new Element("root").addContent(m_sOutputRoot));
        info.addContent(new Element("server").addContent(m_DB.getServer()));
        info.addContent(new Element("databasepath").addContent(m_DB.getFilePath()));
        info.addContent(new Element("databasetitle").addContent(m_DB.getTitle()));
        info.addContent(new Element("lastmodified").addContent(m_DB.getLastModified().getGMTTime())); 
        info.addContent(new Element("created").addContent(m_DB.getCreated().getGMTTime()));      
        info.addContent(new Element("replicaid").addContent(m_DB.getReplicaID()));
        info.addContent(new Element("template").addContent(m_DB.getTemplateName()));
        
        return doc;
    }
    
    
    /* Dumps a document and, recursively, all of its responses.  Returns the index element
     * of the document.
     */
    private Element dumpRecursive(lotus.domino.Document doc, int level) throws GoProException {
        // Depth-first recursion over responses, so the recursion depth equals the depth of the
        // response tree. A children element is added only when the document has at least one
        // response.
        try {
            
            DocumentDumper dd=new DocumentDumper(doc);
            Element e = dd.dump(m_sOutputRoot, m_transDocumentXML, m_transDocumentHTML, 
			    m_bOutputHTML, m_bOutputAttachments);
            
            // Counts responses as well as main documents, for the progress messages.
            m_iDumpedDocuments++;
            
            DocumentCollection dc = doc.getResponses();
            lotus.domino.Document rdoc=dc.getFirstDocument();
            
            Element children = new Element("children");
            if (rdoc != null) e.addContent(children);
            while (rdoc != null) {
                children.addContent(dumpRecursive(rdoc,level+1));
                rdoc=dc.getNextDocument(rdoc);
            }
            
            
            return e;
        }
        catch (Exception e) {
            // A failure anywhere in the subtree aborts the whole dump. Each recursion level adds
            // one more wrapping exception.
            throw new GoProException("Problem going recurse down the document tree",e);
        }
    }
    
    /* Set up one XMLOutputter with the parameters from properties xml
     */
    private XMLOutputter makeXMLOutputter(String prefix) throws GoProException {

        // Defaults: ISO-8859-1 encoding, indent of 3, newlines on, and the declaration and
        // encoding kept.
        XMLOutputter xo = new XMLOutputter();
        
        try {

            String s; boolean b; int i;
            
            s = m_Parameters.getString(prefix+"encoding","ISO-8859-1");
            xo.setEncoding(s);
            b = m_Parameters.getBoolean(prefix+"expandemptyelements",false);
            xo.setExpandEmptyElements(b);
            b = m_Parameters.getBoolean(prefix+"indent",true);
            xo.setIndent(b);
            i = m_Parameters.getInt(prefix+"indentsize",3);
            if (b)
                xo.setIndentSize(i);
            b = m_Parameters.getBoolean(prefix+"newlines",true);
            xo.setNewlines(b);
            b = m_Parameters.getBoolean(prefix+"omitdeclaration",false);
            xo.setOmitDeclaration(b);
            b = m_Parameters.getBoolean(prefix+"omitencoding", false);
            xo.setOmitEncoding(b);
            b = m_Parameters.getBoolean(prefix+"textnormalize",false);
            xo.setTextNormalize(b);
            return xo;
        } catch (Exception e) {
            String msg = "Error parsing " + prefix + " settings";
            Log.println(msg);
            throw new GoProException(msg,e);
        }
    }


    /**
     * The xml directory is always created. The html and attachments directories are created only
     * when their flags are set.
     */
    private void setupOutputRoot() throws GoProException {
        // Holds the directory being created, so the error message can name it.
        String dir="";

		try {
		    // Setup output storage (xml directory: where to write the xml dumps)
		    
		    dir = m_sOutputRoot + File.separator + "xml";
		    (new File(dir)).mkdirs(); 

		    // Setup output storage (html directory: where to write the html dumps)
		    
		    if (m_bOutputHTML) {
                dir = m_sOutputRoot + File.separator + "html";
                (new File(dir)).mkdirs(); 
            }
		  
            // Setup attachment directory

            if (m_bOutputAttachments) {
                dir = m_sOutputRoot + File.separator + "attachments";
                (new File(dir)).mkdirs();
            } 
            
		} catch (Exception e) {
		    String msg= "Problem setting up " + dir;
            throw new GoProException(msg,e);     
        }  
    }
    
}
