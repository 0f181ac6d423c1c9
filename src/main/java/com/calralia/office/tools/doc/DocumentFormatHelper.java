/*
 * Lists three document kinds, for word, spreadsheet and presentation documents, as one nested
 * enum.
 */
package com.calralia.office.tools.doc;

/**
 * Kinds of office documents.
 */
public class DocumentFormatHelper {

    public enum OfficeDocumentType {
        MS_DOCUMENT_WORD,
        MS_DOCUMENT_SPREADSHEET,
        MS_DOCUMENT_PRESENTATION
    }
}
