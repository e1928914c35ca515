package net.torterex.gdr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import net.torterex.TestFiles;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;

/** The Domino readers and writers on the Domino stand-in's sample databases, through the router. */
public class DominoIOTest extends RouterHarness
{
	private File data;

	private static final String ANNA = p("sessiontype", "local") + p("user", "anna") + p("password", "secret");

	@Before
	public void freshData() throws Exception
	{
		data = TestFiles.freshDominoData();
	}

	/** the documents of a database file of the data folder */
	private List<Element> documents(String db) throws Exception
	{
		return new SAXBuilder().build(new File(data, db)).getRootElement().getChildren("document");
	}

	private static String item(Element doc, String name)
	{
		for (Object o : doc.getChildren("item"))
			if (((Element)o).getAttributeValue("name").equalsIgnoreCase(name))
				return ((Element)o).getTextTrim();
		return null;
	}

	private Element byUnid(String db, String unid) throws Exception
	{
		for (Element d : documents(db))
			if (d.getAttributeValue("unid").equals(unid))
				return d;
		return null;
	}

	@Test
	public void viewReaderDocumentsAreWrittenBackToTheSameDocuments() throws Exception
	{
		write("web/.keep", "");
		String code = "var i = thedoc.getRootElement().getChild('items').getChildren().iterator();"
			+ "while (i.hasNext()) { var e = i.next(); if (e.getAttributeValue('name') == 'status') e.setText('Reviewed'); }";
		start(setup(p("webroot", new File(dir, "web").getPath()),
			io("reader", "cases", "DominoViewReader", ANNA + p("database", "gpcase.nsf") + p("viewname", "AllCases")
				+ p("includeresponses", "true") + p("includeattachments", "true") + p("code", code)),
			io("writer", "back", "DominoWriter", ANNA + p("database", "gpcase.nsf") + p("criteria", "/document[@io-name='cases']"))), false);
		kick("cases");
		waitFor(() -> "2".equals(stat(router.getWriters().getWriterByName("back"), "total written")));
		String first = dump(dumps("DominoViewReader-cases")[0]);
		assertTrue(first, first.contains("<unid>0D0D0D0D0D0D0D0D0D0D0D0D0D0D0006</unid>"));
		assertTrue(first, first.contains("<item name=\"subject\" type=\"TEXT\">Broken hammer</item>"));
		assertTrue(first, first.contains("Re: Broken hammer") && first.contains("invoice.txt"));
		File[] extracted = new File(dir, "web/tmp").listFiles();
		assertEquals(1, extracted.length);
		assertEquals("Invoice 42: one hammer\n", new String(Files.readAllBytes(extracted[0].toPath()), "UTF-8"));

		assertEquals("Reviewed", item(byUnid("gpcase.nsf", "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0006"), "Status"));
		assertEquals("Reviewed", item(byUnid("gpcase.nsf", "0D0D0D0D0D0D0D0D0D0D0D0D0D0D0007"), "Status"));
		assertEquals(8, documents("gpcase.nsf").size());
		assertTrue(stat(router.getReaders().getReaderByName("cases"), "session info").contains("CN=Anna Sample/O=Torterex"));
	}

	@Test
	public void viewKeyFieldsAndSingleDocument() throws Exception
	{
		write("web/.keep", "");
		start(setup(p("xmlindent", "false") + p("webroot", new File(dir, "web").getPath()),
			io("reader", "birch", "DominoViewReader", ANNA + p("database", "gpcase.nsf") + p("viewname", "casesByCompanyName")
				+ p("viewkey", "birch") + p("fields", "CaseNumber number, Subject"))
			+ io("reader", "noatt", "DominoViewReader", ANNA + p("database", "gpcase.nsf") + p("viewname", "AllCases")
				+ p("includeresponses", "true") + p("includeattachments", "false"))
			+ io("reader", "chunks", "DominoViewReader", ANNA + p("database", "gpcase.nsf") + p("viewname", "CompanyFlat")
				+ p("singledoc", "true") + p("singledocmax", "3") + p("fields", "CompanyName, Name"))
			+ io("reader", "whole", "DominoViewReader", ANNA + p("database", "gpcase.nsf") + p("viewname", "CompanyFlat")
				+ p("singledoc", "true") + p("singledocmax", "0") + p("fields", "CompanyName, Name")),
			io("writer", "sink", "NOPWriter", p("criteria", "/documents"))), false);
		kick("birch");
		String[] birch = dumps("DominoViewReader-birch");
		assertEquals(1, birch.length);
		String doc = dump(birch[0]);
		assertTrue(doc, doc.contains("<item name=\"number\" type=\"TEXT\">C2026-0002</item>"));
		assertFalse(doc, doc.contains("\"status\""));
		assertFalse(doc, doc.contains("\n "));
		kick("noatt");
		String noatt = dump(dumps("DominoViewReader-noatt")[0]);
		assertTrue(noatt, noatt.contains("Re: Broken hammer") && !noatt.contains("invoice.txt"));
		assertFalse(new File(dir, "web/tmp").exists());
		kick("chunks");
		waitFor(() -> "2".equals(stat(router.getWriters().getWriterByName("sink"), "total written")));
		String[] chunks = dumps("DominoViewReader-chunks");
		assertEquals(2, chunks.length);
		String all = dump(chunks[0]) + dump(chunks[1]);
		for (String name : new String[] {"Acme Tools", "Birch Bakery", "Bob Builder", "Carla Crust"})
			assertTrue(name, all.contains(name));
		kick("whole");
		String[] whole = dumps("DominoViewReader-whole");
		assertEquals(1, whole.length);
		for (String name : new String[] {"Acme Tools", "Birch Bakery", "Bob Builder", "Carla Crust"})
			assertTrue(name, dump(whole[0]).contains(name));
	}

	@Test
	public void searchReaderReturnsWhatTheFormulaSelects() throws Exception
	{
		start(setup("", io("reader", "contacts", "DominoSearchReader", ANNA + p("database", "gpcase.nsf")
				+ p("select", "SELECT Form = \"CompContact\" & !(Name = \"Carla Crust\") | Form = \"Company\" & CompanyName = \"Birch Bakery\""))
			+ io("reader", "pairs", "DominoSearchReader", ANNA + p("database", "gpcase.nsf") + p("singledoc", "true")
				+ p("singledocmax", "2") + p("select", "SELECT Form = \"Company\" | Form = \"CompContact\""))
			+ io("reader", "one", "DominoSearchReader", ANNA + p("database", "gpcase.nsf") + p("singledoc", "true")
				+ p("singledocmax", "0") + p("select", "SELECT Form = \"Company\" | Form = \"CompContact\""))
			+ io("reader", "nobody", "DominoNOPReader", p("sessiontype", "local") + p("user", "anna") + p("password", "wrong")), ""), false);
		kick("contacts");
		String[] found = dumps("DominoSearchReader-contacts");
		assertEquals(2, found.length);
		String both = dump(found[0]) + dump(found[1]);
		assertTrue(both.contains("Bob Builder") && both.contains("Birch Bakery") && !both.contains("Carla Crust"));
		kick("pairs");
		assertEquals(2, dumps("DominoSearchReader-pairs").length);
		kick("one");
		assertEquals(1, dumps("DominoSearchReader-one").length);
		assertTrue(router.getReaders().report().contains("error creating session"));
	}

	@Test
	public void writerCreatesThenUpdatesByKeyAndMailWriterSends() throws Exception
	{
		start(setup("", "", io("writer", "crm", "DominoWriter", ANNA + p("database", "gpcase.nsf") + p("criteria", "/document/form"))
			+ io("writer", "mail", "DominoMailWriter", ANNA + p("database", "mail/anna.nsf") + p("criteria", "/document[@kind='mail']"))
			+ io("writer", "session", "DominoNOPWriter", ANNA + p("criteria", "/document[@kind='mail']")
				+ p("code", "thedoc.getRootElement().setAttribute('user', theio.getSession().getUserName());"))), false);
		for (final String employees : new String[] {"12", "13"})
		{
			router.put(new SAXBuilder().build(new StringReader("<document><form>Company</form><viewname>CompanyFlat</viewname>"
				+ "<viewkey>Cedar Cafe</viewkey><items><item name=\"CompanyName\">Cedar Cafe</item>"
				+ "<item name=\"Employees\" type=\"NUMBER\">" + employees + "</item>"
				+ "<item name=\"Opened\" type=\"DATETIME\">03/04/2020 08:00:00</item></items></document>")));
			waitFor(() -> String.valueOf(Integer.parseInt(employees) - 11).equals(stat(router.getWriters().getWriterByName("crm"), "total written")));
		}
		Element cedar = null;
		int count = 0;
		for (Element d : documents("gpcase.nsf"))
			if ("Cedar Cafe".equals(item(d, "CompanyName")))
			{
				cedar = d;
				count++;
			}
		assertEquals(1, count);
		assertEquals("13", item(cedar, "Employees"));
		assertEquals("2020-03-04 08:00:00", item(cedar, "Opened"));
		assertEquals("Company", item(cedar, "form"));

		// a key that only begins another document's key makes a new document; a bad number saves nothing
		router.put(new SAXBuilder().build(new StringReader("<document><form>Company</form><viewname>CompanyFlat</viewname>"
			+ "<viewkey>Cedar</viewkey><items><item name=\"CompanyName\">Cedar</item></items></document>")));
		waitFor(() -> "3".equals(stat(router.getWriters().getWriterByName("crm"), "total written")));
		router.put(new SAXBuilder().build(new StringReader("<document><form>Company</form><viewname>CompanyFlat</viewname>"
			+ "<viewkey>Cedar Cafe</viewkey><items><item name=\"Status\">Closed</item>"
			+ "<item name=\"Employees\" type=\"NUMBER\">many</item></items></document>")));
		waitFor(() -> stat(router.getWriters().getWriterByName("crm"), "error executing and writing") != null);
		int cedars = 0;
		for (Element d : documents("gpcase.nsf"))
			if ("Cedar Cafe".equals(item(d, "CompanyName")))
				assertNull(item(d, "Status"));
			else if ("Cedar".equals(item(d, "CompanyName")))
				cedars++;
		assertEquals(1, cedars);

		router.put(new SAXBuilder().build(new StringReader("<document kind=\"mail\"><items><item name=\"to\">bob@acme.example</item>"
			+ "<item name=\"subject\">Your order</item><item name=\"body\">Shipped today.</item></items></document>")));
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("mail"), "total written"))
			&& "1".equals(stat(router.getWriters().getWriterByName("session"), "total written")));
		Element memo = documents("mail.box").get(0);
		assertEquals("Your order", item(memo, "Subject"));
		assertEquals("bob@acme.example", item(memo, "Recipients"));
		assertTrue(dump(dumps("DominoNOPWriter-session")[0]).contains("user=\"CN=Anna Sample/O=Torterex\""));
		boolean kept = false;
		for (Element d : documents("mail/anna.nsf"))
			kept |= "Your order".equals(item(d, "Subject"));
		assertTrue(kept);
	}
}
