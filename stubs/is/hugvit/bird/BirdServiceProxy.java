// Stand-in for the maker's is.hugvit.bird.BirdServiceProxy, the client of its web CMS service,
// which can't be had: it keeps what it is sent in the folder its file: URL names, each
// attachment under its content id and the page as page-<n>.xml.
package is.hugvit.bird;

import is.hugvit.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.activation.DataSource;

public class BirdServiceProxy
{
	private final File dir;

	public BirdServiceProxy(String url) throws Exception
	{
		dir = new File(new URL(url).toURI());
		dir.mkdirs();
	}

	public void addAttachment(String cid, DataSource ds) throws Exception
	{
		InputStream in = ds.getInputStream();
		OutputStream out = new FileOutputStream(new File(dir, cid));
		Util.writeStream(in, out);
		out.close();
		in.close();
	}

	public void createPage(String xml) throws Exception
	{
		File f = new File(dir, "page-" + dir.list().length + ".xml");
		OutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}
}
