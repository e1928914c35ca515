// Stand-in for the maker's is.hugvit.io.InputStreamDataSource, which can't be had: a read-only
// javax.activation.DataSource over a stream, with its MIME type and file name.
package is.hugvit.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class InputStreamDataSource implements DataSource
{
	private final InputStream in;
	private final String mime, name;

	public InputStreamDataSource(InputStream in, String mime, String name)
	{
		this.in = in;
		this.mime = mime == null ? "application/octet-stream" : mime;
		this.name = name;
	}

	public InputStream getInputStream() { return in; }
	public OutputStream getOutputStream() throws IOException { throw new IOException("read-only data source"); }
	public String getContentType() { return mime; }
	public String getName() { return name; }
}
