package net.torterex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A printf-style format: new Format("%05d").add(42).toString() gives "00042".
 */
public class Format
{
  private String pattern;
  private List args = new ArrayList();

  public Format(String pattern)
  {
    this.pattern = pattern;
  }

  public Format add(int i)
  {
    args.add(new Integer(i));
    return this;
  }

  public Format add(String s)
  {
    args.add(s);
    return this;
  }

  public String toString()
  {
    return String.format(Locale.ROOT, pattern, args.toArray());
  }
}
