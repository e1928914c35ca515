// Stand-in for the maker's is.hugvit.log.NullLog, which can't be had: here only the mapping of the
// level names DEBUG, INFO, WARN, ERROR to their numbers.
package is.hugvit.log;

public class NullLog
{
	private static final String[] NAMES = {"DEBUG", "INFO", "WARN", "ERROR"};

	/** the level named s (case-insensitive), INFO when the name is unknown */
	public static int getLogLevel(String s)
	{
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(s == null ? "" : s.trim()))
				return i;
		return Log.INFO;
	}
}
