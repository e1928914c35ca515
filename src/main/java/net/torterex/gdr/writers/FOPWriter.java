/*
 * Renders an XSL-FO JDOM document to files with Apache FOP, one file for each output format
 * switched on by a render-to-* parameter. The constructor seeds parameter defaults from paramInfo,
 * with only PDF on, and getKnownParameters publishes their descriptions. write serialises the
 * document once, then walks the actions table, resetting one shared Driver for each enabled format
 * and writing to a path built by mkOutputName. Each file written is recorded as a fopfile element
 * inside a fopfiles element added to the incoming document's root. A failure in one format is
 * logged and recorded but does not stop the other formats.
 */
package net.torterex.gdr.writers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Hashtable;

import net.torterex.gdr.Parameter;
import net.torterex.gdr.Writer;

import org.apache.fop.apps.Driver;
import org.apache.fop.messaging.MessageHandler;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
* Formats an XSL_FO document into some kind of output.
* <ul>
* <li>render-to-pdf renderes a PDF</li>
* <li>render-to-mif renderes a FrameMaker</li>
* <li>render-to-pcl renderes an HP PCL</li>
* <li>render-to-ps renderes a Postscript</li>
* <li>render-to-txt renderes a Primitive and unformated text</li>
* <li>render-to-svg renderes a Scalable Vector Graphics</li>
* </ul>
*/
public class FOPWriter extends Writer
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/writers/FOPWriter.java 2     20.09.05 9:38 Usr $";
	/**
	 * Each row holds a parameter name, its default value and its description. The constructor
	 * reads the value column, and getKnownParameters reads the description column.
	 */
	private static String[][] paramInfo = {
		{ "outputfilename", "fop",
			"default fop, mandatory." +
			"  The base name of the output file.  " +
			"A number will be added to it to make sure it will be unique." +
			"  The name will be returned in the document to later use if " +
			"returned to the router." },
		{ "render-to-pdf", "true", "default true, optional."+
			"  If specified, document of this type will be created" },
		{ "render-to-mif", "false", "default false, optional."+
			"  If specified, document of this type will be created" },
		{ "render-to-pcl", "false", "default false, optional."+
			"  If specified, document of this type will be created" },
		{ "render-to-ps", "false", "default false, optional."+
			"  If specified, document of this type will be created" },
		{ "render-to-txt", "false", "default false, optional."+
			"  If specified, document of this type will be created" },
		{ "render-to-svg", "false", "default false, optional."+
			"  If specified, document of this type will be created" },
					  };
	
	/**
	 * Each row ties a parameter name to a file extension and a FOP renderer constant. write
	 * follows this order, so with pdf and ps enabled the pdf file is produced first. The names
	 * must match the paramInfo names so that the constructor defaults apply.
	 */
	private static Object[][] actions =
	{
		{"render-to-pdf","pdf",new Integer(Driver.RENDER_PDF)},
		{"render-to-mif","mif",new Integer(Driver.RENDER_MIF)},
		{"render-to-pcl","pcl",new Integer(Driver.RENDER_PCL)},
		{"render-to-ps","ps",new Integer(Driver.RENDER_PS)},
		{"render-to-txt","txt",new Integer(Driver.RENDER_TXT)},
		{"render-to-svg","svg",new Integer(Driver.RENDER_SVG)},
	};
	
	/**
	* Get a list of nown parameters and their description
	*/
	@Override
	public Hashtable getKnownParameters()
	{
		Hashtable h=super.getKnownParameters();
		for(int i=0;i<paramInfo.length;i++)
		{
			String name=paramInfo[i][0];
			Parameter p=new Parameter(name,null);
			// The description sits in the third column, at index 2, not the second as in the
			// Domino writers' tables.
			p.setDescription(paramInfo[i][2]);
			h.put(name,p);
		}
		return h;
	}

	/** 
	* Class constructor
	**/
	public FOPWriter()
	{
		// setup a few defaults, so we don't have to in the configuration file
		for(int i=0;i<paramInfo.length;i++)
		{
			String name=paramInfo[i][0];
			String value=paramInfo[i][1];
			// The defaults are stored at construction, so write finds a value for every renderer
			// parameter even when the configuration sets none.
			parameters.putString(name,value);
		}
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#getType()
	 */
	@Override
	public String getType()
	{
		return "FOPWriter";
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#write(org.jdom.Document)
	 */
	@Override
	public int write(Document doc)
	{
		try
		{
			router.getLog().debug(getName() + ":" + "FOPWriter.write");

			XMLOutputter outputter=new XMLOutputter();
			// The document is serialised once, and each format gets its own StringReader over this
			// same text, because a reader is consumed by one run.
			String tmpdoc=outputter.outputString(doc);

			Driver driver=new Driver();
			FOPLogger logger=new FOPLogger(router.getLog());
			// The same FOPLogger is set as both the screen logger and the driver logger, so FOP
			// messages go to the router's log.
			MessageHandler.setScreenLogger(logger);
			driver.setLogger(logger);

			Element fopfiles=new Element("fopfiles");
			int docCount=0;
			// One timestamp is shared by every format in this call, so the files from one call
			// differ only in their extension.
			String uniq=""+System.currentTimeMillis(); 
			for(int i=0;i<actions.length;i++)
			{
				String sRenderer=(String)actions[i][0];
				if(parameters.getBoolean(sRenderer,false))
				{
					int iRenderType=((Integer)actions[i][2]).intValue();
					String sRenderType=(String)actions[i][1];
					try
					{
						router.getLog().info(getName() + ":" + "Rendering document to "+sRenderType);
						driver.reset(); // the same driver renders each format
						driver.setRenderer(iRenderType);
						String filename=mkOutputName(sRenderType,uniq);
						FileOutputStream fos=
							new FileOutputStream(filename);
    					StringReader sr=new StringReader(tmpdoc);
    					InputSource is=new InputSource(sr);
    					driver.setInputSource(is);
    					driver.setOutputStream(fos);
    					// The finally block closes the stream even if rendering throws. The
    					// exception then reaches the inner catch, so no fopfile element is added
    					// for that format.
    					try
    					{
    						driver.run();
    					} finally
    					{
    						fos.close();
    					}
    					
    					Element fopfile=new Element("fopfile");
    					fopfile.setAttribute("name",filename);
    					fopfile.setAttribute("type",sRenderType);
    					fopfiles.addContent(fopfile);
    					
    					// Only formats that rendered without an exception are counted.
    					docCount++;
					} catch(Exception e)
					{
						// The error is recorded under the format's extension, for example pdf.
						setError(sRenderType, e);
						router.getLog().error(getName() + ":" + "Error while rendering "+sRenderType,e);
					}
				}
			}
			// The fopfiles element is added only when at least one file was written. The method
			// still returns 0 when every enabled format failed, because those failures are caught
			// inside the loop.
			if(docCount>0)doc.getRootElement().addContent(fopfiles);
		} catch (Exception ne)
		{
			// This outer catch covers serialisation, driver and logger setup, and anything else
			// thrown outside the per-format catch.
			setError("fop file" , ne);
			router.getLog().error(ne);
			return 1;
		}
		return 0;
	}
	/**
	* Make new output names
	*/
	private String mkOutputName(String sRenderType,String uniq)
	{
		String base=parameters.getString("outputfilename","fop");
		// This guards against a null that the parameters object might return despite the default.
		if(base==null)
		{
			base="fop";
		}
		// For example, base fop with uniq 1127202000000 gives <webroot>/tmp/fop-1127202000000.pdf.
		String name=getRouter().getWebRoot()+File.separatorChar+"tmp"+File.separatorChar+base+"-"+uniq+"."+sRenderType;
		// The tmp directory under the web root is created when it is missing. If that fails, the
		// error shows up when FileOutputStream opens the path.
		new File(name).getParentFile().mkdirs();
		return name;
	}
	
	/* (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDescription()
	 */
	public static String getDescription()
	{
		return "The FOPWriter uses Apache-FOP to create PDF, PS, TXT etc. documnents.";
	}

	/* 
	 * (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDocumentDesc()
	 */
	public static String getDocumentDesc()
	{
		return "The incoming document is must apply with the FOP standard";
	}

}
