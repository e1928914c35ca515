package net.torterex.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import net.torterex.GoProException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Name-to-value table read from XML whose root holds one child per parameter, such as <param
 * name="debug" value="1">; values read from XML are Strings.
 */
public class Parameters extends Hashtable
{

  public Parameters() throws Exception {}

  public Parameters(String filename) throws Exception
  {
    this(filename, null);
  }
  
  public Parameters(String filename, String[] mandatories) throws Exception
  {
    Document jdocParameters = null;
    try
    {
      SAXBuilder builder = new SAXBuilder();
      jdocParameters = builder.build(new File(filename));
    }
    catch (Exception e)
    {
      throw new GoProException("Unable to parse init file: " + filename, e);
    }

    init(jdocParameters, mandatories);
  }

  public Parameters(Document jdocParameters) throws Exception
  {
    init(jdocParameters, null);
  }

  public Parameters(Document jdocParameters, String[] mandatories) throws Exception
  {
    init(jdocParameters, mandatories);    
  }
  
  public void save(String filename) throws Exception
  {
    throw new Exception("Parameters.save is not currently implemented");
  }

  private void init(Document jdocParameters, String[] mandatories) throws Exception
  {
    try
    {
      // <param name="debug" value="1">
      Iterator it = jdocParameters.getRootElement().getChildren().iterator();

      while (it != null && it.hasNext())
      {
        Element e = (Element) it.next();
        // Every child needs a name, whatever its element name is.
        if (e.getAttribute("name") == null)
        {
          throw new GoProException("Element missing 'name' attribute in parameters");
        }

        // the value is taken from the attribute 'value',
        // or from the element text if that attribute is missing

        String name = e.getAttributeValue("name");
        String value;

        if (e.getAttribute("value") == null)
        	value = e.getText();
        else
        	value = e.getAttributeValue("value");
        // A repeated name overwrites the earlier value.
        put(name, value);
      }
    }
    catch (Exception e1)
    {
      // Any failure here, including a missing name, is rethrown wrapped under this message.
      throw new GoProException("Error parsing parameters", e1);
    }

    // Checked only after every element is loaded; presence is enough, so an empty value passes.
    checkMandatories(mandatories);
  }

  public Object getParameter(String key)
  {
    return get(key);
  }

  public String getString(String key)
  {
    return getString(key, "");
  }

  public String getString(String key, String def)
  {
    // A non-String value put in directly causes a ClassCastException.
    String rs = (String) get(key);

    return rs == null ? def : rs;
  }

  public boolean getBoolean(String key, boolean def)
  {
    String rs = (String) get(key);

    if (rs == null)
      return def;
    // Only true or false in any case, 1 and 0 are recognised; anything else, such as "yes", yields
    // def.
    if ("true".equalsIgnoreCase(rs) || "1".equals(rs))
      return true;
    if ("false".equalsIgnoreCase(rs) || "0".equals(rs))
      return false;

    return def;
  }

  public int getInt(String key, int def)
  {
	  Object oo = get(key);

	  // A missing key or a malformed number ends in an exception here and returns def.
	  try
	  {
		  if (oo instanceof String)
			  return Integer.parseInt((String) oo);
		  return ((Integer) oo).intValue();			   
	  }
	  catch (Exception e)
	  {
		  return def;
	  }  
  }
  
  public void checkMandatories(String[] mandatories) throws Exception
  {
  	if (mandatories == null)
  		return;
  	
		for (int i = 0; i < mandatories.length; i++)
		{
			String name = mandatories[i];
			if (get(name) == null)
			{
				throw new GoProException("Missing mandatory <param name='" + name + "' value='...'>");
			}			
		}  	
  }
  
}
