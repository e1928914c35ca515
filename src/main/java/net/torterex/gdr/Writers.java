/*
 * Keeps the router's ordered list of writer instances: load builds it from a configuration
 * element, addWriter creates each writer by reflection from its type, and getMatchingWriters picks
 * the writers whose XPath criteria match a document. A static block registers the built-in writer
 * types in IO's known-IO table when the class is initialised. Lookup, renaming and removal go by
 * writer name. stop terminates every writer in the list, and addContent and report render the list
 * as XML and as a report.
 */
package net.torterex.gdr;

import com.werken.xpath.XPath;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.writers.DominoMailWriter;
import net.torterex.gdr.writers.DominoNOPWriter;
import net.torterex.gdr.writers.DominoWriter;
import net.torterex.gdr.writers.FOPWriter;
import net.torterex.gdr.writers.GPWWriter;
import net.torterex.gdr.writers.JDBCWriter;
import net.torterex.gdr.writers.JavaSMTPMailWriter;
import net.torterex.gdr.writers.NOPWriter;
import net.torterex.gdr.writers.SocketWriter;
import net.torterex.gdr.writers.URLWriter;

import org.jdom.Document;
import org.jdom.Element;

public class Writers
{
    private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/Writers.java 2     20.09.05 9:38 Usr $";

    /**
     * Runs once at class initialisation; each row is type name, description and document
     * description, and the entry is keyed by the IOInfo name.
     */
    static
    {
        String[][]
        saKnownWriters =
        {
            {"DominoMailWriter", DominoMailWriter.getDescription(),DominoMailWriter.getDocumentDesc()},
            {"DominoWriter", DominoWriter.getDescription(),DominoWriter.getDocumentDesc()},
            {"DominoNOPWriter", DominoNOPWriter.getDescription(),DominoNOPWriter.getDocumentDesc()},
            {"JDBCWriter", JDBCWriter.getDescription(), JDBCWriter.getDocumentDesc()},
            {"JavaSMTPMailWriter", JavaSMTPMailWriter.getDescription(),JavaSMTPMailWriter.getDocumentDesc()},
            {"NOPWriter",NOPWriter.getDescription(),NOPWriter.getDocumentDesc()},
            {"SocketWriter",SocketWriter.getDescription(),SocketWriter.getDocumentDesc()},
            {"URLWriter",URLWriter.getDescription(),URLWriter.getDocumentDesc()},
            {"FOPWriter",FOPWriter.getDescription(),FOPWriter.getDocumentDesc()},
            {"GPWWriter",GPWWriter.getDescription(),GPWWriter.getDocumentDesc()},
        };
        for (int i=0;i < saKnownWriters.length;i++)
        {
            IOInfo ioi = new IOInfo(saKnownWriters[i][0],saKnownWriters[i][1],saKnownWriters[i][2]);
            IO.getKnownIOs().put(ioi.getName(), ioi);
        }
    }
    /**
     * load replaces this with a new list and addWriter appends to it, so list order follows
     * configuration order and sets the order of getMatchingWriters results.
     */
    private LinkedList writers = new LinkedList();

    //Parent of all writers
    private Router parent;
    public List getWriterList()
    {
        // Returns the list itself, so changes made by callers affect this object.
        return writers;
    }

    public void stop()
    {
        // term is called on each writer, but the list is left as it is.
        Iterator i = writers.iterator();

        //Terminate all loaded writers
        while (i.hasNext())
        {
            Writer w = (Writer)i.next();

            w.term();
        }
        ( parent.getLog()).info("Writers shutdown");
    }
    Writers(Router parent)
    {
        this.parent = parent;
    }
    /**************************************************************************
    FUNCTION: load

    PARAMS:   Element

    RETURNS:  None

    DESC: Replaces the writer list with one writer for each child of the
    passed configuration element and initialises it from that child.
    **************************************************************************/
    final void load(Element eWriters)
    {
        try
        {
            // A reload starts from an empty list, so earlier writers are no longer held here.
            writers = new LinkedList();
            Iterator i = eWriters.getChildren().iterator();

            // If a child throws, the outer catch logs it and the remaining children are not
            // loaded; writers added before it stay in the list.
            while (i != null && i.hasNext())
            {
                Element e = (Element)i.next();

                String sEnabled = e.getAttributeValue("enabled");
                String stype = e.getAttributeValue("type");
                String sname = e.getAttributeValue("name");

                String msg = "disabled";

                // A writer with enabled="false", or a type that cannot be loaded, gives null. That
                // entry is skipped, but loading continues with the next child.
                Writer w = "false".equalsIgnoreCase(sEnabled) ? null : addWriter(sname,stype);
                if(w != null){
                    // initFromElement runs before init for each writer.
                    w.initFromElement(e);    
                    w.init();
                    msg = "enabled";
                }

                (parent.getLog()).info(stype + "." + sname + " "+msg);
            }
        }
        catch (Exception e)
        {
            (parent.getLog()).error(e);
        }
    }

    public final Writer addWriter(String name,String stype)
    {
        Writer w=null;
        try
        {
            // The type is tried first as a fully qualified class name, then as a short name inside
            // net.torterex.gdr.writers. When both fail, both are logged. It returns null, and
            // nothing is added to the list.
            w =(Writer)Class.forName(stype).newInstance();
        }
        catch (Exception e1)
        {
            String err1= "Error loading writer '"+stype+"': "+e1.toString();
            String stype2="net.torterex.gdr.writers."+stype;
            try
            {
                w =(Writer)Class.forName(stype2).newInstance();
            }
            catch (Exception e2)
            {
                (parent.getLog()).error(err1);
                (parent.getLog()).error("Error loading writer '"+stype2+"': ",e2);
                return null;
            }
        }
        // type keeps the string as given rather than the prefixed name, so addContent writes it
        // back in the same form and a reload resolves it the same way.
        w.name=name;
        w.type=stype;
        w.setRouter(parent);
        // Names are not checked for duplicates; getWriterByName and the methods built on it act on
        // the first match.
        writers.add(w);
        (parent.getLog()).info("Added Writer: " + name + ' ' + stype);
        return w;
    }

    public final void removeWriter(String name)
    {
        Writer w = getWriterByName(name);

        // Only the first writer with that name is removed, and term is not called on it.
        if (w != null)
            writers.remove(w);
    }

    public String report()
    {
        Iterator i = writers.iterator();

        return IO.reportIO(i);
    }
    public List getMatchingWriters(Document d)
    {
        LinkedList lret= new LinkedList();
        try
        {
            Iterator iwriters = writers.iterator();

            //Match up writers to a document type
            while (iwriters.hasNext())
            {
                Writer w = (Writer)iwriters.next();
                String crit = w.parameters.getString("criteria");
                if (null != crit && !"".equals(crit) && !"/*".equals(crit))
                {
                    try
                    {
                        XPath xpath = new XPath(crit);
                        // The writer matches when the expression selects at least one node of d,
                        // e.g. //order matches a document that contains any order element.
                        if (xpath.applyTo(d).size() > 0)
                            lret.add(w);
                    }
                    catch (Exception e1)
                    {
                        // A criteria that fails to parse or evaluate leaves the writer out and is
                        // recorded as its error, while the other writers are still checked.
                        w.setError("bad criteria",e1);
                    }
                }
                else
                    lret.add(w);
            }
            return lret;
        }
        catch (Exception e)
        {
            (parent.getLog()).error(e);
        }
        return lret;
    }
    /**************************************************************************
    FUNCTION: setWriterName

    PARAMS:   String old_name
    String new_name

    RETURNS:  final void

    DESC: Sets the Writer's name.
    **************************************************************************/
    public final void setWriterName(String old_name, String new_name)
    {
        // Nothing happens when no writer has old_name.
        Writer w = getWriterByName(old_name);

        if (w != null)
            w.setName(new_name);
    }
    public Writer getWriterByName(String name)
    {
        Iterator i = writers.iterator();

        try
        {
            Writer w;
            while (i.hasNext())
            {
                w = (Writer)i.next();
                // The comparison is exact and case-sensitive, and the first writer in list order
                // wins.
                if (w.getName().equals(name))
                    return w;
            }
        }

        catch (Exception e)
        {
            (parent.getLog()).error(e);
        }
        return null;
    }
    final void addContent(Element root)
    {
        // The writers element is attached to root first, then one child per writer is added in
        // list order.
        Element p=new Element("writers");
        root.addContent(p);

        Iterator i = writers.iterator();
        while (i.hasNext())
        {
            Writer w = (Writer) i.next();
            w.addContent(p);
        }
    }
}
