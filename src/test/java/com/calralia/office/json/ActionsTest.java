/*
 * Each action test prepares files or settings with write, calls perform with the action name and
 * name/value parameter pairs, and checks both the answer and what was stored afterwards. The last
 * tests call helper classes directly, as the actions use them. Read back after an action,
 * settings/7.json shows what the recent list manager flushed.
 */
package com.calralia.office.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calralia.ajax.container.FileHolder;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.conversion.SimpleData;
import com.calralia.exception.OXException;
import com.calralia.office.FilterException;
import com.calralia.office.json.actions.DocumentFilterHelper;
import com.calralia.office.json.tools.FileDescriptorHelper;
import com.calralia.office.json.tools.FilterExceptionToErrorCode;
import com.calralia.office.json.tools.MissingParameter;
import com.calralia.office.json.tools.NotNull;
import com.calralia.office.json.tools.OXDocumentHelper;
import com.calralia.office.tools.DocumentFormat;
import com.calralia.office.tools.doc.DocumentFormatHelper.OfficeDocumentType;
import com.calralia.office.tools.error.ErrorCode;
import com.calralia.office.tools.resource.Resource;
import com.calralia.preview.PreviewDocument;
import com.calralia.preview.PreviewOutput;
import com.calralia.preview.PreviewService;
import com.calralia.session.Session;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Each action through the factory, and the public helpers as their callers use
 * them.
 */
public class ActionsTest extends DocumentFilterTestBase {

    /**
     * Two text entries and one spreadsheet entry, all in folder "docs", so each test can tell
     * which list an action changed.
     */
    private static final String RECENTS = "{\"recents\":{\"text\":[{\"folder_id\":\"docs\",\"id\":\"docs/a.docx\"},{\"folder_id\":\"docs\",\"id\":\"docs/b.docx\"}],"
        + "\"spreadsheet\":[{\"folder_id\":\"docs\",\"id\":\"docs/c.xlsx\"}]}}";

    private JSONObject recents() throws Exception {
        // Reads the settings again after the action, so the assertions see what was flushed, not
        // the object written before.
        return new JSONObject(read("settings/7.json")).getJSONObject("recents");
    }

    @Test
    public void clearRecentListEmptiesTheListOfThatTypeAndSavesIt() throws Exception {
        write("settings/7.json", RECENTS.getBytes(StandardCharsets.UTF_8));
        // The type is sent as "Text", and the test expects the "text" list emptied while the
        // spreadsheet list keeps its one entry.
        assertNull(perform("clearrecentlist", "type", "Text").getResultObject());
        assertEquals(0, recents().getJSONArray("text").length());
        assertEquals(1, recents().getJSONArray("spreadsheet").length());
    }

    @Test
    public void deleteFileFromRecentListRemovesTheStoredFile() throws Exception {
        // The file is written to storage as well, so the entry to remove names a file that exists.
        write("files/docs/a.docx", new byte[] { 1 });
        write("settings/7.json", RECENTS.getBytes(StandardCharsets.UTF_8));
        perform("deletefilefromrecentlist", "type", "text", "remove_file_id", "docs/a.docx");
        final JSONArray text = recents().getJSONArray("text");
        assertEquals(1, text.length());
        assertEquals("docs/b.docx", text.getJSONObject(0).getString("id"));
    }

    @Test
    public void getDocumentAnswersTheStoredBytesUnderTheGivenNameAndType() throws Exception {
        write("files/docs/a.docx", "content".getBytes(StandardCharsets.UTF_8));
        // Name and content type come from the request's filename and mimetype, not from the stored
        // file.
        final AJAXRequestResult result = perform("getdocument", "folder", "docs", "id", "docs/a.docx", "filename", "b.docx", "mimetype", "application/x-test");
        final FileHolder file = (FileHolder) result.getResultObject();
        assertEquals("b.docx", file.getName());
        assertEquals("application/x-test", file.getContentType());
        assertEquals("content", new String(bytes(result), StandardCharsets.UTF_8));
    }

    @Test
    public void getFeaturesListsTheRegisteredConverter() throws Exception {
        assertEquals("documentconverter", ((JSONObject) perform("getfeatures").getResultObject()).getString("features"));
    }

    @Test
    public void getFileServesAnImageOfTheDocumentScaledToTheUserSetting() throws Exception {
        write("settings/7.json", "{\"module\":{\"documentImageSize\":400}}".getBytes(StandardCharsets.UTF_8));
        // An 800x600 image with a documentImageSize of 400: the longer side goes down to 400 and
        // the other scales in proportion, 600 * 400 / 800 = 300.
        write("files/docs/a.docx", zip("word/document.xml", "<doc/>", "word/media/image1.jpg", jpeg(800, 600)));
        // The leading "./" in the path must not keep the image from being found, and the answer is
        // named by the path's last part.
        final AJAXRequestResult result = perform("getfile", "folder_id", "docs", "id", "docs/a.docx", "get_filename", "./word/media/image1.jpg");
        assertEquals("image1.jpg", ((FileHolder) result.getResultObject()).getName());
        assertEquals("image/jpeg", ((FileHolder) result.getResultObject()).getContentType());
        assertEquals("400x300", size(bytes(result)));

        // With get_format json the bytes come back as a base64 data url of the jpeg, not as a
        // file.
        final JSONObject json = (JSONObject) perform("getfile", "folder_id", "docs", "id", "docs/a.docx", "get_filename", "word/media/image1.jpg", "get_format", "json").getResultObject();
        assertTrue(json.getString("dataurl").startsWith("data:image/jpeg;base64,/9j/"));

        // a grayscale PNG with alpha is read as a custom image type
        final ComponentColorModel grayAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(grayAlpha, grayAlpha.createCompatibleWritableRaster(800, 600), false, null), "png", png);
        // This package has no word/document.xml; the image is still found and scaled with the same
        // 400 setting.
        write("files/docs/b.docx", zip("word/media/image2.png", png.toByteArray()));
        assertEquals("400x300", size(bytes(perform("getfile", "folder_id", "docs", "id", "docs/b.docx", "get_filename", "word/media/image2.png"))));
    }

    @Test
    public void getHtmlCodeAnswersTheConnectionsAnswer() throws Exception {
        // The test expects the htmlcode sent to come back unchanged in the answer.
        assertEquals("<p>x</p>", ((JSONObject) perform("gethtmlcode", "htmlcode", "<p>x</p>").getResultObject()).getString("htmlcode"));
    }

    @Test
    public void prefetchOfficePartsAnswersNoErrorForAKnownPart() throws Exception {
        // The answer carries the error code's name in "error", and a known part gives NO_ERROR.
        assertEquals("NO_ERROR", ((JSONObject) perform("prefetchofficeparts", "part", "text").getResultObject()).getString("error"));
    }

    @Test
    public void renameDocumentRenamesTheStoredFile() throws Exception {
        write("files/docs/a.docx", new byte[] { 1 });
        // The request names no folder, yet the answer is expected to carry folder_id "docs" and
        // the new id in that folder.
        final JSONObject answer = (JSONObject) perform("renamedocument", "id", "docs/a.docx", "filename", "b.docx").getResultObject();
        assertEquals("docs/b.docx", answer.getString("id"));
        assertEquals("docs", answer.getString("folder_id"));
        assertTrue(new File(m_data, "files/docs/b.docx").isFile());
        assertFalse(new File(m_data, "files/docs/a.docx").exists());
    }

    @Test
    public void templatePreviewAnswersAJpegThumbnailWithCacheHeaders() throws Exception {
        write("templates/letter.dotx", zip("word/document.xml", "<doc/>"));
        // The template mapping lists its folder only when the factory is built, so the factory is
        // rebuilt after the template file is written.
        m_factory = new DocumentFilterActionFactory(m_services);
        final InputStream[] template = new InputStream[1];
        // Keeps the template stream the action hands to the preview service, so the test can check
        // afterwards that the action closed it.
        m_services.register(PreviewService.class, new PreviewService() {
            @Override
            public PreviewDocument getPreviewFor(SimpleData data, PreviewOutput output, Session session, int pages) throws OXException {
                template[0] = data.getData();
                return super.getPreviewFor(data, output, session, pages);
            }
        });
        final AJAXRequestResult result = perform("templatepreview", "id", "template:letter.dotx", "folder", "x", "width", "120", "height", "90");
        assertEquals("image/jpeg", ((FileHolder) result.getResultObject()).getContentType());
        // The thumbnail takes the requested width and height, and its ETag is the template's id.
        assertEquals("120x90", size(bytes(result)));
        assertEquals("template:letter.dotx", result.getHeaders().get("ETag"));
        assertEquals(36000000L, result.getExpires());
        try {
            // Reading a closed FileInputStream throws IOException, so reaching fail means the
            // action left the template file open.
            template[0].read();
            fail("the template file is still open");
        } catch (IOException closed) {
        }
    }

    @Test
    public void documentFilterHelperFindsTheRegisteredFilters() throws Exception {
        for (DocumentFormat format : DocumentFormat.values()) {
            final JSONObject operations = DocumentFilterHelper.getImporter(m_services, format).createOperations(m_session, new ByteArrayInputStream(new byte[3]), null);
            // Each importer answers an operation whose "size" is the length of its input, 3 bytes
            // here.
            assertEquals(3, operations.getJSONArray("operations").getJSONObject(0).getInt("size"));
            assertTrue(null != DocumentFilterHelper.getExporter(m_services, format));
        }
        // ODT and ODS share one importer instance.
        assertSame(DocumentFilterHelper.getImporter(m_services, DocumentFormat.ODT), DocumentFilterHelper.getImporter(m_services, DocumentFormat.ODS));
        // The PPTX importer is the instance registered under that class.
        assertSame(m_services.getService(com.calralia.office.ooxml.pptx.Importer.class), DocumentFilterHelper.getImporter(m_services, DocumentFormat.PPTX));
    }

    @Test
    public void oxDocumentHelperReadsAnUploadedPackageWhoseResourcesGetFileServes() throws Exception {
        final byte[] image = "image data".getBytes(StandardCharsets.UTF_8);
        // The resource name carries the CRC32 of the image in hex, the form
        // Resource.getUIDFromResourceName parses back.
        final String resourceName = "uid" + Long.toHexString(new Resource(image).getUID()) + ".png";
        final byte[] upload = zip("oxoffice/documentStream", new byte[5],
            "oxoffice/operationUpdates", "{\"operations\":[{\"name\":\"insertText\",\"osn\":12,\"text\":\"a\"}]}",
            "oxoffice/extendedData.json", "{\"uniqueDocumentIdentifier\":42}",
            "oxoffice/resource/" + resourceName, image);
        final OXDocumentHelper helper = new OXDocumentHelper(m_services, m_session, new ByteArrayInputStream(upload), null);

        final JSONArray operations = helper.getOperations(m_session, OXDocumentHelper.getImporter(m_services, OfficeDocumentType.MS_DOCUMENT_WORD)).getJSONArray("operations");
        // The first operation comes from importing the 5-byte document stream, and the update
        // operations follow it.
        assertEquals(5, operations.getJSONObject(0).getInt("size"));
        // The stored update loses its "osn" member when it is read back.
        assertEquals("{\"name\":\"insertText\",\"text\":\"a\"}", operations.getJSONObject(1).toString());
        assertEquals(42, helper.getUniqueDocumentId());
        assertEquals(5, helper.getDocumentBuffer().length);
        // Only the resource name is sent, and getfile still answers the image bytes, because
        // reading the package stored the resource under its uid.
        assertArrayEquals(image, bytes(perform("getfile", "get_filename", resourceName)));
        assertEquals(ErrorCode.NO_ERROR, helper.getLastError());

        // Operation updates that are not JSON leave GENERAL_UNKNOWN_ERROR as the helper's last
        // error.
        assertEquals(ErrorCode.GENERAL_UNKNOWN_ERROR, new OXDocumentHelper(m_services, m_session, new ByteArrayInputStream(zip("oxoffice/operationUpdates", "no json")), null).getLastError());
        assertNull(new OXDocumentHelper(m_services, m_session, null, null).getInputStream());
    }

    @Test
    public void filterExceptionToErrorCodeMapsEachFilterError() {
        // Indexed by the ordinal of FilterException.ErrorCode, so reordering that enum means
        // reordering this array too. CRITICAL_ERROR and WRONG_PASSWORD give GENERAL_UNKNOWN_ERROR,
        // UNSUPPORTED_ENCRYPTION_USED gives the password-protected error, and both size errors
        // give the complexity error.
        final ErrorCode[] expected = { ErrorCode.GENERAL_UNKNOWN_ERROR, ErrorCode.GENERAL_UNKNOWN_ERROR, ErrorCode.LOADDOCUMENT_CANNOT_READ_PASSWORD_PROTECTED_ERROR,
            ErrorCode.LOADDOCUMENT_COMPLEXITY_TOO_HIGH_ERROR, ErrorCode.LOADDOCUMENT_COMPLEXITY_TOO_HIGH_ERROR };
        for (FilterException.ErrorCode code : FilterException.ErrorCode.values()) {
            assertEquals(expected[code.ordinal()], FilterExceptionToErrorCode.map(new FilterException("x", code), ErrorCode.NO_ERROR));
        }
    }

    @Test
    public void missingParameterNamesTheFirstAbsentOne() {
        // Both folder and mimetype are absent, and folder is reported because it comes first in
        // the list of names.
        assertEquals("folder", MissingParameter.hasMissing(request("id", "", "filename", "a"), "id", "folder", "filename", "mimetype"));
        assertNull(MissingParameter.hasMissing(request("id", "1"), "id"));
    }

    @Test
    public void fileDescriptorHelperComparesTheGivenProperties() {
        final JSONObject one = new JSONObject("{\"id\":\"a\",\"folder_id\":\"docs\",\"title\":\"x\"}");
        final JSONObject two = new JSONObject("{\"id\":\"a\",\"folder_id\":\"docs\",\"title\":\"y\"}");
        // Only the named properties count, so the differing title is ignored here.
        assertFalse(FileDescriptorHelper.containsChanges(one, two, new String[] { "id", "folder_id" }));
        assertTrue(FileDescriptorHelper.containsChanges(one, two, new String[] { "id", "title" }));
        // A property absent from both objects is not a change.
        assertFalse(FileDescriptorHelper.containsChanges(one, two, new String[] { "missing" }));
        // A property present in one object and absent in the other is a change.
        assertTrue(FileDescriptorHelper.containsChanges(one, new JSONObject("{\"id\":\"a\"}"), new String[] { "id", "title" }));
    }

    @Test
    public void notNullTakesTheFirstValueThatIsNotNull() {
        assertEquals("n", NotNull.get(null, "n", "d"));
        // The last argument is the answer when every earlier one is null.
        assertEquals("d", NotNull.get(null, null, "d"));
    }
}
