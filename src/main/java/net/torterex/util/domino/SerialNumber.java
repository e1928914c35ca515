package net.torterex.util.domino;

import java.util.Calendar;

import lotus.domino.DateTime;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import net.torterex.util.SerialNumberException;
import net.torterex.util.SerialNumberFormat;

/**
 * Used as a quick way to keep count of the numbers of some entity such as invoices, quotes or salesorders<p>
 * 
 * The parameter given to getSerialNumber has one of these forms:<br>
 * <code>
 * name<br>
 * name;format<br>
 * name;format;type<br>
 * name;format;type;extra_param<br>
 * </code>
 *  
 * <br>Used environment variables, prefixed with the counter name:<br>
 * <code>
 * name_TYPE = [simple | daily | weekly | monthly | yearly | gopro] <br>
 * name_FORMAT = format of the serial number <br>
 * name_NUMBER = number <br>
 * name_DATE = date_time last generated serial <br>
 * </code>
 * <br>Example of usage as a class from a java class</br>
 * <code>
 * import net.torterex.util.domino.SerialNumber;
 * public class Test {
 *      public static void main(String args[]) {
 *          try {
 *			SerialNumber sn = new SerialNumber();
 *			String res = sn.getSerialNumber("allsers");
 *			System.out.println(res);
 *		}
 *		catch(Exception e) {
 *			e.printStackTrace();
 *		}
 *      }
 * }
 * </code>
 * <br>
 *	type:"simple" generates a unique number, no matter what time it is.
 *	The number is incremented by one each time so that each number is unique.
 *	<br>type:"daily" generates a unique number for every day. 
 *		The number is incremented by one each time within the same day,
 *		the number is reset every new day. 
 *	<br>type:"weekly" generates a unique number for every week. 
 *		The number is incremented by one each time within the same week, 
 *		the number is reset every new week. 
 *	<br>type:"monthly" generates a unique number for every month.
 *		The number is incremented by one each time within the same month, 
 *		the number is reset every new month.
 *	<br>type:"yearly" generates a unique number for every year.
 *		The number is incremented by one each time within the same year, 
 *		the number is reset every new year. 
 *	<br>type:"gopro" is used when no type is given.
 *		It counts like the monthly type; without a format the result is
 *		the year, the month and a four digit number. <br>
 *	Any other type gives an error. <br>
 *
 *	Methods:<br>
 *	String 	getSerialNumber(String sParam)<br>
 *	getExtraParam() - returns the extra parameter<br>
 */

public class SerialNumber 
{
	static final String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/util/domino/SerialNumber.java 1     23.06.03 15:17 usr $";
	final int DEBUG = 0;

	final int MAX_ROMAN_LEN = 64;
	final int MAX_ROMAN_VALUE = 40000;
	final int MAX_FMTNUM_LEN = 1024;
	final int AS_ARABIC = 1, AS_HEX = 1 << 1, AS_ROMAN = 1 << 2, AS_roman = 1 << 3;
	final int SIMPLE = 0, DAILY = 1, WEEKLY = 2, MONTHLY = 3, YEARLY = 4, GOPRO = 5;

	private Session 	s;
	private DateTime	dtNow;
	private DateTime	dtThen;
	private int			week_number;
	private int			number;
	private boolean     hasBeenRun = false;
	private String		sReturn;
	private String		sName;
	private String		sFormat;
	private String		sType;
	private String		sExtra;
	private int			type;

	/**
	 * Session creation failures are only printed, so the object is still built. The string fields
	 * start empty because getSerialInfo appends to them.
	 */
	public SerialNumber()
	{
		try
		{
			s = NotesFactory.createSession();
			sReturn 	= new String();
			sName		= new String();
			sFormat		= new String();
			sType		= new String();
			sExtra		= new String();
			
			// Both dates start as today; dtThen is replaced by the stored date before it is used.
			dtNow 		= s.createDateTime("Today");
			dtThen 		= s.createDateTime("Today");
			type		= SIMPLE;
			
		} 
		catch (NotesException e) {e.printStackTrace();}
	}

	public String getExtraParam()
	{
		return sExtra;
	}
	/**
	 *	@param	sParam	name;format;type;extra_param, only the counter name is required
	 */
	public String getSerialNumber(String sParam)
	{
		try 
		{
			getSerialInfo(sParam);
			readSerialInfoFromIni();
			makeSerialNumber();
			writeSerialInfoToIni();
			
			return new String(sReturn);
		} 
		catch (SerialNumberException hve)
		{
			return new String("ERROR: "+hve.getMessage());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return new String("ERROR: "+e.getMessage());
			
		}
		
	}
	/**
	 *	Splits the ';' separated parameter into name, format, type and extra parameter.
	 *	@return	0 on ok
	 */
	private int getSerialInfo(String sParam) throws SerialNumberException
	{
		// Counts the ';' seen so far. For example, "inv;fmt;monthly" gives name "inv", format
		// "fmt" and type "monthly". Text after a fourth ';' is dropped.
		int iCounter = 0;
		sName = sFormat = sType = sExtra = ""; // each call starts from its own parameter
		
		if (sParam==null)
			throw new SerialNumberException("No parameter given");

		for (int i=0; i<sParam.length(); i++)
		{
			if (sParam.charAt(i)==';')
				iCounter++;
			else if (iCounter==0)
				sName += sParam.charAt(i);
			else if (iCounter==1)
				sFormat += sParam.charAt(i);
			else if (iCounter==2)
				sType += sParam.charAt(i);
			else if (iCounter==3)
				sExtra += sParam.charAt(i);
		}
		
		if (sName.length()==0)
			throw new SerialNumberException("Missing counter name");
		// A separator with nothing after it is rejected. For example, "inv;" fails with "Missing
		// format".
		if (iCounter>0 && sFormat.length()==0)
			throw new SerialNumberException("Missing format");
		if (iCounter>1 && sType.length()==0)
			throw new SerialNumberException("Missing type");
		if (iCounter>2 && sExtra.length()==0)
			throw new SerialNumberException("Missing extra param");

		return 0;
	}
	
	/**
	 * Fills in what the parameter left out from environment variables named after the counter. It
	 * also stores defaults for a new counter so later runs find them.
	 */
	private int readSerialInfoFromIni() throws SerialNumberException
	{
		try 
		{
			String	sINIType	 = new String(sName+"_TYPE");
			String	sININumber = new String(sName+"_NUMBER");
			String	sINIDate 	 = new String(sName+"_DATE");
			String	sINIFormat = new String(sName+"_FORMAT");
			
			if (sFormat.length()==0)
			{
				sFormat = s.getEnvironmentString(sINIFormat, true);
			}
			else debug("format = "+sFormat);
			
			if (sType.length()==0)
			{
				sType = s.getEnvironmentString(sINIType, true);
				if (sType.length()==0)
				{
					sType = new String("gopro");
					s.setEnvironmentVar(sINIType, sType, true);
				}
			}	
			else debug("sType = "+sType);
	
			// Type names match without regard to case, so "Daily" and "daily" are the same.
			if (sType.toLowerCase().compareTo("simple")==0)
				type = SIMPLE;
			else if (sType.toLowerCase().compareTo("daily")==0)
				type = DAILY;
			else if (sType.toLowerCase().compareTo("weekly")==0)
				type = WEEKLY;
			else if (sType.toLowerCase().compareTo("monthly")==0)
				type = MONTHLY;
			else if (sType.toLowerCase().compareTo("yearly")==0)
				type = YEARLY;
			else if (sType.toLowerCase().compareTo("gopro")==0)
				type = GOPRO;
			else 
			{
				if (sType.length() != 0)
				throw new SerialNumberException("Wrong type specified");
	
				type = GOPRO;
				s.setEnvironmentVar(sINIType, new String("gopro"), true);
			}
	
			// On first use the current time is stored as the last run, so there is nothing to
			// reset against.
			String sDate = s.getEnvironmentString(sINIDate, true);
			if (sDate.length()==0)
			{
				dtThen.setNow();
				s.setEnvironmentVar(sINIDate, new String(dtThen.toString()), true);
			}
			else
			{
				dtThen = s.createDateTime(sDate);
			}
	
			String sNumber = s.getEnvironmentString(sININumber, true);
			if (sNumber.length()!=0)
			{
				// A stored value that is not a number throws NumberFormatException.
				// getSerialNumber then returns it as an "ERROR: " string.
				number = Integer.parseInt(sNumber);
			}
			else
			{
				number = 0;
				s.setEnvironmentVar(sININumber, new String("0"), true);
			}
		} 
		catch (NotesException ne) {throw new SerialNumberException(ne.text);}
		
		return 0;
	}
	
	private void debug(String s)
	{
		if (DEBUG!=0)
		{
			System.out.println(s);
		}
	}
	
	private int makeSerialNumber() throws SerialNumberException
	{
		try
		{
			dtNow.setNow();
			
			Calendar calNow  = Calendar.getInstance();
			Calendar calThen = Calendar.getInstance();
	
			calNow.setTime(dtNow.toJavaDate());
			calThen.setTime(dtThen.toJavaDate());
			
			// If the stored time is not earlier than now, the number only grows and never resets.
			if (calThen.before(calNow))
			{
				switch(type)
				{
					case SIMPLE:
						number++;
						break;
					case DAILY:
						if ( (calNow.get(Calendar.YEAR)>calThen.get(Calendar.YEAR))
							|| (calNow.get(Calendar.MONTH)>calThen.get(Calendar.MONTH))
							|| (calNow.get(Calendar.DAY_OF_YEAR)>calThen.get(Calendar.DAY_OF_YEAR))
							)
							number = 1;
						else
							number++;
						break;
					case WEEKLY:
						if ( (calNow.getWeekYear()>calThen.getWeekYear())
							|| (calNow.get(Calendar.WEEK_OF_YEAR)>calThen.get(Calendar.WEEK_OF_YEAR))
							)
							number = 1;
						else
							number++;
						break;
					case YEARLY:
						if ( (calNow.get(Calendar.YEAR)>calThen.get(Calendar.YEAR)))
							number = 1;
						else
							number++;
						break;
					// MONTHLY and GOPRO both end up here. They reset when the year or the month is
					// greater than the stored one.
					default:
						if ( (calNow.get(Calendar.YEAR)>calThen.get(Calendar.YEAR))
							|| (calNow.get(Calendar.MONTH)>calThen.get(Calendar.MONTH))
							)
							number = 1;
						else
							number++;
						break;
				}
			}
			else
				number++;
				
			if (sFormat.length() > 0)
			{
				SerialNumberFormat hvs = new SerialNumberFormat(sFormat, 
					calNow.get(Calendar.YEAR),
					calNow.get(Calendar.MONTH)+1,
					calNow.get(Calendar.DAY_OF_MONTH),
					calNow.get(Calendar.WEEK_OF_YEAR)-1,
					number
				);
				sReturn = new String(hvs.toString());
			}
			else
			{
				if (type == GOPRO)
				{
					int y = calNow.get(Calendar.YEAR);
	
					String yy = new String(Integer.toString(y));
					String mm = new String(Integer.toString(calNow.get(Calendar.MONTH)+1));
					String n  = new String(Integer.toString(number));
					if (y < 2000)
					{
						yy = yy.substring(2,4); 
					}
					
					if (mm.length() < 2)
					{
						mm = "0"+mm;
					}
				
					// Pads the number to four digits. For example, 7 becomes "0007" and 42 becomes
					// "0042"; 12345 stays as it is.
					if (n.length() < 2)
					{
						n = "000"+n;
					}
					else if (n.length() < 3)
					{
						n = "00"+n;
					}
					else if (n.length() < 4)
					{
						n = "0"+n;
					}
				
		
					// For example, year 2024, month 3 and number 7 give "2024030007".
					sReturn = new String(yy + mm + n);
				}
				else
				{
					// Without a format, types other than gopro return "number;date;week", for
					// example "5;<date>;11".
					sReturn = new String(
						Integer.toString(number)+';'
						+ dtNow.toString() + ';'
						+ Integer.toString(calNow.get(Calendar.WEEK_OF_YEAR)-1)
						);
				}
			}
		} 
		catch (Exception e) 
		{
			throw new SerialNumberException(e.toString()); // no number is given or stored
		}
		
		debug("sReturn: "+sReturn);
		return 0;
	}
	
	/**
	 * Stores the new number and this run's time, so the next call compares against this run.
	 */
	private int writeSerialInfoToIni() throws SerialNumberException
	{
		try {
			String sNumber = new String(sName+"_NUMBER");
			String sDate   = new String(sName+"_DATE");
			Session s = NotesFactory.createSession();
						
			s.setEnvironmentVar(sNumber, Integer.toString(number), true);
			s.setEnvironmentVar(sDate, dtNow.toString(), true);
		} 
		catch (Exception e) 
		{
			throw new SerialNumberException(e.toString()); // the number is not given out unsaved
		}
		
		return 0;
	}
	
    public String getServletInfo()
    {
        return "SerialNumberServlet";
    }
}
