// Stand-in for the maker's is.hugvit.io.ByteArrayOutputStreamEx, which can't be had: a
// ByteArrayOutputStream whose bytes a ByteArrayInputStreamEx reads without a copy.
package is.hugvit.io;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputStreamEx extends ByteArrayOutputStream
{
	public ByteArrayOutputStreamEx(int size) { super(size); }

	byte[] getBuffer() { return buf; }
}
