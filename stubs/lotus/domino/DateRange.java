// Stand-in for Lotus Domino's lotus.domino.DateRange: a start and an end date-time.
package lotus.domino;

public class DateRange
{
	private DateTime start, end;

	DateRange(DateTime start, DateTime end)
	{
		this.start = start;
		this.end = end;
	}

	/** true when d lies in the range, both ends included (a date-only end takes its whole day) */
	boolean contains(DateTime d)
	{
		long t = d.toJavaDate().getTime();
		long to = end.toJavaDate().getTime() + (end.isDateOnly() ? 86400000L - 1 : 0);
		return t >= start.toJavaDate().getTime() && t <= to;
	}
}
