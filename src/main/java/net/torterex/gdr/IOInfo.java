package net.torterex.gdr;

/**
 * The registration of a reader or writer type in IO.getKnownIOs(), by its short name. The
 * descriptions its callers pass are not kept, since nothing reads them from here.
 */
public class IOInfo
{
	private String name;

	public IOInfo(String name, String description, String documentDesc)
	{
		this.name = name;
	}

	public String getName() { return name; }
}
