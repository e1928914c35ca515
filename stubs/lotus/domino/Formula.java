// Part of the stand-in for the Lotus Domino Java API: the subset of the formula language that
// search() and the view selections use -- SELECT, @All, @IsResponseDoc, @True, @False, item names,
// "text" and numbers, = != < > <= >=, !, &, | and parentheses. An item a document lacks is "".
// Anything else throws NotesException rather than answering wrongly. matchesQuery() is the
// full-text query: clauses "FIELD item CONTAINS value" or plain words, joined by AND / OR.
package lotus.domino;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Formula
{
	private static final Pattern TOKEN = Pattern.compile(
		"\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|\\d+(?:\\.\\d+)?|!=|<>|<=|>=|[=<>!&|()]|@?[A-Za-z_$][\\w$.]*)");

	private final String source;
	private final List tokens = new ArrayList();
	private int pos;
	private Document doc;

	Formula(String formula) throws NotesException
	{
		source = formula == null ? "" : formula.trim();
		Matcher m = TOKEN.matcher(source);
		int at = 0;
		while (at < source.length())
		{
			if (!m.find(at) || m.start() != at)
			{
				if (source.substring(at).trim().equals(""))
					break;
				throw new NotesException("Formula not supported here: " + source);
			}
			tokens.add(m.group(1));
			at = m.end();
		}
		if (!tokens.isEmpty() && ((String)tokens.get(0)).equalsIgnoreCase("SELECT"))
			tokens.remove(0);
		if (tokens.isEmpty())
			throw new NotesException("Formula not supported here: " + source);
		selectsWith(null); // checks the syntax
	}

	synchronized boolean selects(Document d) throws NotesException { return selectsWith(d); }

	private boolean selectsWith(Document d) throws NotesException
	{
		doc = d;
		pos = 0;
		Vector v = or();
		if (pos != tokens.size())
			throw new NotesException("Formula not supported here: " + source);
		return truth(v);
	}

	private String peek() { return pos < tokens.size() ? (String)tokens.get(pos) : ""; }

	private static Vector one(Object o)
	{
		Vector v = new Vector();
		v.addElement(o);
		return v;
	}

	private static Vector bool(boolean b) { return one(new Double(b ? 1 : 0)); }

	private static boolean truth(Vector v)
	{
		return !v.isEmpty() && v.elementAt(0) instanceof Double && ((Double)v.elementAt(0)).doubleValue() != 0;
	}

	private Vector or() throws NotesException
	{
		Vector v = and();
		while (peek().equals("|"))
		{
			pos++;
			Vector w = and();
			v = bool(truth(v) | truth(w));
		}
		return v;
	}

	private Vector and() throws NotesException
	{
		Vector v = not();
		while (peek().equals("&"))
		{
			pos++;
			Vector w = not();
			v = bool(truth(v) & truth(w));
		}
		return v;
	}

	private Vector not() throws NotesException
	{
		if (peek().equals("!"))
		{
			pos++;
			return bool(!truth(not()));
		}
		Vector a = primary();
		String op = peek();
		if (!(op.equals("=") || op.equals("!=") || op.equals("<>") || op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=")))
			return a;
		pos++;
		Vector b = primary();
		for (Iterator i = a.iterator(); i.hasNext(); )
		{
			Object x = i.next();
			for (Iterator j = b.iterator(); j.hasNext(); )
			{
				Object y = j.next();
				int c = compare(x, y);
				boolean r = op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0
					: op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0;
				if (r)
					return bool(true);
			}
		}
		return bool(false);
	}

	private static int compare(Object x, Object y)
	{
		if (x instanceof Double && y instanceof Double)
			return ((Double)x).compareTo((Double)y);
		if (x instanceof DateTime && y instanceof DateTime)
			return ((DateTime)x).toJavaDate().compareTo(((DateTime)y).toJavaDate());
		return text(x).compareTo(text(y));
	}

	static String text(Object o)
	{
		if (o instanceof Double && ((Double)o).doubleValue() == Math.rint(((Double)o).doubleValue()))
			return Long.toString(((Double)o).longValue());
		return o.toString();
	}

	private Vector primary() throws NotesException
	{
		String t = peek();
		pos++;
		if (t.equals("("))
		{
			Vector v = or();
			if (!peek().equals(")"))
				throw new NotesException("Formula not supported here: " + source);
			pos++;
			return v;
		}
		if (t.startsWith("\""))
			return one(t.substring(1, t.length() - 1).replaceAll("\\\\(.)", "$1"));
		if (t.length() > 0 && Character.isDigit(t.charAt(0)))
			return one(new Double(t));
		if (t.equalsIgnoreCase("@All") || t.equalsIgnoreCase("@True"))
			return bool(true);
		if (t.equalsIgnoreCase("@False"))
			return bool(false);
		if (t.equalsIgnoreCase("@IsResponseDoc"))
			return bool(doc != null && !doc.parentUnid.equals(""));
		if (t.length() > 0 && Character.isLetter(t.charAt(0)) || t.startsWith("$") || t.startsWith("_"))
		{
			Vector v = doc == null ? new Vector() : doc.values(t);
			return v.isEmpty() ? one("") : v;
		}
		throw new NotesException("Formula not supported here: " + source);
	}

	private static final Pattern FIELD = Pattern.compile("(?i)(?:FIELD\\s+|\\[)([\\w$]+)\\]?\\s+(?:CONTAINS|=)\\s+(.*)");

	/** whether the document matches a full-text query */
	static boolean matchesQuery(String query, Document d)
	{
		String[] ands = query.trim().split("(?i)\\s+AND\\s+");
		for (int i = 0; i < ands.length; i++)
		{
			String[] ors = ands[i].split("(?i)\\s+OR\\s+");
			boolean any = false;
			for (int j = 0; j < ors.length && !any; j++)
			{
				String clause = ors[j].trim().replaceAll("^\\(|\\)$", "");
				Matcher m = FIELD.matcher(clause);
				Vector values = new Vector();
				String word = clause;
				if (m.matches())
				{
					values = d.values(m.group(1));
					word = m.group(2);
				}
				else
					for (Iterator k = d.items.values().iterator(); k.hasNext(); )
						values.addAll(((Item)k.next()).values);
				word = word.trim().replaceAll("^\"|\"$|\\*$", "").toLowerCase();
				for (Iterator k = values.iterator(); k.hasNext() && !any; )
					any = text(k.next()).toLowerCase().indexOf(word) >= 0;
			}
			if (!any)
				return false;
		}
		return true;
	}
}
