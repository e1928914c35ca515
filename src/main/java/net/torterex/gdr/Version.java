package net.torterex.gdr;

/**
* Version information of the router.
**/
public class Version
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/Version.java 1     23.06.03 15:18 Dev $";

	private static final String the_name = "GoPro XML Router";
	private static final String the_version = "$GoProXMLRouterVersion: Version 1.4.0 $";
	private static final String the_date = "$GoProXMLRouterDate: Januar 1, 2003 $";
	private static final String the_copyright = "Copyright (C) 2000-2003, Acme Software, All Rights Reserved";
	private static final String the_copyright_web = "Copyright (C) 2000-2003, <a href='http://www.acme-software.example'>Acme Software</a>, All Rights Reserved";

	static String name()
	{
		return the_name;
	}

	static String version()
	{
		// Keeps the text between the first and the last space; for "$Key: A B $" it returns "A B".
		// date applies the same rule.
		return the_version.substring(the_version.indexOf(' ')+1,the_version.lastIndexOf(' '));
	}

	static String date()
	{
		return the_date.substring(the_date.indexOf(' ')+1,the_date.lastIndexOf(' '));
	}

	static String copyright()
	{
		return the_copyright;
	}

	static String copyrightHTML()
	{
		return the_copyright_web;
	}
}
