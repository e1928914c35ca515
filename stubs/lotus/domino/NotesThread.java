// Stand-in for Lotus Domino's lotus.domino.NotesThread: the stand-in needs no per-thread set-up.
package lotus.domino;

public class NotesThread
{
	public static void sinitThread() { }
	public static void stermThread() { }
}
