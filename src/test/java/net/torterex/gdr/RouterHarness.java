package net.torterex.gdr;

import is.hugvit.log.SystemLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;

/** Starts routers from setup texts as Router.main does, and stops them after each test. */
public abstract class RouterHarness
{
	protected File dir;
	protected Router router;

	protected File write(String name, String text) throws Exception
	{
		if (dir == null)
			dir = Files.createTempDirectory("gdr").toFile();
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		return f;
	}

	/** a setup file with a debugdir, the given router parameters, readers and writers */
	protected File setup(String params, String readers, String writers) throws Exception
	{
		write("debug/.keep", "");
		return write("setup.xml", "<gdr name=\"test\"><parameters>"
			+ "<parameter name=\"debugdir\">" + new File(dir, "debug") + "</parameter>"
			+ params + "</parameters><readers>" + readers + "</readers><writers>" + writers + "</writers></gdr>");
	}

	protected static String io(String kind, String name, String type, String params)
	{
		return "<" + kind + " name=\"" + name + "\" type=\"" + type + "\"><parameters>" + params + "</parameters></" + kind + ">";
	}

	protected static String p(String name, String value)
	{
		return "<parameter name=\"" + name + "\"><![CDATA[" + value + "]]></parameter>";
	}

	protected Router start(File setup, boolean interactive) throws Exception
	{
		router = new Router(setup, new SystemLog(), interactive);
		router.start();
		waitFor(() -> router.getReaders().getReaderList().stream().allMatch(r -> ((Reader)r).thread != null));
		return router;
	}

	protected static void waitFor(Callable<Boolean> c) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!c.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** kicks the reader and waits until it has read */
	protected void kick(final String name) throws Exception
	{
		final Reader r = router.getReaders().getReaderByName(name);
		r.kick();
		waitFor(() -> !r.isRunning());
	}

	/** the debugdir dumps whose names contain part */
	protected String[] dumps(final String part)
	{
		String[] names = new File(dir, "debug").list((d, n) -> n.contains(part));
		java.util.Arrays.sort(names);
		return names;
	}

	protected String dump(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(new File(dir, "debug"), name).toPath()), "ISO-8859-1");
	}

	protected String stat(IO io, String name)
	{
		return io.getParameters().getString(name);
	}

	protected static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@After
	public void stopRouter()
	{
		if (router != null && !router.isStopping())
			router.stop();
		router = null;
		if (dir != null)
			for (File f : dir.listFiles())
				net.torterex.TestFiles.delete(f);
	}
}
