/*
 * Provides a reader with no input source, where each read returns a list holding exactly one
 * standard XML document built from the reader, so that writers or scripts can run on every cycle.
 */
package net.torterex.gdr.readers;

import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.IO;
import net.torterex.gdr.Reader;

public class NOPReader extends Reader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/readers/NOPReader.java 2     20.09.05 9:38 Xyz $";

	public static String getDescription() {
		return "This reader has no actual input but can be used to trigger some writers or perform actions, implememted in script, at certain intervals. " +
				"Another possible is to use this with xsl or script to generate " +
				"dynamic documents at runtime. ";
	}

	public static String getDocumentDesc() {
		return "NOPReader returns an empty document, only with the standard header." +
				getStandardDocument("NOPReader", "(to be defined)", true);
	}

	@Override
	public String getType() {
		return "NOPReader";
	}

	@Override
	public List read() {
		List l = new LinkedList();
		// A new document is built on every call, and nothing is kept between reads.
		l.add(IO.makeXMLDocument(this));
		return l;
	}
}
