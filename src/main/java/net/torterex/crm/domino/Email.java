/*
 * Response document for e-mail whose send method has an empty body.
 */
package net.torterex.crm.domino;

public class Email extends ResponseDocument{
	
	public Email()
	{
	
	}
	public Email(Database db)
	{
		super(db);
	}

	
	public void send() {
	}

}
