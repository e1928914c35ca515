package net.torterex.rpc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** SimpleCRMServer started on a clients file, driven by CRMClient at its prompt. */
public class SimpleCRMTest
{
	private final ByteArrayOutputStream screen = new ByteArrayOutputStream();

	private void waitForScreen(String text, int times) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (screen.toString().split(Pattern.quote(text), -1).length - 1 < times)
		{
			if (System.currentTimeMillis() > end)
				fail("no " + text + " in [" + screen.toString().replace("\n", "\\n") + "]");
			Thread.sleep(20);
		}
	}

	@Test
	public void clientAddsListsShowsAndRemovesClients() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File file = File.createTempFile("clients", ".xml");
		Files.write(file.toPath(), ("<crm><port>" + port + "</port><debug>false</debug><clients/></crm>").getBytes());
		new SimpleCRMServer(file.getPath());

		InputStream in = System.in;
		PrintStream out = System.out;
		PipedOutputStream keys = new PipedOutputStream();
		System.setIn(new PipedInputStream(keys));
		System.setOut(new PrintStream(screen, true));
		try
		{
			PrintStream k = new PrintStream(keys, true);
			new CRMClient("http://127.0.0.1:" + port + "/RPC2");
			String[][] people = {{"Anna", "Main Street 1", "555-1", "anna@example.org"}, {"Bob", "Side Road 2", "555-2", "bob@example.org"}};
			for (int i = 0; i < people.length; i++)
			{
				waitForScreen(">", 1 + i);
				k.println("ADDCLIENT");
				String[] prompts = {"Name: ", "Address: ", "Phone: ", "Email: "};
				for (int j = 0; j < 4; j++)
				{
					waitForScreen(prompts[j], i + 1);
					k.println(people[i][j]);
				}
				Thread.sleep(5);
			}
			waitForScreen(">", 3);
			k.println("GETCLIENTS");
			waitForScreen("Client 1 ", 1);
			Matcher m = Pattern.compile("Client 0 (\\d+)#&#Anna").matcher(screen.toString());
			assertTrue(screen.toString(), m.find());
			String id = m.group(1);
			k.println("GETCLIENT " + id);
			waitForScreen("record size", 1);
			assertTrue(screen.toString().contains(" address: Main Street 1"));
			k.println("GETCLIENT 42");
			waitForScreen(" Sorry: 42 not found", 1);
			k.println("GETCLIENT");
			waitForScreen("You have to specify which client to get", 1);
			k.println("REMOVECLIENT " + id);
			k.println("REMOVECLIENT " + id);
			k.println("frobnicate");
			waitForScreen("Command or option not recognised", 1);
			k.println("HELP");
			waitForScreen("ADDCLIENT                Add a client", 1);
			k.println("GETCLIENTS");
			waitForScreen("Client 0 ", 2);
			k.println("EXIT");
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		String text = screen.toString();
		assertTrue(text.contains("Unable to remove client " + text.replaceAll("(?s).*Client 0 (\\d+)#&#Anna.*", "$1") + ". ID not found"));
		String last = text.substring(text.lastIndexOf("Client 0 "));
		assertTrue(last, last.startsWith("Client 0 ") && last.indexOf("#&#Bob") > 0 && last.indexOf("Client 1 ") < 0);
		String saved = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(saved, !saved.contains("name=\"Anna\"") && saved.contains("name=\"Bob\"") && saved.contains("bob@example.org"));
	}
}
