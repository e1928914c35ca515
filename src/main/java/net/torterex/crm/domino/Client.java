/*
 * Ties client documents to the client field mapping: the Database constructor passes the database
 * to Document and loads GoProCaseDominoMapping.client into a new FieldMapper.
 */
package net.torterex.crm.domino;

import java.util.Hashtable;

public class Client extends Document
{
	static String ssid	= "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/crm/domino/Client.java 2     20.09.05 9:38 Dev $";

	private Hashtable m_Document;


        public Client()
	{
	}

	public Client(Database db)
	{
                super(db);
                myMapping = new FieldMapper();
                myMapping.init(GoProCaseDominoMapping.client);
	}




}
