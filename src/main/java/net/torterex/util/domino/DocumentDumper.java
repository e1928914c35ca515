/*
 * Writes one Notes document to disk as an XML file, optionally as an HTML file, and optionally
 * copies its file attachments into a separate directory. The document's subject, base file name
 * and JDOM tree all come from a formatter held in a static field, which every instance shares
 * along with the two outputters and a running attachment counter. dump builds the JDOM tree, adds
 * an attachments element when dumpAttachments returns any entries, then writes the XML and HTML
 * files. Every target path is resolved and checked against its output directory before anything is
 * written.
 */
package net.torterex.util.domino;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.transform.Transformer;

import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;

import net.torterex.GoProException;
import net.torterex.util.Log;
import net.torterex.util.XSLTransformer;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Class for dumping a single Notes document.
 * 
 * @see net.torterex.util.domino.DatabaseDumper
 */
public class DocumentDumper {
    /**
     * The Notes document this instance dumps, set once by the constructor.
     */
    Document m_Doc;
    /**
     * Shared by all instances, so replacing it through setDocumentFormatter changes the subject,
     * base names and XML of every dump that follows.
     */
    static DocumentFormatter m_DocumentFormatter = new DefaultDocumentFormatter();
    static XMLOutputter m_XMLOutputter = new XMLOutputter();
    static XMLOutputter m_HTMLOutputter = new XMLOutputter();
    /**
     * Running total across all instances; dump adds the number of attachment entries it reports,
     * and only setAttachmentsDumped lowers or resets it.
     */
    static int m_iAttachmentsDumped = 0;

    static void setAttachmentsDumped(int count) {
        m_iAttachmentsDumped = count;
    }

    static int getAttachmentsDumped() {
        return m_iAttachmentsDumped;
    }

    static void setXMLOutputter(XMLOutputter x) {
        m_XMLOutputter = x;
    }

    static void setHTMLOutputter(XMLOutputter x) {
        m_HTMLOutputter = x;
    }

    /**
     * Tries the name as given, then with this package prepended, so "GoProCaseDocumentFormatter"
     * fails first and then loads net.torterex.util.domino.GoProCaseDocumentFormatter. A missing
     * class, a failed no-argument construction or a wrong type all land in the catch blocks. If
     * both attempts fail, both errors are logged and a DefaultDocumentFormatter is installed, so
     * the field is never left unset.
     */
    static void setDocumentFormatter(String sdf) {
        String success = "Loaded document formatter of type ";
        try {
            // First assume we what they typed in is the full
            // classname
            m_DocumentFormatter = (DocumentFormatter) Class.forName(sdf).newInstance();
            Log.println(success + sdf);
        } catch (Exception e1) {
            String err1 = "Error loading document formatter '" + sdf + "': " + e1.toString();
            String sdf2 = "net.torterex.util.domino." + sdf;
            try {
                // now assume what they typed was a unique package + classname
                // combination
                m_DocumentFormatter = (DocumentFormatter) Class.forName(sdf2).newInstance();
                Log.println(success + sdf2);
            } catch (Exception e2) {
                String err2;
                // give up and use the default
                Log.println(err1);
                err2 = "Error loading document formatter '" + sdf2 + "': " + e2.toString();
                Log.println(err2);
                m_DocumentFormatter = new DefaultDocumentFormatter();
                Log.println("Using default document formatter");
            }
        }
    }

    public DocumentDumper(Document doc) {
        m_Doc = doc;
    }

    /**
     * Dumps a notes document.
     * 
     * @param String outputRoot xml directory tree root
     * @param Transformer transXML XML output transformer
     * @param Transformer transHTML HTML output transformer for payload
     * @param boolean bHTML true to generate HTML
     * @param boolean bAttachments true to save attachments
     * 
     * @return Element JDOM Element representing this subtree, describing the document
     * 
     * @throws Exception on problems reading the document or writing the output
     */
    public Element dump(String outputRoot, Transformer transXML, Transformer transHTML,
            boolean bHTML, boolean bAttachments) throws Exception {

        // Only path strings are built here; nothing creates these directories, and
        // FileOutputStream fails if a parent directory does not exist.
        String outputDirXML = outputRoot + File.separator + "xml";
        String outputDirHTML = outputRoot + File.separator + "html";
        String outputDirAttachments = outputRoot + File.separator + "attachments";

        String subject, form, unid, xmlbasename;

        Element e = new Element("document");

        form = m_Doc.getItemValueString("form");
        e.setAttribute("form", form);

        unid = m_Doc.getUniversalID();
        e.setAttribute("unid", unid);

        subject = m_DocumentFormatter.getSubject(m_Doc);
        xmlbasename = m_DocumentFormatter.getXMLBaseName(m_Doc);
        Log.verbose_println("Dumping " + subject);
        e.setAttribute("xmlbasename", xmlbasename);

        // The subject attribute is added only when it is non-empty, while form, unid, xmlbasename
        // and created are always added.
        if (subject != null && !"".equals(subject)) {
            e.setAttribute("subject", subject);
        }
        e.setAttribute("created", m_Doc.getCreated().getGMTTime());

        // The path is checked before anything is written, so a base name containing ".." or
        // separators that resolves outside the xml directory raises an IOException instead of
        // creating a file.
        String filenameXML = outputDirXML + File.separator
                + m_DocumentFormatter.getXMLBaseName(m_Doc) + ".xml";
        Log.verbose_println("XML " + filenameXML);
        if (!isInsideDirectory(outputDirXML, filenameXML)) {
            throw new IOException("File name '" + filenameXML + "' lies outside of '"
                    + outputDirXML + "'");
        }
        // The tree is built before the attachments are handled so that their element can be added
        // to its root, and the same tree feeds both the XML and HTML output.
        org.jdom.Document xmldoc = m_DocumentFormatter.createJDOMDocument(m_Doc);

        if (bAttachments) {
            Vector vAttachments = dumpAttachments(outputDirAttachments);
            if (vAttachments != null && vAttachments.size() > 0) {
                // An entry is counted even when handleAttachment logged a failure to write that
                // file.
                m_iAttachmentsDumped += vAttachments.size();
                e.setAttribute("hasattachments", "true");
                Element root = xmldoc.getRootElement();
                Element fa = new Element("attachments");
                root.addContent(fa);
                for (int i = 0; i < vAttachments.size(); i++) {
                    Element file = new Element("file");
                    fa.addContent(file);
                    Vector vAttachmentInfo = (Vector) vAttachments.elementAt(i);
                    String filename = (String) vAttachmentInfo.elementAt(0);
                    String filesize = (String) vAttachmentInfo.elementAt(1);
                    String filetype = (String) vAttachmentInfo.elementAt(2);
                    file.addContent(filename);
                    file.setAttribute("size", filesize);
                    file.setAttribute("type", filetype);
                }
            }
        }

        // With a transformer, only the transformed tree is written; otherwise the raw tree is. In
        // both branches the stream is closed in finally, even if output throws.
        if (transXML != null) {
            org.jdom.Document xmldocout = XSLTransformer.transform(xmldoc, transXML);
            FileOutputStream fosXML = new FileOutputStream(filenameXML);
            try {
                m_XMLOutputter.output(xmldocout, fosXML);
            } finally {
                fosXML.close();
            }
        } else {
            FileOutputStream fosXML = new FileOutputStream(filenameXML);
            try {
                m_XMLOutputter.output(xmldoc, fosXML);
            } finally {
                fosXML.close();
            }
        }

        // The HTML is transformed from the untransformed tree, so it includes the attachments
        // element but none of the XML transformer's changes.
        if ((outputDirHTML != null) && (transHTML != null) && bHTML) {
            String filenameHTML = outputDirHTML + File.separator
                    + m_DocumentFormatter.getXMLBaseName(m_Doc) + ".html";
            Log.verbose_println("HTML " + filenameHTML);
            if (!isInsideDirectory(outputDirHTML, filenameHTML)) {
                throw new IOException("File name '" + filenameHTML + "' lies outside of '"
                        + outputDirHTML + "'");
            }
            org.jdom.Document htmldoc = XSLTransformer.transform(xmldoc, transHTML);
            FileOutputStream fosHTML = new FileOutputStream(filenameHTML);
            try {
                m_HTMLOutputter.output(htmldoc, fosHTML);
            } finally {
                fosHTML.close();
            }
        } else {
            Log.verbose_println("No HTML transformation because of a missing html output dir, "
                    + "transformer or interest");
        }
        // The returned element holds only summary attributes; the document content is in the
        // written files.
        return e;
    }

    /**
     * Dumps attachments to a Lotus Notes document.
     * 
     * @param path String file path of destination directory
     * 
     * @return Vector Vector of Vector with each of the inner Vectors having the filename, filesize,
     * and filetype, or null if the document has no attachments or no path was given
     * 
     * @throws Exception on problems reading the document or reporting embedded objects
     */
    public Vector dumpAttachments(String path) throws Exception {
        // Null is returned when there are no embedded objects, when the path is null or empty, or
        // when there is no $FILE item; in that last case non-attachment objects are still reported
        // below.
        Vector vReturn = null;
        if (m_Doc.hasEmbedded()) {
            if (path == null || "".equals(path)) {
                Log.verbose_println("Skipping attachments because of missing attachment path");
                return null;
            }
            // Attachments are found by scanning every item of type ATTACHMENT; the item's value
            // string is the attachment name passed to getAttachment.
            if (m_Doc.hasItem("$FILE")) {
                vReturn = new Vector();
                Vector vItems = m_Doc.getItems();
                for (int i = 0; i < vItems.size(); i++) {
                    Item item = (Item) vItems.elementAt(i);
                    if (item.getType() == Item.ATTACHMENT) {
                        String filename = item.getValueString();
                        EmbeddedObject eo = m_Doc.getAttachment(filename);
                        Vector vEOInfo = new Vector();
                        String eoname = eo.getSource();
                        vEOInfo.addElement(eoname);
                        vEOInfo.addElement(Integer.toString(eo.getFileSize()));
                        // find the last dot to get the file extension
                        int dot = eoname.indexOf('.');
                        while (dot > -1) {
                            int tmp = eoname.indexOf('.', dot + 1);
                            if (tmp == -1) {
                                break;
                            } else {
                                dot = tmp;
                            }
                        }
                        String postfix = "";
                        if (dot > -1) {
                            postfix = eoname.substring(dot + 1);
                        }
                        vEOInfo.addElement(postfix);
                        // handleAttachment logs and swallows its own errors, so the info entry is
                        // added whether or not the file was written.
                        handleAttachment(eo, path);
                        vReturn.addElement(vEOInfo);
                    }
                }
            }
            // Embedded objects other than EMBED_ATTACHMENT are only reported, never written. This
            // loop runs even when no $FILE item was found.
            Vector vEO = m_Doc.getEmbeddedObjects();
            for (int i = 0; i < vEO.size(); i++) {
                EmbeddedObject eo = (EmbeddedObject) vEO.elementAt(i);
                if (eo.getType() != EmbeddedObject.EMBED_ATTACHMENT) {
                    handleObject((EmbeddedObject) vEO.elementAt(i));
                }
            }
        }
        return vReturn;
    }

    /**
     * The target is path, separator, base name, ".", source name; base "ABC" and source "a.pdf"
     * give "<path>/ABC.a.pdf". Any failure, including a path outside the directory, is logged and
     * the method returns normally.
     */
    private void handleAttachment(EmbeddedObject eo, String path) throws GoProException {
        String filename = "";
        try {
            filename = path + File.separator + m_DocumentFormatter.getXMLBaseName(m_Doc) + "."
                    + eo.getSource();
            Log.verbose_println("Attachment, " + eo.getFileSize() + " bytes, " + filename);
            if (!isInsideDirectory(path, filename)) {
                throw new IOException("Attachment file name '" + filename
                        + "' lies outside of '" + path + "'");
            }

            // TODO handle large attachments
            BufferedInputStream bis = new BufferedInputStream(eo.getInputStream());
            BufferedOutputStream bos = null;
            // Copies in chunks of up to 10000 bytes until read reports no more bytes, so the whole
            // attachment never has to be held in memory.
            byte[] buff = new byte[10000];
            int len;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(filename));
                while ((len = bis.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }

                bos.flush();
            } finally {
                // The output stream is closed first, and the nested finally makes sure the input
                // stream is closed even if closing the output throws.
                try {
                    if (bos != null) bos.close();
                } finally {
                    bis.close();
                }
            }
        } catch (Exception e) {
            String msg = "Problem saving attachments '" + filename + "'.  I will try to continue "
                    + "anyway";
            Log.println(msg);
            Log.print_exception(e);
        }
    }

    /**
     * Canonical paths resolve ".." and links: dir "/out/xml" with file "/out/xml/../x.xml" gives
     * "/out/x.xml", which does not start with "/out/xml/", so the result is false.
     */
    private static boolean isInsideDirectory(String dir, String filename) throws IOException {
        String basePath = new File(dir).getCanonicalPath();
        String filePath = new File(filename).getCanonicalPath();
        // The trailing separator stops a sibling such as "/out/xmlother/f" from matching the base
        // "/out/xml".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Only logs a warning naming the object and returns; any exception while reading the subject
     * or name is wrapped in a GoProException.
     */
    private void handleObject(EmbeddedObject eo) throws Exception {
        // TODO handle embedded objects
        try {
            Log.println("Warning: document '" + m_DocumentFormatter.getSubject(m_Doc)
                    + "' has an object which will not be dumped: '" + eo.getName() + "'");
            return;
        } catch (Exception e) {
            throw new GoProException("Problem reporting objects", e);
        }
    }

}
