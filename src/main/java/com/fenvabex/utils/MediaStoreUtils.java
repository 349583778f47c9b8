/*
 * Copies an image file into the device's shared image collection through the MediaStore provider,
 * and can look entries up by display name. insert creates a row named after the file with a JPEG
 * MIME type, then writes the decoded bitmap into it as a full-quality JPEG. On Q and later the row
 * is marked pending while it is written and released afterwards; older versions write through a
 * plain stream. A failed write deletes the row and returns false. The ContentResolver is taken
 * from the application once, at class load, so ModuleProvider must already hold the application by
 * then.
 */
package com.fenvabex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvabex.modules.ModuleProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreUtils {

    private static ContentResolver contentResolver;

    static {
        contentResolver = ModuleProvider.get().application.getContentResolver();
    }

    public static class Images extends Media {
        private static String selection;
        private static String[] projection;

        static {
            // The '?' placeholder is bound to the name passed to query, so the name is never
            // spliced into the SQL text.
            selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
            projection = new String[]{BaseColumns._ID, MediaStore.Images.Media.DISPLAY_NAME};
        }

        public Images() {

        }

        public static boolean insert(@NonNull File imageFile) {
            Uri contentUri;
            // getContentUri with VOLUME_EXTERNAL_PRIMARY exists only from Q on, so earlier
            // versions use the fixed external URI.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            // 设置媒体文件的元数据
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
            // The bytes written are JPEG; the media store refuses a wildcard MIME type.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert returns null when the provider refuses the row; at that point no bytes have
            // been written.
            Uri item = contentResolver.insert(contentUri, values);
            if (item == null) {
                Log.e("WJUtilsAndroid", "Insert image failed, item uri is null.");
                return false;
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The same values object is passed on and extended, so the first Q update sends
                // the name and type again with the new fields.
                return insertAtAndroidQ(imageFile, item, values);
            } else {
                return insertAtLowVersion(imageFile, item, values);
            }
        }

        private static boolean insertAtLowVersion(File imageFile, Uri item, ContentValues values) {
            // The stream opened on the new row receives the JPEG. On failure the row is deleted so
            // no empty entry is left behind.
            try (OutputStream outputStream = contentResolver.openOutputStream(item)) {
                writeBitmapToFile(imageFile, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                contentResolver.delete(item, null, null);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                contentResolver.delete(item, null, null);
                return false;
            }
            return true;
        }

        private static boolean insertAtAndroidQ(File imageFile, Uri item, ContentValues values) {
            long timeStamp = System.currentTimeMillis();

            // 写入完成前标记为待处理
            values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp);
            // IS_PENDING set to 1 keeps the row hidden from other apps until writing ends.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            contentResolver.update(item, values, null, null);
            try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(item, "w", null)) {
                // A null descriptor returns false without deleting the row; the finally block
                // below still runs.
                if (parcelFileDescriptor == null) {
                    Log.e("WJUtilsAndroid", "Insert image failed,parcelFileDescriptor is null.");
                    return false;
                }
                // writeBitmapToFile closes this stream itself; the descriptor is closed afterwards
                // by try-with-resources.
                OutputStream outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                writeBitmapToFile(imageFile, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                contentResolver.delete(item, null, null);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                contentResolver.delete(item, null, null);
                return false;
            } finally {
                // This runs even after a failed write; the row is deleted by then, so the update
                // finds nothing to publish.
                values.clear();
                // Clearing first means only IS_PENDING set to 0 is sent, which makes the finished
                // image visible.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentResolver.update(item, values, null, null);

            }
            return true;
        }

        public void delete() {

        }

        public void update() {

        }

        /**
         * Matches rows whose display name equals the argument exactly, logs each id and name, and
         * returns nothing.
         */
        public void query(@NonNull String imageFileName) {
            Uri queryUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                queryUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            Cursor cursor = contentResolver.query(
                    queryUri,
                    projection,
                    selection,
                    new String[]{imageFileName},
                    null
            );
            if (cursor == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            try {
                // getColumnIndexOrThrow throws for a column the cursor lacks; both columns are
                // requested in projection.
                int idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(displayNameColumn);
                    Log.d("WJUtilsAndroid", "Query success: id = " + id + ",name = " + displayName);
                }
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        }

    }

    /**
     * Base class for Images that holds the shared write step; Images calls writeBitmapToFile
     * without qualification.
     */
    private static class Media {

        static void writeBitmapToFile(File imagePath, OutputStream outputStream) throws IOException {
            // decodeFile returns null for a missing or unreadable file, which fails the write.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
            if (bitmap == null)
                throw new IOException("cannot decode " + imagePath);
            // Quality 100 is the highest JPEG setting, and the format matches the MIME type set in
            // insert.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // The stream is closed here, so callers must not write to it afterwards.
            outputStream.close();
            // Frees the bitmap's pixels once they have been compressed into the stream.
            bitmap.recycle();
        }

    }

}
