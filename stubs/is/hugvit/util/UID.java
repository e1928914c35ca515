// Stand-in for the maker's is.hugvit.util.UID, which can't be had: unique ids made of hex digits,
// safe as a file name and as a MIME content id.
package is.hugvit.util;

import java.util.UUID;

public class UID
{
	public static String getUID() { return UUID.randomUUID().toString().replace("-", ""); }
}
