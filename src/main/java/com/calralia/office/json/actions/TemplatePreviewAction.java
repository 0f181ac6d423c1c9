/*
 * Renders a preview image of a global template file for the AJAX dispatcher, public sessions
 * included. The template id is resolved through the local file mapper to a path and to an input
 * stream. The path supplies the file name and content type. The stream goes to the platform
 * preview service together with the request's size, type, delivery and scale options. The
 * resulting thumbnail is buffered into a JPEG file holder with a cache expiry and an ETag equal to
 * the id. Failures are thrown as OXException, and both streams are closed before returning.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.container.FileHolder;
import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.ajax.requesthandler.DispatcherNotes;
import com.calralia.conversion.DataProperties;
import com.calralia.conversion.SimpleData;
import com.calralia.exception.OXException;
import com.calralia.java.Streams;
import com.calralia.java.Strings;
import com.calralia.log.Log;
import com.calralia.office.tools.MimeTypeHelper;
import com.calralia.office.tools.files.FileHelper;
import com.calralia.office.tools.files.LocalFileMappingManager;
import com.calralia.preview.PreviewDocument;
import com.calralia.preview.PreviewExceptionCodes;
import com.calralia.preview.PreviewOutput;
import com.calralia.preview.PreviewService;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.servlet.AjaxExceptionCodes;
import com.calralia.tools.session.ServerSession;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@DispatcherNotes(defaultFormat="file", allowPublicSession = true)
public class TemplatePreviewAction extends DocumentFilterAction {

	private static final org.apache.commons.logging.Log LOG = Log.loggerFor(TemplatePreviewAction.class);

	/**
	 * Computed in int arithmetic as 1000 * 3600 * 10 = 36,000,000, which fits in an int before it
	 * is widened to long.
	 */
	private static final long TEMPLATEPREVIEW_CACHE_EXPIRES = 1000*3600*10;

	private LocalFileMappingManager m_localFileMapper = null;

	public TemplatePreviewAction(ServiceLookup services, LocalFileMappingManager localFileMapper) {
		super(services);
		m_localFileMapper = localFileMapper;
	}

	@Override
	public AJAXRequestResult perform(AJAXRequestData requestData, ServerSession session) throws OXException {

	    AJAXRequestResult requestResult = null;
	    final String id = requestData.getParameter("id");
	    final String folder = requestData.getParameter("folder");
		// All three values are required, but folder is only checked for presence and is not used
		// after that.
		if( (null != session) && (null != id) && (null != folder) ) {

			//handle only global local template files
			if (!id.startsWith("template:")) {
				// Only ids with the "template:" prefix are accepted, so other files are rejected
				// before the mapper is asked.
				throw AjaxExceptionCodes.INVALID_PARAMETER_VALUE.create("id","Template preview should only be called for global template files.");
			}

			// Resolving the path first makes an unknown id fail before any stream is opened.
			final String fullFilePath = m_localFileMapper.getPathFromId(id);
			if (null == fullFilePath) {
				throw AjaxExceptionCodes.INVALID_PARAMETER_VALUE.create("id","Unkown template file id");
			}

			InputStream streamToPreview = m_localFileMapper.getInputStreamFromID(id);
			if (null == streamToPreview) {
				throw AjaxExceptionCodes.UNEXPECTED_ERROR.create("Template file could not be read.");
			}

			// If the service is missing, the else branch closes the template stream itself,
			// because the finally block below is never reached.
			final PreviewService previewService = m_services.getService(PreviewService.class);
	        if (null != previewService) {

	        	InputStream previewImageStream = null;
	            try {
					final String mimeType = requestData.getParameter("mimeType");
					final String fileName = FileHelper.getFileName(fullFilePath);
		            final DataProperties dataProperties = new DataProperties(7);

		            final String delivery = requestData.getParameter("delivery");
		            final String scaleType = requestData.getParameter("scaleType");
		            final String previewType = requestData.getParameter("previewType");
					// The content type comes from the mimeType parameter or, when that is empty,
					// from the template file's extension.
					final String contentType = getContentType(fileName, mimeType);

					LOG.debug("TemplatePreview: fullFilePath=" + (null!=fullFilePath?fullFilePath:"null") + ", fileName=" + (null!=fileName?fileName:"null") + ", contentType=" + (null!=contentType?contentType:"null"));

	                dataProperties.put("com.calralia.conversion.content-type", contentType);
	                dataProperties.put("com.calralia.conversion.name", fileName);
	                // An unset type, delivery or scale falls back to Thumbnail, view or contain;
	                // width and height are passed as given, null included.
	                dataProperties.put("PreviewType", previewType == null ? "Thumbnail" :  previewType);
	                dataProperties.put("PreviewWidth", requestData.getParameter("width"));
	                dataProperties.put("PreviewHeight", requestData.getParameter("height"));
	                dataProperties.put("PreviewDelivery", delivery == null ? "view" : delivery);
	                dataProperties.put("PreviewScaleType", scaleType == null ? "contain" : scaleType);

	                final PreviewDocument document = previewService.getPreviewFor(new SimpleData(streamToPreview, dataProperties), PreviewOutput.IMAGE, session, 1);

	                previewImageStream = document.getThumbnail();
	                // A null thumbnail means the service produced no image, and this is reported
	                // as THUMBNAIL_NOT_AVAILABLE rather than as an empty response.
	                if (null == previewImageStream) {
	                    throw PreviewExceptionCodes.THUMBNAIL_NOT_AVAILABLE.create("Preview image has not been generated in time");
	                }

	                {
						final String outputFileName = "image.jpg";
						final String outputContentType = "image/jpeg";
	            		// The check compares the runtime class name as a string, so only that
	            		// exact class, not a subclass, turns off the later transformation.
	            		if (document.getClass().getName().equals("com.calralia.documentpreview.OfficePreviewDocument")) {
	            			requestData.putParameter("transformationNeeded", "false");
	            		}
						// The image is copied into memory because the finally block closes the
						// preview stream before the dispatcher writes the response; the byte count
						// also gives the holder its exact length.
						byte[] imageData = Streams.stream2bytes(previewImageStream);
						FileHolder responseFileHolder = new FileHolder(Streams.newByteArrayInputStream(imageData), imageData.length, outputContentType, outputFileName);

		                requestResult = new AJAXRequestResult();
	                    requestResult.setResultObject(responseFileHolder, "preview_image");
	                    requestResult.setFormat("preview_image"); //This attribute is always required, because specifying the 'format' parameter is optional.
	                    requestResult.setExpires(TEMPLATEPREVIEW_CACHE_EXPIRES);
	                    // The ETag is the template id alone, so it is the same for every requested
	                    // width, height or scale.
	                    requestResult.setHeader("ETag", id);
	                }

	            } catch (final IOException e) {
	                // I/O and runtime failures are wrapped as OXException; the preview and template
	                // streams are closed in every case.
	                throw AjaxExceptionCodes.IO_ERROR.create(e, e.getMessage());
	            } catch (final RuntimeException e) {
	                // Runtime failures from the preview or mapper calls inside the try become
	                // UNEXPECTED_ERROR, with the cause attached.
	                throw AjaxExceptionCodes.UNEXPECTED_ERROR.create(e, e.getMessage());
	            } finally {
                    IOUtils.closeQuietly(previewImageStream);
                    IOUtils.closeQuietly(streamToPreview);
	            }
	        } else {
	        	IOUtils.closeQuietly(streamToPreview);
	        	throw AjaxExceptionCodes.UNEXPECTED_ERROR.create("PreviewService is not available.");
	        }
		} else {
			throw AjaxExceptionCodes.MISSING_PARAMETER.create("Session, id or folder parameters are missing or have invalid values.");
		}

        return requestResult;
	}

	//---------------------------------------------------------------------
    private static String getContentType(final String fileName, final String contentType) {
        final String fallbackContentType = "application/octet-stream";
        String localContentType = contentType;
        if (Strings.isEmpty(contentType)) {
            final String ext = FileHelper.getExtension(fileName);
            localContentType = MimeTypeHelper.getMimeTypeFromTemplateExtension(ext);
        }

        return (null == localContentType) ? fallbackContentType : localContentType;
    }
}
