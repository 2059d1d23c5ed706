/*
 * Checks the shared sketch board and its default toolbar under Robolectric's native graphics. The
 * board test sends each directive through a Parcel before handing it over, then draws the board
 * into a bitmap and reads pixels. The toolbar tests host the toolbar in a bare activity, tap its
 * buttons and compare what the listener heard with what the toolbar holds. A no-op Listener lets
 * each test override only the callback it counts.
 */
package com.meldevo.sharedsession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.model.SketchDirectiveDraw;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.model.SharedSketchToolbarListener;
import com.meldevo.sharedsession.ui.R;
import com.meldevo.utils.MediaTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.AppStart;

/** Directives as the session's binder delivers them (parcelled) are drawn by the sketch board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedSketchCanvasTest {

    /**
     * The board is sized exactly 100 by 100 px, so the stroke from (0.1, 0.5) to (0.9, 0.5) is
     * expected across y 50: pixel (50, 50) should be red, and (50, 10), 40 px above it, the blue
     * background.
     */
    @Test
    public void drawsTheDirectivesItReceives() {
        SharedSketchCanvas board = new SharedSketchCanvas(RuntimeEnvironment.getApplication());
        board.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 100, 100);

        // The background goes in before the stroke, so the asserts expect the red line painted
        // over the blue fill.
        board.addNewDirective(received(new SketchDirectiveBackgroundColor.Builder().setColor(Color.BLUE).build()));
        board.addNewDirective(received(new SketchDirectiveDraw.Builder()
                .setColor(Color.RED)
                .setWidth(8)
                .setSketchPoint(new SketchPoints.Builder().addPoint(0.1, 0.5).addPoint(0.9, 0.5).build())
                .build()));

        // The bitmap matches the board's size, so getPixel coordinates are board coordinates.
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(shown));

        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.BLUE, shown.getPixel(50, 10));
    }

    /** The toolbar made in code, as a screen adds it: a background colour tapped is the board's and the listener hears it. */
    @Test
    public void toolbarMadeInCodeTakesTheBackgroundColourTapped() {
        SharedSketchToolbarDefaultView toolbar = shownToolbar();
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        final int[] heard = new int[1];
        toolbar.setListener(new Listener() {
            @Override
            public void onNewBackgroundColor() {
                heard[0]++;
            }
        });

        AppStart.tap(toolbar.findViewById(R.id.WB_BLUE_COLOR_BG));

        assertEquals(1, heard[0]);
        assertEquals(toolbar.getResources().getColor(R.color.draw_color_blue), toolbar.getBackgroundColor());
    }

    /** Two preset backgrounds tapped one after the other: the later one stays, and the listener hears of it on the main thread. */
    @Test
    public void toolbarKeepsTheLaterOfTwoPresetsTapped() throws Exception {
        final SharedSketchToolbarDefaultView toolbar = shownToolbar();
        // The expected bytes come from the same MediaTools scaling call at the context's maximum
        // side resolution, so they can be compared byte for byte.
        final byte[] blackboard = MediaTools.scaleImage(toolbar.getResources(), R.drawable.bg_preset2,
                MediaTools.getMaxSideResolution(toolbar.getContext()), true);
        final List<byte[]> heard = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();
        toolbar.setListener(new Listener() {
            @Override
            public void onNewBackgroundImage() {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                heard.add(toolbar.getBackgroundImage());
            }
        });

        AppStart.tap(toolbar.findViewById(R.id.WB_PRESET_BLUEPRINT));
        AppStart.tap(toolbar.findViewById(R.id.WB_PRESET_BLACKBOARD));
        // the pictures are scaled off the main thread: waited for, and as long again for the earlier one
        int waited = 0;
        // Up to 500 rounds of 20 ms, about 10 s, until the toolbar holds the blackboard picture.
        while (waited < 500 && !Arrays.equals(blackboard, toolbar.getBackgroundImage())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            waited++;
        }
        // Then idles waited plus 26 more rounds (for example 10 waited gives 36 rounds, about 720
        // ms), giving a late blueprint result time to arrive and be caught by the asserts below.
        for (int i = 0; i <= waited + 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse("no new background heard", heard.isEmpty());
        assertFalse("heard off the main thread", onMainThread.contains(false));
        // Earlier callbacks may have carried the blueprint; only the last one heard must be the
        // blackboard.
        assertArrayEquals(blackboard, heard.get(heard.size() - 1));
        assertArrayEquals(blackboard, toolbar.getBackgroundImage());
    }

    private static SharedSketchToolbarDefaultView shownToolbar() {
        AppStart.phoneClock();
        // setup() takes the activity through create, start and resume, and the idle runs the
        // layout work posted after setContentView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SharedSketchToolbarDefaultView toolbar = new SharedSketchToolbarDefaultView(host);
        host.setContentView(toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar;
    }

    /**
     * Empty bodies for all four callbacks, so a test overrides just the one it observes.
     */
    private static class Listener implements SharedSketchToolbarListener {
        @Override
        public void onNewBackgroundColor() {
        }

        @Override
        public void onNewBackgroundImage() {
        }

        @Override
        public void onNewBackgroundImageRequest() {
        }

        @Override
        public void onUndo() {
        }
    }

    private static SketchDirective received(SketchDirective sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The read must start from position 0; after writing, the position sits at the end of the
        // data. The base CREATOR has to rebuild the right subtype for the draw test to see the
        // colour and stroke.
        parcel.setDataPosition(0);
        SketchDirective directive = SketchDirective.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return directive;
    }
}
