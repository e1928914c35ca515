/*
 * Names and describes case documents for the dumper. The base file name has the form
 * "GoPro.Case.<form>.<note ID>". Subjects are built from the fields that fit each form for main
 * documents. Response documents get a date, a document name or type, a subject and an editor.
 */
package net.torterex.util.domino;

import net.torterex.util.Log;

/**
 * Class used by net.torterex.util.domino.DatabaseDumper as a DocumentFormatter for GoPro
 * Lotus Notes cases.
 * 
 * @see net.torterex.util.domino.DatabaseDumper
 */
public class GoProCaseDocumentFormatter extends DocumentFormatter {

    /**
     * @see net.torterex.util.domino.DocumentFormatter#getXMLBaseName(Document)
     */
    @Override
    public String getXMLBaseName(lotus.domino.Document doc) {
        // The inherited UNID-based name is computed first so it is ready as the fallback if
        // reading the form or note ID throws.
        String filenameSuper = super.getXMLBaseName(doc);
        try {
            String filename = "GoPro.Case.";
            filename = filename + doc.getItemValueString("form");
            filename = filename + ".";
            filename = filename + doc.getNoteID();
            return filename;
        } catch (Exception e) {
            Log.print_exception(e);
            Log.println("using " + filenameSuper);
            return filenameSuper;
        }
    }

    /**
     * @see net.torterex.util.domino.DocumentFormatter#getSubject(Document)
     */
    @Override
    public String getSubject(lotus.domino.Document doc) throws Exception {
        if (doc.isResponse())
            return getSubjectResponse(doc);
        else
            return getSubjectMain(doc);
    }

    private String getSubjectMain(lotus.domino.Document doc) throws Exception {
        String dsp = "";

        String form = doc.getItemValueString("form");

        // The form is compared ignoring case; form "MainDoc" with casenumber "123" and subject
        // "Crash" gives "123 Crash", and an unmatched form gives "Unknown Document type " followed
        // by the form.
        if ("maindoc".equalsIgnoreCase(form)) {
            dsp += doc.getItemValueString("casenumber");
            dsp += " " + doc.getItemValueString("subject");
        } else if ("compcontact".equalsIgnoreCase(form)) {
            dsp += doc.getItemValueString("name");
        } else if ("company".equalsIgnoreCase(form)) {
            dsp += doc.getItemValueString("companyname");
        } else {
            dsp += "Unknown Document type " + form;
        }

        return dsp;
    }

    private String getSubjectResponse(lotus.domino.Document doc) throws Exception {

        String dsp = "";
        String date;
        // When the Date item is empty, the creation time in GMT is used, and DocType stands in
        // when there is no DocName item, so the result reads "<date> <name>: <subject>
        // (<editor>)".
        date = doc.getItemValueString("Date");
        if (date != null && date.length() > 0)
            dsp += date;
        else
            dsp += doc.getCreated().getGMTTime();
        if (doc.hasItem("DocName")) {
            dsp += " " + doc.getItemValueString("DocName");
        } else {
            dsp += " " + doc.getItemValueString("DocType");
        }
        dsp += ": " + doc.getItemValueString("subject");
        dsp += " (" + doc.getItemValueString("editor") + ")";
        return dsp;

    }
}
