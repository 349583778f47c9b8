package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MediaStoreUtilsTest {

    @Test
    public void aPictureIsSavedToTheGalleryAndFoundByName() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rescue_her_photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(MediaStoreUtils.Images.insert(picture));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor row = resolver.query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.IS_PENDING}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(1));
            try (InputStream saved = resolver.openInputStream(MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY, row.getLong(0)))) {
                assertEquals(8, BitmapFactory.decodeStream(saved).getWidth());
            }
        }

        new MediaStoreUtils.Images().query("rescue_her_photo.jpg");
        assertTrue(ShadowLog.getLogsForTag("WJUtilsAndroid").stream()
                .anyMatch(log -> log.msg.endsWith("name = rescue_her_photo.jpg")));
    }
}
