/*
 * Sends one plain-text email per document over SMTP. setMailFields copies the to, subject, from,
 * cc, bcc and body items into instance fields. write then builds a MimeMessage from those fields
 * and sends it through the host named by the host parameter. The fields are reset on every
 * setMailFields call, so they always hold the most recent document's values.
 */
package net.torterex.gdr.writers;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.torterex.gdr.Parameter;
import net.torterex.gdr.Writer;

import org.jdom.Document;
import org.jdom.Element;

/** The JavaSMTPMailWriter sends the items of a document as an email over SMTP.
  */
public class JavaSMTPMailWriter
  extends Writer {

  private final static String id =
      "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/writers/JavaSMTPMailWriter.java 2     20.09.05 9:38 Dev $";

  /**
   * Mail fields filled by setMailFields and read by write; each is "" when its item is absent.
   */
  String to;
  String subject;
  String from;
  String cc;
  String bcc;
  String body;

  /**
   * Set from the host parameter in init, and used as the fallback when write reads the parameter
   * again.
   */
  String host = "";

  /**
   * Describes the host parameter that getKnownParameters exposes.
   */
  private static String[][] paramInfo = {
      {
      "host",
      "default 127.0.0.1, mandatory, name of the host with the SMTP gateway"}
  };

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

  public JavaSMTPMailWriter() {
    parameters.putString("host", "127.0.0.1");
  }

  String noNull(Element e) {
    if (e != null) {
      return e.getText();
    }
    else {
      return "";
    }
  }

  /**
   * Copies the host parameter after the parent has initialised the parameters.
   */
  public void init() {
    super.init();
    host = parameters.getString("host");
  }

  /**
   * Resets every field first so values from a previous document cannot carry over. Item names are
   * matched case-insensitively, later duplicates overwrite earlier ones, and unknown names are
   * ignored. A document with only a bcc item passes the recipient check below.
   */
  void setMailFields(Document document) throws Exception {
    to = "";
    subject = "";
    from = "";
    cc = "";
    bcc = "";
    body = "";
    Iterator i = document.getRootElement().getChild("items").getChildren().
        iterator();
    while (i.hasNext()) {
      Element item = (Element) i.next();
      String name = item.getAttributeValue("name");
      if (name.equalsIgnoreCase("to")) {
        to = item.getText();
      }
      else if (name.equalsIgnoreCase("subject")) {
        subject = item.getText();
      }
      else if (name.equalsIgnoreCase("from")) {
        from = item.getText();
      }
      else if (name.equalsIgnoreCase("cc")) {
        cc = item.getText();
      }
      else if (name.equalsIgnoreCase("bcc")) {
        bcc = item.getText();
      }
      else if (name.equalsIgnoreCase("body")) {
        body = item.getText();
      }
    }
    if (to.equals("") && cc.equals("") && bcc.equals("")) {
      throw new Exception("Missing 'to', 'cc' or 'bcc' field in document");
    }
  }

  public String getType() {
    return "JavaSMTPMailWriter";
  }

  public int write(Document document) {
    try {
      setMailFields(document);
      // Reading the parameter at write time lets a host changed after init take effect.
      host = parameters.getString("host", host);
      // System.getProperties returns the JVM-wide properties, so the host is set there for the
      // whole process.
      Properties props = System.getProperties();
      props.put("mail.smtp.host", host);
      // Get a Session object
      Session session = Session.getDefaultInstance(props, null);
      // At log level 0, JavaMail prints its protocol exchange.
      if (router.getLog().getLevel() == 0) {
        session.setDebug(true);
      }
      // construct the message
      Message msg = new MimeMessage(session);
      // From is set only when given; otherwise no From address is set on the message here.
      if (!from.equals("")) {
        msg.setFrom(new InternetAddress(from));
      }
      // Addresses are parsed in non-strict mode and may be comma-separated; an empty to yields no
      // TO recipients, which is allowed when cc or bcc is set.
      msg.setRecipients(Message.RecipientType.TO,
                        InternetAddress.parse(to, false));
      if (!cc.equals("")) {
        msg.setRecipients(Message.RecipientType.CC,
                          InternetAddress.parse(cc, false));
      }
      if (!bcc.equals("")) {
        msg.setRecipients(Message.RecipientType.BCC,
                          InternetAddress.parse(bcc, false));
      }
      msg.setSubject(subject);
      msg.setText(body);
      msg.setHeader("X-Mailer", "GoPro XML Router");
      msg.setSentDate(new Date());
      // send the thing off
      Transport.send(msg);
      // 0 means sent; any exception is recorded and logged, and 1 is returned instead.
      return 0;
    }
    catch (Exception e) {
      this.setError("writing", e);
      router.getLog().error(e);
    }
    return 1;
  }

  public static String getDescription() {
    return "The JavaSMTPMailWriter sends email using SMTP";
  }

  /**
   * HTML help text listing the recognised item names, with an example document.
   */
  public static String getDocumentDesc() {
    return
        "The incoming document must hava a <code>/document/items</code> element " +
        "with <code>/document/items/item</code> elements with the following attributes: " +
        "<br>" +
        "<ul>" +
        "<li><code>to</code> with the email address of the recipiend" +
        "<li><code>cc</code> with the cc email address, optional" +
        "<li><code>bcc</code> with the bcc email address, optional" +
        "<li><code>from</code> with the from field in the email" +
        "<li><code>subject</code> with the subject of the email" +
        "<li><code>body</code> with name content of the email message" +
        "</ul>" +
        "<br>" +
        "<h3>Example incoming document</h3>" +
        "<code>&lt?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?&gt;<br>" +
        htmlTag("document") +
        "<br>" +
        htmlSpace(3) + htmlTag("items") + "<br>" +
        htmlSpace(6) + "&lt;item name=\\\"to\\\"&gt;to@mail.example" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) + "&lt;item name=\\\"cc\\\"&gt;cc@mail.example" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) + "&lt;item name=\\\"bcc\\\"&gt;bcc@mail.example" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) + "&lt;item name=\\\"from\\\"&gt;Anna Sample" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) + "&lt;item name=\\\"subject\\\"&gt;News from UK" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) + "&lt;item name=\\\"body\\\"&gt;UK is still in Europe" +
        htmlTag("/item") + "<br>" +
        htmlSpace(3) + htmlTag("/items") + "<br>" +
        htmlTag("/document");
  }
}
