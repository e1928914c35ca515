// Stand-in for Lotus Domino's lotus.domino.DateTime: a point in time, or a date alone. toString()
// prints the local form "MM/dd/yyyy HH:mm:ss" (the date alone for a date), which
// Session.createDateTime(String) reads back; getGMTTime() prints the same form in GMT.
package lotus.domino;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime
{
	static final String DATE = "MM/dd/yyyy";
	static final String DATETIME = "MM/dd/yyyy HH:mm:ss";
	private static final String[] FORMATS = {
		"MM/dd/yyyy HH:mm:ss 'GMT'", DATETIME, "MM/dd/yyyy HH:mm", DATE,
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/yyyy"};

	private Date date;
	private boolean dateOnly;

	DateTime(Date date, boolean dateOnly)
	{
		this.date = new Date(date.getTime());
		this.dateOnly = dateOnly;
	}

	/** reads the forms toString(), getGMTTime() and the data files print, "Today", "mm/yyyy" */
	static DateTime parse(String s) throws NotesException
	{
		String t = s == null ? "" : s.trim();
		if (t.equalsIgnoreCase("Today") || t.equalsIgnoreCase("Yesterday") || t.equalsIgnoreCase("Tomorrow"))
		{
			DateTime dt = new DateTime(new Date(), true);
			dt.truncate();
			dt.adjustDay(t.equalsIgnoreCase("Today") ? 0 : t.equalsIgnoreCase("Yesterday") ? -1 : 1);
			return dt;
		}
		for (int i = 0; i < FORMATS.length; i++)
		{
			SimpleDateFormat f = new SimpleDateFormat(FORMATS[i]);
			f.setLenient(false);
			if (i == 0)
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(t, pos);
			if (d != null && pos.getIndex() == t.length())
				return new DateTime(d, FORMATS[i].indexOf('H') < 0);
		}
		throw new NotesException("Unable to interpret time or date: '" + s + "'");
	}

	private void truncate()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		date = c.getTime();
	}

	private void add(int field, int n)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, n);
		date = c.getTime();
	}

	boolean isDateOnly() { return dateOnly; }

	public Date toJavaDate() { return new Date(date.getTime()); }

	public void setNow() throws NotesException
	{
		date = new Date();
		dateOnly = false;
	}

	public void adjustDay(int n) throws NotesException { add(Calendar.DAY_OF_MONTH, n); }
	public void adjustMonth(int n) throws NotesException { add(Calendar.MONTH, n); }

	public String getDateOnly() throws NotesException { return new SimpleDateFormat(DATE).format(date); }

	public String getGMTTime() throws NotesException
	{
		SimpleDateFormat f = new SimpleDateFormat(FORMATS[0]);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

	public String toString() { return new SimpleDateFormat(dateOnly ? DATE : DATETIME).format(date); }
}
