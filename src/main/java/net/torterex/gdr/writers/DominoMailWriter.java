/*
 * Sends an email memo through Lotus Domino, built from an XML document whose /document/items/item
 * elements carry the mail fields in their name attribute. write checks the connection held by the
 * inherited DominoHelper and fetches its database. It then calls setMailFields to reset and fill
 * the instance fields from the document, builds a Memo document from those fields and sends it to
 * the to list. The fields are instance state rewritten on every call, so write relies on
 * setMailFields having run earlier in the same call.
 */
package net.torterex.gdr.writers;

import java.util.Iterator;

import lotus.domino.Database;
import lotus.domino.NotesException;

import org.jdom.Document;
import org.jdom.Element;

public class DominoMailWriter extends DominoNOPWriter
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/writers/DominoMailWriter.java 2     20.09.05 9:38 Usr $";
	/** send to */
	String to = "";
	/** subject of memo */
	String subject = "";
	/** send from */
	String from = "";
	/** carbon copy */
	String cc = "";
	/** blind carbon copy */
	String bcc = "";
	/** Actual body */
	String body = "";
	
	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#getType()
	 */
	@Override
	public String getType()
	{
		return "DominoMailWriter";
	}
	/**
	 * Gets the fields from the document
	 * 
	 * @param d the document to work on
	 * @throws Exception
	 */
	void setMailFields(Document d) throws Exception
	{
		// Clear every field first so that text from an earlier document cannot carry over when
		// this document lacks that item.
		to = "";
		subject = "";
		from = "";
		cc = "";
		bcc = "";
		body = "";
		// JDOM getChild returns null when there is no items element, so this chain then throws a
		// NullPointerException, which write catches and turns into a failure result.
		Iterator i = d.getRootElement().getChild("items").getChildren().iterator();
		while (i.hasNext())
		{
			Element item = (Element) i.next();
			String name = item.getAttributeValue("name");
			// Names are matched ignoring case, and unknown names are skipped. When a name repeats,
			// the last item's text wins. An item without a name attribute gives null here, and the
			// call throws.
			if (name.equalsIgnoreCase("to"))
				to = item.getText();
			else if (name.equalsIgnoreCase("subject"))
				subject = item.getText();
			else if (name.equalsIgnoreCase("from"))
				from = item.getText();
			else if (name.equalsIgnoreCase("cc"))
				cc = item.getText();
			else if (name.equalsIgnoreCase("bcc"))
				bcc = item.getText();
			else if (name.equalsIgnoreCase("body"))
				body = item.getText();
		}
		// At least one recipient list must be non-empty. For example, a document with only bcc set
		// passes, while one with to, cc and bcc all empty is rejected.
		if (to.equals("") && cc.equals("") && bcc.equals(""))
			throw new Exception(
					"Missing 'to', 'cc' or 'bcc' field in document");
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see net.torterex.gdr.Writer#write(org.jdom.Document)
	 */
	@Override
	public int write(Document d)
	{
		try
		{
			// With no connection the method returns 0 without building or sending anything.
			if (!dh.checkConnection()) return 0;
			Database db = dh.getDatabase();
			// A missing-recipient exception thrown here reaches the generic catch below, so write
			// returns 1.
			setMailFields(d);
			lotus.domino.Document memo = db.createDocument();
			memo.appendItemValue("Form", "Memo");
			memo.appendItemValue("Subject", subject);
			memo.appendItemValue("Body", body);
			memo.appendItemValue("blindcopyto", bcc);
			memo.appendItemValue("copyto", cc);
			// A copy of the memo is saved when it is sent.
			memo.setSaveMessageOnSend(true);
			// The false argument sends the memo without attaching its form. The recipients come
			// from the to text.
			memo.send(false, to);
			return 0;
		} catch (NotesException ne)
		{
			// A NotesException carries its message in its text field, so that text is what gets
			// recorded.
			setError("writing", ne.text);
			router.getLog().error(ne);
		} catch (Exception e)
		{
			setError("writing", e);
			router.getLog().error(e);			
		}
		// Both catch branches fall through to here, so 1 marks failure and 0 marks success.
		return 1;
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDescription()
	 */
	public static String getDescription()
	{
	  return 	"The DominoViewReader sends email via Lotus Domino<br>"+
	  					"<h3>Incoming document</h3>"+
	  					"The incoming document must hava a <code>/document/items</code> "+
	            "element with <code>/document/items/item</code> elements with the following attributes: "+
	  					"<br><ul>"+
	  					"<li><code>to</code> with the email address of the recipiend"+
	  					"<li><code>cc</code> with the cc email address, optional"+
	  					"<li><code>bcc</code> with the bcc email address, optional"+
	  					"<li><code>from</code> with the from field in the email"+
	  					"<li><code>subject</code> with the subject of the email"+
	  					"<li><code>body</code> with name content of the email message"+
	  					"</ul>";
	}

	/* 
	 * (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDocumentDesc()
	 */
	public static String getDocumentDesc()
	{
	    return 
        "<code>" +
				"&lt?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?&gt;<br>"+
				htmlTag("document")+"<br>"+
				htmlSpace(3)+htmlTag("items")+"<br>"+
				htmlSpace(6)+"&lt;item name=\\\"to\\\"&gt;jroe@mail.example"+htmlTag("/item")+"<br>"+
				htmlSpace(6)+"&lt;item name=\\\"cc\\\"&gt;cc@mail.example"+htmlTag("/item")+"<br>"+
				htmlSpace(6)+"&lt;item name=\\\"bcc\\\"&gt;bcc@mail.example"+htmlTag("/item")+"<br>"+
				htmlSpace(6)+"&lt;item name=\\\"from\\\"&gt;Jane Roe"+htmlTag("/item")+"<br>"+
				htmlSpace(6)+"&lt;item name=\\\"subject\\\"&gt;News from UK"+htmlTag("/item")+"<br>"+
				htmlSpace(6)+"&lt;item name=\\\"body\\\"&gt;UK is still in Europe"+htmlTag("/item")+"<br>"+
				htmlSpace(3)+htmlTag("/items")+"<br>"+
				htmlTag("/document");
	}
}
