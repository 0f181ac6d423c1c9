package com.calralia.office.tools;

/**
 * The document formats that have import and export filters.
 */
public enum DocumentFormat {
    DOCX,
    PPTX,
    XLSX,
    ODT,
    ODS
}
