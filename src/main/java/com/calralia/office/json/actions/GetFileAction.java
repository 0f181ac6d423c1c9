/*
 * Serves one resource of a document, named by "get_filename", and passes the chosen format
 * ("json", else "file") to createFileRequestResult. Names starting with "uid" are first looked up
 * in the ResourceManager, then recreated from their managed id, and a recreated resource is added
 * to the manager. When that yields nothing, the document stream is opened from storage and its zip
 * entries are searched, recursing into an embedded document stream. EMF, WMF and replacement
 * objects go through the document converter to PNG, and JPEG or PNG images larger than the
 * configured size are scaled down. An empty result is returned when nothing is found.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.ajax.requesthandler.DispatcherNotes;
import com.calralia.documentconverter.IDocumentConverter;
import com.calralia.office.tools.ConfigurationHelper;
import com.calralia.office.tools.StorageHelper;
import com.calralia.office.tools.StreamInfo;
import com.calralia.office.tools.files.DocFileHelper;
import com.calralia.office.tools.files.FileHelper;
import com.calralia.office.tools.resource.Resource;
import com.calralia.office.tools.resource.ResourceManager;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**
 * This Class implements the OX AJAX request to retrieve a resource of a document.
 */
@DispatcherNotes(defaultFormat = "file", allowPublicSession = true)
public class GetFileAction extends DocumentFilterAction {
    public GetFileAction(ServiceLookup services, ResourceManager resMgr) {
        super(services);

        // The manager is both the first lookup for "uid" resources and the place where recreated
        // managed resources are stored for later requests.
        resourceManager = resMgr;
    }

    @Override
    public AJAXRequestResult perform(AJAXRequestData request, ServerSession session) {
        AJAXRequestResult requestResult = null;
		String resourceName = request.getParameter("get_filename");
		String getFormat = request.getParameter("get_format");
		String filename = "unknown file";

        // Any value other than "json", including a missing parameter, falls back to "file".
        if(null == getFormat || !getFormat.equals("json"))
        {
        	getFormat = "file";
        }

        // if no resource name has been sent do nothing
        if((null != resourceName) && (resourceName.length() > 0))
        {
        	// strip a leading "./" from the resource name
        	if(resourceName.startsWith("./"))
        		resourceName = resourceName.substring(2);

        	// filename is only the base name; the full resourceName is still used for zip entry
        	// matching and MIME type detection.
        	filename = FileHelper.getBaseName(resourceName);
            LOG.debug("AjaxRequest GetFileAction request for " + filename);

	        // The uid is parsed from the base name, so a path prefix does not affect the resource
	        // manager lookup.
	        if(filename.startsWith("uid"))
	        {
                // first try to retrieve the resource data from resource manager
	            final long uid = Resource.getUIDFromResourceName(filename);
	            final Resource nodeResource = resourceManager.getResource(uid);
	            byte[] resdata = (nodeResource != null) ? nodeResource.getBuffer() : null;

	            LOG.trace("AjaxRequest GetFileAction resource data " + filename + " not found in resourceManager.");

	            // When the manager has no buffer for the uid, the resource is rebuilt from its
	            // managed id through the services.
	            if(null == resdata) {
	                // if not found, try to recreate the resource as a managed resource
	                // and then try to retrieve the resource data from backend

	                try {
	                    final String managedId = Resource.getManagedIdFromUID(uid);

	                    if((null != managedId) && (managedId.length() > 0)) {
                            final Resource managedResource = Resource.createFrom(m_services, managedId);
	            	        resdata = (null != managedResource) ? managedResource.getBuffer() : null;

	                        if(null != resdata) {
	                            // Only a resource that produced data is cached, so a failed
	                            // recreation is tried again on the next request.
	                            resourceManager.addResource(managedResource);
	                        }
	                    }
	                }
	                catch(Exception e) {
	                    // Any failure here is only logged at debug level, and control falls
	                    // through to the document stream lookup below.
	                    LOG.debug("AjaxRequest GetFileAction exception caught while trying to create managed resource.", e);
	                }
	            }

	            if(null != resdata) {
                    // The MIME type comes from the full resource name, while the document stream
                    // path below uses the type found while reading the zip entry.
                    requestResult = createFileRequestResult(request, resdata, getFormat, DocFileHelper.getMimeType(resourceName), resourceName);
	            }
	        }

	        // Reached for names not starting with "uid" and for "uid" names that neither the
	        // manager nor the managed id could supply.
	        if(null == requestResult) {
	            LOG.trace("AjaxRequest GetFileAction image must be retrieved from document stream");
	            // The request is given "version" "0" before DocFileHelper reads it to open the
	            // document stream.
	            request.putParameter("version", "0");
	            final String folderId = request.getParameter("folder_id");
	            final StorageHelper storageHelper = new StorageHelper(m_services, session, folderId);
	            final StreamInfo streamInfo = DocFileHelper.getDocumentStream(m_services, session, request, storageHelper);
	            final InputStream documentStm = streamInfo.getDocumentStream();
	            if(null != documentStm) {
	                LOG.trace("AjaxRequest GetFileAction document stream successfully retrieved - try to get substream for resource data " + filename);
	                // A one-element array serves as an out parameter, so getZipEntryStream can
	                // report the MIME type of the data it returns.
	                final String[] mimeType = {""};
	                final InputStream resultStm = getZipEntryStream(documentStm, session, resourceName, mimeType);

	                if(null != resultStm) {
	                    byte[] buffer = null;

	                    // read data from stream
	                    try {
	                        buffer = IOUtils.toByteArray(resultStm);
	                    } catch (IOException e) {
	                        LOG.error("AjaxRequest GetFileAction exception caught while reading data from document stream.", e);
	                    }
	                    finally {
		                    // The extracted stream is closed whether or not reading succeeded; a
		                    // read failure leaves buffer null and only a warning is logged.
		                    IOUtils.closeQuietly(resultStm);
	                    }

	                    if(null != buffer) {
                            requestResult = createFileRequestResult(request, buffer, getFormat, mimeType[0], filename);
		                    LOG.trace("AjaxRequest GetFileAction resource data " + filename + " successfully retrieved.");
	                    }
	                    else
	                        LOG.warn("AjaxRequest GetFileAction resource data " + filename + " not found.");
	                }

	                // getZipEntryStream already closes the document stream in its finally block,
	                // so this repeated close is quiet.
	                IOUtils.closeQuietly(documentStm);
	                try {
	                    streamInfo.close();
	                } catch (IOException e) {
	                    LOG.warn("Could not correctly close IDBasedFileAccess instance", e);
	                }
	            }
	            else {
	                // streamInfo is closed on both branches, including when no document stream was
	                // found.
	                try {
	                    streamInfo.close();
	                } catch (IOException e) {
	                    LOG.warn("Could not correctly close IDBasedFileAccess instance", e);
	                }
	            }
	        }
        }
        else
            LOG.warn("AjaxRequest GetFileAction request parameters are not correct - request cannot be processed!");

        if(null == requestResult) {
            LOG.warn("AjaxRequest: GetFileAction request not successfully processed for resource: " + ((null == resourceName) ? "unknown resource name" : resourceName) + " in: " + filename);
        }

        // Callers always receive a result object, empty when the resource could not be served.
        return (null != requestResult) ? requestResult : new AJAXRequestResult();
    }

    //-------------------------------------------------------------------------
    private final InputStream getZipEntryStream(InputStream documentStm, ServerSession session, String resourceName, String[] mimeType) {
        // Scans the zip entries of the given stream until one matches and returns its data as a
        // stream, or null. It writes the MIME type of the returned data into mimeType[0]. The
        // given stream is closed in every case before returning.
        InputStream resultStm = null;

        if(null != documentStm) {
            final ZipInputStream zipInputStm = new ZipInputStream(documentStm);

            String filename = FileHelper.getBaseName(resourceName);
            String uidResourceName = null;
            // A bare "uid" with nothing after it is not used for suffix matching, which would
            // otherwise match any entry ending in "uid".
            if(filename.startsWith("uid") && (filename.length() > 3)) {
            	uidResourceName = filename;
            }

			try {
                ZipEntry zipEntry = null;
				// The loop ends at the first entry that produced a stream, so later duplicates of
				// the same name are ignored.
				while((null == resultStm) && (zipEntry = zipInputStm.getNextEntry()) != null) {
					final String curEntryName = zipEntry.getName();

					// The nested entry is read fully into memory and searched recursively with the
					// same name and mimeType array, so a match inside it ends this loop too.
					if(curEntryName.equals("oxoffice/documentStream"))
					{
                        // embedded document stream: extract the resource from the nested zip stream
                        byte[] entryBuffer = null;
                        // read data from stream
                        try { entryBuffer = IOUtils.toByteArray(zipInputStm); } catch (IOException e) { /*nothing to be done*/}
                        if(null != entryBuffer) {
                            final InputStream entryInputStream = new ByteArrayInputStream(entryBuffer);
                            resultStm = getZipEntryStream(entryInputStream, session, resourceName, mimeType);
                            IOUtils.closeQuietly(entryInputStream);
                        }
					}
                    else if(curEntryName.equals(resourceName) ||
                            ((null != uidResourceName) && curEntryName.endsWith(uidResourceName))) {
                        // In case of file names starting with 'uid' check if the current zip entry contains the uid
                        // If so it's the wanted zip entry name
                        byte[] entryBuffer = null;

                        // read data from stream
                        try {
                            // IOUtils reads the ZipInputStream only up to the end of the current
                            // entry, so the buffer holds just this entry's bytes.
                            entryBuffer = IOUtils.toByteArray(zipInputStm);
                        }
                        catch (IOException e) {
                            LOG.error("AjaxRequest GetFileAction.getZipEntryStream exception caught while trying to read data from document stream.", e);
                        }
                        if(null != entryBuffer) {
                            // Example: "Pictures/Image1.EMF" gives "emf"; a name without an
                            // extension gives an empty string, which matches none of the branches
                            // below.
                            final String fileExtension = FilenameUtils.getExtension(resourceName).trim().toLowerCase();

                            // Metafiles and anything under "ObjectReplacements/" are rendered to
                            // PNG by the "graphic" job of the converter, and the MIME type is
                            // taken from the converter's result properties.
                            if(fileExtension.equals("emf") || fileExtension.equals("wmf") || (resourceName.indexOf("ObjectReplacements/") > -1)) {
                                final IDocumentConverter documentConverter = m_services.getService(IDocumentConverter.class);

                                if(null != documentConverter) {
                                    final HashMap<String, Object> jobProperties = new HashMap<String, Object>(8);
                                    final HashMap<String, Object> resultProperties = new HashMap<String, Object>(8);
                                    final InputStream inputStm = new ByteArrayInputStream(entryBuffer);
                                    jobProperties.put("InputStream", inputStm);
                                    jobProperties.put("InputType", fileExtension);
                                    jobProperties.put("MimeType", "image/png");
                                    jobProperties.put("info_Filename", resourceName);

                                    resultStm = documentConverter.convert("graphic", jobProperties, resultProperties);
                                    IOUtils.closeQuietly(inputStm);
                                    mimeType[0] = (String) resultProperties.get("MimeType");
                                }
                            }
                            else if(fileExtension.equals("jpg") || fileExtension.equals("jpeg") || fileExtension.equals("png")) {
                                // Only these raster types are checked for size; other extensions
                                // are returned as stored.
                                entryBuffer = ensureImageResolution(entryBuffer, session, fileExtension);
                            }

                            // Covers entries that need no conversion, a missing converter service,
                            // and a converter that returned null; the raw or rescaled bytes are
                            // served with a type derived from the resource name.
                            if(null == resultStm) {
                                resultStm = new ByteArrayInputStream(entryBuffer);
                                mimeType[0] = DocFileHelper.getMimeType(resourceName);
                            }
                        }
                    }
                    // Closing each entry before getNextEntry moves the stream to the next entry's
                    // header.
                    zipInputStm.closeEntry();
                }
			} catch (Throwable e) {
                // Any failure, including errors thrown while reading or converting, is logged and
                // leaves whatever resultStm was set before it.
                LOG.error("AjaxRequest GetFileAction.getZipEntryStream exception caught while trying to read data from document stream.", e);
			} finally {
				IOUtils.closeQuietly(zipInputStm);
				IOUtils.closeQuietly(documentStm);
			}
        }

        return resultStm;
    }

    //-------------------------------------------------------------------------
    private final byte[] ensureImageResolution(byte[] entryBuffer, ServerSession session, String fileExtension) {
        // If max supported image size is set to 0, the image is given back unchanged. Otherwise,
        // the resolution of a larger image is reduced.
        final int maxImageSize = ConfigurationHelper.getIntegerOfficeConfigurationValue(m_services, session, "//module/documentImageSize", 1280);

        // A limit of 0 or less disables scaling, so the bytes come back unchanged.
        if(maxImageSize > 0) {
            // Each reader registered for the suffix is tried in turn until one scales and writes
            // the image.
            final Iterator<ImageReader> iterReader = ImageIO.getImageReadersBySuffix(fileExtension);

            // Iterate through ImageReaders matching the file extension
            while(iterReader.hasNext()) {
                final ImageReader imageReader = iterReader.next();
                ImageWriter imageWriter = null;

                ByteArrayInputStream inputStream = new ByteArrayInputStream(entryBuffer);
                ByteArrayOutputStream outputStream = null;
                ImageOutputStream imageOutputStream = null;
                ImageInputStream imageInputStream = null;

                BufferedImage source = null;
                BufferedImage dest = null;

                try {
                    imageInputStream = ImageIO.createImageInputStream(inputStream);
                    imageReader.setInput(imageInputStream);

                    final int width = imageReader.getWidth(imageReader.getMinIndex());
                    final int height = imageReader.getHeight(imageReader.getMinIndex());

                    // Only the first image's dimensions are checked; an image within the limit on
                    // both sides is left as it is.
                    if((width > 0) && (height > 0) && ((width > maxImageSize) || (height > maxImageSize)))
                    {
                        // Example with a limit of 1280: 2560 x 1440 is wider than tall, so
                        // newWidth stays 1280 and newHeight is 1440 / 2560 * 1280 + 0.5 = 720.5,
                        // truncated to 720.
                        int newWidth = maxImageSize;
                        int newHeight = maxImageSize;

                        // Set new width and height, keep aspect ratio
                        if (width > height)
                            newHeight = (int)(((double)height / width) * maxImageSize + 0.5);
                        else
                            newWidth = (int)(((double)width / height) * maxImageSize + 0.5);

                        source = imageReader.read(imageReader.getMinIndex());
                        // continue still runs the finally block, so this reader is disposed before
                        // the next one is tried.
                        if(source == null)
                            continue;

                        final Image scaledImage = source.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

                        // If the Image object is already a BufferedImage then cast and use it
                        if(scaledImage instanceof BufferedImage) {
                            dest = (BufferedImage)scaledImage;
                        } else {
                            // Otherwise create a BufferedImage and draw the Image object; a custom
                            // image type can't be created, so RGB, with alpha unless opaque, is taken
                            dest = new BufferedImage(newWidth, newHeight, (source.getType() != BufferedImage.TYPE_CUSTOM) ? source.getType() :
                                ((source.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB));
                            // Paint into the BufferedImage dest
                            dest.getGraphics().drawImage(scaledImage, 0, 0, null);
                        }

                        // Get the matching writer
                        final String destFormat = (source.getTransparency() == Transparency.OPAQUE)? "jpeg" : "png";
                        // The output format depends on transparency, not on the input: an opaque
                        // PNG is written as JPEG bytes, and an image with transparency is written
                        // as PNG.
                        final Iterator<ImageWriter> iterWriter = ImageIO.getImageWritersByFormatName(destFormat);

                        // Without a writer for the format the buffer stays unchanged and the next
                        // reader is tried.
                        if(iterWriter.hasNext()) {
                            imageWriter = iterWriter.next();

                            // Needed for JPEG compression
                            ImageWriteParam iwp = null;

                            if(destFormat.equals("jpeg")) {
                                // The configured quality is clamped to 0..100 and scaled to 0..1;
                                // the default 75 gives 0.75, and 150 would give 1.0.
                                int jpegCompression = ConfigurationHelper.getIntegerOfficeConfigurationValue(m_services, session, "//module/documentImageQuality", 75);
                                if(jpegCompression < 0)
                                    jpegCompression = 0;
                                else if(jpegCompression > 100)
                                    jpegCompression = 100;

                                iwp = imageWriter.getDefaultWriteParam();
                                iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                                iwp.setCompressionQuality(jpegCompression / 100f);
                            }

                            outputStream = new ByteArrayOutputStream();
                            imageOutputStream = ImageIO.createImageOutputStream(outputStream);
                            imageWriter.setOutput(imageOutputStream);
                            // iwp stays null for PNG, so the writer's default parameters apply.
                            imageWriter.write(null, new IIOImage(dest, null, null), iwp);
                            // The scaled bytes replace the original buffer, and break skips the
                            // remaining readers.
                            entryBuffer = outputStream.toByteArray();
                            // scaled successfully - no further reader needed
                            break;
                        }
                    }
                } catch (IOException e) {
                    LOG.error("AjaxRequest GetFileAction.ensureImageResolution exception caught while trying to create ImageInputStream.", e);
                } finally {
                    // Readers and writers are disposed on every iteration, whether it scaled the
                    // image, skipped it or failed.
                    imageReader.dispose();
                    if(imageWriter!=null)
                        imageWriter.dispose();
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                    if(imageInputStream != null) {
                    	try {
                    		imageInputStream.close();
                    	} catch (IOException e) {
                            LOG.error("AjaxRequest GetFileAction.ensureImageResolution exception caught while trying to create ImageInputStream.", e);
                    	}
                    }
                    if(imageOutputStream != null) {
                    	try {
                    		imageOutputStream.close();
                    	} catch (IOException e) {
                            LOG.error("AjaxRequest GetFileAction.ensureImageResolution exception caught while trying to create ImageInputStream.", e);
                    	}
                    }
                    // Both images' graphics contexts are disposed; dest may be the same object as
                    // the scaled instance.
                    if(source != null)
                    	source.getGraphics().dispose();
                    if(dest != null)
                    	dest.getGraphics().dispose();
                }
            }
        }

        // Returns the original bytes when scaling is disabled, the image is within the limit, or
        // no reader and writer pair succeeded.
        return entryBuffer;
    }

    //-------------------------------------------------------------------------
    private ResourceManager resourceManager = null;

    //-------------------------------------------------------------------------
    protected static final Log LOG = com.calralia.log.Log.loggerFor(GetFileAction.class);
}
