package net.torterex.gdr.readers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.IO;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Reader;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The JDBCReader reads the rows of a select statement from any JDBC compliant datasource and
 * returns one document per row, in the form the JDBCWriter writes.
 */
public class JDBCReader extends Reader {

	private String last_driver = "";

	private static String[][] paramInfo = {
		{"jdbc_driver", "default empty, mandatory The JDBC class used. For example: use org.h2.Driver for H2 or org.postgresql.Driver for PostgreSQL"},
		{"jdbc_url", "default emtpy, mandatory, datasource to use with the driver. For example jdbc:h2:~/mydb"},
		{"jdbc_user", "default empty, optional, the username for the JDBC session"},
		{"jdbc_password", "default empty, optional, the password for the JDBC session"},
		{"statement_select", "default empty, mandatory, the select statement; each ? in it takes the value of the parameter p1, p2, ..."}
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

	public String getType() {
		return "JDBCReader";
	}

	/**
	 * Runs the select statement and returns one document per row, at most 'maxreturn'.
	 */
	public List read() {
		List l = new LinkedList();
		try {
			String driver = parameters.getString("jdbc_driver");
			if (!last_driver.equals(driver)) {
				Class.forName(driver);
				last_driver = driver;
			}
			String url = parameters.getString("jdbc_url");
			Connection con = DriverManager.getConnection(url, parameters.getString("jdbc_user"), parameters.getString("jdbc_password"));
			try {
				String statement = parameters.getString("statement_select");
				PreparedStatement pstmt = con.prepareStatement(statement);
				int n = pstmt.getParameterMetaData().getParameterCount();
				for (int i = 1; i <= n; i++)
					pstmt.setString(i, parameters.getString("p" + i, null));
				ResultSet rs = pstmt.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				int maxRet = getMaxReturn();
				while (l.size() < maxRet && rs.next()) {
					Document doc = IO.makeXMLDocument(this);
					Element items = new Element("items");
					for (int i = 1; i <= md.getColumnCount(); i++) {
						String value = rs.getString(i);
						if (value == null)
							continue; // SQL NULL: no item, which JDBCWriter binds as NULL
						Element item = new Element("item");
						item.setAttribute("index", Integer.toString(i));
						item.setAttribute("name", md.getColumnLabel(i));
						item.setAttribute("type", md.getColumnTypeName(i));
						item.setText(value);
						items.addContent(item);
					}
					doc.getRootElement().addContent(items);
					l.add(doc);
				}
				rs.close();
				pstmt.close();
			} finally {
				con.close();
			}
			router.getLog().debug(getName() + ":" + getType() + ":" + url + " read " + l.size());
		} catch (Exception e) {
			setError("reading", e);
			router.getLog().error(e);
		}
		return l;
	}

	public static String getDescription() {
		return "The JDBCReader reads rows from any JDBC compliant datasource with the select statement 'statement_select' and returns one document per row.";
	}

	public static String getDocumentDesc() {
		return getStandardDocument("JDBCReader", "EmployeeReader", false)
			+ "<br><code>" + htmlSpace(3) + htmlTag("items") + "<br>"
			+ htmlSpace(6) + "&lt;item index=\\\"1\\\" name=\\\"EMPNO\\\" type=\\\"CHAR\\\"&gt;000340" + htmlTag("/item") + "<br>"
			+ htmlSpace(6) + "&lt;item index=\\\"2\\\" name=\\\"FIRSTNAME\\\" type=\\\"VARCHAR\\\"&gt;Jason" + htmlTag("/item") + "<br>"
			+ htmlSpace(3) + htmlTag("/items") + "<br>" + htmlTag("/document") + "</code>";
	}
}
