package net.torterex.rpc;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import net.torterex.TestFiles;

import org.apache.xmlrpc.XmlRpcClient;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The XML-RPC servlets of WEB-INF/web.xml in an embedded Jetty, called over XML-RPC. */
public class ServletTest
{
	private Server jetty;
	private String base;

	@Before
	public void startJetty() throws Exception
	{
		TestFiles.freshDominoData();
		jetty = new Server();
		ServerConnector c = new ServerConnector(jetty);
		c.setHost("127.0.0.1");
		jetty.addConnector(c);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		jetty.setHandler(app);
		jetty.start();
		base = "http://127.0.0.1:" + c.getLocalPort();
	}

	@After
	public void stopJetty() throws Exception
	{
		jetty.stop();
	}

	static Vector args(Object... a)
	{
		Vector v = new Vector();
		for (Object o : a)
			v.add(o);
		return v;
	}

	static Hashtable struct(Object... kv)
	{
		Hashtable h = new Hashtable();
		for (int i = 0; i < kv.length; i += 2)
			h.put(kv[i], kv[i + 1]);
		return h;
	}

	Object call(String path, String method, Object... a) throws Exception
	{
		return new XmlRpcClient(base + path).execute(method, args(a));
	}

	/** the documents of a database file of the stand-in's data folder, as text */
	static String database(String name) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("domino.data"), name).toPath()), "UTF-8");
	}

	static String field(Object row, String name)
	{
		return String.valueOf(((Hashtable)row).get(name));
	}

	@Test
	public void caseHandlerFindsCreatesUpdatesAndRemoves() throws Exception
	{
		assertEquals(-1, call("/case", "gopro.case.getSession", "anna", "wrong"));
		int id = (Integer)call("/case", "gopro.case.getSession", "anna", "secret");
		assertTrue(id > 0);
		assertEquals("CN=Anna Sample/O=Torterex", call("/case", "gopro.case.getUserName", id));
		assertEquals("GoPro Case", call("/case", "gopro.case.getGoProTitle", id));
		assertEquals("hello", call("/case", "gopro.case.echo", "hello"));

		Vector clients = (Vector)call("/case", "gopro.case.getClients", id, "COMPANY_NAME", "", 10, 2, new Vector());
		assertEquals(1, clients.size());
		assertEquals("Birch Bakery", field(clients.get(0), "client.name"));
		Vector found = (Vector)call("/case", "gopro.case.getClients", id, "", struct("Client.City", "Akureyri"), 10, 1, new Vector());
		assertEquals(1, found.size());
		assertEquals("0D0D0D0D0D0D0D0D0D0D0D0D0D0D0003", field(found.get(0), "document.id"));
		Vector contacts = (Vector)call("/case", "gopro.case.getContacts", id, "CONTACT_NAME", "bob", 10, 1, args("Contact.Name"));
		assertEquals("[{document.form=CompContact, contact.name=Bob Builder, document.id=0D0D0D0D0D0D0D0D0D0D0D0D0D0D0004}]", contacts.toString());
		Vector cases = (Vector)call("/case", "gopro.case.getCases", id, "CASE_COMPANYNAME", "Acme", 10, 1, args("Case.Number"));
		assertEquals("C2026-0001", field(cases.get(0), "case.number"));
		assertEquals(2, call("/case", "gopro.case.getNumberOfContacts", id, new Hashtable()));

		Hashtable cedar = (Hashtable)call("/case", "gopro.case.createClient", id, struct("Client.Name", args("Cedar Cafe"), "Client.City", args("Selfoss")));
		assertEquals("Cedar Cafe", field(cedar, "client.name"));
		Vector again = (Vector)call("/case", "gopro.case.getClients", id, "COMPANY_NAME", "Cedar", 10, 1, new Vector());
		assertEquals(field(cedar, "document.id"), field(again.get(0), "document.id"));
		assertEquals(3, call("/case", "gopro.case.getNumberOfClients", id, new Hashtable()));
		assertEquals("Bea Barista", field(call("/case", "gopro.case.createContact", id, struct("Contact.Name", args("Bea Barista"), "Client.Name", args("Cedar Cafe"))), "contact.name"));

		// the sample counter is at 2; a new year starts at 1
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		Hashtable first = (Hashtable)call("/case", "gopro.case.createCase", id, struct("Case.Subject", args("Late coffee"), "Client.Name", args("Cedar Cafe")));
		Hashtable second = (Hashtable)call("/case", "gopro.case.createCase", id, struct("Case.Subject", args("Cold coffee")));
		assertEquals("C" + year + (year == 2026 ? "-0003" : "-0001"), field(first, "case.number"));
		assertEquals("C" + year + (year == 2026 ? "-0004" : "-0002"), field(second, "case.number"));
		assertEquals(4, call("/case", "gopro.case.getNumberOfCases", id, new Hashtable()));
		String before = database("gpcase.nsf");
		assertEquals(new Hashtable(), call("/case", "gopro.case.createCase", 4242, struct("Case.Subject", args("Nobody's case"))));
		assertEquals(before, database("gpcase.nsf"));

		String parent = field(first, "document.id");
		Hashtable created = new Hashtable();
		for (String kind : new String[] {"Email", "Letter", "Fax", "Response"})
		{
			Hashtable r = (Hashtable)call("/case", "gopro.case.create" + kind, id, parent, struct("document.subject", args(kind + " about coffee")));
			assertEquals(kind + " about coffee", field(r, "document.subject"));
			created.put(kind, r.get("document.id"));
		}
		Vector related = (Vector)call("/case", "gopro.case.getRelatedDocuments", id, parent);
		assertEquals(4, related.size());
		String subjects = "";
		for (Object o : related)
			subjects += field(o, "document.subject") + ";" + field(o, "document.parentid") + ";";
		assertTrue(subjects, subjects.contains("Fax about coffee;" + parent));
		for (String kind : new String[] {"Email", "Letter"})
		{
			assertEquals(1, call("/case", "gopro.case.updateDocument", id, created.get(kind), struct("document.subject", args(kind + " is hot now"))));
			assertTrue(database("gpcase.nsf").contains(kind + " is hot now"));
		}
		assertEquals(0, call("/case", "gopro.case.updateDocument", id, created.get("Letter"), struct("document.subject", args(Boolean.TRUE))));
		assertEquals(1, call("/case", "gopro.case.markForDelete", id, created.get("Fax")));

		assertEquals(1, call("/case", "gopro.case.updateDocument", id, "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0002", struct("Client.Phone", args("555 9999"))));
		assertEquals("555 9999", field(call("/case", "gopro.case.getDocumentByID", id, "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0002", args("Client.Phone")), "client.phone"));
		assertTrue(database("gpcase.nsf").contains("<item name=\"PhoneNumber\" type=\"text\">555 9999</item>"));

		assertEquals(1, call("/case", "gopro.case.markForDelete", id, "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0003"));
		assertEquals(2, call("/case", "gopro.case.getNumberOfClients", id, new Hashtable()));
		assertEquals(1, call("/case", "gopro.case.sendMail", id, "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0002", args("bob@acme.example")));
		assertTrue(database("mail.box").contains("bob@acme.example"));
		String email = field(call("/case", "gopro.case.createEmail", id, parent, struct("document.subject", args("About your coffee"), "response.sendto", args("ops@zephyr.example"))), "document.id");
		assertEquals(1, call("/case", "gopro.case.sendMail", id, email, new Vector()));
		assertTrue(database("mail.box").contains("ops@zephyr.example"));
		assertEquals(1, call("/case", "gopro.case.deleteDocument", id, "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0005"));
		assertFalse(database("gpcase.nsf").contains("0D0D0D0D0D0D0D0D0D0D0D0D0D0D0005"));

		Vector rows = (Vector)call("/case", "gopro.case.getViewResultSet", id, "CasesByStatus", "Open", 10, 1, 0);
		assertEquals(1, rows.size());
		assertEquals("Open", field(rows.get(0), "col0"));
		assertEquals("C2026-0001", field(rows.get(0), "col1"));
	}

	@Test
	public void webHandlerPages() throws Exception
	{
		int w = (Integer)call("/web", "gopro.web.getSession", "anna", "secret");
		int other = (Integer)call("/web", "gopro.web.getSession", "anna", "secret");
		assertEquals("CN=Anna Sample/O=Torterex", call("/web", "gopro.web.getUserName", other));
		assertEquals("CN=Anna Sample/O=Torterex", call("/web", "gopro.web.getUserName", w));
		assertEquals(2, ((Vector)call("/web", "gopro.web.getPagesByName", w, "", 10, new Vector())).size());
		assertEquals("[{fldTitle=[Welcome]}]", call("/web", "gopro.web.getPageByName", w, "Home", args("fldTitle")).toString());
		assertEquals("[{fldTitle=[News]}]", call("/web", "gopro.web.getPageByKey", w, "news", args("fldTitle")).toString());
		assertEquals("Torterex pages", field(((Vector)call("/web", "gopro.web.getConstantDocument", w, "Site", 1, new Vector())).get(0), "fldSiteName").replaceAll("[\\[\\]]", ""));
		assertEquals("[{fldSiteName=[Torterex pages]}]", call("/web", "gopro.web.getConstantFieldValue", w, "Site", "fldSiteName").toString());
		call("/web", "gopro.web.createPage", w, struct("fldPageName", args("About"), "fldPageKey", args("about"), "fldPageTypeSelect", args("Standard")));
		assertEquals(Boolean.TRUE, call("/web", "gopro.web.applyPageLayoutToPage", w, "Wide", "about"));
		assertEquals("[{fldPageTypeSelect=[Wide]}]", call("/web", "gopro.web.getPageByKey", w, "about", args("fldPageTypeSelect")).toString());
		try
		{
			call("/web", "gopro.web.createPage", w, struct("fldPageKey", args("nameless")));
			fail();
		}
		catch (org.apache.xmlrpc.XmlRpcException e)
		{
			assertTrue(e.getMessage().contains("doc does not contain fldPageTypeSelect"));
		}
	}

	@Test
	public void calendarHandlerEvents() throws Exception
	{
		int k = (Integer)call("/calendar", "calendar.getSession", "anna", "secret");
		Vector january = (Vector)call("/calendar", "calendar.getEventsByMonth", k, "01/2027", args("Subject"));
		assertEquals(2, january.size());
		assertEquals("Kick-off meeting", field(january.get(0), "subject"));
		assertEquals(1, ((Vector)call("/calendar", "calendar.getEventsByMonth", k, "02/2027", args("Subject"))).size());
		assertEquals("Budget planning", field(call("/calendar", "calendar.getEventByID", k, "0B0B0B0B0B0B0B0B0B0B0B0B0B0B0003", new Vector()), "calendar.subject"));
		assertEquals(1, call("/calendar", "calendar.updateEvent", k, "0B0B0B0B0B0B0B0B0B0B0B0B0B0B0003", struct("Subject", args("Budget"))));
		assertEquals("Budget", field(call("/calendar", "calendar.getEventByID", k, "0B0B0B0B0B0B0B0B0B0B0B0B0B0B0003", args("Subject")), "subject"));
		assertEquals(0, call("/calendar", "calendar.updateEvent", k, "0B0B0B0B0B0B0B0B0B0B0B0B0B0B0003", struct("Subject", args(Boolean.TRUE))));
		assertEquals(1, call("/calendar", "calendar.deleteEvent", k, "0B0B0B0B0B0B0B0B0B0B0B0B0B0B0001"));
		assertEquals(1, ((Vector)call("/calendar", "calendar.getEventsByMonth", k, "01/2027", args("Subject"))).size());
		assertEquals(-1, call("/calendar", "calendar.getSession", "anna", "wrong"));
	}

	@Test
	public void testHandlerSystemHandlerAndHelpPages() throws Exception
	{
		assertEquals(args("x", 3), call("/test", "test.echo", "x", 3));
		Vector methods = (Vector)call("/case", "system.listMethods");
		assertTrue(methods.contains("gopro.case.createCase") && methods.contains("system.methodHelp"));
		assertEquals(args(args("int", "string", "string")), call("/calendar", "system.methodSignature", "calendar.getSession"));
		assertTrue(((String)call("/web", "system.methodHelp", "gopro.web.getSession")).startsWith("Returns a int session id"));
		for (String path : new String[] {"/case", "/web", "/calendar", "/test"})
		{
			java.net.HttpURLConnection c = (java.net.HttpURLConnection)new java.net.URL(base + path).openConnection();
			assertEquals(200, c.getResponseCode());
			String page = new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
			assertTrue(path + page, page.toLowerCase().contains("<html"));
		}
	}

	@Test
	public void servletWithoutItsInitParametersSaysSo() throws Exception
	{
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream said = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(said, true));
		try
		{
			for (final String[] params : new String[][] {{"servertype", "goprocase"}, {"database", "gpcase.nsf"}})
				new DominoXMLRPCServlet().init(new javax.servlet.ServletConfig() {
					public String getServletName() { return "broken"; }
					public javax.servlet.ServletContext getServletContext() { return null; }
					public String getInitParameter(String name) { return name.equals(params[0]) ? params[1] : null; }
					public java.util.Enumeration getInitParameterNames() { return java.util.Collections.enumeration(java.util.Collections.singleton(params[0])); }
				});
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(said.toString(), said.toString().contains("Missing 'database' init parameter"));
		assertTrue(said.toString(), said.toString().contains("Missing 'servertype' init parameter"));
	}
}
