package net.torterex.gdr.writers;

import is.hugvit.log.Log;

import org.apache.avalon.framework.logger.Logger;

/**
 * Hands FOP's messages on to the router's log.
 */
public class FOPLogger implements Logger
{
	private Log log;

	public FOPLogger(Log log)
	{
		this.log = log;
	}

	public void debug(String msg) { log.debug(msg); }
	public void debug(String msg, Throwable t) { log.debug(msg + ": " + t); }
	public boolean isDebugEnabled() { return log.getLevel() <= Log.DEBUG; }
	public void info(String msg) { log.info(msg); }
	public void info(String msg, Throwable t) { log.info(msg + ": " + t); }
	public boolean isInfoEnabled() { return log.getLevel() <= Log.INFO; }
	public void warn(String msg) { log.warn(msg); }
	public void warn(String msg, Throwable t) { log.warn(msg, t); }
	public boolean isWarnEnabled() { return log.getLevel() <= Log.WARN; }
	public void error(String msg) { log.error(msg); }
	public void error(String msg, Throwable t) { log.error(msg, t); }
	public boolean isErrorEnabled() { return true; }
	public void fatalError(String msg) { log.error(msg); }
	public void fatalError(String msg, Throwable t) { log.error(msg, t); }
	public boolean isFatalErrorEnabled() { return true; }
	public Logger getChildLogger(String name) { return this; }
}
