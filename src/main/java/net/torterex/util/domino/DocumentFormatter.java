package net.torterex.util.domino;

import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;

import net.torterex.util.Log;

import org.jdom.Element;

/**
 * Class used by net.torterex.util.domino.DocumentDumper to format Notes
 * documents and filenames in ways that make sense to the user of those documents.  All documents
 * share the same ability to format a JDOM Document from the Notes Document.  The subclasses should
 * handle the hand-crafted stuff like how file names should be formed and how to elegantly describe
 * a document for use further down the road.
 *
 * This class is usually extended to further format the JDOM document as it is created by
 * overriding handleJDOMDocument.  Other methods typically overridden are getXMLBaseName and
 * getSubject.
 *
 * Note: This class can do virtually anything you dream up.  If you want your own model for
 * file paths, this is your class.
 *
 * @see net.torterex.util.domino.DefaultDocumentFormatter
 * @see net.torterex.util.domino.DocumentDumper
 */
public abstract class DocumentFormatter {

    /**
     * Returns a subject for the Document, if any, or the empty String if there is no identifiable
     * subject for the Document.
     *
     * @param Document d
     * @return String
     *
     * @throws java.lang.Exception
     */
    public abstract String getSubject(Document d) throws Exception;

    /**
     * Place hook for further upstream processing of the JDOM Document before it is used by the
     * DocumentDumper
     *
     * @param doc JDOM Document representation of the Notes Document being dumped
     * @param ddoc Notes Document of the representation
     *
     * @return transformed JDOM Document
     *
     * @throws java.lang.Exception conceivable exception during processing
     */
    public org.jdom.Document handleJDOMDocument(org.jdom.Document doc, Document ddoc) throws Exception {
        // The default does nothing. It runs last in createJDOMDocument, after the info, parent,
        // responses and items elements exist, so overrides see the full tree.
        return doc;
    }

    /**
     * Return a default base file name for the Notes Document for use by the system which is dumping
     * it to the file system
     *
     * @param doc Notes Document to dump
     * @return a base (no file extension) file name for having the entire document dumped into
     */
    public String getXMLBaseName(Document doc) {
        String filename = "";
        try {
            // If the UNID cannot be read, the empty string is returned and no exception reaches
            // the caller.
            filename = doc.getUniversalID();
        } catch (Exception e) {
        } // ignore
        return filename;
    }

    /**
     * Formats a JDOM Document from a Notes Document for use in systems which expect such things,
     * like an XSL transformer.
     *
     * @param ddoc Notes Document
     *
     * @return JDOM Document of Notes Document
     */
    public org.jdom.Document createJDOMDocument(Document ddoc) {

        org.jdom.Document retdoc = new org.jdom.Document(new Element("document"));
        // Any exception is logged and the document built so far is returned. Callers may therefore
        // get a tree missing later sections, but never an exception.
        try {
            Vector items = ddoc.getItems();
            Database db = ddoc.getParentDatabase();
            String sServer = (db.getServer().length() == 0) ? "" : db.getServer();
            Element doc = retdoc.getRootElement();

            Element docInfo = new Element("info");
            doc.addContent(docInfo);
            docInfo.addContent(new Element("server").addContent(sServer));
            docInfo.addContent(new Element("databasepath").addContent(db.getFilePath()));
            docInfo.addContent(new Element("databasetitle").addContent(db.getTitle()));
            docInfo.addContent(new Element("form").addContent(ddoc.getItemValueString("form")));
            docInfo.addContent(new Element("unid").addContent(ddoc.getUniversalID()));
            docInfo.addContent(new Element("subject").addContent(getSubject(ddoc)));
            docInfo.addContent(new Element("xmlbasename").addContent(getXMLBaseName(ddoc)));

            // A parent element is only added for response documents, meaning those whose parent
            // UNID is non-empty.
            if (!ddoc.getParentDocumentUNID().equals("")) {
                String parentUNID = ddoc.getParentDocumentUNID();
                Document parentDoc =
                        ddoc.getParentDatabase().getDocumentByUNID(parentUNID);
                Element parent = new Element("parent");
                parent.addContent(new Element("unid").addContent(parentUNID));
                parent.addContent(new Element("subject").addContent(getSubject(parentDoc)));
                parent.addContent(new Element("xmlbasename").addContent(getXMLBaseName(parentDoc)));
                doc.addContent(parent);
            }

            DateTime dt = ddoc.getCreated();
            docInfo.addContent(new Element("created").addContent(dt.getGMTTime()));
            dt = ddoc.getLastModified();
            docInfo.addContent(new Element("modified").addContent(dt.getGMTTime()));
            dt = ddoc.getLastAccessed();
            docInfo.addContent(new Element("accessed").addContent(dt.getGMTTime()));
            // The current time is taken from the same DateTime object that was used for the
            // last-accessed value.
            dt.setNow();
            docInfo.addContent(new Element("thisread").addContent(dt.getGMTTime()));
            docInfo.addContent(new Element("isresponse").addContent
                    (ddoc.isResponse() ? "true" : "false"));

            DocumentCollection dc = ddoc.getResponses();
            Document rdoc = dc.getFirstDocument();
            if (rdoc != null) {
                Element responses = new Element("responses");
                while (rdoc != null) {
                    Element childrenTree = getChildrenTree(rdoc);
                    if (childrenTree != null) {
                        responses.addContent(getChildrenTree(rdoc));
                    }
                    rdoc = dc.getNextDocument(rdoc);
                }
                doc.addContent(responses);
            }
            // Releases the back-end collection handle once all responses have been walked.
            dc.recycle();

            Element eitems = new Element("items");
            for (int j = 0; j < items.size(); j++) {
                String sType = null;
                Item item = (Item) items.elementAt(j);
                switch (item.getType()) {
                    case Item.NAMES:
                        sType = "NAME";
                        break;
                    case Item.AUTHORS:
                        sType = "AUTHOR";
                        break;
                    case Item.READERS:
                        sType = "READER";
                        break;
                    case Item.TEXT:
                        sType = "TEXT";
                        break;
                    case Item.NUMBERS:
                        sType = "NUMBER";
                        break;
                    case Item.DATETIMES:
                        sType = "DATETIME";
                        break;
                    case Item.MIME_PART:
                        sType = "MIME";
                        break;
                    case Item.RICHTEXT:
                        sType = "RICHTEXT";
                        break;
                    default:
                        break;
                }
                String sName = item.getName().toLowerCase();
                // Item types not listed above are skipped, and so is "form", because it already
                // appears under info.
                if (sType != null && !sName.equals("form")) {
                    Element eitem = new Element("item");
                    eitem.setAttribute("name", sName);
                    if (item.getType() == Item.MIME_PART) {
                        MIMEEntity m = item.getMIMEEntity();
                        eitem.setAttribute("type", sType);
                        eitem.addContent(m.getContentAsText());
                    } else {
                        Vector vValues = item.getValues();
                        if (vValues == null) {
                            // Items with null or empty values produce no element at all.
                            continue;
                        }
                        if (vValues.size() > 1) {
                            // Example: a names item holding two values gives type="NAMELIST" with
                            // two <NAME> children.
                            eitem.setAttribute("type", sType + "LIST");
                            for (int i = 0; i < vValues.size(); i++) {
                                Element listitem = new Element(sType);
                                listitem.addContent(vValues.elementAt(i).toString());
                                eitem.addContent(listitem);
                            }
                        } else {
                            eitem.setAttribute("type", sType);
                            String sValue = "";
                            if (vValues.size() == 1) {
                                sValue = vValues.elementAt(0).toString();
                                eitem.addContent(sValue);
                            } else {
                                continue;
                            }
                        }
                    }
                    eitems.addContent(eitem);
                }
            }
            doc.addContent(eitems);
            // If the hook throws, retdoc keeps the tree built without it.
            retdoc = handleJDOMDocument(retdoc, ddoc);

        } catch (Exception e) {
            Log.print_exception(e);
        }
        return retdoc;
    }

    /**
     * Walks every level of responses recursively. There is no depth limit, so very deep threads
     * mean deep recursion.
     */
    private Element getChildrenTree(Document ddoc) throws Exception {
        Element document = new Element("child");
        document.setAttribute("unid", ddoc.getUniversalID());
        document.setAttribute("subject", getSubject(ddoc));
        document.setAttribute("xmlbasename", getXMLBaseName(ddoc));
        document.setAttribute("created", ddoc.getCreated().getGMTTime());
        document.setAttribute("form", ddoc.getItemValueString("form"));
        DocumentCollection dcChildren = ddoc.getResponses();
        Document docChild = dcChildren.getFirstDocument();
        if (docChild != null) {
            Element children = new Element("children");
            while (docChild != null) {
                Element cc = getChildrenTree(docChild);
                if (cc != null) {
                    children.addContent(cc);
                }
                docChild = dcChildren.getNextDocument(docChild);
            }
            // The children wrapper is only attached when at least one child was added, so leaf
            // documents carry no empty element.
            if (children.getChild("child") != null) {
                document.addContent(children);
            }
        }
        dcChildren.recycle();
        return document;
    }
}
