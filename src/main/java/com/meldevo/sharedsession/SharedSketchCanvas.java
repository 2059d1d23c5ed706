/*
 * A custom Android view that replays shared sketch directives onto a Layer and turns the user's
 * touches into point batches for a listener. Directives enter a concurrent queue through
 * addNewDirective or redrawDirectives, and onDraw drains that queue on the UI thread. Undo and
 * background directives get special handling there, each directive's SketchView is drawn into the
 * layer, and then the layer's bitmaps are painted. Touches go to the inner EventTask, which
 * reports short temporary batches during moves and a full stroke on release. onMeasure sets the
 * bounds that size the layer and normalize touch coordinates.
 */
package com.meldevo.sharedsession;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.sharedsession.model.DrawerEngine;
import com.meldevo.sharedsession.model.SharedSketchToolbar;
import com.meldevo.sharedsession.model.SketchCanvas;
import com.meldevo.sharedsession.model.SketchCanvasListener;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundImage;
import com.meldevo.sharedsession.model.SketchDirectiveType;
import com.meldevo.sharedsession.model.SketchDirectiveUndo;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.model.SketchTempPoints;
import com.meldevo.sharedsession.ui.R;
import com.meldevo.sharedsession.util.SketchUtils;
import com.meldevo.sharedsession.utils.Layer;
import com.meldevo.sharedsession.utils.PointDouble;
import com.meldevo.sharedsession.view.SketchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SharedSketchCanvas extends View implements SketchCanvas {


    private static final String TAG = "SketchSharedCanvas";
    /**
     * Defaults used when the XML attributes are absent or when the view is built from code.
     */
    private static SketchUtils.CanvasSize DEFAULT_SKETCH_CANVAS_SIZE = SketchUtils.CanvasSize.SQUARE;
    private static SketchUtils.SketchCoordinate DEFAULT_SKETCH_COORDINATE = SketchUtils.SketchCoordinate.RELATIVE;

    private SketchCanvasListener mListener;
    private final EventTask mEventTask;
    private Layer mLayer;
    /**
     * Set in onMeasure. These bounds size the layer, the exported image and the relative touch
     * coordinates, and they stay 0 until the first measure.
     */
    private int mBoundHeigth;
    private int mBoundWidth;

    private SketchUtils.CanvasSize mCanvasSize = DEFAULT_SKETCH_CANVAS_SIZE;
    private SketchUtils.SketchCoordinate mSketchCoordinate = DEFAULT_SKETCH_COORDINATE;
    private DrawerEngine mDrawerEngine;

    /**
     * Filled by callers through addNewDirective or redrawDirectives and drained only in onDraw.
     * postInvalidate is used alongside it, so callers need not be on the UI thread.
     */
    private final ConcurrentLinkedQueue<SketchDirective> mTasks;
    private Bitmap cacheBitmap;
    /**
     * While true, onTouchEvent records no points and the SketchBackgroundImageTouchListener set in
     * toggleBackgroundImageManipulation handles touches instead.
     */
    private boolean isInManipulationMode;
    private SharedSketchToolbar sketchToolbar;
    /**
     * The background image that manipulation mode edits. It is null when the background is a color
     * or when no image has been seen.
     */
    private SketchDirectiveBackgroundImage lastBackgroundImageDirective;

    public SharedSketchCanvas(Context context) {
        this(context, null);
    }

    public SharedSketchCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharedSketchCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Sketch);
            if (array != null) {
                // The attribute integer is used directly as an enum ordinal, so it must be a valid
                // index into values().
                mCanvasSize =
                        SketchUtils.CanvasSize.values()[array.getInt(R.styleable.Sketch_sketchCanvasSize, DEFAULT_SKETCH_CANVAS_SIZE.ordinal())];
                mSketchCoordinate =
                        SketchUtils.SketchCoordinate.values()[array.getInt(R.styleable.Sketch_sketchCoordinate, DEFAULT_SKETCH_COORDINATE.ordinal())];
                array.recycle();
            }
        }

        // Both final fields are created after the attribute parsing, and each later method relies
        // on them being non-null.
        mTasks = new ConcurrentLinkedQueue<SketchDirective>();
        mEventTask = new EventTask();
    }

    /**
     * Creates the layer lazily and only once, so later calls with other sizes do not resize an
     * existing layer.
     */
    private void checkInitLayer(int w, int h) {
        if (mLayer == null) {
            mLayer = new Layer(w, h);
        }
    }

    private void cleanUpCacheBitmap() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    @Override
    public void addNewDirective(SketchDirective directive) {
        // The directive is only queued here, and the actual drawing happens in the next onDraw.
        mTasks.add(directive);
        postInvalidate();
    }

    /**
     * Renders the whole view through draw, and therefore onDraw, onto a white ARGB bitmap of the
     * bound size, which also drains any pending directives. Any failure, such as zero bounds
     * before measuring or running out of memory, is caught, and null is returned.
     */
    public Bitmap getBoardImage() {
        cleanUpCacheBitmap();
        try {
            Bitmap output = Bitmap.createBitmap(mBoundWidth, mBoundHeigth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            return output;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public LatLng getCurrentLocation() {
        return null;
    }

    @Override
    public DrawerEngine getDrawerEngine(LinkedBlockingQueue<SketchDirective> queue) {
        if (mDrawerEngine == null) {
            mDrawerEngine = new DrawerEngine(queue, this);
        }

        return mDrawerEngine;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the layer is released and dropped, so the next onDraw or resetCanvas builds an
        // empty one and earlier strokes are gone unless redrawn.
        if (mLayer != null) {
            mLayer.release();
            mLayer = null;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG," onDraw:");
        // While the view is hidden, queued directives stay in mTasks until a later visible draw.
        if (getVisibility() != VISIBLE) {
            return;
        }

        checkInitLayer(mBoundWidth, mBoundHeigth);

        SketchDirective sketchDirective;
        while ((sketchDirective = mTasks.poll()) != null) {
            Log.i(TAG," onDraw: sketchDirective=" + sketchDirective + ", sketchDirective getType=" + sketchDirective.getType());
            // Undo is handed to the listener and never drawn; continue skips the getSketchView
            // step below.
            if (sketchDirective instanceof SketchDirectiveUndo) {
                if (mListener != null) {
                    mListener.onUndoCanvas();
                }
                continue;
            } else if (sketchDirective instanceof SketchDirectiveBackgroundImage) {
                lastBackgroundImageDirective = (SketchDirectiveBackgroundImage) sketchDirective;
                // Only outgoing image directives update the toolbar.
                if(sketchToolbar !=null && sketchDirective.isOutgoing()) {
                	sketchToolbar.setBackgroundImageWithoutListener(lastBackgroundImageDirective.getImage(), lastBackgroundImageDirective.getMimeType());
                }
                // The flag is true at this point, so the toggle switches manipulation off, because
                // a new background invalidates the one being edited.
                if (isInManipulationMode) {
                    toggleBackgroundImageManipulation();
                }
            } else if (sketchDirective instanceof SketchDirectiveBackgroundColor) {
            	// A color background discards the image, so manipulation mode cannot start again
            	// until a new image arrives.
            	lastBackgroundImageDirective = null;
            	if(sketchToolbar !=null) {
            		sketchToolbar.setBackgroundImageWithoutListener(null, null);
            		sketchToolbar.setCanvasBackgroundColor(((SketchDirectiveBackgroundColor)sketchDirective).getColor());
            	}
            	if (isInManipulationMode) {
            		toggleBackgroundImageManipulation();
            	}
            }

            SketchView sketchView = sketchDirective.getSketchView(getContext());
            Log.i(TAG," onDraw: sketchView=" + sketchView);
            if (sketchView != null) {
                sketchView.draw(mLayer);
            }
        }

        // The layer's bitmaps 0, 1 and 2 are composed in index order, so higher indices paint over
        // lower ones.
        for (int i = 0; i < 3; i++) {
            Bitmap b = mLayer.getBitmap(i);

            canvas.drawBitmap(b, 0, 0, null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (mCanvasSize == SketchUtils.CanvasSize.SQUARE) {
            // For example, a 1080 by 1920 spec gives a 1080 by 1080 canvas.
            mBoundWidth = mBoundHeigth = Math.min(widthSize, heightSize); // SQUARE
        } else {
            mBoundWidth = widthSize;
            mBoundHeigth = heightSize;
        }

        Log.i(TAG," onMeasure: mBoundWidth=" + mBoundWidth + ", mBoundHeigth=" + mBoundHeigth);

        setMeasuredDimension(mBoundWidth, mBoundHeigth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means no stroke points are collected while the background image is
        // being manipulated.
        if (isInManipulationMode) {
            return false;
        }

        // In RELATIVE mode, positions become fractions of the bounds. For example, x = 540 on a
        // width of 1080 gives 0.5.
        float rX = mSketchCoordinate == SketchUtils.SketchCoordinate.RELATIVE ? event.getX() / mBoundWidth : event.getX();
        float rY = mSketchCoordinate == SketchUtils.SketchCoordinate.RELATIVE ? event.getY() / mBoundHeigth : event.getY();

        int count = event.getPointerCount();
        // getAction keeps the pointer index bits, so secondary-pointer down and up actions match
        // none of these cases and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEventTask.addPoint(rX, rY);
                break;
            case MotionEvent.ACTION_MOVE:
                mEventTask.addPoint(rX, rY);
                mEventTask.tryNotifySketchPoint();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The final point and the stroke notification happen only when a single pointer is
                // lifted.
                if (count == 1) {
                    mEventTask.addPoint(rX, rY);
                    mEventTask.notifySketchPoint();
                }
        }
        return true;
    }

    /**
     * Draws the directive straight onto the layer, bypassing the queue, so the layer must already
     * exist.
     */
    public void redrawBackgroundImage(SketchDirectiveBackgroundImage directive) {
        directive.getSketchView(getContext()).draw(mLayer);
        postInvalidate();
    }

    @Override
    public void redrawDirectives(List<SketchDirective> directives) {
    	Log.i(TAG,": redrawDirectives: directives=" + directives);
    	
    	// Rebuilds the background image from the history, scanning from newest to oldest. For
    	// example, [outgoing image, color, line] gives null, because the color is newer, while
    	// [color, outgoing image, line] gives the image.
    	if(lastBackgroundImageDirective != null && directives.size() > 0) {
    		lastBackgroundImageDirective = null;
    		// Try to retrieve the last BG Image directive, if a color comes before
    		for(int i = directives.size() -1; i >=0;i--) {
    			SketchDirective directive = directives.get(i);
    			if(directive.getType() == SketchDirectiveType.BG_COLOR) {
    				break;
    			} else if(directive.isOutgoing() && directive.getType() == SketchDirectiveType.BG_IMAGE) {
    				lastBackgroundImageDirective = (SketchDirectiveBackgroundImage) directive;
    				break;
    			}
    		}
    	}
    	
    	// Any active manipulation is ended because the directive it was editing may no longer
    	// apply.
    	if(isInManipulationMode) {
    		toggleBackgroundImageManipulation();
    	}
    	
        // The layer is swapped for an empty clone and the full list replaces anything still
        // queued, so the next onDraw replays everything from scratch. If no layer exists yet,
        // nothing is queued.
        if (mLayer != null) {
            mLayer = mLayer.cloneEmpty();
            mTasks.clear();
            mTasks.addAll(directives);
        }

        postInvalidate();
    }

    public void resetCanvas(Bitmap[] bitmaps) {
        Log.i(TAG," setFrames: bitmaps=" + (bitmaps == null ? 0 : bitmaps.length));

        int w = mBoundWidth;
        int h = mBoundHeigth;

        // Fall back to the first frame's size while the view has not been measured
        if (bitmaps != null && bitmaps.length > 0) {
            // The first frame's size is used only when a bound is 0 or less and that frame is not
            // null.
            if (bitmaps[0] != null && (w <= 0 || h <= 0)) {
                w = bitmaps[0].getWidth();
                h = bitmaps[0].getHeight();
            }
        }

        checkInitLayer(w, h);

        mLayer.setFrames(bitmaps);
        postInvalidate();
    }

    @Override
    public void setListener(SketchCanvasListener listener) {
        mListener = listener;
    }

    public void setSketchToolbar(SharedSketchToolbar sketchToolbar) {
		this.sketchToolbar = sketchToolbar;
	}

	public boolean toggleBackgroundImageManipulation() {
		Log.i(TAG,": toggleBackgroundImageManipulation: isInManipulationMode=" + isInManipulationMode + ", lastBackgroundImageDirective=" + lastBackgroundImageDirective);
    	// Avoid starting manipulation when no BG image is set -> It would disable canvas drawing
    	if(isInManipulationMode || lastBackgroundImageDirective == null) {
    		setOnTouchListener(null);
    		isInManipulationMode = false;
    	} else {
    		setOnTouchListener(new SketchBackgroundImageTouchListener(this.getContext(), this, lastBackgroundImageDirective));
    		isInManipulationMode = true;
    	}
    	return isInManipulationMode;
    }
    
    /**
     * Collects touch points in three buffers. The tracking list holds the current stroke until
     * release, the temporary list holds points since the last preview batch, and the cache holds
     * finished stroke points waiting for the listener.
     */
    private class EventTask {
        private final String TAG = EventTask.class.getSimpleName();
        private ConcurrentLinkedQueue<PointDouble> mCacheSketchPoints;
        private List<PointDouble> mTrackingSketchPoint;
        private List<PointDouble> mTempSketchPoints;

        EventTask() {
            mCacheSketchPoints = new ConcurrentLinkedQueue<PointDouble>();
            mTrackingSketchPoint = new ArrayList<PointDouble>();
            mTempSketchPoints = new ArrayList<PointDouble>();
        }

        private synchronized void addPoint(double rX, double rY) {
            Log.i(TAG," addPoint: rX=" + rX + ", rY=" + rY);

            mTrackingSketchPoint.add(new PointDouble(rX, rY));
            mTempSketchPoints.add(new PointDouble(rX, rY));
        }

        /**
         * A preview batch is due when the temporary list holds a nonzero even count of points.
         */
        private boolean canNotify() {
            int count = mTempSketchPoints.size();
            boolean result = count > 0 && count % 2 == 0;
            Log.i(TAG," canNotify: count=" + count + ", result=" + result);
            return result;
        }

        private synchronized void notifySketchPoint() {
            Log.i(TAG," notifySketchPoint:");
            if (mTrackingSketchPoint.size() > 0) {
                // Finished stroke points wait in the cache until pushEvents delivers them.
                mCacheSketchPoints.addAll(mTrackingSketchPoint);
            }

            // A fresh list starts the next stroke while the cache still holds this one.
            mTrackingSketchPoint = new ArrayList<PointDouble>();

            pushEvents();
        }

        private synchronized void pushEvents() {
            Log.i(TAG," pushEvents:");
            // Without a listener, the cache and temporary points are kept, so they are sent with
            // the next stroke's batch.
            if (mListener != null) {
                SketchPoints.Builder builder = new SketchPoints.Builder();
                for (PointDouble pd : mCacheSketchPoints) {
                    builder.addPoint(pd.getX(), pd.getY());
                }

                mListener.onNewDraw(builder.build());
                // Both buffers are emptied only after onNewDraw returns.
                mCacheSketchPoints.clear();
                mTempSketchPoints.clear();
            }

        }

        /**
         * Trace of the batches: down adds p0, giving 1 point. The first move adds p1, giving 2
         * points, so [p0, p1] is sent and p1 is kept. The next move adds p2, so [p1, p2] is sent.
         * Each move therefore emits a two-point segment that shares its first point with the
         * previous segment.
         */
        private synchronized void tryNotifySketchPoint() {
            if (canNotify()) {
                PointDouble tmpLastElement = mTempSketchPoints.get(mTempSketchPoints.size() - 1);

                SketchTempPoints.Builder builder = new SketchTempPoints.Builder();
                for (PointDouble pd : mTempSketchPoints) {
                    builder.addPoint(pd.getX(), pd.getY());
                }
                if (mListener != null) {
                    mListener.onNewTempDraw(builder.build());
                }

                mTempSketchPoints.clear();
                mTempSketchPoints.add(tmpLastElement);
            }
        }
    }

}
