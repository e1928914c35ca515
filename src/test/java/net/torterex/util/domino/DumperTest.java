package net.torterex.util.domino;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import lotus.domino.NotesFactory;
import lotus.domino.Session;
import net.torterex.TestFiles;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;

/** DatabaseDumper, DocumentDumper with both formatters, SerialNumber and DateConvert on the Domino stand-in. */
public class DumperTest
{
	private File out;

	@Before
	public void freshData() throws Exception
	{
		TestFiles.freshDominoData();
		out = Files.createTempDirectory("dump").toFile();
	}

	private String params(String... extra) throws Exception
	{
		String s = "<params><param name=\"domino.database\" value=\"gpcase.nsf\"/>"
			+ "<param name=\"domino.user\" value=\"anna\"/><param name=\"domino.password\" value=\"secret\"/>";
		for (int i = 0; i < extra.length; i += 2)
			s += "<param name=\"" + extra[i] + "\" value=\"" + extra[i + 1] + "\"/>";
		File f = new File(out, "params.xml");
		Files.write(f.toPath(), (s + "</params>").getBytes("UTF-8"));
		return f.getPath();
	}

	private String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	@Test
	public void dumpsDocumentsResponsesAttachmentsAndIndexes() throws Exception
	{
		DatabaseDumper.main(new String[] {params("output.path", out.getPath(), "document.formatter", "GoProCaseDocumentFormatter")});
		String[] xml = new File(out, "xml").list();
		assertEquals(8, xml.length);
		assertEquals(8, new File(out, "html").list().length);
		Element index = new SAXBuilder().build(new File(out, "index.xml")).getRootElement();
		assertEquals("GoPro Case", index.getChild("info").getChildText("databasetitle"));
		List<Element> mains = index.getChild("documents").getChildren("document");
		assertEquals(7, mains.size());
		Element hammer = null;
		for (Element e : mains)
			if ("0D0D0D0D0D0D0D0D0D0D0D0D0D0D0006".equals(e.getAttributeValue("unid")))
				hammer = e;
		Element memo = (Element)hammer.getChild("children").getChildren("document").get(0);
		assertEquals("0D0D0D0D0D0D0D0D0D0D0D0D0D0D0008", memo.getAttributeValue("unid"));
		String base = memo.getAttributeValue("xmlbasename");
		assertTrue(base, base.startsWith("GoPro.Case.Memo."));
		assertEquals("Invoice 42: one hammer\n", read(new File(out, "attachments/" + base + ".invoice.txt")));
		String memoXml = read(new File(out, "xml/" + base + ".xml"));
		assertTrue(memoXml.contains("<file size=\"23\" type=\"txt\">invoice.txt</file>"));
		assertTrue(memoXml.contains("<item name=\"subject\" type=\"TEXT\">Re: Broken hammer</item>"));
		String html = read(new File(out, "index.html"));
		assertTrue(html, html.contains("html/" + hammer.getAttributeValue("xmlbasename") + ".html"));
		assertTrue(read(new File(out, "html/" + base + ".html")).contains("A new hammer is on its way."));
	}

	@Test
	public void defaultFormatterNamesByUnidAndMandatoryKeysAreChecked() throws Exception
	{
		new DatabaseDumper(params("output.path", out.getPath(), "output.html", "false", "output.attachments", "false",
			"document.selection", "Form = &quot;Company&quot;", "output.xmlindent", "false")).dump();
		String[] xml = new File(out, "xml").list();
		assertEquals(2, xml.length);
		assertFalse(read(new File(out, "xml/" + xml[0])).contains("\n "));
		for (String name : xml)
			assertTrue(name, name.contains("0D0D0D0D0D0D0D0D0D0D0D0D0D0D0002") || name.contains("0D0D0D0D0D0D0D0D0D0D0D0D0D0D0003"));
		assertFalse(new File(out, "html").exists());
		try
		{
			new DatabaseDumper(params());
			fail();
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("output.path"));
		}
	}

	@Test
	public void serialNumberOfAnUnknownCounterTypeIsAnError() throws Exception
	{
		assertTrue(new SerialNumber().getSerialNumber("Broken;%N;sometimes").startsWith("ERROR: "));

		SerialNumber sn = new SerialNumber();
		assertEquals("1", sn.getSerialNumber("Orders;%N;simple"));
		assertEquals("2", sn.getSerialNumber("Orders;%N;simple"));
		Session s = NotesFactory.createSession((String)null, "anna", "secret");
		s.setEnvironmentVar("Orders_DATE", "garbage", true);
		assertTrue(sn.getSerialNumber("Orders;%N;simple").startsWith("ERROR: "));
		assertEquals("2", s.getEnvironmentString("Orders_NUMBER", true));
	}

	@Test
	public void dateConvertRoundTrips() throws Exception
	{
		Session s = NotesFactory.createSession((String)null, "anna", "secret");
		Vector dates = new Vector();
		dates.add(new Date(1700000000000L));
		Vector back = DateConvert.mkJavaDateVector(DateConvert.mkDateTimeVector(s, dates));
		assertEquals(dates, back);
	}
}
