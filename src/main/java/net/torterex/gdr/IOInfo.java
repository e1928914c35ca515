package net.torterex.gdr;

/**
 * The registration of a reader or writer type in IO.getKnownIOs(): its short name, its
 * description and the description of the documents it reads or writes.
 */
public class IOInfo
{
	private String name, description, documentDesc;

	public IOInfo(String name, String description, String documentDesc)
	{
		this.name = name;
		this.description = description;
		this.documentDesc = documentDesc;
	}

	public String getName() { return name; }
}
