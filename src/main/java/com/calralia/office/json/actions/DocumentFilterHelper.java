/*
 * Resolves the importer or exporter service for a document format by asking the given
 * ServiceLookup for a format-specific implementation class. DOCX, PPTX and XLSX each map to their
 * own OOXML class, while ODT and ODS share one ODF class. Both methods use the same
 * format-to-package mapping, so any format one of them handles is handled by the other too.
 */
package com.calralia.office.json.actions;

import com.calralia.office.IExporter;
import com.calralia.office.IImporter;
import com.calralia.office.ooxml.docx.Exporter;
import com.calralia.office.ooxml.docx.Importer;
import com.calralia.office.tools.DocumentFormat;
import com.calralia.server.ServiceLookup;

public class DocumentFilterHelper {

    public static IImporter getImporter(ServiceLookup services, DocumentFormat documentFormat) {
        // Stays null for any format without a case below, so callers get null back for those
        // formats.
        IImporter importer = null;
        // Switching on an enum dereferences it, so a null documentFormat throws
        // NullPointerException here.
        switch(documentFormat) {
            case DOCX : {
                importer = services.getService(Importer.class);
                break;
            }
            case PPTX : {
                importer = services.getService(com.calralia.office.ooxml.pptx.Importer.class);
                break;
            }
            case XLSX : {
                importer = services.getService(com.calralia.office.ooxml.xlsx.Importer.class);
                break;
            }
            // ODT falls through to the ODS case, so text and spreadsheet ODF documents resolve the
            // same importer class.
            case ODT:
            case ODS: {
                importer = services.getService(com.calralia.office.odf.Importer.class);
                break;
            }
        }
        return importer;
    }

    public static IExporter getExporter(ServiceLookup services, DocumentFormat documentFormat) {
        IExporter exporter = null;
        switch(documentFormat) {
            case DOCX : {
                exporter = services.getService(Exporter.class);
                break;
            }
            case PPTX : {
                exporter = services.getService(com.calralia.office.ooxml.pptx.Exporter.class);
                break;
            }
            case XLSX : {
                exporter = services.getService(com.calralia.office.ooxml.xlsx.Exporter.class);
                break;
            }
            // ODT and ODS likewise share one exporter class.
            case ODT:
            case ODS: {
                exporter = services.getService(com.calralia.office.odf.Exporter.class);
                break;
            }
        }
        return exporter;
    }
}
