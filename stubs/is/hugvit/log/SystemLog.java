// Stand-in for the maker's is.hugvit.log.SystemLog, which can't be had: a Log that prints what
// reaches its level to the console (errors to standard error, with their stack trace).
package is.hugvit.log;

import java.util.Date;

public class SystemLog extends Log
{
	private static final String[] NAMES = {"DEBUG", "INFO", "WARN", "ERROR"};

	protected void write(int level, String msg, Throwable t)
	{
		String line = new Date() + " " + NAMES[level] + " " + msg;
		if (level == ERROR)
		{
			System.err.println(line);
			if (t != null)
				t.printStackTrace();
		}
		else
			System.out.println(line);
	}
}
