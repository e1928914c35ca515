package net.torterex.util.domino;

import java.util.Date;
import java.util.Vector;

import lotus.domino.DateTime;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Converts between DateTime and Date, in either direction.
 */
public class DateConvert {

    /**
     * Every element must be a DateTime, or a ClassCastException is thrown. Each result is a new
     * Date built from the millisecond value.
     */
    public static Vector mkJavaDateVector(Vector v_in) throws NotesException {
        Vector v = new Vector();
        DateTime dt;
        for (int i=0; i< v_in.size(); i++) {
            dt = (DateTime)v_in.elementAt(i);
            v.addElement(new Date(dt.toJavaDate().getTime()));
        }
        return v;
    }

    /**
     * Every element must be a Date. The session creates each DateTime.
     */
    public static Vector mkDateTimeVector(Session session, Vector v_in) throws NotesException {
        Vector v = new Vector();
        Date jdate;
        for (int i=0; i< v_in.size(); i++) {
            jdate = (Date)v_in.elementAt(i);
            v.addElement(session.createDateTime(jdate));
        }
        return v;
    }
    
}
