/*
 * Response document for fax whose send method has an empty body.
 */
package net.torterex.crm.domino;

public class Fax extends ResponseDocument{
	
	public Fax() {};
	
	public Fax(Database db) {
		super(db);
	};

	public void send() {

	}

}
