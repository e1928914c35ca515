package net.torterex.util;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Timestamp format that always works in GMT; type picks how much of the time is shown.
 */
public class ISODateFormat extends SimpleDateFormat
{
  private static final TimeZone tz_gmt = TimeZone.getTimeZone("GMT");

  private int type;
  // type can be
  // 0 ==> yyyy-MM-ddTHH:mm:ss.SSS0000-00:00
  // 1 ==> yyyy-MM-ddTHH:mm:ss.SSS0000
  // 2 ==> yyyy-MM-ddTHH:mm:ss
  // otherwise ==> yyyy-MM-dd
  //      MM = month in year
  //      mm = minute in hour

  public ISODateFormat()
  {
    this(3);
  }

  public ISODateFormat(int type)
  {
    this.type = type;
    StringBuffer s = new StringBuffer(24);

    // Built reversed so cases fall through from the longest; type 0 reverses to
    // yyyy-MM-dd'T'HH:mm:ss.SSSz, type 3 to yyyy-MM-dd.
    switch (type)
    {
      // falls durch
      case 0:
        s.append('z');

      case 1:
        s.append("SSS.");

      case 2:
        s.append("ss:mm:HH'T'");
        break;
    }
    s.append("dd-MM-yyyy");

    s.reverse();
    this.applyPattern(s.toString());

    this.setTimeZone(tz_gmt);
  }

  public StringBuffer format(Date date,
    StringBuffer toAppendTo,
    FieldPosition pos)
  {
    if (this.type == 1)
    {
      toAppendTo = super.format(date, toAppendTo, pos);
      toAppendTo.append("0000");
      return toAppendTo;
    }
    if (this.type == 0)
    {
      // replace the zone name 'GMT' at index 23

      StringBuffer s = new StringBuffer(33);
      // A fresh buffer keeps the zone at index 23, the length of the date and time part, so GMT
      // sits at 23 to 25.
      s = super.format(date, s, pos);
      s.replace(23, 26, "0000-00:00");
      return toAppendTo.append(s.toString());
    }
    return super.format(date, toAppendTo, pos);
  }

  public Date parse(String text)
    throws ParseException
  {
    StringBuffer s = new StringBuffer(32);
    // Only the first 23 characters are parsed, dropping type 1's trailing 0000; type 0 rebuilds a
    // zone as GMT plus the last six characters, such as -00:00.
    if (text.length() > 23)
    {
      s.append(text.substring(0, 23));
      if (this.type == 0)
      {
          s.append("GMT");
          s.append(text.substring(text.length() - 6));
      }
    }
    else
      s.append(text);
    return super.parse(s.toString());
  }
}
