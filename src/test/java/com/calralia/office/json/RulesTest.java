/*
 * Each test builds its own input in the fresh data folder (zipped documents from zip, JPEGs from
 * jpeg, user 7's settings file) and then runs actions by name. It checks returned bytes, image
 * sizes, content types, error codes, exception messages or the settings file left behind. getFile
 * fetches a part of docs/a.docx through getfile, and error reads the error field of a JSON result.
 */
package com.calralia.office.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calralia.ajax.container.FileHolder;
import com.calralia.exception.OXException;
import com.calralia.office.json.actions.GetFileAction;
import com.calralia.office.tools.resource.Resource;
import com.calralia.office.tools.resource.ResourceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules behind the actions: image scaling, the uid lookups of getfile, the data-URL cut of
 * getdocument, the part check of prefetchofficeparts, the error paths of templatepreview and
 * recent lists written only on a change.
 */
public class RulesTest extends DocumentFilterTestBase {

    /**
     * Always targets folder docs and document docs/a.docx; name is either a part path inside the
     * document or a uid name.
     */
    private byte[] getFile(String name) throws Exception {
        return bytes(perform("getfile", "folder_id", "docs", "id", "docs/a.docx", "get_filename", name));
    }

    private String error(String action, String... params) throws Exception {
        // Expects a JSONObject result carrying an error key; org.json's getString throws
        // JSONException when the key is absent.
        return ((JSONObject) perform(action, params).getResultObject()).getString("error");
    }

    @Test
    public void imagesAreScaledToTheLimitOnlyWhenLarger() throws Exception {
        final byte[] small = jpeg(1000, 800);
        final byte[] large = jpeg(4000, 3000);
        write("files/docs/a.docx", zip("word/media/large.jpg", large, "word/media/small.jpg", small, "word/media/chart.emf", "emf data"));
        // 4000x3000 comes back as 1280x960, which is both sides times 0.32 (1280/4000), so the
        // aspect ratio is kept.
        assertEquals("1280x960", size(getFile("word/media/large.jpg")));
        // 1000x800 is under the limit and must come back as the very same bytes, not re-encoded.
        assertArrayEquals(small, getFile("word/media/small.jpg"));
        // This call passes no folder_id, so getfile works with id alone; only the converted
        // content type is checked, not the image data.
        assertEquals("image/png", ((FileHolder) perform("getfile", "id", "docs/a.docx", "get_filename", "word/media/chart.emf").getResultObject()).getContentType());

        // Written after the first calls and without rebuilding the factory, so the test expects
        // the size setting of 0 to be read per request and to turn scaling off.
        write("settings/7.json", "{\"module\":{\"documentImageSize\":0}}".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(large, getFile("word/media/large.jpg"));
    }

    @Test
    public void uidNamesAreLookedUpInTheResourceManagerThenTheManagedFilesThenTheDocument() throws Exception {
        final byte[] kept = "kept".getBytes(StandardCharsets.UTF_8);
        final byte[] managed = "managed".getBytes(StandardCharsets.UTF_8);
        final byte[] inDocument = "in document".getBytes(StandardCharsets.UTF_8);
        final byte[] nested = "nested".getBytes(StandardCharsets.UTF_8);
        final ResourceManager resourceManager = new ResourceManager(m_services);
        resourceManager.addResource(new Resource(kept));
        // This second manager is never handed to an action, yet getfile finds its bytes at 172, so
        // whatever addResource stores is reached through the shared services.
        new ResourceManager(m_services).addResource(managed);
        write("files/docs/a.docx", zip("word/media/uid" + uid(inDocument) + ".gif", inDocument,
            "oxoffice/documentStream", zip("word/media/image1.gif", nested)));

        final GetFileAction action = new GetFileAction(m_services, resourceManager);
        // The request has only get_filename and no document id, so kept can come from the given
        // manager alone.
        assertArrayEquals(kept, bytes(action.perform(request("get_filename", "uid" + uid(kept) + ".gif"), m_session)));
        assertArrayEquals(managed, getFile("uid" + uid(managed) + ".gif"));
        assertArrayEquals(inDocument, getFile("uid" + uid(inDocument) + ".gif"));
        assertArrayEquals(nested, getFile("word/media/image1.gif"));
        // The nested stream stores its bytes only as image1.gif, so asking by their uid name gives
        // a null result object rather than an error.
        assertNull(perform("getfile", "id", "docs/a.docx", "get_filename", "uid" + uid(nested) + ".gif").getResultObject());
    }

    private static String uid(byte[] data) {
        // Long.toHexString gives lowercase hex without leading zeros, so a name reads "uid" plus
        // those digits plus ".gif".
        return Long.toHexString(new Resource(data).getUID());
    }

    @Test
    public void getDocumentNeedsAMimeTypeBetweenDataAndBase64() throws Exception {
        write("files/docs/a.docx", "abc".getBytes(StandardCharsets.UTF_8));
        // With a non-empty mimetype the stored bytes "abc" come back unchanged.
        assertEquals("abc", new String(bytes(perform("getdocument", "id", "docs/a.docx", "mimetype", "text/plain")), StandardCharsets.UTF_8));
        // An empty mimetype fails with the same code as the missing document at 187, so the code
        // alone does not tell the two apart.
        assertEquals("GENERAL_UNKNOWN_ERROR", error("getdocument", "id", "docs/a.docx", "mimetype", ""));
        assertEquals("GENERAL_UNKNOWN_ERROR", error("getdocument", "id", "docs/missing.docx"));
    }

    @Test
    public void prefetchOfficePartsAcceptsOnlyTheThreeDocumentKinds() throws Exception {
        // PRESENTATION in capitals is accepted, while drawing and a request with no part get the
        // arguments error code instead of an exception.
        assertEquals("NO_ERROR", error("prefetchofficeparts", "part", "PRESENTATION"));
        assertEquals("GENERAL_ARGUMENTS_ERROR", error("prefetchofficeparts", "part", "drawing"));
        assertEquals("GENERAL_ARGUMENTS_ERROR", error("prefetchofficeparts"));
    }

    @Test
    public void templatePreviewRefusesOtherIdsUnknownIdsAndMissingParameters() throws Exception {
        assertTemplatePreviewFails("Template preview should only be called for global template files.", "id", "docs/a.dotx", "folder", "x");
        // The id has the template: prefix but names no file in the templates folder.
        assertTemplatePreviewFails("Unkown template file id", "id", "template:none.dotx", "folder", "x");
        // The same unknown id without folder is refused as a missing parameter, so that check runs
        // before the id lookup.
        assertTemplatePreviewFails("Missing parameter", "id", "template:none.dotx");
    }

    private void assertTemplatePreviewFails(String message, String... params) throws Exception {
        try {
            perform("templatepreview", params);
            // fail throws AssertionError, which the catch below does not take, so an action that
            // succeeds fails the test.
            fail();
        } catch (OXException e) {
            // Messages are matched as substrings and must match the action's text character for
            // character; the actual message is shown when the check fails.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void recentListsAreWrittenOnlyOnAChange() throws Exception {
        perform("clearrecentlist", "type", "text");
        // Clearing for a user with no settings must not create settings/7.json.
        assertTrue(!new File(m_data, "settings/7.json").exists());

        final String settings = "{\"recents\":{\"text\":[{\"folder_id\":\"docs\",\"id\":\"docs/a.docx\"}]}}";
        write("settings/7.json", settings.getBytes(StandardCharsets.UTF_8));
        // b.docx exists but is not in the list, so removing it must leave the settings as they
        // were.
        write("files/docs/b.docx", new byte[] { 1 });
        perform("deletefilefromrecentlist", "type", "text", "remove_file_id", "docs/b.docx");
        // An unknown list type gives a null result rather than an exception.
        assertNull(perform("deletefilefromrecentlist", "type", "none", "remove_file_id", "docs/a.docx"));
        // An exact string compare, so even a rewrite with identical data but other formatting
        // would fail here.
        assertEquals(settings, read("settings/7.json"));
    }
}
