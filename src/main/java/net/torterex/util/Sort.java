package net.torterex.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Sorts a Vector of Hashtables by the first String of the Vector
 * stored under the key m_strKey.
 */
public class Sort
{
  private Vector m_vecToSort = null;

  private String m_strKey = null;

  int iCount = 0;

  /**
   * Sorts in place; the returned Vector is the one passed in.
   */
  public Sort(Vector vec, String strKey)
  {
    m_vecToSort = vec;
    m_strKey = strKey;
  }

  /**
   * sort() needs a key from the other constructor or an earlier sort(String); a null key makes the
   * Hashtable lookup throw.
   */
  public Sort(Vector vec)
  {
    m_vecToSort = vec;
  }

  public Vector sort(String strKey)
  {
    m_strKey = strKey;

    // An empty or one-element Vector is left unchanged.
    quickSort(0, m_vecToSort.size() - 1);

    return m_vecToSort;
  }

  public Vector sort()
  {
    quickSort(0, m_vecToSort.size() - 1);

    return m_vecToSort;
  }

  /**
   * Quicksort with the rightmost element as pivot; not stable, so equal names may swap order.
   */
  private void quickSort(int left, int right)
  {
  	if (right > left)
    {
    	// the rightmost element is the pivot
    	Object o1 = m_vecToSort.elementAt(right);
    	int i = left - 1;
    	int j = right;
    	while (true)
      {
    		// Stops at the pivot at the latest, since it is never less than itself.
    		while (lessThan(m_vecToSort.elementAt(++i), o1))
    			;
    		while (j > 0)
      	{
    			if (lessThanOrEqual(m_vecToSort.elementAt(--j), o1))
    				break;
      	}
    		if (i >= j)
    			break;
    		swap(i, j);
      }
    	// Moves the pivot to its final slot i.
    	swap(i, right);
    	quickSort(left, i - 1);
    	quickSort(i + 1, right);
    }
  }

  private void swap(int loc1, int loc2)
  {
    Object tmp = m_vecToSort.elementAt(loc1);
    m_vecToSort.setElementAt(m_vecToSort.elementAt(loc2), loc1);
    m_vecToSort.setElementAt(tmp, loc2);
  }

  private boolean lessThan(Object lhs, Object rhs)
  {
    // Each element must be a Hashtable with a Vector under the key whose first entry is a String;
    // otherwise a cast or null-pointer exception follows.
    Hashtable hLeft = (Hashtable) lhs;
    Hashtable hRight = (Hashtable) rhs;
    
    Vector vecNameL = (Vector) hLeft.get(m_strKey);
    Vector vecNameR = (Vector) hRight.get(m_strKey);
  
    String strNameL = (String) vecNameL.elementAt(0);
    String strNameR = (String) vecNameR.elementAt(0);
    
    // String.compareTo orders by character code, so "Z" sorts before "a".
    int iCompare = strNameL.compareTo(strNameR);
    if (iCompare >= 0)
      return false;
    else
      return true;
  }

  private boolean lessThanOrEqual(Object lhs, Object rhs)
  {
    Hashtable hLeft = (Hashtable) lhs;
    Hashtable hRight = (Hashtable) rhs;
    
    Vector vecNameL = (Vector) hLeft.get(m_strKey);
    Vector vecNameR = (Vector) hRight.get(m_strKey);
  
    String strNameL = (String) vecNameL.elementAt(0);
    String strNameR = (String) vecNameR.elementAt(0);

    int iCompare = strNameL.compareTo(strNameR);
    if (iCompare <= 0)
      return true;
    else
      return false;
  }
}
