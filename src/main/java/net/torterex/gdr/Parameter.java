package net.torterex.gdr;

import java.util.Vector;

/**
 * Parameter for an IO
 */
public class Parameter implements Comparable {

	  private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/Parameter.java 2     20.09.05 9:38 dev $";

    /**
     * All flags default to false. setMandatory is package-private, so only classes in this package
     * can mark a parameter mandatory.
     */
    boolean bMandatory = false, bReadOnly = false, bPreset = false, bCDATA = false;
    String sName, sDescription;
    Object oValue;
    /**
     * Null means no list of allowed values has been set.
     */
    Vector vPossibilities = null;
    /**
     * Ordering is by name only, so sorted Parameters come out alphabetically. Any non-Parameter
     * compares as equal.
     */
    public int compareTo(Object o) {
        if (o instanceof Parameter) {
            Parameter p = (Parameter)o;
            return sName.compareTo(p.getName());
        } else {
            return 0;
        }
    }

    public Parameter(String name, Object value) {
      sName = name;
      oValue = value;
    }

    public String toString() {
      // Throws ClassCastException when the value is not a String; a null value yields null.
      return (String)oValue;
    }

    /**
     * Returns if this Parameter is a Preset
     * @return boolean
     */
    public boolean getPreset() { return bPreset; }
    /**
     * Sets this Parameter to be a Preset
     *
     * @param b   Boolean
     */
    public void setPreset(boolean b) {
      bPreset = b;
    }

    /**
     * Returns if this Parameter should be enclosed in CDATA
     *
     * @return boolean
     */
    public boolean getCDATA() { return bCDATA; }
    /**
     * Sets this Parameter to be enclosed in CDATA
     *
     * @param b   Boolean
     */
    public void setCDATA(boolean b) {
      bCDATA = b;
    }



    /**
     * Returns true if this Parameter should be present for the IO to work
     */
    public boolean getMandatory() {  return bMandatory; }
    /**
     * Set this Parameter to be Mandatory.
     */
    void setMandatory(boolean b) { bMandatory = b; }

    /**
     * Returns true if this Parameter cannot be changed by the user
     */
    public boolean getReadOnly() { return bReadOnly; }
    /**
     * Set this Parameter to be readonly
     */
    public void setReadOnly(boolean b) {
      bReadOnly = b;
    }


    /**
     * Get the name of the Parameter.
     */
    public String getName() { return sName; }

    /**
     * Get the value of the Parameter.
     */
    public Object getValue() { return oValue; }
    /**
     * Set the value of the Parameter
     */
    public void setValue(Object o) {
      oValue = o;
    }


    /**
     * Get the possible values.
     */
    public Vector getPossibilities() {
      return vPossibilities;
    }

    /**
     * Set the possible values.
     */
    public void setPossibilities(Vector v) {
      vPossibilities = v;
    }

    /**
     * Get the value of the Parameter as a boolean.
     */
    public boolean getBooleanValue() { return Boolean.valueOf((String)oValue).booleanValue(); }

    /**
     * Get the value of the Parameter as a String.
     */
    public String getStringValue() { return (String)oValue; }

    /**
     * Get the value of the Parameter as an int.
     */
    public int getIntValue() { return Integer.parseInt((String)oValue); }

    /**
     * Get the description of the Parameter.
     */
    public String getDescription() { return sDescription; }

    /**
     * Set the description of the Parameter.
     */
    public void setDescription(String s) { sDescription = s; }



}
