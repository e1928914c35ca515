/*
 * Keeps an IO's settings as name-to-value entries in one Hashtable, with a parallel Hashtable of
 * attribute-letter strings per name. Values come from a JDOM "parameters" element through
 * addFromElement, which converts them by type, or from the put methods. The typed getters return
 * defaults for absent names. addContent writes the values back as XML, leaving out runtime
 * counters and error entries, and getAsHTMLString and report render them for display. The router
 * must be set before addFromElement, which takes its log from it.
 */
package net.torterex.gdr;

import is.hugvit.log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * The Parameters for an IO.
 */
public class Parameters {

    private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/Parameters.java 2     20.09.05 9:38 dev $";

    /**
     * The hashtables. The first one holds the parameter and the second on holds
     * the attributes keyed by the name of the Parameter
     *
     */
    Hashtable param = new Hashtable();
    /**
     * Each value is a string of attribute letters matched by isAttribute: "M" means mandatory and
     * "X" means read-only, so "MX" marks both.
     */
    Hashtable paramAttr = new Hashtable();
    /**
     * These parameters are left out by addContent.
     */
    private static final HashMap ignore = new HashMap();
    static {
        // Only the keys matter; addContent checks them with containsKey, so the null values are
        // never read.
        ignore.put("last write", null);
        ignore.put("total written", null);
        ignore.put("read", null);
        ignore.put("manual read", null);
        ignore.put("kicked", null);
        ignore.put("last read", null);
        ignore.put("last write", null);
        ignore.put("total writter", null);
        ignore.put("docs processed", null);
        ignore.put("docs written", null);
        ignore.put("elapsed time", null);
        ignore.put("started", null);
    }
    private Router router;
    private Parameters() {
    }
    public Parameters(Router router) {
        this.router = router;
    }
    /**
     * Set the router
     *
     */
    public final void setRouter(Router router) {
        this.router = router;
    }
    public boolean isRO(String name) {
      return isAttribute(name, "X");
    }

    /**
     * Arrays.sort uses the keys' natural order, so all keys must be mutually comparable, which
     * holds when every key is a String.
     */
    public Object[] getOrderedKeyArray() {
        Object[] sa = param.keySet().toArray();
        Arrays.sort(sa);
        return sa;
    }

    public boolean isMandatory(String name) {
      return isAttribute(name, "M");
    }
    /**
     * A name with no attribute string gives false. The test is a substring match, so a
     * multi-letter attribute matches only as a contiguous run.
     */
    boolean isAttribute(String name, String attribute) {
        String att = (String)paramAttr.get(name);
        if (att != null)
          if (att.indexOf(attribute) > -1)
            return true;
        return false;
    }
    /**
     * Put a parameter and its attributes.
     *
     */
    public Object put(String name, Object o, String att) {
        // The attribute string replaces any earlier one for the name. The previous value is
        // returned, or null if there was none.
        putAttribute(name, att);
        return put(name, o);
    }
    /**
     * Put the parameter.
     *
     */
    public Object put(String name, Object o) {
        // Hashtable throws NullPointerException for a null name or value, so a null value cannot
        // be stored here.
        return param.put(name, o);
    }
    /**
     * Put a parameters attribute
     *
     */
    public void putAttribute(String name, String attr) {
        paramAttr.put(name, attr);
    }
    /**
     * Return the parameter
     *
     */
    public Object get(Object o) {
        return param.get(o);
    }
    public Enumeration keys() {
        return param.keys();
    }
    /**
     * Put all the parameters in
     * @param t   The Map with the parameters
     *
     */
    public void putAll(Map t) {
        param.putAll(t);
    }
    /**
     * Emits one parameter element per entry, with the value's toString as text. Names starting
     * with "error " are the read-only entries that setError adds, so they are not written out.
     * Order follows Hashtable enumeration and is not sorted.
     */
    final void addContent(org.jdom.Element root) {
      Element f = new Element("parameters");
      root.addContent(f);
      Enumeration e = param.keys();
      while (e.hasMoreElements()) {
        String name = (String)e.nextElement();
        if (!ignore.containsKey(name) && !name.startsWith("error ")) {
          Object value = param.get(name);
          Element g = new org.jdom.Element("parameter");
          f.addContent(g);
          g.setAttribute("name", name);
          g.addContent(value.toString());
        }
      }
    }
    /**
     * Adds a parameter from Element fragment
     * @param par      The parameters from an Xml element.
     *
     */
    public void addFromElement(Element par ) {
        // The log is fetched before the null check, so the router must be set even when par is
        // null.
        Log log = router.getLog();
        if(par == null ) {
            return;
        }
        Iterator it = par.getChildren().iterator();

        while(it != null && it.hasNext()) {
            Element e = (Element)it.next();

            // The value comes from the first source present, in this order: the url attribute,
            // then the value attribute, then the element's trimmed text.
            String name =  e.getAttributeValue("name");
            String type = "string";

            if(e.getAttribute("type") != null) {
                type =  e.getAttributeValue("type");
            }
            String value = "";
            if (e.getAttribute("url") != null){
                String surl =  e.getAttributeValue("url");
                // Each line read is followed by "\n". If opening or reading fails, the error is
                // logged and whatever text was gathered, possibly "", is still stored.
                try {
                   java.net.URL url = new java.net.URL(surl);
                   BufferedReader in = new
                     BufferedReader(new InputStreamReader(url.openStream()));
                   String inputLine;
                   try {
                     while ((inputLine = in.readLine()) != null) {
                       value += inputLine + "\n";
                     }
                   } finally {
                     in.close();
                   }
                } catch (Exception ex) {
                    log.error("Unable to open url: "+surl, ex);
                }
            } else if( e.getAttribute("value") != null) {
                value =  e.getAttributeValue("value");
            } else {
                value = e.getText().trim();
            }
            // For the time types the value is scaled to milliseconds with int arithmetic: second
            // "5" gives 5000, minute "2" gives 120000, hour "1" gives 3600000. Hours from 597 up
            // exceed the int range and wrap. A non-numeric value throws NumberFormatException out
            // of this method, and the remaining children are not read.
            if( type.equalsIgnoreCase("string") ) {
                this.put( name,new String(value) );
            } else if( type.equalsIgnoreCase("int") ) {
                this.put( name,new Integer(value) );
            } else if(type.equalsIgnoreCase("second") ) {
                int i = Integer.parseInt(value) * 1000;
                this.put( name,new Integer(i) );
            } else if(type.equalsIgnoreCase("minute") ) {
                int i = Integer.parseInt(value) * 1000 * 60;
                this.put( name,new Integer(i) );
            } else if(type.equalsIgnoreCase("hour") ) {
                int i = Integer.parseInt(value) * 1000 * 60 * 60;
                this.put( name,new Integer(i) );
            } else if(type.equalsIgnoreCase("boolean") ) {
                Boolean.getBoolean(value);
                // The stored Boolean is true only for "true", ignoring case; anything else stores
                // false.
                this.put( name,new Boolean(value) );
            } else {
                // An unknown type stores nothing, but the debug line below is still logged.
                log.error("Error reading parameter "+name);
            }
            log.debug("Parameter:"+name+" type:"+type+" value:"+value);
        }
    }
    /**
    * Replace the "?"s in a string by the first, second, etc., parameter.
    */
    public String getParametricString(String sel) {
      // Each "?" takes the next numbered parameter. With p1="x" and p2="y", "a=? and b=?" gives
      // "a=x and b=y". A missing pN contributes "".
      String sret = "";
      int i = 1;
      for (int j=0; j<sel.length(); j++) {
        if (sel.charAt(j) == '?') {
          sret = sret+getString("p"+i, "");
          i++;
        } else {
          sret = sret+sel.charAt(j);
        }
      }
      return sret;
    }
    public final void remove(String name) {
        param.remove(name);
    }

    /**
     * toString lets the Integer and Boolean values stored by addFromElement come back as text.
     */
    public String getString(Object o, String def) {
      Object oo = get(o);
      if (oo != null) return oo.toString();
      else return def;
    }

    public String getString(Object o) {
      return getString(o, "");
    }


    public void putString(String k, String v) {
        put(k , new String(v));
    }

    /**
     * String values are parsed, so only "true" in any case gives true. Other values are cast to
     * Boolean, so an Integer value would throw ClassCastException.
     */
    public boolean getBoolean(String o, boolean def) {
      Object oo = get(o);
      if (oo != null) {
        if (oo instanceof String) {
          return Boolean.valueOf((String)oo).booleanValue();
        } else {
          return ((Boolean)oo).booleanValue();
        }
      } else {
        return def;
      }
    }

    /**
     * Stored as the Strings "true" and "false", which getBoolean reads through its String branch.
     */
    public void putBoolean(String o, boolean b) {
        if (b == true) put(o, "true");
        else put(o, "false");
    }

    public void putInt(String s, int i) {
      put(s, Integer.toString(i));
    }

    public int getInt(String o) {
        return getInt(o, 0);
    }

    /**
     * An unparsable value is overwritten with the default as a string. For example, "abc" with def
     * 3 stores "3" and returns 3.
     */
    public int getInt(String o, int def) {
        Object oo = get(o);
        if (oo != null) {
            try {
                return Integer.parseInt(oo.toString());
            } catch (NumberFormatException e) {
               putInt(o,def);
               return def;
            }

        } else {
            return def;
        }
    }
    /**
     * The name must exist, since get returning null makes toString throw. "a<b c" gives
     * "a&lt;b&nbsp;c&nbsp;", and "\r\n" yields two breaks. Any name containing "error" is shown in
     * bold red.
     */
    public String getAsHTMLString(String name) {
        String s = get(name).toString();
        String sret="";
        for(int i = 0; i < s.length(); i++) {
            switch(s.charAt(i)) {
                case '<':
                    sret+="&lt;"; break;
                case '>':
                    sret+="&gt;"; break;
                case '\n':
                    sret+="<br/>\n"; break;
                case '\r':
                    sret+="<br/>\n"; break;
                case '\t':
                    sret+="&nbsp;"; break;
                case ' ':
                    sret+="&nbsp;"; break;
                default:
                    sret+=s.charAt(i);
            }
        }
        sret += "&nbsp;";
        if( name.indexOf("error") > -1 )
            sret = "<font color='#FF0000'><b>"+sret+"</b></font>";
        return sret;
    }

    /**
     * Each line is the name after three spaces, right-padded to 20 columns, then the value with
     * line breaks turned to spaces and trimmed. Values longer than 50 characters are cut to 50
     * followed by "...". Lines are joined by "\n" with none trailing, and an empty set gives "".
     */
    public String report() {
      String s = "";
      boolean first = true;
      Enumeration e = param.keys();
      while (e.hasMoreElements()) {
        if (!first) {
            s+="\n";
        }
        String name = (String)e.nextElement();
        String value = get(name).toString();
        s += paddr("   "+name+": ", 20);
        value = value.replace('\n', ' ').replace('\r', ' ').trim();
        if (value.length() > 50) {
          s += value.substring(0, 50)+"...";
        } else {
          s += value;
        }
        first = false;
      }
      return s;
    }
    /**
     * Pad a string with space at the left side.
     * @param s the string to be padded
     * @param len the size that the string should have
     */
    static String paddl(String s, int len) {
      // A string already at or beyond len is returned unchanged; "ab" with len 4 gives "  ab".
      for (int i=s.length(); i<len; i++) {
        s = ' '+s;
      }
      return s;
    }
    /**
     * Pad a string with space at the right side.
     * @param s the string to be padded
     * @param len the size that the string should have
     */
    static String paddr(String s, int len) {
      // "ab" with len 4 gives "ab  ". report uses this to align values at column 20.
      for (int i=s.length(); i<len; i++) {
        s = s+' ';
      }
      return s;
    }

}
