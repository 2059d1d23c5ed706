/*
 * Static helpers for the photo editor. getEmojis turns a string array resource of hex code points
 * into emoji strings, and the other methods deal with image orientation. doesFileNeedRotation
 * reads a file's EXIF orientation as degrees, and rotateImage returns a bitmap rotated by a
 * matrix. rotatePicture decodes a file, rotates the image with rotateImage and writes the result
 * back to the same path.
 */
package com.meldevo.drawinglibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhotoEditorUtils {

    private static final String TAG = "PhotoEditorUtils" ;

    /**
     * The emojis offered by the stickers sheet, as text. The editor library no longer carries its
     * emoji list, so the code points ("0x1F600" form) come from the photo_editor_emoji array.
     */
    public static ArrayList<String> getEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<>();
        for (String codePoint : context.getResources().getStringArray(R.array.photo_editor_emoji)) {
            // Each entry loses its first two characters and the rest is parsed as hex. For
            // example, "0x1F600" gives "1F600", which is 128512, and toChars turns it into the
            // surrogate pair for that code point. An entry without valid hex after the prefix
            // throws NumberFormatException.
            emojis.add(new String(Character.toChars(Integer.parseInt(codePoint.substring(2), 16))));
        }
        return emojis;
    }


    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the plain rotations. A missing
     * tag, an unreadable file or any mirrored or transposed orientation yields 0.
     */
    public static int doesFileNeedRotation(File file) {
        int orientation;

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }
    }


    public static Bitmap rotateImage(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Overwrites the file in place with its rotated image. inSampleSize 1 decodes at full
     * resolution. The output is PNG when the lower-cased path ends in "png" and JPEG otherwise,
     * both at quality 100.
     */
    public static void rotatePicture( File file, int degree) {


        Log.d(TAG," rotatePicture: file="+file+ ", rotation="+degree);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if(bitmap != null){
            bitmap = rotateImage(bitmap, degree);
        }

        // Null here means decodeFile could not read the image, and returning before the delete
        // leaves the original file in place.
        if(bitmap == null){
            return;
        }

        /* Delete raw file */
        file.delete();

        try {
            final String image_name = file.getAbsolutePath().toLowerCase();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(image_name.endsWith("png")? Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
            }

        Log.d(TAG," rotatePicture: ");
    }
}
