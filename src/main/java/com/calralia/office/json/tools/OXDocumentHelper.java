/*
 * Unpacks a stored office document and turns it into JSON operations. The constructor reads the
 * whole input into memory. When the input holds oxoffice entries, it swaps the buffer for the
 * embedded original document, keeps pending operation updates and extended data, and registers
 * embedded resources with a resource manager. getOperations then imports that buffer with an
 * importer supplied by the caller, which the static getImporter can look up for a document type,
 * and appends the pending updates. Read and JSON parse failures in the constructor are logged and
 * recorded in the last error code instead of being thrown.
 */
package com.calralia.office.json.tools;

import com.calralia.groupware.ldap.User;
import com.calralia.log.Log;
import com.calralia.office.DocumentProperties;
import com.calralia.office.FilterException;
import com.calralia.office.IImporter;
import com.calralia.office.ooxml.docx.Importer;
import com.calralia.office.tools.SessionUtils;
import com.calralia.office.tools.doc.DocumentFormatHelper.OfficeDocumentType;
import com.calralia.office.tools.error.ErrorCode;
import com.calralia.office.tools.files.DocFileHelper;
import com.calralia.office.tools.message.OperationHelper;
import com.calralia.office.tools.resource.Resource;
import com.calralia.office.tools.resource.ResourceManager;
import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OXDocumentHelper {

	private final static org.apache.commons.logging.Log LOG = Log.loggerFor(OXDocumentHelper.class);
	/**
	 * GENERAL_UNKNOWN_ERROR once reading the document, its entries or its JSON failed.
	 */
	private ErrorCode                m_lastErrorCode      = ErrorCode.NO_ERROR;
	/**
	 * Holds the full input after construction, or only the embedded original document when the
	 * archive contained one; it is null when the input was null or unreadable.
	 */
	private byte[]                   m_documentBuffer    = null;
	/**
	 * Pending operations from the oxoffice/operationUpdates entry, appended after every import
	 * result.
	 */
	private JSONObject               m_documentOperations = null;
	private ResourceManager          m_resourceManager      = null;
	/**
	 * Parsed extended data, with the unique document id kept under its "uniqueDocumentIdentifier"
	 * key.
	 */
	private JSONObject				m_uniqueDocumentId = null;
	private final Session            m_session;
	private final ServiceLookup      m_services;

	/**
	 * Bundles the default mime type, UI module, file extension and document type for one kind of
	 * office document.
	 */
	static public class OfficeDocumentTypeProperties {
	    public String mimeType;
	    public String module;
	    public String extension;
	    public OfficeDocumentType docType;

	    public OfficeDocumentTypeProperties(String mimeType, String module, String extension, OfficeDocumentType docType) {
	        this.mimeType = mimeType;
	        this.module = module;
	        this.extension = extension;
	        this.docType = docType;
	    }
	}

    //---------------------------------------------------------------------
    public OXDocumentHelper(ServiceLookup services, Session session, InputStream documentStream, ResourceManager resourceManager) {
        m_services = services;
        m_resourceManager = resourceManager;
        m_session = session;

        // A null stream leaves the buffer null, so no archive parsing happens, the resource
        // manager stays as passed in, and getOperations returns null.
        if(null != documentStream) {
            try {
                m_documentBuffer = IOUtils.toByteArray(documentStream);
            } catch (IOException e) {
                LOG.error( "RT connection: unable to retrieve document stream, exception caught", e);
                m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
            } finally {
                IOUtils.closeQuietly(documentStream);
            }
        }

        if (null != m_documentBuffer) {

            // The buffer is read as a ZIP archive from memory, and entries with other names are
            // skipped.
            ZipInputStream zipInputStm = new ZipInputStream(new ByteArrayInputStream(m_documentBuffer));
            ZipEntry entry = null;

            byte[] documentBuffer = null;
            byte[] operationsBuffer = null;
            byte[] extendedDataBuffer = null;

            try {
                // The resource manager is only created here, so it stays as passed in, possibly
                // null, when there was no document to read.
                if(null == m_resourceManager) {
                    m_resourceManager = new ResourceManager( m_services);
                }

                while ((entry = zipInputStm.getNextEntry()) != null) {
                    final String entryName = entry.getName();
                    // Each entry body is read while the stream is positioned on that entry, before
                    // closeEntry moves on to the next one.
                    if(entryName.equals("oxoffice/extendedData.json")) {
                        try {
                            extendedDataBuffer = IOUtils.toByteArray(zipInputStm);
                        } catch (IOException e) {
                            LOG.error( "RT connection: unable to retrieve extended data stream, exception caught", e);
                            m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
                        }
                    } else if(entryName.equals("oxoffice/documentStream")) {
                        try {
                            documentBuffer = IOUtils.toByteArray(zipInputStm);
                        } catch (IOException e) {
                            LOG.error( "RT connection: unable to retrieve original document stream, exception caught", e);
                            m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
                        }
                    } else if(entryName.equals("oxoffice/operationUpdates")) {
                        try {
                            String op = IOUtils.toString(zipInputStm);
                            // Strips each "osn" member and its trailing comma from the raw JSON
                            // text before parsing; for example {"n":"x","osn":42,"p":1} becomes
                            // {"n":"x","p":1}. Bytes are encoded with the platform default
                            // charset.
                            operationsBuffer = op.replaceAll("\\\"osn\\\":[0-9]+,?","").getBytes();
                        } catch (IOException e) {
                            LOG.error( "RT connection: unable to retrieve operations stream, exception caught", e);
                            m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
                        }
                    } else if (entryName.startsWith("oxoffice/resource/")) {
                        final String resourceName = entryName.substring("oxoffice/resource/".length());
                        // A resource whose UID the manager already holds is skipped without being
                        // read, so a shared manager keeps one copy per UID.
                        if(!m_resourceManager.containsResource(Resource.getUIDFromResourceName(resourceName))) {
                            byte[] resourceBuffer = null;
                            try {
                                resourceBuffer = IOUtils.toByteArray(zipInputStm);
                            } catch (IOException e) {
                                LOG.error( "RT connection: unable to retrieve resource document stream, exception caught", e);
                                m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
                            }
                            m_resourceManager.addResource(resourceBuffer);
                        }
                    }
                    zipInputStm.closeEntry();
                }
            } catch (IOException e) {
                LOG.error( "RT connection: Exception caught while reading the document stream", e);
                m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
            } finally {
                // The finally block applies whatever entries were read before an I/O failure, so
                // an archive that breaks partway still yields its earlier parts.
                IOUtils.closeQuietly(zipInputStm);

                // Without an oxoffice/documentStream entry, the whole input buffer is kept as the
                // document.
                if(null != documentBuffer) {
                    m_documentBuffer = documentBuffer;
                }

                if(null != extendedDataBuffer) {
                    try {
                      // The bytes are decoded with the platform default charset.
                      m_uniqueDocumentId = new JSONObject(new String(extendedDataBuffer)); 
                    } catch (JSONException e) {
                        LOG.error( "RT connection: unable to setup json object for unique document identifier", e);
                        m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
                    }
                }
                if(null != operationsBuffer) {
                    try {
                      m_documentOperations = new JSONObject(new String(operationsBuffer));
                    } catch (JSONException e) {
                        LOG.error( "RT connection: unable to setup json object for document operations", e);
                        m_lastErrorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
                    }
                }
            }
        }
    }

    //---------------------------------------------------------------------
    public JSONObject getOperations(Session session, IImporter importer) throws FilterException {
        JSONObject jsonResult = null;
        // Returns null unless a session, a document buffer and an importer are all present. The
        // session passed here, not the one held by the helper, is used for the user lookup and the
        // import.
        if (null != session && null != m_documentBuffer && null != importer) {
            final InputStream documentStm = new ByteArrayInputStream(m_documentBuffer);

            try {
                String userLangCode = null;
                // A failed user lookup is ignored and leaves the language code null, which is
                // still passed to the importer.
                try {
                	User user = SessionUtils.getUserInfo(session, m_services);
                	if(null != user)
                	    userLangCode = DocFileHelper.mapUserLanguageToLangCode(user.getPreferredLanguage());
                } catch (Exception e) {
                	
                }

                long startTime = System.currentTimeMillis();
                DocumentProperties docProps = new DocumentProperties();
                docProps.put("UserLanguage", userLangCode);
                jsonResult = importer.createOperations(session, documentStm, docProps);
                // The importer may report a document id through docProps, but only a decimal
                // integer string is stored and anything else is ignored. For example, "17" sets
                // the id to 17 and replaces an id read from extended data.
                String uniqueDocumentId = docProps.optString("UniqueDocumentIdentifier",null);
                if(null != uniqueDocumentId) {
                    try{
                        setUniqueDocumentId(Integer.parseInt(uniqueDocumentId));
                    } catch (NumberFormatException ex) { }
                }

                LOG.debug("TIME getOperations: " + (System.currentTimeMillis() - startTime));
            } finally {
                IOUtils.closeQuietly(documentStm);
            }
        }

        // Pending updates go after the imported operations, and only when the import produced a
        // result.
        if (null != jsonResult && null != m_documentOperations) {
            OperationHelper.appendJSON(jsonResult, m_documentOperations);
        }

        return jsonResult;
    }

    //---------------------------------------------------------------------
    public InputStream getInputStream() {
        // Each call returns a new stream over the same buffer, so callers can read the document
        // repeatedly; null when no document was read.
        return (null != m_documentBuffer) ? new ByteArrayInputStream(m_documentBuffer) : null;
    }

    //---------------------------------------------------------------------
    public final byte[] getDocumentBuffer() {
        // The internal array is returned directly, so changes to it affect later streams and
        // imports.
        return m_documentBuffer;
    }

    //---------------------------------------------------------------------
    public ErrorCode getLastError() {
    	// Once set to an error this is never reset, so it reflects any failure during
    	// construction.
    	return m_lastErrorCode;
    }

    //---------------------------------------------------------------------
    ResourceManager getResourceManager() {
        // Null when none was given and the constructor had no document to read.
        return m_resourceManager;
    }

    //---------------------------------------------------------------------
    public int getUniqueDocumentId() {
    	// Returns -1 when no extended data was read or set, or when the key is missing or cannot
    	// be converted to an int.
    	int id = -1;
    	if(null != m_uniqueDocumentId) {
    		id = m_uniqueDocumentId.optInt("uniqueDocumentIdentifier", -1);

    	}
    	return id;
    }

    //---------------------------------------------------------------------
    public void setUniqueDocumentId(int uniqueId) {
    	// Creates the object on first use, so a later getUniqueDocumentId returns the new id; an
    	// existing id is overwritten.
    	if(null == m_uniqueDocumentId) {
    		m_uniqueDocumentId = new JSONObject();
    	}

    	try {
			m_uniqueDocumentId.put("uniqueDocumentIdentifier", uniqueId);
		} catch (JSONException e) {
            LOG.error( "RT connection: Couldn't set unique document id to JSONObject", e);
		}
    }

    //---------------------------------------------------------------------
    public static OfficeDocumentTypeProperties determineDefaultOfficeProperties(String docTypeName) {
       OfficeDocumentTypeProperties docProps = null;

       String module;
       OfficeDocumentType officeDocumentType;
       String extensionType;
       String mimeType;

       // Matching is exact and case-sensitive, so any other name, including "Text" or an unknown
       // one, falls back to the word processing defaults. docTypeName must not be null, because
       // equals is called on it.
       if(docTypeName.equals("spreadsheet")) {
           module = "spreadsheet";
           officeDocumentType = OfficeDocumentType.MS_DOCUMENT_SPREADSHEET;
           extensionType = "xlsx";
           mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
       } else if(docTypeName.equals("presentation")) {
           module = "presentation";
           officeDocumentType = OfficeDocumentType.MS_DOCUMENT_PRESENTATION;
           extensionType = "pptx";
           mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
       } else {
           module = "text";
           officeDocumentType = OfficeDocumentType.MS_DOCUMENT_WORD;
           extensionType = "docx";
           mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
       }

       docProps = new OfficeDocumentTypeProperties(mimeType, module, extensionType, officeDocumentType);

       return docProps;
    }

    //---------------------------------------------------------------------
    public static IImporter getImporter(ServiceLookup services, OfficeDocumentType docType) {

        // Returns null for any other document type or when the matching service is not registered.
        // docType must not be null, because switching on a null enum throws NullPointerException.
        IImporter importer = null;

        // Look up the import adapter for the document type.
        switch (docType) {
        case MS_DOCUMENT_WORD:
            importer = services.getService(Importer.class);
            break;
        case MS_DOCUMENT_SPREADSHEET:
            importer = services.getService(com.calralia.office.ooxml.xlsx.Importer.class);
            break;
        case MS_DOCUMENT_PRESENTATION:
            importer = services.getService(com.calralia.office.ooxml.pptx.Importer.class);
        	break;
        default:
            break;
        }

        return importer;
    }
}
