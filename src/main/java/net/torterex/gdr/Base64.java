package net.torterex.gdr;

/**
 * Base64 for the HTTP Authorization header and the attachments of documents.
 */
public class Base64
{
	/** the encoding of b, without line breaks */
	public static char[] encode(byte[] b)
	{
		return java.util.Base64.getEncoder().encodeToString(b).toCharArray();
	}

	/** the bytes of the encoding c; white space is skipped */
	public static byte[] decode(char[] c)
	{
		return java.util.Base64.getDecoder().decode(new String(c).replaceAll("\\s", ""));
	}
}
