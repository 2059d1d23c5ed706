/*
 * Turns each sketch directive into a call on the shared session service and returns whether that
 * call succeeded. handleDirective picks a private draw method from the directive's type and casts
 * the directive to the matching subclass. Each draw method unpacks its directive into plain
 * values: colours become alpha, red, green and blue ints, and point lists become flat arrays of
 * doubles. The service object passed to the constructor is the only state the methods share.
 */
package com.meldevo.ndk.sharedsession.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.meldevo.ndk.sharedsession.impl.SharedSessionServiceImpl;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveAddMarker;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundImage;
import com.meldevo.sharedsession.model.SketchDirectiveBounds;
import com.meldevo.sharedsession.model.SketchDirectiveDraw;
import com.meldevo.sharedsession.model.SketchDirectiveRemoveMarker;
import com.meldevo.sharedsession.model.SketchDirectiveUser;
import com.meldevo.sharedsession.model.SketchId;
import com.meldevo.sharedsession.utils.PointDouble;

public class SketchDirectiveHandler {

    /**
     * Every drawing call goes through this service, and each method returns its boolean result
     * (for markers, a check on the returned id).
     */
    private SharedSessionServiceImpl sharedSessionService;

    public SketchDirectiveHandler(SharedSessionServiceImpl sharedSessionService) {
        this.sharedSessionService = sharedSessionService;
    }

    /**
     * Color.alpha/red/green/blue split the packed ARGB int into four channels from 0 to 255, which
     * the service takes as separate arguments.
     */
    private boolean drawBackgroundColor(String toId, SketchDirectiveBackgroundColor directive) {
        int a = Color.alpha(directive.getColor());
        int r = Color.red(directive.getColor());
        int g = Color.green(directive.getColor());
        int b = Color.blue(directive.getColor());
        return sharedSessionService.drawBackgroundColor(toId, a, r, g, b);

    }

    /**
     * Flattens the points into x,y pairs, so three points give a six-element array ordered x0, y0,
     * x1, y1, x2, y2.
     */
    private boolean drawBounds(String toId, SketchDirectiveBounds directive) {
        double[] points = new double[directive.getSketchPoints().getPoints().length * 2];
        int i = 0;
        for (PointDouble point : directive.getSketchPoints().getPoints()) {
            points[i++] = point.getX();
            points[i++] = point.getY();
        }
        return sharedSessionService.sendBounds(toId, points);
    }

    private boolean drawDraw(String toId, SketchDirectiveDraw directive) {
        float strokeWidth = directive.getWidth();
        int color_a = Color.alpha(directive.getColor());
        int color_r = Color.red(directive.getColor());
        int color_g = Color.green(directive.getColor());
        int color_b = Color.blue(directive.getColor());
        // The count passed to the service is the array length (two doubles per point), not the
        // number of points: five points give 10.
        int num_points_array_arg = 2 * directive.getSketchPoints().getPoints().length;
        double[] points_array_arg = new double[num_points_array_arg];
        int i = 0;
        for (PointDouble point : directive.getSketchPoints().getPoints()) {
            points_array_arg[i++] = point.getX();
            points_array_arg[i++] = point.getY();
        }
        return sharedSessionService.drawDrawing(toId, strokeWidth, color_a, color_r, color_g, color_b, directive.isErase(), num_points_array_arg, points_array_arg);
    }

    /**
     * The byte length is passed alongside the array itself; it is taken from the same array, so
     * the two always agree.
     */
    private boolean drawImage(String toId, SketchDirectiveBackgroundImage directive) {
        return sharedSessionService.drawImage(toId,
                directive.getMimeType(),
                directive.getImage().length,
                directive.getImage());
    }

    /**
     * Only the first point of the directive is used as the marker position; an empty point array
     * throws ArrayIndexOutOfBoundsException.
     */
    private boolean drawMarker(String toId, SketchDirectiveAddMarker directive) {

        PointDouble gps = directive.getSketchPoint().getPoints()[0];
        String uuid = sharedSessionService.sendMarker(toId,
                gps.getX(),
                gps.getY(),
                directive.getSketchTitle().getTitle(),
                directive.getSketchSnippet().getTitle());
        // The returned uuid is written back into the directive before success is checked, so a
        // failed call still leaves a SketchId on the directive, holding the null or empty uuid.
        SketchId sketchId = new SketchId.Builder()
                .setUUID(uuid)
                .build();
        directive.setSketchId(sketchId);

        // TextUtils.isEmpty is true for both null and "", so either one counts as failure.
        return !TextUtils.isEmpty(uuid);
    }

    private boolean drawRemoveMarker(String toId, SketchDirectiveRemoveMarker directive) {
        // The marker to remove is named only by the UUID inside the directive's SketchId; a
        // directive without a SketchId throws NullPointerException here.
        return sharedSessionService.removeMarker(toId, directive.getSketchId().getUUID());
    }

    private boolean drawUndo(String toId) {
        return sharedSessionService.drawUndo(toId);
    }

    private boolean drawUser(String toId, SketchDirectiveUser directive) {
        return sharedSessionService.sendUser(toId,
                directive.getLatitude(),
                directive.getLongitude());
    }

    /**
     * Each case casts to the subclass that matches its type, so a directive whose getType
     * disagrees with its class throws ClassCastException. UNDO carries no payload and needs no
     * cast. Any type not listed returns false without calling the service.
     */
    public boolean handleDirective(String toId, SketchDirective sketchDirective) {
        boolean result;
        switch (sketchDirective.getType()) {
            case ADD_MARKER:
                result = drawMarker(toId, (SketchDirectiveAddMarker) sketchDirective);
                break;
            case BG_COLOR:
                result = drawBackgroundColor(toId, (SketchDirectiveBackgroundColor) sketchDirective);
                break;
            case BG_IMAGE:
                result = drawImage(toId, (SketchDirectiveBackgroundImage) sketchDirective);
                break;
            case BOUNDS:
                result = drawBounds(toId, (SketchDirectiveBounds) sketchDirective);
                break;
            case DRAW:
                result = drawDraw(toId, (SketchDirectiveDraw) sketchDirective);
                break;
            case REMOVE_MARKER:
                result = drawRemoveMarker(toId, (SketchDirectiveRemoveMarker) sketchDirective);
                break;
            case UNDO:
                result = drawUndo(toId);
                break;
            case USER:
                result = drawUser(toId, (SketchDirectiveUser) sketchDirective);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }



}
