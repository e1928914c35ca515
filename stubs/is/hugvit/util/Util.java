// Stand-in for the maker's is.hugvit.util.Util, which can't be had: the file name of a URL and a
// stream copy.
package is.hugvit.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Util
{
	/** the last segment of the URL's path */
	public static String getFilename(URL url)
	{
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** copies in to out until in ends */
	public static void writeStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
	}
}
