/*
 * Builds two lookup tables from a field table and answers name lookups from them. init reads rows
 * of name, type, name, type up to a row whose first entry is null, lowercasing both names. The
 * lookup, size and getter methods read the tables that init builds, so init must run first.
 */
package net.torterex.crm.domino;

import java.util.Hashtable;
import java.util.Vector;

public class FieldMapper  extends net.torterex.FieldMapper {
    static                 String  ssid        = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/crm/domino/FieldMapper.java 1     23.06.03 15:19 Dev $";
    /**
     * Static, so every instance shares the table from the most recent init call.
     */
    private  static        Object[][]  m_Fields = null;
    protected Hashtable    m_MapNotesXMLRpc;
    protected Hashtable    m_MapXMLRpcNotes;


    
    public FieldMapper () {
      super();
    }

    public FieldMapper (String strTest) {
      super();


    }

    
    /**
     * Each call replaces both maps. For example, the row {"CompanyName", t1, "company", t2} maps
     * "company" to ["companyname", t1] in m_MapNotesXMLRpc and "companyname" to ["company", t2] in
     * m_MapXMLRpcNotes. A later row with the same name overwrites the earlier one. A table without
     * a null row ends in a printed index exception, and the rows read so far are kept.
     */
    public void init(Object[][] mFields) {

      m_Fields         = mFields;
      int i            = 0;
      String notesName = "";
      Integer notesType= null;
      String xmlName   = "";
      Integer xmlType  = null;
      
      Vector   xmlInfo      = new Vector();
      Vector   notesInfo    = new Vector();

      m_MapNotesXMLRpc = new Hashtable();
      m_MapXMLRpcNotes = new Hashtable();
      
      try {

        while (m_Fields[i][0] != null) {
          xmlInfo      = new Vector();
          notesInfo    = new Vector();
  
          notesName = new String((String) m_Fields[i][0]).toLowerCase();
          notesType = (Integer) m_Fields[i][1];
          xmlName   = new String((String) m_Fields[i][2]).toLowerCase();
          xmlType   = (Integer) m_Fields[i][3];
          
          xmlInfo.addElement(xmlName);
          xmlInfo.addElement(xmlType);
  
          // notesInfo is stored before it is filled; the map holds this same Vector, so the
          // elements added next appear in it.
          m_MapNotesXMLRpc.put(xmlName,notesInfo);
  
          notesInfo.addElement(notesName);
          notesInfo.addElement(notesType);
          
          m_MapXMLRpcNotes.put(notesName,xmlInfo);
          
          i++;
        } // while  
        
      }
      catch(Exception e) {
        e.printStackTrace();  
      }  
    } // init()
    
    /**
     * Looks the name up among the lowercased third-column names and returns the matching
     * first-column name, or null.
     */
    public String getXMLFromNative(String strNativeFieldName) {

      Vector  objVal   = null;
      String strRet    = null;
      
      try {
            objVal = (Vector) m_MapNotesXMLRpc.get(strNativeFieldName);
            if (objVal==null) 
              return(null);
            strRet = (String) objVal.elementAt(0);
      }
      catch(Exception e) {
        e.printStackTrace();
        return(null); 
      }
      return(strRet);
    } //  getXMLFromNative
  
  

    /**
     * Looks the name up among the lowercased first-column names and returns the matching
     * third-column name, or null.
     */
    public String getNativeFromXML(String strXMLFieldName) {

    Vector vec        = null;
    String strRet     = null;

      try {
            vec = (Vector) m_MapXMLRpcNotes.get(strXMLFieldName);
            if (vec != null)
                strRet = (String)vec.elementAt(0);
        return(strRet);
      }
      catch(Exception e) {
        e.printStackTrace();
        return(null);
      }
    } //  getNativeFromXML
    
    /**
     * Both type getters return 0 for any name; the type columns read by init are not consulted.
     */
    public Integer getXMLType(String strXMLFieldName) {
      return(new Integer(0));
    }
    
    public Integer getNativeType(String strNativeFieldName) {
      return(new Integer(0));
    } 
  
    /**
     * Counts the distinct third-column names.
     */
    public int size() {
      return(m_MapNotesXMLRpc.size());
    } 

    public Hashtable getNativeToXML() {
      return(m_MapNotesXMLRpc);
    }
    
    public Hashtable getXMLToNative() {
      return(m_MapXMLRpcNotes);
    }
    

    
}
