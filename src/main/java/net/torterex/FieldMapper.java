/*
 * Abstract two-way mapping between native and XML field names, with an Integer type code per field
 * name.
 */
package net.torterex;

public abstract class FieldMapper {
    static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/FieldMapper.java 2     20.09.05 9:38 Dev $";

    public abstract String getXMLFromNative(String nativeName);

    public abstract String getNativeFromXML(String xmlName);

    public abstract Integer getXMLType(String fieldName);

    public abstract Integer getNativeType(String fieldName);
}
