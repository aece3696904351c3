/*
 * Checks the resume request handled by RequestDecoder.requestData. It writes photo and sign files,
 * named in the SDK's stored form, into an order's folders, then parses the JSON the page would
 * receive. The test also shows that an order with no stored data gets the failure envelope, yet
 * its folders are still created.
 */
package com.fenmevo.paperlesssign.utils.web.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.params.area.LocalParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class BridgeCallJSUtilsTest {

    private static void write(String path, String text) throws Exception {
        try (FileWriter out = new FileWriter(path)) {
            out.write(text);
        }
    }

    /** Resume names: photos "<T|F>-<id>-<index>...mark" (T = uploaded; others skipped), signs "<id>-<key>-<recogType>"; an unknown order fails and gets its folders. */
    @Test
    public void resumeParsesStoredFileNames() throws Exception {
        AztApplicationInit.initialize(RuntimeEnvironment.getApplication());
        // LocalParams is set after initialize; the other test file shows the Tianjin area
        // answering a resume request with only resultCode 0.
        AztApplicationInit.areaParams = new LocalParams();
        String photos = AztApplicationInit.baseCompressor.addOrderPath("R9").getPhotoPath();
        write(photos + "T-a7-2-mark", "QUJD");
        write(photos + "F-b1-0-mark", "REVG");
        // This name has no "-mark" suffix and is skipped, so only two photos come back.
        write(photos + "F-c1-1", "R0hJ");
        write(AztApplicationInit.baseCompressor.getSignPath() + "12-k-ocr", "SktM");
        // The leading "x" shows that the key is still found when text precedes it.
        JSONObject data = new JSONObject(BridgeCallJSUtils.RequestDecoder.requestData("x_____resume__order_id=R9")).getJSONObject("data");
        JSONArray read = data.getJSONArray("photoData");
        assertEquals(2, read.length());
        for (int i = 0; i < 2; i++) {
            JSONObject photo = read.getJSONObject(i);
            // The order of photoData is not fixed, so each entry is matched by its id. The "T"
            // prefix gives upload true and the middle number gives imageInfoIndex; for example,
            // "T-a7-2-mark" becomes true, 2, QUJD.
            String expected = photo.getString("id").equals("a7") ? "true 2 QUJD" : "false 0 REVG";
            assertEquals(expected, photo.getString("upload") + " " + photo.getInt("imageInfoIndex") + " " + photo.getString("photoBase"));
        }
        // "12-k-ocr" splits into a numeric id of 12, key "k" and recogType "ocr", and the file's
        // content becomes src.
        assertEquals("{\"id\":12,\"key\":\"k\",\"recogType\":\"ocr\",\"src\":\"SktM\"}", data.getJSONArray("signData").getString(0));

        assertEquals("{\"resultCode\":1,\"message\":\"Q8 Resume Data Failed!\"}", BridgeCallJSUtils.RequestDecoder.requestData("_____resume__order_id=Q8"));
        // After the failed resume, the compressor's photo path points into the Q8 folder.
        assertTrue(new File(AztApplicationInit.baseCompressor.getPhotoPath()).getPath().contains("/Q8/"));
    }
}
