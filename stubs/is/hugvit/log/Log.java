// Stand-in for the maker's is.hugvit.log.Log, which can't be had: a log with levels
// DEBUG < INFO < WARN < ERROR; a message below the level is dropped, the rest goes to write().
package is.hugvit.log;

public abstract class Log
{
	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;

	private int level = INFO;

	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }

	public void debug(Object msg) { log(DEBUG, msg, null); }
	public void info(Object msg) { log(INFO, msg, null); }
	public void warn(Object msg) { log(WARN, msg, null); }
	public void warn(Object msg, Throwable t) { log(WARN, msg, t); }
	public void error(Object msg) { log(ERROR, msg, null); }
	public void error(Throwable t) { log(ERROR, t.toString(), t); }
	public void error(Object msg, Throwable t) { log(ERROR, msg, t); }

	private void log(int lvl, Object msg, Throwable t)
	{
		if (lvl >= level)
			write(lvl, String.valueOf(msg), t);
	}

	/** writes one message that reached the level */
	protected abstract void write(int level, String msg, Throwable t);
}
