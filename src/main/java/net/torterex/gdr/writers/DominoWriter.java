package net.torterex.gdr.writers;

import java.util.Hashtable;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.View;

import net.torterex.gdr.DominoHelper;
import net.torterex.gdr.Parameter;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Writes direct to the Domino database
 *
 * <br/><br/> <b>Parameters</b><br/><br/> <table border><thead><tr><th>
 * Name </th><th> Default </th><th> Type </th><th> Description </th></tr></thead><tbody><tr>
 * <td> sessionType</td><td> server</td><td> String</td><td> Type of session, either iiop,
 * server or local.</td></tr><tr><td>
 * password</td><td> null</td><td> String</td><td> Password required for logging on to
 * Domino</td></tr><tr><td> server</td><td> null</td><td> String</td><td> Server to log
 * on to</td></tr><tr><td> user</td><td> null</td><td> String</td><td> Username for
 * logging on to Domino session </td></tr><tr><td> database</td><td> null</td><td> String
 * </td><td> Name of the source Domino database, usually in the format path/<databasename>
 * </td></tr><tr><td> action</td><td> null</td><td> String</td><td> How the writer is
 * supposed to act <br><br>Possible choices: <ul> <li> <code>createonly</code><li>create
 * document through form. Use form="<i>name</i>" section to name the form. See special cases.
 * <li> <code>updateonly</code><li>attempt to locate document within database and update.
 * Locates document through unid="<i>nnn</i>" from document or uses view and key
 * (viewname="<i>name</i>", viewkey="<i>key</i>") to locate.<li><code>create &
 * update</code> combines CREATE & UDPATE. If no document is located for
 * modification through update will be created through CREATE. If document is found within
 * database then document will be updated instead. </ul></td></tr></tbody></table> <br/>
 * <b>TIL Xml Structure</b><br/>
 * <pre>
 * &lt;document&gt;
 * &lt;unid>nnn&lt;/unid&gt;
 *   &lt;items&gt;
 *   ...
 *     &lt;item name="fieldtag"&gt;value&lt;/item&gt;
 *   ...
 *   &lt;/items&gt;
 * &lt;/document&gt;
 * </pre>
 * <br/><b>Example Configuration</b><br/>
 * <pre>
 *   &lt;INBOUNDWRITTERS&gt;
 *   ...
  *    &lt;WRITER name="DominoWriter" type="DominoWriter"&gt;
	*			&lt;PARAMETER name="sessiontype" value="iiop" /&gt;
	*		  &lt;PARAMETER name="user" value="" /&gt;
	*		  &lt;PARAMETER name="server" value="/" /&gt;
	*		  &lt;PARAMETER name="password" value="" /&gt;
	*		  &lt;PARAMETER name="database" value="t\filename.nsf" /&gt;
	*   &lt;/WRITER&gt;
  *  ...
 * &lt;/INBOUNDWRITTERS&gt;
 * </pre>
 */
public class DominoWriter extends DominoNOPWriter
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/writers/DominoWriter.java 1     23.06.03 15:19 Usr $";

	private static String[][] paramInfo =
		{
			{ "database", "default empty, mandatory, the database" },
			{
				"computewithform",
				"default false, optional, if specified then the form is evaluated upon save" },
		};
	/* (non-Javadoc)
	 * @see net.torterex.gdr.writers.DominoNOPWriter#getKnownParameters()
	 */
	@Override
	public Hashtable getKnownParameters()
	{
		Hashtable h = super.getKnownParameters();
		for (int i = 0; i < paramInfo.length; i++)
		{
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}
		return h;
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#getType()
	 */
	@Override
	public String getType()
	{
		return "DominoWriter";
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#write(org.jdom.Document)
	 */
	@Override
	public int write(Document d)
	{
		try
		{
			boolean bComputeWithForm = false;
			router.getLog().debug(getName() + ":starting");
			// With no parameters, computewithform stays false.
			if (parameters == null)
				router.getLog().debug(getName() + ":parameters==null");
			else
				bComputeWithForm = parameters.getBoolean("computewithform", false);
			// When the connection check fails, nothing is written and 0 is returned.
			if (!dh.checkConnection())
				return 0;
			Database db = dh.getDatabase();
			if (db == null)
			{
				router.getLog().error(getName() + ":Unable to get database handle");
				setError("writing", "unable to get database handle");
				return 0;
			}
			Element root = d.getRootElement();
			Element eunid = root.getChild("unid");
			Element keyview = root.getChild("viewname");
			Element key = root.getChild("viewkey");

			String skeyview = null;
			String skey = null;
			// A view lookup needs both viewname and viewkey. Either one alone is ignored, and the
			// unid is then tried instead.
			if (keyview != null && key != null)
			{
				skeyview = keyview.getText();
				skey = key.getText();
			}

			lotus.domino.Document ddoc = null;
			boolean bCreateNewDoc = true;

			router.getLog().debug(getName() + ":Action = " + getAction());
			// action 2 is createonly, action 1 is updateonly
			if (getAction() != 2
				&& skeyview != null
				&& skey != null)
			{
				router.getLog().debug(getName() + ":!CREATEONLY & (skeyview != null && skey != null");
				// An unknown view name leaves view null, so the next line throws and write returns
				// 1.
				View view = db.getView(skeyview);
				// Refreshes the view index so that recently saved documents can be found by key.
				view.refresh();
				// The key is matched against the view's first sorted column; only the first match
				// is updated.
				ddoc = view.getDocumentByKey(skey, true);

				if (ddoc != null)
				{
					bCreateNewDoc = false;
					router.getLog().debug(getName() + ":Found note in view " + ddoc.getNoteID());
				} else
					router.getLog().debug(getName() + ":Didn't find note in view");
			} else
			{
				if (getAction() != 2
					&& eunid != null)
				{
					router.getLog().debug(getName() + ":!=CREATEONLY & eunid!=null");
					String sunid = eunid.getText();
					try
					{
						// A malformed or unknown unid throws a NotesException. That is caught so
						// the document is created instead, unless the action is updateonly.
						ddoc = db.getDocumentByUNID(sunid);
						bCreateNewDoc = false;
						router.getLog().debug(getName() + ":Updating note " + sunid);
					} catch (NotesException ne)
					{
						bCreateNewDoc = true;
						router.getLog().debug(getName() + ":Cant find note " + sunid);
					}
				}
			}

			if (bCreateNewDoc)
			{
				router.getLog().debug(getName() + ":Creating a new note");

				// Under updateonly, a document that cannot be found is skipped with a warning and
				// 0 is returned, not an error.
				if (getAction() == 1)
				{
					router.getLog().warn(getName() + ":Have to create a new doc, but action==updateonly");
					return 0;
				}

				// The form element is required only when a new document is created. Without it, an
				// error is recorded but 0 is returned.
				Element eform = root.getChild("form");
				if (eform == null)
				{
					router.getLog().error(getName() + ":Notes document without form name");
					setError("writing","Notes document without a form name");
					return 0;
				}
				ddoc = db.createDocument();
				ddoc.replaceItemValue("form", eform.getText());
			} else
			{
				router.getLog().debug(getName() + ":Document was found");
				if (getAction() == 2)
				{
					router.getLog().debug(getName() + ":Found doc, but action==createonly");
					return 0;
				}
			}
			// Copies the items from the incoming document onto the found or new Notes document
			// before saving.
			DominoHelper.updateFromJDOMDocument(ddoc, d);
			if (bComputeWithForm)
				ddoc.computeWithForm(false, false);
			// true forces the save even if the document was changed by someone else after it was
			// opened.
			ddoc.save(true);
			return 0;
		} catch (NotesException ne)
		{
			setError("writing" , ne.text);
			router.getLog().error(getName() + ":" + ne.text, ne);
		} catch (Exception e)
		{
			setError("writing" , e);
			router.getLog().error(e);
		}
		return 1;
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDescription()
	 */
	public static String getDescription()
	{
		return 
			"The DominoWriter creates and updates documents in a Lotus Domino database.  "+
			"Currently it supports creation of main documents but it can update both main and response documents.";
	}

	/* 
	 * (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDocumentDesc()
	 */
	public static String getDocumentDesc()
	{
		return 
			"The incoming document must include some fields to help locate it in the Lotus Domino , "+
			"along with a <code>/document/items</code> section identical  to the one returned by "+
			"DominoViewReader and DominoSearchReader."+
			"<br>"+
			"DominoWriter uses the folowing fields in the incoming document:"+
	        "<br>"+
	        "<ul>"+
	        "<li><code>/document/form</code> with name of the form this document belongs to."+
			 "<li><code>/document/viewname</code> If specified it will try to find the document using this view and the <code>/document/viewkey</code>."+
			 "<li><code>document/viewkey</code> with value to find in the view."+
			 "<li><code>/document/unid</code> with the unique id of the document.  If specified "+
        "and no <code>/document/viewname</code> is specified, DominoWriter opens a document with this id. "+
	        "</ul>"+
			"<h3>Example incoming document</h3>"+
			"<code>" +
			"&lt?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?&gt;<br>"+
			htmlTag("document")+"<br>"+
			htmlSpace(3)+htmlTag("unid")+"CC79D5F6BD3DB70900256A99004961FB"+htmlTag("/unid")+"<br>"+
			htmlSpace(3)+htmlTag("items")+"<br>"+
			htmlSpace(6)+"&lt;item name=\\\"textfield\\\" type=\\\"TEXT\\\"&gt;text in field"+htmlTag("/item")+"<br>"+
			htmlSpace(6)+"&lt;item name=\\\"numberfield\\\" type=\\\"NUMBER\\\"&gt;3.14159"+htmlTag("/item")+"<br>"+
			htmlSpace(6)+"&lt;item name=\\\"datefield\\\" type=\\\"DATE\\\"&gt;01.08.2001 16:44:56 GMT"+htmlTag("/item")+"<br>"+
			htmlSpace(3)+htmlTag("/items")+"<br>"+
			htmlTag("/document");
	}
}
