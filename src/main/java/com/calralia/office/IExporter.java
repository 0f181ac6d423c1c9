package com.calralia.office;

/**
 * A document export filter.
 */
public interface IExporter {
}
