package net.torterex.gdr;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The readers and writers for files, URLs, sockets, PDF and the web CMS, through the router. */
public class RouterIOTest extends RouterHarness
{
	private HttpServer http;
	private String base;
	/** what the HTTP server received, by path: the request body, or the Authorization header of a GET */
	private final Map<String, String> received = new ConcurrentHashMap<>();
	private final java.util.concurrent.atomic.AtomicInteger flaky = new java.util.concurrent.atomic.AtomicInteger();

	@Before
	public void startHttp() throws Exception
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath().replaceAll("^/lines/.*", "/lines");
			InputStream in = ex.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			received.put(path, ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getPath() + " " + auth : body);
			String reply = path.equals("/lines") ? "a1;b1\n\na2;b2\n" : path.equals("/fixed") ? "AAAbbbb\nCCCdddd\n"
				: path.equals("/xml") ? "  \n<data><x>1</x></data>" : path.equals("/text") ? "plain text"
				: path.equals("/flaky") ? (flaky.incrementAndGet() == 2 ? "NO" : "YES") : "OK";
			byte[] b = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : path.equals("/flaky") && flaky.get() == 1 ? 500 : 200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void stopHttp()
	{
		http.stop(0);
	}

	private Document parse(String xml) throws Exception
	{
		return new SAXBuilder().build(new java.io.StringReader(xml));
	}

	@Test
	public void textAndUrlReadersFeedUrlWriters() throws Exception
	{
		start(setup("", io("reader", "delim", "TxtDelimitedReader", p("url", base + "/lines/?") + p("p1", "7") + p("maxreturn", "0")
				+ p("user", "anna") + p("password", "secret") + p("fields", "<fields><field name=\"first\"/><field name=\"second\"/></fields>"))
			+ io("reader", "fixed", "TxtFixedWidthReader", p("url", base + "/fixed") + p("maxreturn", "1")
				+ p("fields", "<fields><field name=\"code\" begin=\"0\" length=\"3\"/><field name=\"rest\" begin=\"3\" length=\"4\"/></fields>"))
			+ io("reader", "xml", "URLReader", p("url", base + "/xml") + p("properxml", "true"))
			+ io("reader", "text", "URLReader", p("url", base + "/text") + p("properxml", "false"))
			+ io("reader", "bad", "URLReader", p("url", base + "/missing")),
			io("writer", "params", "URLWriter", p("url", base + "/params") + p("method", "PARAMETERS") + p("successreply", "OK")
				+ p("criteria", "/document[@io-name='delim']"))
			+ io("writer", "xmlpost", "URLWriter", p("url", base + "/xmlpost") + p("criteria", "/data/x"))
			+ io("writer", "picky", "URLWriter", p("url", base + "/picky") + p("method", "PARAMETERS") + p("successreply", "YES")
				+ p("criteria", "/document[@io-name='fixed']"))), false);

		kick("delim");
		waitFor(() -> "2".equals(stat(router.getWriters().getWriterByName("params"), "total written")));
		assertEquals("/lines/7 Basic " + Base64.getEncoder().encodeToString("anna:secret".getBytes()), received.get("/lines"));
		assertTrue(received.get("/params"), received.get("/params").startsWith("first=a") && received.get("/params").contains("second=b"));

		kick("fixed");
		waitFor(() -> received.containsKey("/picky"));
		assertEquals("code=AAA&rest=bbbb&", received.get("/picky").trim());
		waitFor(() -> !stat(router.getWriters().getWriterByName("picky"), "error executing and writing").equals(""));
		assertEquals("0", stat(router.getWriters().getWriterByName("picky"), "total written"));

		kick("xml");
		waitFor(() -> received.containsKey("/xmlpost"));
		assertTrue(java.net.URLDecoder.decode(received.get("/xmlpost"), "UTF-8").contains("<x>1</x>"));
		assertEquals("/xml null", received.get("/xml"));

		kick("text");
		String text = dump(dumps("URLReader-text")[0]);
		assertTrue(text, text.contains("<![CDATA[plain text") && text.contains("<url>" + base + "/text</url>"));

		kick("bad");
		assertTrue(router.getReaders().report().contains("error reading"));
	}

	@Test
	public void failedWriteIsRetriedWhenAsked() throws Exception
	{
		start(setup("", "", io("writer", "retry", "URLWriter", p("url", base + "/flaky") + p("successreply", "YES")
			+ p("retryonfailure", "true") + p("returntorouter", "true") + p("criteria", "/document[not(@round)]"))), false);
		router.put(parse("<document><items/></document>"));
		// a failed write goes back for its retry alone, not also as a returned round
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("retry"), "total written")));
		assertEquals(3, flaky.get());
		assertTrue(received.get("/flaky"), received.get("/flaky").contains("items"));
	}

	@Test
	public void socketWriterFeedsSocketReader() throws Exception
	{
		int port = freePort();
		start(setup("", io("reader", "sock", "SocketReader", p("port", "" + port) + p("interval", "1")
				+ p("code", "thedoc.getRootElement().setAttribute('kind', 'received');")),
			io("writer", "send", "SocketWriter", p("host", "127.0.0.1") + p("port", "" + port) + p("criteria", "/document[@kind='send']"))
			+ io("writer", "got", "NOPWriter", p("criteria", "/document[@kind='received']"))), false);
		router.put(parse("<document kind=\"send\"><payload>42</payload></document>"));
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("got"), "total written")));
		assertTrue(dump(dumps("NOPWriter-got")[0]).contains("<payload>42</payload>"));
	}

	@Test
	public void fopWriterRendersUnderWebroot() throws Exception
	{
		write("web/.keep", "");
		start(setup(p("webroot", new File(dir, "web").getPath()), "",
			io("writer", "fop", "FOPWriter", p("render-to-txt", "true") + p("outputfilename", "letter"))), false);
		router.put(parse("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
			+ "<fo:simple-page-master master-name=\"p\" page-height=\"29.7cm\" page-width=\"21cm\"><fo:region-body/></fo:simple-page-master>"
			+ "</fo:layout-master-set><fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\">"
			+ "<fo:block>Hello PDF</fo:block></fo:flow></fo:page-sequence></fo:root>"));
		final File tmp = new File(dir, "web/tmp");
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("fop"), "total written")));
		String[] files = tmp.list();
		java.util.Arrays.sort(files);
		assertEquals(2, files.length);
		assertTrue(files[0].startsWith("letter-") && files[0].endsWith(".pdf") && files[1].endsWith(".txt"));
		assertTrue(new String(Files.readAllBytes(new File(tmp, files[0]).toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertTrue(new String(Files.readAllBytes(new File(tmp, files[1]).toPath()), "ISO-8859-1").contains("Hello"));
	}

	@Test
	public void gpwWriterHandsPdfAndAttachmentsToTheCms() throws Exception
	{
		write("web/.keep", "");
		File cms = new File(dir, "cms");
		File extra = write("extra.txt", "extra file");
		start(setup(p("webroot", new File(dir, "web").getPath()), "",
			io("writer", "gpw", "GPWWriter", p("url", cms.toURI().toString()))), false);
		String note = Base64.getEncoder().encodeToString("a note".getBytes("UTF-8"));
		router.put(parse("<gdf><attachment cid=\"extra\" url=\"" + extra.toURI() + "\"/><document>"
			+ "<item name=\"subject\"><text>Hello CMS</text></item>"
			+ "<item name=\"gpw:format\"><text>pdf</text></item>"
			+ "<item name=\"body\"><html><p>First <b>paragraph</b></p></html></item>"
			+ "<attachment cid=\"note\" mime=\"text/plain\" filename=\"note.txt\">" + note + "</attachment>"
			+ "</document></gdf>"));
		waitFor(() -> "1".equals(stat(router.getWriters().getWriterByName("gpw"), "total written")));
		List<String> names = new java.util.ArrayList<>(java.util.Arrays.asList(cms.list()));
		Collections.sort(names);
		assertEquals("a note", new String(Files.readAllBytes(new File(cms, "note").toPath()), "UTF-8"));
		assertEquals("extra file", new String(Files.readAllBytes(new File(cms, "extra").toPath()), "UTF-8"));
		String page = new String(Files.readAllBytes(new File(cms, "page-" + (names.size() - 1) + ".xml").toPath()), "UTF-8");
		Document d = parse(page);
		String pdfCid = null;
		for (Object o : d.getRootElement().getChild("document").getChildren("attachment"))
			if ("pdf_file.pdf".equals(((org.jdom.Element)o).getAttributeValue("filename")))
				pdfCid = ((org.jdom.Element)o).getAttributeValue("cid");
		assertNotNull(page, pdfCid);
		assertTrue(new String(Files.readAllBytes(new File(cms, pdfCid).toPath()), "ISO-8859-1").startsWith("%PDF"));
	}
}
