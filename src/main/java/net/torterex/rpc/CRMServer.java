package net.torterex.rpc;

import java.util.Hashtable;
import java.util.Vector;

public interface CRMServer
      extends Server {
  public static final String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/rpc/CRMServer.java 1     23.06.03 15:17 Abc $";
  /**
   *
   * @param sessionId - Session id
   * @param view - View name
   * @param criteria - Attributes with values to be returned. All attributes must match (AND).
   * @param start - Start position in clients
   * @param count - Max. no. of clients to return
   * @param fields - Fields to be returned for each attribute
   * @return Vector of Hashtables of requested fields
   */
  public Vector getClients(int sessionId, String view, Hashtable criteria,
                           int start, int count, Vector fields);

  /**
   *
   * @param sessionId - Session id
   * @param view - View name
   * @param criteria - Attributes with values to be returned. All attributes must match (AND).
   * @param start - Start position in contacts
   * @param count - Max. no. of contacts to return
   * @param fields - Fields to be returned for each attribute
   * @return Vector of Hashtables of requested fields
   */
  public Vector getContacts(int sessionId, String view, Hashtable criteria,
                            int start, int count, Vector fields);

  /**
   *
   * @param sessionId - Session id
   * @param view - View name
   * @param criteria - Attributes with values to be returned. All attributes must match (AND).
   * @param start - Start position in cases
   * @param count - Max. no. of cases to return
   * @param fields - Fields to be returned for each attribute
   * @return Vector of Hashtables of requested fields
   */
  public Vector getCases(int sessionId, String view, Hashtable criteria,
                         int start, int count, Vector fields);

  /**
   * Create client
   * @param sessionId - Session id
   * @param fields - Fields to be set. Must contain attributes with no default values.
   * @return Hashtable with fields (at least a non-zero id, empty if failed)
   */
  public Hashtable createClient(int sessionId, Hashtable fields);
  /**
   * Create contact
   * @param sessionId - Session id
   * @param fields - Fields to be set. Must contain attributes with no default values
   * @return Hashtable with fields (at least a non-zero id, empty if failed)
   */
  public Hashtable createContact(int sessionId, Hashtable fields);
  /**
   * Create case
   * @param sessionId - Session id
   * @param fields - Fields to be set. Must contain attributes with no default values
   * @return Hashtable with fields (at least a non-zero id, empty if failed)
   */
  public Hashtable createCase(int sessionId, Hashtable fields);
}
