/*
 * Checks that FileUploadUtil.uploadSubmit sends both form parameters and file contents, and that a
 * path with no route comes back as an IOException. A StubServer route echoes the received userId
 * and the first file's bytes in its reply map, and the test parses the returned text with
 * JSONObject, so the assertions see exactly what arrived.
 */
package com.tormevex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tormevex.stub.Req;
import com.tormevex.stub.Route;
import com.tormevex.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUploadUtilTest {

    @Test
    public void uploadsFilesAndParamsAndFailsOnUnknownUrl() throws Exception {
        // Only /file.s on this host gets a handler, which is why the second upload, to /none.s,
        // fails.
        StubServer.start().route("upload.basetest.example", "/file.s", null, new Route() {
            @Override
            public Object handle(Req req) {
                Map<String, Object> reply = new HashMap<String, Object>();
                reply.put("code", "200");
                reply.put("userId", req.param("userId"));
                // The test relies on the first file of the array arriving under the part name
                // file0; its bytes are decoded as UTF-8 to compare with what was written.
                reply.put("file0", new String(req.fileBytes("file0"), java.nio.charset.StandardCharsets.UTF_8));
                return reply;
            }
        });
        File file = File.createTempFile("voice", ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        // Non-ASCII UTF-8 content shows the bytes pass through unchanged rather than being
        // re-encoded.
        out.write("声音".getBytes("UTF-8"));
        out.close();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "7");

        JSONObject reply = new JSONObject(FileUploadUtil.uploadSubmit("http://upload.basetest.example/file.s", params, new File[]{file}));
        assertEquals("7", reply.getString("userId"));
        assertEquals("声音", reply.getString("file0"));

        try {
            FileUploadUtil.uploadSubmit("http://upload.basetest.example/none.s", params, new File[]{file});
            fail();
        } catch (IOException e) {
            // The failure is recognised only by 404 appearing in the exception message.
            assertTrue(e.getMessage().contains("404"));
        }
    }
}
