package net.torterex.gdr;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import junit.framework.TestCase;
import net.torterex.gdr.writers.TestWriter;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.Test;

public class RouterTest extends RouterHarness
{
	@Test
	public void startsFromSetupFileAndDumpsDocuments() throws Exception
	{
		start(setup("", io("reader", "nop", "NOPReader", p("runonstartup", "true"))
			+ io("reader", "ghost", "NoSuchReader", ""), io("writer", "sink", "NOPWriter", "")), false);
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("sink"), "total written")));
		assertEquals(1, dumps("NOPWriter-sink").length);
		assertEquals(1, dumps("NOPReader-nop").length);
		assertEquals(1, router.getReaders().getReaderList().size());
	}

	@Test
	public void consoleCommands() throws Exception
	{
		File f = setup("", io("reader", "nop", "NOPReader", ""), io("writer", "sink", "NOPWriter", ""));
		PipedOutputStream keys = new PipedOutputStream();
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream screen = new ByteArrayOutputStream();
		System.setIn(new PipedInputStream(keys));
		System.setOut(new PrintStream(screen, true));
		try
		{
			start(f, true);
			PrintStream k = new PrintStream(keys, true);
			k.println("help");
			k.println("show readers");
			k.println("kick nop");
			waitFor(() -> dumps("NOPWriter-sink").length == 1);
			k.println("kick");
			k.println("kick nobody");
			k.println("show all");
			k.println("bogus");
			setup("", io("reader", "nop2", "NOPReader", p("runonstartup", "true")), io("writer", "sink", "NOPWriter", ""));
			k.println("reload");
			waitFor(() -> dumps("NOPReader-nop2").length == 1);
			k.println("exit");
			waitFor(() -> router.isStopping());
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		String s = screen.toString();
		assertTrue(s.contains("RELOAD                   Reload the readers and writers"));
		assertTrue(s.contains("NOPReader.nop:"));
		assertTrue(s.contains("You have to specify which reader to kick"));
		assertTrue(s.contains("Reader nobody not found"));
		assertTrue(s.contains("NOPWriter.sink:"));
		assertTrue(s.contains("docs written"));
		assertTrue(s.contains("Command or option not recognised"));
		assertTrue(s.contains("Readers and writers reloaded"));
		assertNotNull(router.getReaders().getReaderByName("nop2"));
		assertNull(router.getReaders().getReaderByName("nop"));
	}

	@Test
	public void xmlRpcKickPutAndCriteria() throws Exception
	{
		int port = freePort();
		start(setup(p("usexmlrpc", "true") + p("xmlrpcport", "" + port) + p("concurrentwriters", "1"),
			io("reader", "gen", "TestReader", ""),
			io("writer", "tw", "TestWriter", p("criteria", "/document/items"))
			+ io("writer", "onlya", "NOPWriter", p("criteria", "/document[@kind='a']"))
			+ io("writer", "any", "NOPWriter", "")
			+ io("writer", "named", "NOPWriter", p("criteria", "//name"))
			+ io("writer", "anna", "NOPWriter", p("criteria", "/doc[contains(name,'An')]"))), false);
		final XmlRpcClient client = new XmlRpcClient("http://127.0.0.1:" + port + "/");
		waitFor(() -> { try { client.execute("gdr.nothing", new Vector()); return true; } catch (Exception e) { return false; } });

		Vector args = new Vector();
		args.add("gen");
		Hashtable params = new Hashtable();
		params.put("maxreturn", "7");
		args.add(params);
		assertEquals("XMLRPC kicked gen succsessfully", client.execute("gdr.kick", args));
		final TestWriter tw = (TestWriter)router.getWriters().getWriterByName("tw");
		waitFor(() -> "3".equals(stat(tw, "total written")));
		tw.assertData(new TestCase() { }, 3);
		assertEquals("7", stat(router.getReaders().getReaderByName("gen"), "maxreturn"));

		args = new Vector();
		args.add("<document kind=\"a\"/>");
		assertEquals("XMLRPC put document successfully", client.execute("gdr.put", args));
		args.set(0, "<document kind=\"b\"/>");
		client.execute("gdr.put", args);
		args.set(0, "<doc><name>Anna</name></doc>");
		client.execute("gdr.put", args);
		args.set(0, "<doc><name>Bob</name></doc>");
		client.execute("gdr.put", args);
		waitFor(() -> "7".equals(stat(router.getWriters().getWriterByName("any"), "total written")));
		waitFor(() -> "2".equals(stat(router.getWriters().getWriterByName("named"), "total written")));
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("anna"), "total written")));
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("onlya"), "total written")));
		assertEquals("3", stat(tw, "total written"));

		args.set(0, "<document");
		assertEquals("ERROR XMLRPC put: unable to construct proper XML doc", client.execute("gdr.put", args));
		args.set(0, "nobody");
		assertEquals("XMLRPC unable to find reader: nobody", client.execute("gdr.kick", args));
		assertTrue(((String)client.execute("gdr.frobnicate", new Vector())).contains("gdr.put(String xmldoc)"));

		Hashtable main = new Hashtable();
		main.put("document.form", "maindoc");
		main.put("Subject", "Main");
		main.put("Count", 42);
		Hashtable resp = new Hashtable();
		resp.put("document.form", "Memo");
		resp.put("Subject", "Reply");
		args.set(0, main);
		assertEquals("XMLRPC put document successfully", client.execute("gdr.putGoProDocument", args));
		Vector docs = new Vector();
		docs.add(main);
		docs.add(resp);
		args.set(0, docs);
		assertEquals("XMLRPC put document successfully", client.execute("gdr.putGoProDocument", args));
		waitFor(() -> "9".equals(stat(router.getWriters().getWriterByName("any"), "total written")));
		String[] written = dumps("NOPWriter-any");
		String last = dump(written[written.length - 1]);
		assertTrue(last, last.contains("<responsedoc>") && last.contains("Reply") && last.contains("Main")
			&& last.contains("<item name=\"Count\">42</item>"));
		assertEquals("1", stat(router.getWriters().getWriterByName("anna"), "total written"));

		Hashtable bad = new Hashtable();
		bad.put("document.form", "maindoc");
		bad.put("two words", new Vector(java.util.Arrays.asList("a", "b")));
		args.set(0, bad);
		assertTrue(((String)client.execute("gdr.putGoProDocument", args)).startsWith("ERROR"));

		// without the parameter visible, only this machine reaches the handler
		for (java.net.NetworkInterface n : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
			for (java.net.InetAddress a : java.util.Collections.list(n.getInetAddresses()))
				if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address)
					try { new java.net.Socket(a, port).close(); fail("reached from " + a); } catch (java.net.ConnectException e) { }
	}

	@Test
	public void setupWithoutParametersLoadsReadersAndWriters() throws Exception
	{
		start(write("bare.xml", "<gdr><readers>" + io("reader", "nop", "NOPReader", p("runonstartup", "true"))
			+ "</readers><writers>" + io("writer", "sink", "NOPWriter", "") + "</writers></gdr>"), false);
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("sink"), "total written")));
	}

	@Test
	public void codeRunsBeforeXsltAndRoundsAreCounted() throws Exception
	{
		String code = "thedoc.getRootElement().setAttribute('step', 'code by ' + theio.getName());";
		String xslt = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/document\"><document round=\"{@round}\"><seen><xsl:value-of select=\"@step\"/></seen></document></xsl:template>"
			+ "</xsl:stylesheet>";
		start(setup(p("maxrounds", "3"), io("reader", "nop", "NOPReader", p("runonstartup", "true") + p("code", code) + p("xslt", xslt)),
			io("writer", "again", "NOPWriter", p("returntorouter", "true") + p("criteria", "/document/seen"))), false);
		waitFor(() -> "3".equals(stat(router.getWriters().getWriterByName("again"), "total written")));
		assertTrue(dump(dumps("NOPReader-nop")[0]).contains("<seen>code by nop</seen>"));
		Thread.sleep(500);
		assertEquals("3", stat(router.getWriters().getWriterByName("again"), "total written"));
	}

	@Test
	public void intervalReadsWithoutKick() throws Exception
	{
		start(setup("", io("reader", "tick", "NOPReader", p("interval", "1")), io("writer", "sink", "NOPWriter", "")), false);
		waitFor(() -> dumps("NOPReader-tick").length >= 2);
	}

	@Test
	public void saveWritesTheSetupThatLoadReads() throws Exception
	{
		File f = setup(p("maxrounds", "5"), io("reader", "nop", "NOPReader", p("interval", "30")),
			io("writer", "sink", "NOPWriter", p("criteria", "/document")));
		start(f, false).save();
		router.stop();
		start(f, false);
		assertEquals(5, router.getMaxRounds());
		assertEquals(30, router.getReaders().getReaderByName("nop").getInterval());
		assertEquals("/document", stat(router.getWriters().getWriterByName("sink"), "criteria"));
	}
}
