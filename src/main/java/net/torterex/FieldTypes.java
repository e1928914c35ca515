/*
 * Abstract conversion between a field-type object and its string name, in both directions.
 */
package net.torterex;

public abstract class FieldTypes {
    static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/FieldTypes.java 2     20.09.05 9:38 Dev $";
	
    public abstract String getTypeAsString (Object t);
    
    public abstract Object getTypeFromString (String t);
}
