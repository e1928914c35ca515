// Stand-in for Lotus Domino's lotus.domino.NotesException (the Domino server can't be had here):
// the error of every call of the stand-in, its text in the public field text and as its message.
package lotus.domino;

public class NotesException extends Exception
{
	public String text;

	public NotesException(String text)
	{
		super(text);
		this.text = text;
	}
}
