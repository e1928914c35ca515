package net.torterex.util;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The util library's public calls. */
public class UtilTest
{
	@Test
	public void serialNumberFormats()
	{
		assertEquals("2026-03-007", new SerialNumberFormat("%yyyy-%02M-%03N", 2026, 3, 1, 9, 7).toString());
		assertEquals("26/W9/1F", new SerialNumberFormat("%yy/W%W/%XN", 2026, 3, 1, 9, 31).toString());
		assertEquals("mcmxciv", new SerialNumberFormat("%rN", 2026, 3, 1, 9, 1994).toString());
		assertEquals("Error in year format", new SerialNumberFormat("%yyyN", 2026, 3, 1, 9, 1).toString());
	}

	@Test
	public void isoDateFormatsInGmt() throws Exception
	{
		Date d = new Date(1700000000123L);
		assertEquals("2023-11-14T22:13:20.1230000-00:00", new ISODateFormat(0).format(d));
		assertEquals("2023-11-14T22:13:20.1230000", new ISODateFormat(1).format(d));
		assertEquals("2023-11-14T22:13:20", new ISODateFormat(2).format(d));
		assertEquals("2023-11-14", new ISODateFormat().format(d));
		assertEquals(1700000000000L, new ISODateFormat(2).parse("2023-11-14T22:13:20").getTime());
	}

	private static Hashtable person(String name)
	{
		Hashtable h = new Hashtable();
		Vector v = new Vector();
		v.add(name);
		h.put("Name", v);
		return h;
	}

	@Test
	public void sortsHashtablesByKey()
	{
		Vector v = new Vector();
		for (String n : new String[] {"Carl", "Anna", "Dora", "Bob", "Anna"})
			v.add(person(n));
		new Sort(v, "Name").sort();
		String s = "";
		for (Object o : v)
			s += ((Vector)((Hashtable)o).get("Name")).get(0) + " ";
		assertEquals("Anna Anna Bob Carl Dora ", s);
	}
}
