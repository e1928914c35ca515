package net.torterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Folder helpers for the tests: a fresh copy of the Domino stand-in's sample data, and clean-up. */
public class TestFiles
{
	public static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** copies stubs/domino/data into the folder named by the system property domino.data */
	public static File freshDominoData() throws IOException
	{
		File to = new File(System.getProperty("domino.data"));
		delete(to);
		Path from = new File("stubs/domino/data").toPath();
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path p : (Iterable<Path>)s::iterator)
			{
				Path t = to.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to;
	}
}
