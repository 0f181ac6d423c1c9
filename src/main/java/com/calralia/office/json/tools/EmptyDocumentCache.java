package com.calralia.office.json.tools;

/**
 * The cache of empty documents that PrefetchOfficePartsAction keeps; it holds nothing yet.
 */
public class EmptyDocumentCache {
}
