package net.torterex.util.domino;

import lotus.domino.Document;

public class DefaultDocumentFormatter extends DocumentFormatter {

    @Override
    public String getSubject(Document doc) {
        // Builds "R" or "M", the GMT creation time, the form, then the subject or the universal
        // ID. For example: "M <gmt time> Memo Hello". On an exception, the part built so far is
        // returned.
        String subject = "";
        try {
            if (doc.isResponse())
                subject += "R ";
            else
                subject += "M ";
            subject += doc.getCreated().getGMTTime();
            subject += " ";
            if (doc.hasItem("form"))
                subject += doc.getItemValueString("form");
            else
                subject += "'unknown form'";
                
            subject += " ";
            if (doc.hasItem("subject"))
                subject += doc.getItemValueString("subject");
            else
                subject += doc.getUniversalID();
        }
        catch (Exception e) {
            // on error the subject built so far is returned
        }
        return subject;
    }
}
