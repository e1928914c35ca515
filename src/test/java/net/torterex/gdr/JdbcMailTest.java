package net.torterex.gdr;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** JDBCReader, JDBCWriter, JavaSMTPMailWriter and MailReader through the router. */
public class JdbcMailTest extends RouterHarness
{
	private static final String URL = "jdbc:h2:mem:gdr;DB_CLOSE_DELAY=-1";

	private static String jdbc(String url)
	{
		return p("jdbc_driver", "org.h2.Driver") + p("jdbc_url", url) + p("jdbc_user", "sa") + p("jdbc_password", "");
	}

	private String names(Statement st) throws Exception
	{
		ResultSet rs = st.executeQuery("select ID, NAME, PRICE from DST order by ID");
		String s = "";
		while (rs.next())
			s += rs.getString(1) + "=" + rs.getString(2) + "/" + rs.getString(3) + ";";
		return s;
	}

	@Test
	public void jdbcReaderRowsAreWrittenByJdbcWriter() throws Exception
	{
		Connection con = DriverManager.getConnection(URL, "sa", "");
		Statement st = con.createStatement();
		st.execute("create table SRC (ID int primary key, NAME varchar(40), PRICE decimal(5,2))");
		st.execute("create table DST (ID int primary key, NAME varchar(40), PRICE decimal(5,2))");
		st.execute("insert into SRC values (1, 'Anna', 1), (2, 'Bob', 2.5), (3, NULL, NULL)");
		start(setup("", io("reader", "rows", "JDBCReader", jdbc(URL) + p("statement_select", "select ID, NAME, PRICE from SRC where ID > ? order by ID")
				+ p("p1", "1") + p("maxreturn", "5"))
			+ io("reader", "broken", "JDBCReader", jdbc("jdbc:nosuch:db") + p("statement_select", "select 1")),
			io("writer", "copy", "JDBCWriter", jdbc(URL) + p("criteria", "/document[@io-name='rows']")
				+ p("statement_lookup", "select ID from DST where ID={ID}")
				+ p("statement_update", "update DST set NAME={NAME}, PRICE={PRICE} where ID={ID}")
				+ p("statement_insert", "insert into DST (ID, NAME, PRICE) values ({ID}, {NAME}, {PRICE})"))
			+ io("writer", "lost", "JDBCWriter", jdbc("jdbc:nosuch:db") + p("criteria", "/document[@kind='lost']"))), false);
		kick("rows");
		waitFor(() -> "2".equals(stat(router.getWriters().getWriterByName("copy"), "total written")));
		assertEquals("2=Bob/2.50;3=null/null;", names(st));
		String doc = dump(dumps("JDBCReader-rows")[0]);
		assertTrue(doc, doc.contains("<item index=\"2\" name=\"NAME\" type=\"CHARACTER VARYING\">Bob</item>"));

		st.execute("update SRC set NAME = 'Bobby' where ID = 2");
		kick("rows");
		waitFor(() -> "4".equals(stat(router.getWriters().getWriterByName("copy"), "total written")));
		assertEquals("2=Bobby/2.50;3=null/null;", names(st));
		ResultSet sessions = st.executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS");
		sessions.next();
		assertEquals(1, sessions.getInt(1));

		kick("broken");
		assertTrue(router.getReaders().report().contains("error reading:   java.sql.SQLException"));
		router.put(new SAXBuilder().build(new java.io.StringReader("<document kind=\"lost\"/>")));
		waitFor(() -> router.getWriters().report().contains("error writing:   java.sql.SQLException"));
		con.close();
	}

	@Test
	public void mailSentBySmtpWriterIsReadBackOnce() throws Exception
	{
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP_POP3_IMAP);
		mail.start();
		System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		System.setProperty("mail.pop3.port", "" + ServerSetupTest.POP3.getPort());
		System.setProperty("mail.imap.port", "" + ServerSetupTest.IMAP.getPort());
		try
		{
			mail.setUser("bob@localhost", "bob", "secret");
			String box = p("host", "127.0.0.1") + p("user", "bob") + p("password", "secret");
			start(setup("", io("reader", "imap", "MailReader", box + p("protocol", "imap"))
				+ io("reader", "pop", "MailReader", box + p("protocol", "pop3")),
				io("writer", "smtp", "JavaSMTPMailWriter", p("host", "127.0.0.1") + p("criteria", "/document[@kind='mail']"))
				+ io("writer", "got", "NOPWriter", p("criteria", "/document[@io-type='MailReader']"))), false);
			router.put(new SAXBuilder().build(new java.io.StringReader("<document kind=\"mail\"><items>"
				+ "<item name=\"to\">bob@localhost</item><item name=\"from\">=?utf-8?b?SsOzbiDDnsOzcg==?= &lt;anna@localhost&gt;</item>"
				+ "<item name=\"subject\">Quarterly figures</item><item name=\"body\">All is well.</item></items></document>")));
			waitFor(() -> mail.getReceivedMessages().length == 1);

			kick("imap");
			waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("got"), "total written")));
			String doc = dump(dumps("MailReader-imap")[0]);
			assertTrue(doc, doc.contains("<item name=\"subject\" type=\"TEXT\">Quarterly figures</item>"));
			assertTrue(doc, doc.contains("All is well."));
			assertTrue(doc, doc.contains("J\u00f3n \u00de\u00f3r\" &lt;anna@localhost&gt;"));
			kick("imap");
			assertEquals(1, dumps("MailReader-imap").length);

			kick("pop");
			kick("pop");
			assertEquals(1, dumps("MailReader-pop").length);
			assertTrue(dump(dumps("MailReader-pop")[0]).contains("Quarterly figures"));
		}
		finally
		{
			mail.stop();
		}
	}
}
