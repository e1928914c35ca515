/*
 * Writes the items of an incoming document to a database through JDBC, opening a new connection on
 * each write and closing it in finally. The action parameter picks the mode. updateonly runs the
 * lookup query and updates only when a row exists. both updates when the lookup finds a row and
 * inserts otherwise. Any other value inserts directly. Statements use {name} placeholders, and
 * prepareStatement turns each one into a JDBC ? and binds the text of the matching /document/items
 * child.
 */
package net.torterex.gdr.writers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import net.torterex.gdr.Parameter;
import net.torterex.gdr.Reader;
import net.torterex.gdr.Writer;

import org.jdom.Document;
import org.jdom.Element;

/**
    The JDBCWriter writes a document to any JDBC compliant datasource.<br>
  */
public class JDBCWriter
  extends Writer {
  private final static String id =
      "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/writers/JDBCWriter.java 2     20.09.05 9:38 Dev $";

  /**
   * The driver class loaded last, so Class.forName runs only when jdbc_driver changes; it starts
   * empty, so the first write always loads the driver.
   */
  private String last_driver = "";

  /**
   * Name and description pairs that getKnownParameters turns into Parameter entries.
   */
  private static String[][] paramInfo = {
      {
      "jdbc_driver",
      "default empty, mandatory The JDBC class used. For example: use COM.ibm.db2.jdbc.app.DB2 for DB2 and sun.jdbc.odbc.JdbcOdbcDriver for Sun jdbc/odbc bridge"}
      ,
      {
      "jdbc_url",
      "default emtpy, mandatory, datasource to use with the driver. For example jdbc:odbc:NameOfDatasource when using the jdbc/odbc bridge"}
      ,
      {"jdbc_user",
      "default empty, optional, the username for the JDBC session"},
      {
      "jdbc_password",
      "default empty, optional, the password for the JDBC session"},
      {
      "statement_insert",
      "Optional, the insert statement"},
      {
      "statement_update",
      "Optional, the update statement"},
      {
      "statement_lookup",
      "Optional, the select statement to the check if record exists"}
  };

  /**
   * Adds one Parameter per paramInfo row to the parent's table, replacing any parent entry of the
   * same name.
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
   * Example defaults that show the {name} placeholder syntax used by the statements.
   */
  public JDBCWriter() {
    parameters.putString("jdbc_driver", "sun.jdbc.odbc.JdbcOdbcDriver");
    parameters.putString("jdbc_url", "jdbc:odbc:MyDatabase");
    parameters.putString("jdbc_user", "admin");
    parameters.putString("jdbc_password", "MyPassword");
    parameters.putString("statement_insert",
                         "insert into MyTable (field1,field2) values({MyField1},{MyField2})");
    parameters.putString("statement_update",
                         "update MyTable set field1={MyField1},field2={MyField2} where key={MyKey1}");
    parameters.putString("statement_lookup",
                         "select keyfield from MyTable where keyfield={MyField1}");
  }

  public String getType() {
    return "JDBCWriter";
  }

  public int write(Document document) {
    Connection con = null;
    try {
      //get parameters
      String driver = parameters.getString("jdbc_driver");
      if (!last_driver.equals(driver)) {
        Class.forName(driver);
        last_driver = driver;
      }
      String url = parameters.getString("jdbc_url");
      String user = parameters.getString("jdbc_user");
      String pass = parameters.getString("jdbc_password");
      //get JDBC connection
      con = DriverManager.getConnection(url, user, pass);
      //try to get it as an update
      String action = parameters.getString("action").toLowerCase();
      boolean is_update = action.equals("updateonly");
      if (is_update || action.equals("both")) {
        String lookup = parameters.getString("statement_lookup");
        PreparedStatement pstmt = prepareStatement(con, lookup, document);
        // Only the existence of a row matters; the result set and statement are closed right after
        // the first next().
        ResultSet rs = pstmt.executeQuery();
        boolean hasRow = rs.next();
        rs.close();
        pstmt.close();
        // In updateonly mode a missing row is not an error: nothing is written and 0 is returned.
        if (is_update && !hasRow) {
          return 0;
        }
        // In both mode, a found row selects update and an empty lookup selects insert.
        is_update = hasRow;
      }
      String type = is_update ? "update" : "insert";
      // Builds the parameter name, for example statement_update.
      String statement = parameters.getString("statement_" + type);
      // With a p1 parameter set, the statement goes through getParametricString before the {name}
      // placeholders are turned into ?.
      if (parameters.getString("p1", null) != null) {
        statement = parameters.getParametricString(statement);
      }
      PreparedStatement pstmt = prepareStatement(con, statement, document);
      pstmt.executeUpdate();
      pstmt.close();
      router.getLog().info(getName() + ":" + getType() + ":" + url);
      return 0;
    }
    catch (Exception e) {
      this.setError("writing", e);
      router.getLog().error(e);
    }
    finally {
      // The connection is closed on success and failure alike; a close error is only logged and
      // does not change the return value.
      try {
        if (con != null) con.close();
      }
      catch (Exception e) {
        router.getLog().error(e);
      }
    }
    return 1;
  }

  /**
   * Example: update T set a={A} where k={K} becomes update T set a=? where k=?, with A bound to
   * index 1 and K to index 2. A repeated name gets its own ? each time. On any exception the error
   * is recorded and null is returned.
   */
  private final PreparedStatement prepareStatement(Connection conn,
                                                   String statement, Document doc) {
    try {
      Element root = doc.getRootElement().getChild("items");
      StringBuffer s = new StringBuffer(statement.length() * 2);
      Vector v = new Vector();
      // replace each {name} with ? and remember the item names in order
      int close, open, copyFrom = 0;
      while (true) {
        open = statement.indexOf('{', copyFrom);
        if (open == -1) {
          break;
        }
        close = statement.indexOf('}', open + 1);
        // A { with no closing } ends the scan, and the rest of the statement, from the last copied
        // position, is appended unchanged.
        if (close == -1) {
          break;
        }
        String name = statement.substring(open + 1, close);
        v.addElement(name);
        s.append(statement.substring(copyFrom, open));
        s.append('?');
        copyFrom = close + 1;
      }
      s.append(statement.substring(copyFrom));
      PreparedStatement stmt = conn.prepareStatement(s.toString());
      Enumeration e = v.elements();
      int i = 1;
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        String value = null;
        // Item names are matched case-insensitively and the first match wins, so {myfield1} binds
        // the item named MyField1.
        Iterator it = root.getChildren().iterator();
        while (it.hasNext()) {
          Element f = (Element) it.next();
          String n = f.getAttributeValue("name");
          if (n.equalsIgnoreCase(name)) {
            value = f.getText();
            break;
          }
        }
        // Every value is bound as a string; a name with no matching item binds null.
        stmt.setString(i++, value);
      }
      return stmt;
    }
    catch (Exception e) {
      this.setError("creating statement", e);
      router.getLog().error(e);
    }
    return null;
  }

  public static String getDescription() {
    return
        "The JDBCWriter writes data to any JDBC/ODBC compliant datasource.  The insert/update statement can contain ?'s which will be replaced by items " +
        "with index numbers that correspond to the ?.  For example if the statement is like: " +
        "<br><center><code>" +
        "  INSERT INTO EMPLOYEES(EMPNO,FIRSTNME,LASTNAME) VALUES(?,'?','?')" +
        "</code></center>" +
        "and the incoming document is like:<br><code>" + htmlTag("document") +
        "<br>" +
        htmlSpace(3) + htmlTag("items") + "<br>" +
        htmlSpace(6) +
        "&lt;item index=\\\"1\\\" name=\\\"EMPNO\\\" type=\\\"CHAR\\\"&gt;000340" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) +
        "&lt;item index=\\\"2\\\" name=\\\"FIRSTNAME\\\" type=\\\"VARCHAR\\\"&gt;Jason" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) +
        "&lt;item index=\\\"3\\\" name=\\\"LASTNAME\\\" type=\\\"VARCHAR\\\"&gt;Roberts" +
        htmlTag("/item") + "<br>" +
        htmlSpace(3) + htmlTag("/items") + "<br>" +
        htmlTag("/document") + "</code><br>" +
        "then the actual insert statement will be:" +
        "<center><code>INSERT INTO EMPLOYEES(EMPNO,FIRSTNME," +
        "LASTNAME) VALUES(340,'Jason','Roberts')" + "</code></center>";
  }

  /**
   * Builds the HTML help page, embedding the standard JDBCReader document header before the items
   * example.
   */
  public static String getDocumentDesc() {
    return
        "The incoming document should contain a <code>/document/items</code> " +
        "section identical to the one JDBCReader returns." +
        "<h3>Example incoming document</h3>" +
        Reader.getStandardDocument("JDBCReader", "EmployeeReader", false) +
        "<br>" +
        htmlSpace(3) + "<code>&lt;items&gt;<br>" +
        htmlSpace(6) +
        "&lt;item index=\\\"1\\\" name=\\\"EMPNO\\\" type=\\\"CHAR\\\"&gt;000340" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) +
        "&lt;item index=\\\"2\\\" name=\\\"FIRSTNAME\\\" type=\\\"VARCHAR\\\"&gt;Jason" +
        htmlTag("/item") + "<br>" +
        htmlSpace(6) +
        "&lt;item index=\\\"3\\\" name=\\\"LASTNAME\\\" type=\\\"VARCHAR\\\"&gt;Roberts" +
        htmlTag("/item") + "<br>" +
        htmlSpace(3) + "&lt;/items&gt;<br>" + "&lt;/document&gt;</code><br>";
  }
}
