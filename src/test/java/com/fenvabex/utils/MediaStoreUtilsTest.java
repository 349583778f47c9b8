/*
 * Saves a small JPEG from the app's cache directory into the gallery with
 * MediaStoreUtils.Images.insert, then looks it up with query. query reports its match only as a
 * log line under the tag WJUtilsAndroid, so the test searches ShadowLog. A file that does not
 * exist must make insert return false.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MediaStoreUtilsTest {

    @Test
    public void aPictureIsSavedToTheGalleryAndFoundByName() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rescue_her_photo.jpg");
        // An 8 by 6 bitmap is enough to write a real JPEG file.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(MediaStoreUtils.Images.insert(picture));

        // The return value is not checked; a match shows up as a message ending in "name = " plus
        // the file name.
        new MediaStoreUtils.Images().query("rescue_her_photo.jpg");
        assertTrue(ShadowLog.getLogsForTag("WJUtilsAndroid").stream()
                .anyMatch(log -> log.msg.endsWith("name = rescue_her_photo.jpg")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMissingPictureIsNotSaved() {
        // The file is never written, so insert has nothing to copy and reports false.
        assertFalse(MediaStoreUtils.Images.insert(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg")));
    }
}
