/*
 * Base class for Page and PageLayout; it declares only a public no-argument constructor and holds
 * no state.
 */
package net.torterex.web;

public class GoProWebDocument {

	public GoProWebDocument() {
		super();
	}

}
