package net.torterex.util;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import net.torterex.GoProException;

import org.jdom.Document;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * Utility class for XSL transformations of JDOM documents.  Factory class for Transformer
 */

public class XSLTransformer {

    /**
     * Runs the stylesheet over the JDOM document and returns the result as a new JDOM document.
     * Any TransformerException is rethrown as a GoProException.
     */
    public static Document transform(Document in, Transformer trans) throws GoProException {
	try {
	    JDOMResult out = new JDOMResult();
	    trans.transform(new JDOMSource(in), out);
	    return out.getDocument();
	}
	catch (TransformerException e) {
	    throw new GoProException("XSLT Transformation failed", e);
	}
    }
    
    /**
     * xsl is a system ID, such as a file path or URL. Each call uses a fresh TransformerFactory.
     */
    public static Transformer createTransformer(String xsl) throws GoProException {
	try {
	    return TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
	}
	catch (TransformerException e) {
	    throw new GoProException("Transformer creation failed", e);
	}
    }
   
    
}
