/*
 * Base for writers: holds the shared settings (action, criteria, retry and return-to-router flags)
 * and the write statistics, and drives a single write. The constructor seeds default parameter
 * values from paramInfo. initFromElement then reads the configured values and normalises action.
 * executeAndWrite runs execute, the subclass's write, an optional requeue on failure and an
 * optional return of the document to the router. getParameters reports the statistics that
 * incWrite keeps, and addContent turns the writer back into configuration XML.
 */
package net.torterex.gdr;

import is.hugvit.log.Log;

import java.util.Date;
import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

public abstract class Writer extends IO
{
  private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/Writer.java 2     20.09.05 9:38 Usr $";
  Element criteria;

  /**
   * Count of successful writes and the time of the latest one; both are updated only by incWrite
   * and reported by getParameters.
   */
  int totalWritten = 0;
  Date lastWrite = null;
  /**
   * Read from the returntorouter parameter in initFromElement and false until then.
   */
  boolean bReturnToRouter = false;

  /**
   * Codes held in action; setAction maps the strings updateonly, createonly and anything else onto
   * them.
   */
  public final int UPDATEONLY = 1;
  public final int CREATEONLY = 2;
  public final int BOTH = 4;

  private int action = BOTH;

  /**
   * Each row is name, default value and description; the constructor uses the first two columns
   * and getKnownParameters uses the first and third.
   */
  private static String[][] paramInfo =
  {
    {
      "action",
      "both",
      "default both, optional.  The following options are available:"
      +"<ul><li><code>updateonly</code> then the datasource will be updated only"
      +"<li><code>createonly</code> then the document will be added to the datasource"
      +"<li><code>both</code> then the datasource will be updated if corresponding document is found,"
      +"but a new one created if not"
      +"</ul> NB: this does not apply to all writers"
    },
    {"enabled",
      "false",
      "Specifies if this writer is enabled or not.  The following options are available:"
      +"<ul><li><code>true</code> The writer is enabled"
      +"<li><code>false</code> The writer is disabled"
    },
    {
      "retryonfailure",
      "false",
      "default false, optional.  If specified then the writer will retry on failure."
      +"NB: this does not apply to all writers"
    },
    {
      "returntorouter",
      "false",
      "default false, optional.  If specified then the document will be returned to the router for further processing after writing has been done"
    },
    {
      "criteria",
      "/*",
      "default <code>/*</code> which matches all documents, optional.  If specified then this XPATH criteria will be used to select the documents applicabe to this writer. If empty all documents go this writer."
    },
  };
  @Override
  public Hashtable getKnownParameters()
  {
    // An entry from the superclass with the same name as a row here is replaced by this class's
    // Parameter.
    Hashtable h = super.getKnownParameters();
    for (int i=0;i < paramInfo.length;i++)
    {
      String name=paramInfo[i][0];

      // The Parameter carries no value here; the constructor seeds the defaults instead.
      Parameter p = new Parameter(name,null);
      p.setDescription(paramInfo[i][2]);

      h.put(name,p);
    }
    return h;
  }
  public Writer()
  {
    for (int i=0;i < paramInfo.length;i++)
    {
      String name=paramInfo[i][0];

      String value=paramInfo[i][1];

      // These two are left unset, and initFromElement and executeAndWrite read them with an
      // explicit default of false.
      if (!name.equals("retryonfailure") && !name.equals("returntorouter"))
        parameters.putString(name,value);
    }
  }
  public int getAction()
  {
    return action;
  }
  public void setAction(String s)
  {
    // Matching ignores case, so UPDATEONLY and updateonly both give UPDATEONLY, while any other
    // string, empty included, falls back to BOTH; s is lower-cased directly, so it must not be
    // null.
    if (s.toLowerCase().equals("updateonly"))
    {
      action=UPDATEONLY;
    }
    else if (s.toLowerCase().equals("createonly"))
    {
      action=CREATEONLY;
    }
    else
    {
      action=BOTH;
    }
  }
  @Override
  public void initFromElement(Element element)
  {
    super.initFromElement(element);

    // The configured string is parsed and then written back in upper-case form, e.g.
    // action="createonly" is stored as "CREATEONLY", which setAction still accepts later because
    // it lower-cases its input.
    setAction(parameters.getString("action"));

    String saction="BOTH";
    if (action==UPDATEONLY)
      saction="UPDATEONLY";
    else if (action==CREATEONLY)
      saction="CREATEONLY";
    parameters.put("action",saction);

    bReturnToRouter=parameters.getBoolean("returntorouter",false);
  }
  public void incWrite()
  {
    lastWrite = new Date();
    totalWritten++;
  }
  /**
   * Returns 0 or less on success; executeAndWrite treats a positive value as a failure code.
   */
  public abstract int write(Document d);

  @Override
  public Parameters getParameters()
  {
    // The superclass result is ignored; the shared parameters field is extended with criteria and
    // statistics and returned.
    super.getParameters();
    if (criteria != null)
    {
      parameters.put("criteria",criteria.toString());
    }

    if (lastWrite != null)
    {
      parameters.put("last write",lastWrite.toString(),"MX");
    }

    parameters.put("total written",""+totalWritten,"MX");

    return parameters;
  }
  /**
   * Synchronized on the writer, so one document at a time passes through it, in this order:
   * execute, optional debug dump, write between initThread and termThread, then an optional return
   * to the router.
   */
  synchronized void executeAndWrite(Document d)
  {
    Log log = getRouter().getLog();

    // execute may replace the document, and null means nothing is left to write.
    d = execute(d,true);
    if (d==null)
    {
      log.warn(getType() + "." +getName() + " canceling write because of an empty document");
      return;
    }
    String dir = getRouter().getDebugDir();

    // A dump is made only when the router has a non-empty debug directory.
    if (dir!=null && !dir.equals(""))
    {
      setDumpFile(Documents.dump(this,d));
    }
    int rc = 0;
    boolean bRetry = false;
    initThread();
    // A positive return code counts as a failure, and zero or a negative code counts as a
    // successful write.
    if ((rc = write(d))> 0)
    {
      bRetry = parameters.getBoolean("retryonfailure",false);
      String msg = " writing failed with return code " + rc;
      if (bRetry)
      {
        // With retryonfailure set, the same document goes back into the router's document queue
        // instead of being dropped.
        getRouter().getDocuments().put(d);
        msg+= ", returned document to que";
      }
      msg = getType() + "." +getName() + msg;
      log.error(msg);
      setError("executing and writing",msg);
    }
    else
      incWrite();
    termThread();

    // A document already requeued for a retry is not returned a second time.
    if (d!=null && bReturnToRouter && !bRetry)
    {
      Element root = d.getRootElement();
      if (root == null)
        return;

      String round = root.getAttributeValue("round");

      // A document without a round attribute starts at round 0, and the attribute is added even
      // when the document is then not returned.
      if (round == null)
      {
        round="0";
        root.setAttribute("round",round);
      }

      int iRound = Integer.parseInt(round)+1;

      String desc= d.getRootElement().getAttributeValue("description");
      if (desc == null)
        desc = "document with no description";

      // Example: with getMaxRounds() 3, a new document gets round 1 and is returned, then round 2
      // and is returned, and on arriving with round 2 it computes 3 and stays out, so it is
      // returned at most twice.
      if (iRound < getRouter().getMaxRounds())
      {
          root.setAttribute("round",Integer.toString(iRound));
          getRouter().getDocuments().put(d);
          log.info("Returning document '"+desc+"', round "+iRound+", to router");
      }
      else
      {
          log.info("NOT returning document '"+desc+"' to router.  Allowed rounds have been used");
      }
    }
  }
  final void addContent(Element root)
  {
    // Builds a writer element with name, type and the parameters' own content, then appends it to
    // root; Writers.addContent calls this for each writer.
    Element e = new Element("writer");
    e.setAttribute("name",name);
    e.setAttribute("type",type);
    parameters.addContent(e);
    root.addContent(e);
  }
}
