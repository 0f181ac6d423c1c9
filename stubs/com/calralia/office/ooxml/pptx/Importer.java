package com.calralia.office.ooxml.pptx;

import com.calralia.office.filter.ImporterStandIn;

/**
 * Stand-in for the import filter of this format; see ImporterStandIn.
 */
public class Importer extends ImporterStandIn {
}
