/*
 * Writes a small solid-green PNG into the app cache and opens PhotoEditorActivity on it through
 * the intent extra. The test then taps the send button and reads the outcome through Robolectric's
 * shadow of the activity: a RESULT_OK result, a path to a non-empty file, and the activity
 * finishing.
 */
package com.meldevo.drawinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import host.AppStart;

/** The photo editor opened on a picture saves the edited picture and hands back its path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {

    @Test
    public void savesTheEditedPictureAndReturnsItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getCacheDir(), "picture.png");
        // A 40 by 30 bitmap gives the editor a real picture to decode; NATIVE graphics mode makes
        // compress and decode work on actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The extra's key must match the one the activity reads, or the editor opens without the
        // picture.
        Intent intent = new Intent(context, PhotoEditorActivity.class).putExtra("PICTURE_FILE", picture.getAbsolutePath());
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        AppStart.tap(editor.findViewById(R.id.photo_editor_send_button));
        // Idling the main looper runs whatever the tap posted there, so the result is set before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // File.length() is 0 for a file that does not exist, so the next assertion also fails if
        // the returned path points nowhere.
        File saved = new File(shadow.getResultIntent().getStringExtra(PhotoEditorActivity.EXTRA_SAVED_FILEPATH));
        assertTrue(saved.length() > 0);
        assertTrue(editor.isFinishing());
    }
}
