/*
 * Checks that SharedSketchCanvas paints the directives it receives. A background colour and a
 * stroke each pass through a Parcel round trip in received. The board is then drawn into a bitmap
 * and two pixels are read.
 */
package com.meldevo.sharedsession;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;

import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.model.SketchDirectiveDraw;
import com.meldevo.sharedsession.model.SketchPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Directives as the session's binder delivers them (parcelled) are drawn by the sketch board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedSketchCanvasTest {

    @Test
    public void drawsTheDirectivesItReceives() {
        SharedSketchCanvas board = new SharedSketchCanvas(RuntimeEnvironment.getApplication());
        // Measuring and laying out at exactly 100 by 100 pixels gives the board a size to map the
        // stroke's points onto.
        board.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 100, 100);

        board.addNewDirective(received(new SketchDirectiveBackgroundColor.Builder().setColor(Color.BLUE).build()));
        // Points are given as fractions of the board. On the 100-pixel board, (0.1, 0.5) to (0.9,
        // 0.5) become a horizontal line at y 50 from x 10 to x 90, and width 8 covers about y 46
        // to 54.
        board.addNewDirective(received(new SketchDirectiveDraw.Builder()
                .setColor(Color.RED)
                .setWidth(8)
                .setSketchPoint(new SketchPoints.Builder().addPoint(0.1, 0.5).addPoint(0.9, 0.5).build())
                .build()));

        // The class runs in native graphics mode, so drawing is really rasterised into this
        // bitmap; the pixel checks depend on that.
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(shown));

        // (50, 50) lies on the stroke and must be red. (50, 10) is about 36 pixels above the
        // stroke, so only the blue background shows there.
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.BLUE, shown.getPixel(50, 10));
    }

    /**
     * Writes the directive into a Parcel, rewinds to position 0 and rebuilds it through the base
     * creator, as a binder delivery would. The parcel is recycled only after the read is done.
     */
    private static SketchDirective received(SketchDirective sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SketchDirective directive = SketchDirective.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return directive;
    }
}
