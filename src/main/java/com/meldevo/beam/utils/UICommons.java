/*
 * Stateless static helpers, each standing on its own: none keeps state between calls or needs
 * another to be called first, apart from thin wrappers over getDateText and
 * getDeniedRationalPermissions. Most of them answer a null argument with a harmless default
 * instead of throwing, such as false, an empty string, the unchanged bitmap or simply doing
 * nothing.
 */
package com.meldevo.beam.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Address;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.messaging.model.MessageHistoryEntry;

/**
 * Small helpers the screens share: sizes, dates, view states, permissions and intents.
 */
public class UICommons {

    private static final String TAG = "UICommons";

    /**
     * Compared with smallestScreenWidthDp, which does not change when the device rotates, so the
     * pane mode stays the same for a device in both orientations.
     */
    private static final int MULTI_PANE_MIN_WIDTH_DP = 600;
    private static final float DISABLED_ALPHA = 0.4F;
    /**
     * Request code passed with the Play services error dialog; its outcome comes back to the
     * activity's onActivityResult under this code.
     */
    private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 9000;
    private static final long VISIBILITY_FADE_DURATION = 200;

    public static int convertToPX(Context context, float dp) {
        // applyDimension multiplies by the display density and the result is rounded to the
        // nearest pixel: 10dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Two panes side by side on large screens (smallest width 600dp and up), one pane otherwise.
     */
    public static boolean isMultiPaneMode(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= MULTI_PANE_MIN_WIDTH_DP;
    }

    /**
     * Single-pane devices (phones) keep their screens in portrait.
     */
    public static boolean isOrientationRestricted(Context context) {
        return !isMultiPaneMode(context);
    }

    /**
     * Writes the duration as "HH:MM:SS" into the first 8 characters of the buffer.
     */
    public static void createDurationText(long durationSeconds, char[] buffer) {
        // The buffer must hold at least 8 chars. Example: 3725 s gives 1 hour, 2 minutes and 5
        // seconds, written as "01:02:05".
        long hours = durationSeconds / 3600;
        long minutes = (durationSeconds / 60) % 60;
        long seconds = durationSeconds % 60;
        // Only the last two digits of the hours are written, so 100 hours or more wrap around:
        // 360000 s (100 h) shows as "00:00:00".
        buffer[0] = (char) ('0' + (hours / 10) % 10);
        buffer[1] = (char) ('0' + hours % 10);
        buffer[2] = ':';
        buffer[3] = (char) ('0' + minutes / 10);
        buffer[4] = (char) ('0' + minutes % 10);
        buffer[5] = ':';
        buffer[6] = (char) ('0' + seconds / 10);
        buffer[7] = (char) ('0' + seconds % 10);
    }

    public static boolean isToday(long millis) {
        return DateUtils.isToday(millis);
    }

    public static boolean isYesterday(long millis) {
        // Shifts the time forward one day: if millis plus 24 hours falls today, millis was
        // yesterday, so 23:00 yesterday becomes 23:00 today and matches.
        return DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The time for today, "Yesterday" for yesterday, the date before that.
     */
    public static String getDateText(Context context, long millis) {
        if (isToday(millis)) {
            // Follows the device's 12 or 24 hour setting.
            return DateFormat.getTimeFormat(context).format(millis);
        }
        if (isYesterday(millis)) {
            // With DAY_IN_MILLIS as the smallest unit, a time from yesterday is worded in days,
            // which gives the localized word for yesterday.
            return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS).toString();
        }
        // A short numeric date in the user's locale order; times before yesterday, and future
        // times not on today, all end up here.
        return DateFormat.getDateFormat(context).format(millis);
    }

    public static String getCallHistoryDateText(Context context, CallHistoryEntry callHistoryEntry) {
        return getDateText(context, callHistoryEntry.date);
    }

    public static String getMessageHistoryDateText(Context context, MessageHistoryEntry messageHistoryEntry) {
        return getDateText(context, messageHistoryEntry.date);
    }

    /**
     * The address lines joined with ", ".
     */
    public static String getAddress(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // getMaxAddressLineIndex is -1 for an address with no lines, which skips the loop and
        // returns "". Two lines A and B give "A, B".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(address.getAddressLine(i));
        }
        return builder.toString();
    }

    public static String getStringLatLng(LatLng latLng) {
        // Locale.US keeps the decimal point a dot whatever the device locale; six decimals come to
        // about 0.1 m of latitude.
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The view only supplies the window token; a view that is not attached to a window has
            // no token, and the keyboard then stays up.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that would answer the implicit intent as
        // startActivity resolves it; checking first avoids ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Enables or disables the view and everything in it; with changeAlpha a disabled view is also
     * dimmed.
     */
    public static void setEnabled(View view, boolean enabled, boolean changeAlpha) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Children are never dimmed themselves (changeAlpha false), because the parent's
                // alpha already applies to everything drawn inside it; dimming both would
                // compound, for example 0.4 × 0.4 = 0.16.
                setEnabled(viewGroup.getChildAt(i), enabled, false);
            }
        }
        if (changeAlpha) {
            // Enabling sets full opacity 1.0, overwriting any alpha the view was given elsewhere.
            view.setAlpha(enabled ? 1.0F : DISABLED_ALPHA);
        }
    }

    /**
     * Sets the visibility; with animate, a view that becomes visible fades in.
     */
    public static void setVisibility(View view, int visibility, boolean animate) {
        if (view == null) {
            return;
        }
        // Read before the change, so only a real hidden-to-visible change animates and showing a
        // view that is already visible does not flicker.
        boolean wasVisible = view.getVisibility() == View.VISIBLE;
        view.setVisibility(visibility);
        // Going from GONE or INVISIBLE to VISIBLE fades in over 200 ms, while hiding happens at
        // once.
        if (animate && !wasVisible && visibility == View.VISIBLE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(VISIBILITY_FADE_DURATION);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * Grows the view to the given scale while it is pressed and back on release. The touch is not
     * consumed, so the view's click listener still gets it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setTouchScaleSelector(View view, int duration, float scale) {
        if (view == null) {
            return;
        }
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL is handled too, so a press that a scrolling parent takes over still
                // scales back to normal.
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1.0F).scaleY(1.0F).setDuration(duration).start();
                    break;
                default:
                    break;
            }
            // Returning false lets the view's own onTouchEvent run, which is what produces clicks.
            return false;
        });
    }

    /**
     * Turns the bitmap upright by the orientation its image's EXIF data records.
     */
    public static Bitmap rotateImage(Context context, Bitmap bitmap, Uri uri) {
        if (context == null || bitmap == null || uri == null) {
            // Any missing argument returns the input unchanged.
            return bitmap;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream != null) {
                orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable or missing EXIF data counts as normal orientation, so the bitmap comes
            // back as it is.
            Log.add(TAG, ": rotateImage: no exif data, uri=" + uri);
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, undefined and the flipped or transposed orientations all return the original
            // bitmap without rotation.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Makes a new bitmap whose width and height swap for 90 and 270 degrees, so 4000×3000
        // becomes 3000×4000; the filter flag smooths the resampling, and the input bitmap is left
        // as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The permissions of the list that are denied for good (the system no longer shows its request
     * for them), each once and sorted, for the dialog that sends the user to the app's settings.
     */
    public static String[] getDeniedRationalPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (activity != null && permissions != null) {
            for (String permission : permissions) {
                // shouldShowRequestPermissionRationale is also false for a permission that is
                // granted or has never been asked for, so those are included as well; the result
                // means "denied for good" only for permissions just refused.
                if (!activity.shouldShowRequestPermissionRationale(permission) && !denied.contains(permission)) {
                    denied.add(permission);
                }
            }
        }
        // Sorting gives a fixed order, so the same set of permissions always yields the same
        // array.
        Collections.sort(denied);
        // Null arguments give an empty array, never null.
        return denied.toArray(new String[0]);
    }

    public static String[] getDeniedRationalPermissions(Fragment fragment, String[] permissions) {
        // A fragment that is not attached to an activity yields an empty array.
        return getDeniedRationalPermissions(fragment != null ? fragment.getActivity() : null, permissions);
    }

    public static String[] getDeniedRationalPermissions(Context context, String[] permissions) {
        // A Context that is not an Activity, such as the application context, yields an empty
        // array.
        return getDeniedRationalPermissions(context instanceof Activity ? (Activity) context : null, permissions);
    }

    public static int getGooglePlayServicesStatus(Context context) {
        // Returns a ConnectionResult code, SUCCESS when Play services is usable; other codes can
        // be passed to showGooglePlayServicesDialog.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Shows Google's dialog that helps the user fix Google Play services when the status is one the
     * user can resolve.
     */
    public static void showGooglePlayServicesDialog(Activity activity, int status) {
        if (activity == null) {
            return;
        }
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // SUCCESS and statuses the user cannot resolve show nothing.
        if (googleApiAvailability.isUserResolvableError(status)) {
            android.app.Dialog dialog = googleApiAvailability.getErrorDialog(activity, status, GOOGLE_PLAY_SERVICES_REQUEST_CODE);
            // getErrorDialog can return null for a status it has no dialog for.
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
