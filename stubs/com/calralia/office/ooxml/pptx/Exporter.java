package com.calralia.office.ooxml.pptx;

import com.calralia.office.IExporter;

/**
 * Stand-in for the export filter of this format: this module calls no member of it.
 */
public class Exporter implements IExporter {
}
