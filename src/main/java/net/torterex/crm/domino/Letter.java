/*
 * Declares a Letter response document whose send method does nothing.
 */
package net.torterex.crm.domino;

public class Letter extends ResponseDocument {

	public Letter() {
		super();
	}
	
	public Letter(Database database) {
		super(database);
	}

	public void send() {
	}
	
}
