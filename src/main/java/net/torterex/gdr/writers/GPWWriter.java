/*
 * Sends an incoming document to a remote service as one page request with attachments. All
 * attachments are kept in one map keyed by content id, which every step below reads and changes.
 * write first collects the root-level attachment elements, then runs ProcessDocument on each
 * document element. That step registers URL or inline Base64 attachments and, when the gpw:format
 * item is pdf, writes the cid-referenced images of the body HTML to disk, renders the document to
 * PDF through XSLT and FOP, and adds the PDF as a new attachment. Finally every map entry is
 * uploaded through the proxy, followed by the serialized document.
 */
package net.torterex.gdr.writers;

import is.hugvit.bird.BirdServiceProxy;
import is.hugvit.io.ByteArrayInputStreamEx;
import is.hugvit.io.ByteArrayOutputStreamEx;
import is.hugvit.io.InputStreamDataSource;
import is.hugvit.util.UID;
import is.hugvit.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import net.torterex.gdr.Base64;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Router;
import net.torterex.gdr.Writer;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.fop.apps.Driver;
import org.apache.fop.configuration.Configuration;
import org.apache.fop.messaging.MessageHandler;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** The GPWWriter.<br/>
 * Writes to a GoProWeb service<br/>
 */
public final class GPWWriter
  extends Writer {
  private List list = new ArrayList();

  /**
   * Static, so one factory serves every instance and every document.
   */
  private final static TransformerFactory tranfactory = TransformerFactory.newInstance();

  private final static boolean TEST = false;

  /**
   * Name and description pairs that getKnownParameters turns into Parameter entries.
   */
  private static String[][] paramInfo = {
      {"url", "default empty, mandatory The URL for the web service"},
      {"xsl_pdf_url",
        "default empty, Specifies url for a custom XSL transformation for PDF, if none specified then an internal one is used"},
      {
      "external_parameters", "XML file descriping all the external parameters required for this Writer"}};

  /**
   * Starts from the parent's table and adds one Parameter per paramInfo row, with a null value and
   * its description; a row replaces any parent entry of the same name.
   */
  public Hashtable getKnownParameters() {
    Hashtable known = super.getKnownParameters();
    for (int i = 0; i < paramInfo.length; i++) {
      String name = paramInfo[i][0];
      Parameter p = new Parameter(name, null);
      p.setDescription(paramInfo[i][1]);
      known.put(name, p);
    }
    return known;
  }

  /**
   * Default settings: a service URL and an external_parameters XML fragment that declares one
   * select input, gpw:type, with one option whose value packs a location and a pagetype separated
   * by a semicolon.
   */
  public GPWWriter() {
    parameters.putString("url", "http://myserver/bird/services/bird");
    StringBuffer s = new StringBuffer(1024);
    s.append("<input label=\"Tegund\" name=\"gpw:type\" type=\"select\">\r\n");
    s.append(
        "<option value=\"location=Folder1\\Folder2;pagetype=News\">Fréttir</option>\r\n");
    s.append("</input>\r\n");
    parameters.putString("external_parameters", s.toString());
  }

  public final String getType() {
    return "GPWWriter";
  }

  public static String getDescription() {
    return "This writer writes to a GoProWeb Service";
  }

  public static String getDocumentDesc() {
    return "The format is the GDF format";
  }

  /**
   * Each attachment child with a url attribute becomes a URLDataSource. A missing filename is
   * taken from the URL, and a missing cid falls back to that filename. Without a url, non-empty
   * element text is Base64-decoded into an in-memory source. Elements with neither are left
   * untouched, and a repeated cid replaces the earlier map entry.
   */
  private final static void addDocumentAttachments(Element doc, Map attachments) throws
      Exception {
    Iterator it = doc.getChildren("attachment").iterator();
    while (it.hasNext()) {
      Element e = (Element) it.next();
      String cid = e.getAttributeValue("cid");
      String mime = e.getAttributeValue("mime");
      String filename = e.getAttributeValue("filename");
      String surl = e.getAttributeValue("url");
      String content = e.getText();
      if (surl != null) {
        URL url = new URL(surl);
        if (filename == null) {
          filename = Util.getFilename(url);
          e.setAttribute("filename", filename);
        }
        if (cid == null) {
          cid = filename;
          e.setAttribute("cid", cid);
        }
        DataSource ds = new URLDataSource(url);
        attachments.put(cid, ds);
        // The uploaded XML then refers to the content only through its cid.
        e.removeAttribute("url");
      }
      else if (!content.equals("")) {
        byte[] b = Base64.decode(content.toCharArray());
        InputStream in = new ByteArrayInputStream(b);
        attachments.put(cid, new InputStreamDataSource(in, mime, filename));
        // The decoded bytes now travel as an attachment, so the copy in the XML text is dropped.
        e.setText(null);
      }
    }
  }

  /**
   * Root-level attachments point at local files; only the path of the URL is used, so
   * file:/tmp/a.gif becomes /tmp/a.gif. A missing url attribute makes new URL throw, which fails
   * the whole write.
   */
  private final static void addTemporaryAttachments(Element root, Map attachments) throws
      MalformedURLException {
    Iterator i = root.getChildren("attachment").iterator();
    while (i.hasNext()) {
      Element att = (Element) i.next();
      String cid = att.getAttributeValue("cid");
      String url = att.getAttributeValue("url");
      URL u = new URL(url);
      File file = new File(u.getPath());
      DataSource ds = new FileDataSource(file);
      attachments.put(cid, ds);
    }
    // Removed only after the loop so the iterator over the live child list stays valid, and so
    // these elements are absent from the uploaded XML.
    root.removeChildren("attachment");
  }

  private final static Element getItem(Element doc, String name) {
    Iterator i = doc.getChildren("item").iterator();
    while (i.hasNext()) {
      Element item = (Element) i.next();
      String n = item.getAttributeValue("name");
      if (n != null && n.equals(name)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Returns the item's text child, or else the first text inside its textlist; an absent item
   * gives "" so callers can compare with equals directly.
   */
  private final static String getValue(Element doc, String name) {
    Element item = getItem(doc, name);
    if (item != null) {
      Element e = item.getChild("text");
      if (e == null) {
        e = item.getChild("textlist").getChild("text");
      }
      return e.getText();
    }
    return "";
  }

  /**
   * A FileDataSource is returned as its own file without copying.
   */
  private final static File extractFile(DataSource ds, File dir) throws
      Exception {
    if (ds instanceof FileDataSource) {
      FileDataSource fds = (FileDataSource) ds;
      return fds.getFile();
    }
    else if (ds instanceof URLDataSource) {
      URLDataSource uds = (URLDataSource) ds;
      URL url = uds.getURL();
    }
    // Every other source is streamed into a new file in dir, named by UID.getUID(); the finally
    // block closes both streams even if copying fails.
    File file = new File(dir, UID.getUID());
    FileOutputStream out = new FileOutputStream(file);
    InputStream in = ds.getInputStream();
    try {
      Util.writeStream(in, out);
    }
    finally {
      out.close();
      in.close();
    }
    return file;
  }

  /**
   * Walks the element tree depth first and checks src before href on each element. For a value
   * such as cid:logo it looks up logo in the map. On a hit the entry is removed, so it is not
   * uploaded on its own. Unknown cids stay as they are.
   */
  private final static void extractAttachments(List list, Element e, Map attachments,
                                               File dir) throws Exception {
    String att[] = {
        "src", "href"};
    Iterator i = e.getChildren().iterator();
    while (i.hasNext()) {
      Element tag = (Element) i.next();
      for (int j = 0; j < att.length; j++) {
        String s = tag.getAttributeValue(att[j], "");
        if (s.startsWith("cid:")) {
          String cid = s.substring(4);
          DataSource ds = (DataSource) attachments.get(cid);
          if (ds != null) {
            attachments.remove(cid);
            // Links only drop the map entry. Other elements get the content written into dir and
            // the attribute rewritten to the bare file name, which FOP resolves against baseDir.
            if (!tag.getName().equals("a")) {
              File file = extractFile(ds, dir);
              list.add(file);
              tag.setAttribute(att[j], file.getName());
            }
            // Once one attribute matched, the other is not examined.
            break;
          }
        }
      }
      extractAttachments(list, tag, attachments, dir);
    }
  }

  /**
   * Serializes the whole document element, renders it through a stylesheet into a FOP driver set
   * to PDF, and adds the result as a new attachment.
   */
  private final static void generatePDF(Element doc, Map attachments, File dir,
                                        String pdf_url) throws Exception {
    System.out.println("GPWWriter.generatePDF");
    // FOP's Configuration is static, so this base directory applies process-wide to relative image
    // paths.
    Configuration.put("baseDir", dir.getAbsolutePath());
    //generate FOP tree;
    ByteArrayOutputStreamEx xml_out = new ByteArrayOutputStreamEx(4096);
    XMLOutputter xml_outputter = new XMLOutputter();
    xml_outputter.output(doc, xml_out);
    Driver driver = new Driver();
    ByteArrayOutputStreamEx pdf_out = new ByteArrayOutputStreamEx(4096);
    Logger log = new ConsoleLogger(ConsoleLogger.LEVEL_WARN);
    MessageHandler.setScreenLogger(log);
    driver.setLogger(log);
    driver.setOutputStream(pdf_out);
    driver.setRenderer(Driver.RENDER_PDF);
    InputStream gdf_fop;
    // An empty pdf_url selects the bundled stylesheet, whose two image resources are copied into
    // dir first.
    if (!pdf_url.equals("")) {
      URL url = new URL(pdf_url);
      gdf_fop = url.openStream();
    }
    else {
      gdf_fop = GPWWriter.class.getResourceAsStream("gdf_fop.xsl");
      String[] names = {"_hugvit_header.gif", "_hugvit_footer.gif"};
      for (int i = 0; i < names.length; i++) {
        InputStream in = GPWWriter.class.getResourceAsStream(names[i]);
        OutputStream out = new FileOutputStream(new File(dir, names[i]));
        Util.writeStream(in, out);
        out.close();
        in.close();
      }
    }
    //generate PDF
    Transformer transformer;
    try {
      transformer = tranfactory.newTransformer(new StreamSource(gdf_fop));
    }
    finally {
      // The stylesheet stream is closed once the transformer is compiled, whether or not
      // compilation succeeded.
      gdf_fop.close();
    }
    StreamSource xmlsource = new StreamSource(new ByteArrayInputStreamEx(xml_out));
    // The XSLT output is fed as SAX events to FOP, which writes the PDF bytes into pdf_out.
    transformer.transform(xmlsource, new SAXResult(driver.getContentHandler()));
    //attach
    ByteArrayInputStreamEx in = new ByteArrayInputStreamEx(pdf_out);
    String cid = UID.getUID();
    String filename = "pdf_file.pdf";
    attachments.put(cid, new InputStreamDataSource(in, "application/pdf", filename));
    Element att = new Element("attachment");
    att.setAttribute("cid", cid);
    att.setAttribute("filename", filename);
    doc.addContent(att);
  }

  /**
   * Attachments are registered before extraction so that cid references in the body can find them.
   * PDF work happens only when the body item holds an html child.
   */
  private final static void ProcessDocument(Router router, Element doc, Map attachments,
                                            String pdf_url) throws Exception {
    //add document attachments
    addDocumentAttachments(doc, attachments);
    //check format
    String value = getValue(doc, "gpw:format");
    if (value.equals("pdf")) {
      //working directory for the extracted files
      File dir = new File(router.getWebRoot(), "WEB-INF/attachments");
      dir.mkdirs();
      //generate PDF
      Element item = getItem(doc, "body");
      if (item != null) {
        Element html = item.getChild("html");
        if (html != null) {
          List list = new ArrayList();
          extractAttachments(list, html, attachments, dir);
          // Extracted files are deleted only after generatePDF, because FOP reads them during
          // rendering.
          generatePDF(doc, attachments, dir, pdf_url);
          Iterator i = list.iterator();
          while (i.hasNext()) {
            File file = (File) i.next();
            file.delete();
          }
        }
      }
    }
  }

  /**
   * Returns 0 on success. Any exception is recorded with setError and logged, and the method
   * returns 1.
   */
  public final int write(Document document) {
    try {
      System.out.println("GPWWriter.write");
      String pdf_url = parameters.getString("xsl_pdf_url");
      if (pdf_url == null) {
        pdf_url = "";
      }
      //add attachments
      Map attachments = new HashMap();
      Element root = document.getRootElement();
      addTemporaryAttachments(root, attachments);
      //process documents
      Iterator i = root.getChildren("document").iterator();
      while (i.hasNext()) {
        Element doc = (Element) i.next();
        System.out.println("GPWWriter.processDocument");
        ProcessDocument(getRouter(), doc, attachments, pdf_url);
      }
      //save to GPW
      String url = parameters.getString("url");
      BirdServiceProxy proxy = new BirdServiceProxy(url);
      // Whatever is left in the map is uploaded; HashMap order leaves the upload order undefined.
      i = attachments.keySet().iterator();
      while (i.hasNext()) {
        String cid = (String) i.next();
        DataSource ds = (DataSource) attachments.get(cid);
        proxy.addAttachment(cid, ds);
      }
      XMLOutputter outputter = new XMLOutputter();
      // Serialized only after processing, so the rewritten attributes and added PDF attachment
      // elements are included.
      String xml = outputter.outputString(document);
      proxy.createPage(xml);
      return 0;
    }
    catch (Exception e) {
      this.setError("writing", e);
      router.getLog().error(e);
    }
    return 1;
  }
}
