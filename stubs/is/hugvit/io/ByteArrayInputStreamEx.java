// Stand-in for the maker's is.hugvit.io.ByteArrayInputStreamEx, which can't be had: reads the
// bytes written so far to a ByteArrayOutputStreamEx.
package is.hugvit.io;

import java.io.ByteArrayInputStream;

public class ByteArrayInputStreamEx extends ByteArrayInputStream
{
	public ByteArrayInputStreamEx(ByteArrayOutputStreamEx out) { super(out.getBuffer(), 0, out.size()); }
}
