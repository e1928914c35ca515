package net.torterex.gdr.readers;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import net.torterex.gdr.IO;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Reader;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The MailReader reads the new messages of a mail box over POP3 or IMAP and returns one document
 * per message, with the items the mail writers take.
 */
public class MailReader extends Reader {

	private static String[][] paramInfo = {
		{"host", "default 127.0.0.1, mandatory, name of the host with the mail box"},
		{"user", "default empty, mandatory, the user of the mail box"},
		{"password", "default empty, mandatory, the password of the mail box"},
		{"protocol", "default pop3, optional, pop3 or imap"},
		{"folder", "default INBOX, optional, the folder to read"}
	};

	public Hashtable getKnownParameters() {
		Hashtable known = super.getKnownParameters();
		for (int i = 0; i < paramInfo.length; i++) {
			Parameter p = new Parameter(paramInfo[i][0], null);
			p.setDescription(paramInfo[i][1]);
			known.put(paramInfo[i][0], p);
		}
		return known;
	}

	public MailReader() {
		parameters.putString("host", "127.0.0.1");
	}

	public String getType() {
		return "MailReader";
	}

	private static String addresses(Address[] a) {
		String s = "";
		for (int i = 0; a != null && i < a.length; i++)
			s += (i > 0 ? ", " : "") + ((InternetAddress)a[i]).toUnicodeString();
		return s;
	}

	/** the text of a message: the first text part of a multipart one */
	private static String text(Part p) throws Exception {
		Object content = p.getContent();
		if (content instanceof Multipart) {
			Multipart mp = (Multipart) content;
			for (int i = 0; i < mp.getCount(); i++) {
				String s = text(mp.getBodyPart(i));
				if (s != null)
					return s;
			}
			return null;
		}
		return p.isMimeType("text/*") ? content.toString() : null;
	}

	private static void addItem(Element items, String name, String value) {
		Element item = new Element("item");
		item.setAttribute("name", name);
		item.setAttribute("type", "TEXT");
		item.setText(value == null ? "" : value);
		items.addContent(item);
	}

	/**
	 * Reads the messages not read before, at most 'maxreturn'. Over IMAP a message read is marked
	 * seen; POP3 keeps no such mark, so there it is deleted from the mail box.
	 */
	public List read() {
		List l = new LinkedList();
		try {
			String protocol = parameters.getString("protocol", "pop3").toLowerCase();
			Session session = Session.getInstance(System.getProperties());
			Store store = session.getStore(protocol.equals("") ? "pop3" : protocol);
			store.connect(parameters.getString("host"), parameters.getString("user"), parameters.getString("password"));
			try {
				String name = parameters.getString("folder");
				Folder folder = store.getFolder(name.equals("") ? "INBOX" : name);
				folder.open(Folder.READ_WRITE);
				boolean pop3 = !protocol.equals("imap");
				int maxRet = getMaxReturn();
				Message[] messages = folder.getMessages();
				for (int i = 0; i < messages.length && l.size() < maxRet; i++) {
					Message m = messages[i];
					if (m.isSet(Flags.Flag.SEEN) && !pop3)
						continue;
					Document doc = IO.makeXMLDocument(this);
					Element items = new Element("items");
					addItem(items, "from", addresses(m.getFrom()));
					addItem(items, "to", addresses(m.getRecipients(Message.RecipientType.TO)));
					addItem(items, "cc", addresses(m.getRecipients(Message.RecipientType.CC)));
					addItem(items, "subject", m.getSubject());
					addItem(items, "body", text(m));
					doc.getRootElement().addContent(items);
					l.add(doc);
					m.setFlag(pop3 ? Flags.Flag.DELETED : Flags.Flag.SEEN, true);
				}
				folder.close(true);
			} finally {
				store.close();
			}
		} catch (Exception e) {
			setError("reading", e);
			router.getLog().error(e);
		}
		return l;
	}

	public static String getDescription() {
		return "The MailReader reads new messages from a mail box over POP3 or IMAP and returns one document per message.";
	}

	public static String getDocumentDesc() {
		return getStandardDocument("MailReader", "MyMailReader", false)
			+ "<br><code>" + htmlSpace(3) + htmlTag("items") + "<br>"
			+ htmlSpace(6) + "&lt;item name=\\\"from\\\" type=\\\"TEXT\\\"&gt;anna@mail.example" + htmlTag("/item") + "<br>"
			+ htmlSpace(6) + "&lt;item name=\\\"to\\\" type=\\\"TEXT\\\"&gt;bob@mail.example" + htmlTag("/item") + "<br>"
			+ htmlSpace(6) + "&lt;item name=\\\"cc\\\" type=\\\"TEXT\\\"&gt;" + htmlTag("/item") + "<br>"
			+ htmlSpace(6) + "&lt;item name=\\\"subject\\\" type=\\\"TEXT\\\"&gt;News" + htmlTag("/item") + "<br>"
			+ htmlSpace(6) + "&lt;item name=\\\"body\\\" type=\\\"TEXT\\\"&gt;Hello" + htmlTag("/item") + "<br>"
			+ htmlSpace(3) + htmlTag("/items") + "<br>" + htmlTag("/document") + "</code>";
	}
}
