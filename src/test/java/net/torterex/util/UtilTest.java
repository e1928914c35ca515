package net.torterex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** The util library's public calls. */
public class UtilTest
{
	@Test
	public void serialNumberFormats()
	{
		assertEquals("2026-03-007", new SerialNumberFormat("%yyyy-%02M-%03N", 2026, 3, 1, 9, 7).toString());
		assertEquals("26/W9/1F", new SerialNumberFormat("%yy/W%W/%XN", 2026, 3, 1, 9, 31).toString());
		assertEquals("mcmxciv", new SerialNumberFormat("%rN", 2026, 3, 1, 9, 1994).toString());
		assertEquals("Error in year format", new SerialNumberFormat("%yyyN", 2026, 3, 1, 9, 1).toString());
	}

	@Test
	public void isoDateFormatsInGmt() throws Exception
	{
		Date d = new Date(1700000000123L);
		assertEquals("2023-11-14T22:13:20.1230000-00:00", new ISODateFormat(0).format(d));
		assertEquals("2023-11-14T22:13:20.1230000", new ISODateFormat(1).format(d));
		assertEquals("2023-11-14T22:13:20", new ISODateFormat(2).format(d));
		assertEquals("2023-11-14", new ISODateFormat().format(d));
		assertEquals(1700000000000L, new ISODateFormat(2).parse("2023-11-14T22:13:20").getTime());
	}

	private static Hashtable person(String name)
	{
		Hashtable h = new Hashtable();
		Vector v = new Vector();
		v.add(name);
		h.put("Name", v);
		return h;
	}

	@Test
	public void sortsHashtablesByKey()
	{
		Vector v = new Vector();
		for (String n : new String[] {"Carl", "Anna", "Dora", "Bob", "Anna"})
			v.add(person(n));
		new Sort(v, "Name").sort();
		String s = "";
		for (Object o : v)
			s += ((Vector)((Hashtable)o).get("Name")).get(0) + " ";
		assertEquals("Anna Anna Bob Carl Dora ", s);
	}

	@Test
	public void transformsJdomDocuments() throws Exception
	{
		File xsl = File.createTempFile("xsl", ".xsl");
		Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/a\"><b><xsl:value-of select=\"@x\"/></b></xsl:template></xsl:stylesheet>").getBytes());
		Document in = new SAXBuilder().build(new StringReader("<a x=\"42\"/>"));
		Document out = XSLTransformer.transform(in, XSLTransformer.createTransformer(xsl.getPath()));
		assertEquals("42", out.getRootElement().getText());
	}

	@Test
	public void parametersFromXmlFileAndLogToFile() throws Exception
	{
		File f = File.createTempFile("params", ".xml");
		Files.write(f.toPath(), "<params><param name=\"a\" value=\"1\"/><p name=\"b\">true</p><param name=\"c\" value=\"x\"/></params>".getBytes());
		Parameters p = new Parameters(f.getPath(), new String[] {"a"});
		assertEquals("1", p.getString("a"));
		assertTrue(p.getBoolean("b", false));
		assertEquals(7, p.getInt("c", 7));
		assertEquals("d", p.getString("missing", "d"));
		try
		{
			new Parameters(f.getPath(), new String[] {"zz"});
			fail();
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage().contains("Missing mandatory <param name='zz'"));
		}

		File log = File.createTempFile("log", ".txt");
		Log.setDebugFile(log.getPath());
		Log.setDebug(true);
		Log.debug_println("debug line");
		Log.setDebug(false);
		Log.debug_println("hidden line");
		Log.setVerbose(true);
		Log.verbose_println("verbose line");
		Log.setVerbose(false);
		Log.setDebugFile(null);
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.contains("debug line") && text.contains("verbose line") && !text.contains("hidden line"));
	}
}
