/*
 * Checks that waterMarkWithConfig, given an order JSON and a time offset, fills the text template
 * before drawing: each <key> is replaced from the order, a key the order lacks becomes "<Config
 * None>", and each %d takes the next entry of getCurrentTimeList for the same offset. The result
 * is compared pixel for pixel with drawing the already filled text.
 */
package com.fenmevo.paperlesssign.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.fenmevo.paperlesssign.testing.ScreenRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AztImageUtilsTest {

    @Test
    public void watermarkFillsOrderKeysThenTimeBeforeDrawing() throws Exception {
        ScreenRun.startSdk();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        WaterMarkBean mark = AztApplicationInit.baseGson.fromJson(
                "{imgTipText:'',imgFrame:'',fontColor:" + Color.RED + ",fontSize:12,rotate:0,position:[1,1]}", WaterMarkBean.class);
        // Called with the same -10 offset that is passed to waterMarkWithConfig below, so the
        // expected year and month match the values the method inserts for the two %d slots.
        List<String> time = AztUtils.getCurrentTimeList(-10);
        Bitmap filled = AztImageUtils.waterMarkWithConfig(photo, "<name>/<gone> %d-%d", mark, new JSONObject("{name:'ZS'}"), -10);
        // the same as drawing the filled text: keys from the order (a missing one marked), then year and month
        String text = "ZS/<Config None> " + time.get(0) + "-" + time.get(1);
        // Drawing the pre-filled text with an empty order must give identical pixels, which holds
        // only if the template was expanded before drawing; the second assertion shows that
        // something was drawn at all.
        assertTrue(filled.sameAs(AztImageUtils.waterMarkWithConfig(photo, text, mark, new JSONObject())));
        assertFalse(filled.sameAs(photo));
    }
}
