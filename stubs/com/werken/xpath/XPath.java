// Stand-in for werken-xpath's com.werken.xpath.XPath, whose served build calls JDOM b7 methods that
// JDOM b8 lacks: the two members Writers calls, handing on to jaxen's XPath over JDOM.
package com.werken.xpath;

import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.jdom.JDOMXPath;

public class XPath
{
	private final JDOMXPath xpath;

	public XPath(String expression) throws JaxenException
	{
		xpath = new JDOMXPath(expression);
	}

	/** the nodes of the document that the expression selects */
	public List applyTo(org.jdom.Document doc) throws JaxenException
	{
		return xpath.selectNodes(doc);
	}
}
