package net.torterex.util;

import java.util.Calendar;

/**
 * Diese Klasse liefert einen String mit der allgemeinen
 * Formatierung aller laufenden Nummern zurueck.
 */
public class SerialNumberFormat
{
  static final String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/util/SerialNumberFormat.java 2     20.09.05 9:38 Usr $";
  final int DEBUG = 1;
  final int MAX_ROMAN_LEN = 64;
  final int MAX_ROMAN_VALUE = 40000;
  final int MAX_FMTNUM_LEN = 1024;
  final int AS_ARABIC = 1;
  final int AS_HEX = 2;
  final int AS_ROMAN = 4;
  final int AS_roman = 8;
  // das zuletzt formatierte Ergebnis, wird von toString() zurueckgegeben
  String sReturn;

  /*
   * der leere Konstruktor erzeugt bloss ein leeres Objekt
   */
  public SerialNumberFormat()
  {
    sReturn = new String();
  }

  /*
   * ..und der der eine laufende Nummer zurueckliefert.
   */
  public SerialNumberFormat(String fmt, int y, int m, int d, int w, int n)
  {
    sReturn = fmtnum(fmt, y, m, d, w, n);
  }

  /*
   * ...und hier die Version mit einem Calendar
   */
  public SerialNumberFormat(String fmt, Calendar calNow, int n)
  {
    // Calendar months start at 0, hence +1; weeks are shifted down one, so the first week becomes
    // 0.
    sReturn = fmtnum(fmt,
      calNow.get(Calendar.YEAR),
      calNow.get(Calendar.MONTH) + 1,
      calNow.get(Calendar.DATE),
      calNow.get(Calendar.WEEK_OF_YEAR) - 1,
      n);
  }

  public String toString()
  {
    return sReturn;
  }

  /**
   * Builds the Roman numeral for value_, e.g. 1994 gives MCMXCIV, lower-cased when asupper is
   * false. Values above MAX_ROMAN_VALUE come out in decimal; zero or less gives an empty string.
   */
  String asroman(int value_,
    boolean asupper)
  {
    int i = 0;
    int value = value_;
    // 64 + 2 sollte ja wohl reichen
    char roman[] = new char[MAX_ROMAN_LEN + 2];
    if (value > MAX_ROMAN_VALUE)
    {
      return new String(
        new Format("%d").add(value).toString());
    }
    // Repeating loops stop at MAX_ROMAN_LEN characters.
    while (value >= 1000
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'M';
      value -= 1000;
    }

    if (value >= 900)
    {
      roman[i++] = 'C';
      roman[i++] = 'M';
      value -= 900;

    }
    while (value >= 500
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'D';
      value -= 500;

    }
    if (value >= 400
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'C';
      roman[i++] = 'D';
      value -= 400;

    }
    while (value >= 100
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'C';
      value -= 100;

    }
    if (value >= 90
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'X';
      roman[i++] = 'C';
      value -= 90;

    }

    while (value >= 50
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'L';
      value -= 50;

    }

    if (value >= 40
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'X';
      roman[i++] = 'L';
      value -= 40;

    }

    while (value >= 10
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'X';
      value -= 10;

    }

    if (value >= 9)
    {
      roman[i++] = 'I';
      roman[i++] = 'X';
      value -= 9;

    }

    while (value >= 5)
    {
      roman[i++] = 'V';
      value -= 5;

    }

    if (value >= 4)
    {
      roman[i++] = 'I';
      roman[i++] = 'V';
      value -= 4;

    }

    while (value > 0
      && i < MAX_ROMAN_LEN)
    {
      roman[i++] = 'I';
      value--;
    }
    if (!asupper)
    {
      return new String(roman, 0, i).toLowerCase();
    }
    return new String(roman, 0, i);
  }

  /*
   * EINFACHER FORMAT NUR EINE NUMMER.
   */
  public String fmtnum(String sFormat, int number)
  {
    // Uses the current date with the same month and week shifts as the Calendar constructor.
    Calendar calNow = Calendar.getInstance();
    return fmtnum(sFormat,
      calNow.get(Calendar.YEAR),
      calNow.get(Calendar.MONTH) + 1,
      calNow.get(Calendar.DATE),
      calNow.get(Calendar.WEEK_OF_YEAR) - 1,
      number);
  }

  /*
   * FORMATIERT EINE LAUFENDE NUMMER
   */
  public String fmtnum(String sfmt,
    int y,
    int m,
    int d,
    int w,
    int n)
  {
    // Expands each '%' spec ending in Y, M, D, W or N, in either case, with year, month, day, week
    // or n; other text is copied as is. Errors are returned as the result text, not thrown.
    char fmt[] = new char[sfmt.length() + 1];
    fmt = sfmt.toCharArray();
    int fmt_idx = 0;

    StringBuffer strbuffer = new StringBuffer();

    while (fmt.length > fmt_idx)
    {
      if (fmt[fmt_idx] == '%')
      {
        char tmp_format[] = new char[1000];
        boolean done = false;
        int tmp_format_idx = 0;
        int ntype;
        char cfmt;
        cfmt = 'd';
        // Every character after '%' up to the selecting letter, another '%' included, joins the
        // spec, so "%%" is no escape.
        while (fmt.length > fmt_idx && !done)
        {
          char sign = fmt[fmt_idx++];
          char uppersign = Character.toUpperCase(sign);
          int value = 0;
          ntype = AS_ARABIC;
          switch (uppersign)
          {
            case 'Y':
              done = true;
              value = y;
              break;
            case 'M':
              done = true;
              value = m;
              break;
            case 'D':
              done = true;
              value = d;
              break;
            case 'W':
              done = true;
              value = w;
              break;
            case 'N':
              done = true;
              value = n;
              break;
            case '%':
            default:
              tmp_format[tmp_format_idx++] = sign;
              break;
          }
          if (done)
          {
            int i = 0;
            // Only when something stands between '%' and the letter: a final X or x picks hex, R
            // or r a Roman numeral. "%04XN" applies spec "%04X" to n, "%03N" applies "%03d", "%N"
            // applies "%d".
            if (tmp_format_idx > 1)
            {
              /*
               * ein abschliessendes X/x/R/r waehlt Hex- oder
               * roemische Ausgabe
               */
              switch (tmp_format[tmp_format_idx - 1])
              {
                case 'X':
                  cfmt = 'X';
                  tmp_format_idx--;
                  ntype = AS_HEX;
                  break;

                case 'x':
                  cfmt = 'x';
                  tmp_format_idx--;
                  ntype = AS_HEX;
                  break;

                case 'R':
                  cfmt = 's';
                  tmp_format_idx--;
                  ntype = AS_ROMAN;
                  break;

                case 'r':
                  // lower case roman
                  cfmt = 's';
                  tmp_format_idx--;
                  ntype = AS_roman;
                  break;

                default:
                  cfmt = 'd';
                  ntype = AS_ARABIC;
                  break;
              }
            }
            /*
             * count fmt iteration i
             */
            while (fmt.length > fmt_idx
              && Character.toUpperCase(fmt[fmt_idx])
              == uppersign)
            {
              i++;
              fmt_idx++;
            }
            switch (uppersign)
            {
              case 'Y':
                // The year letter must appear two or four times, the others exactly once; M, D, W
                // and N all report the week message.
                if (i != 1 && i != 3)
                {
                  sReturn = new String
                  ("Error in year format");
                  return sReturn;
                }
                break;

              case 'M':
              case 'D':
              case 'W':
              case 'N':
                if (i != 0)
                {
                  sReturn = new String
                  ("Error in week format");
                  return sReturn;
                }
                break;

              default:
                break;
            }
            // Two-letter years drop the century: 1999 gives 99, 2005 gives 5.
            if (i < 3
              && uppersign == 'Y')
            {
              value = value < 2000
                ? value - 1900
                : value - 2000;
            }
            // The spec ends in d, x, X, or s for the Roman string.
            tmp_format[tmp_format_idx++] = cfmt;

            String sformat = new String
            (tmp_format, 0, tmp_format_idx);
            Format f =
              new Format(sformat);
            if (ntype == AS_ROMAN
              || ntype == AS_roman)
            {
              String sroman = new String
              (asroman(value,
                ntype == AS_ROMAN));
              f.add(sroman);
            }
            else
            {
              f.add(value);
            }
            strbuffer.append(f.toString());
          }
          else if (fmt.length == fmt_idx)
          {
            /*
             * end of format reached
             */
            strbuffer.append(tmp_format, 0, tmp_format_idx);
          }
        }
      }
      else
      {
        while (fmt.length > fmt_idx
          && fmt[fmt_idx] != '%')
        {
          strbuffer.append(fmt[fmt_idx++]);
        }
      }
    }
    sReturn = new String(strbuffer.toString());
    return sReturn;
  }
}
