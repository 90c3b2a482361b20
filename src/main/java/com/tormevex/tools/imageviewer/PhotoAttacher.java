/*
 * Drives an ImageView through its image matrix. The drawn matrix is baseMatrix, which fits the
 * drawable centred into the padded view, followed by suppMatrix, which holds the user's zoom and
 * pan. Touches go first to a ScaleGestureDetector for pinches, then to a GestureDetector for
 * drags, double taps and single taps. Every change passes through applyMatrix, which pulls the
 * image back inside the view before drawing. getScale reads suppMatrix alone, so 1x means fitted,
 * whatever the drawable's pixel size, and a size change or a call to update refits the image and
 * drops the zoom.
 */
package com.tormevex.tools.imageviewer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the image is fitted into the view, then a pinch or a double tap
 * zooms it (1x to 3x) and a drag moves it inside its bounds. While it is zoomed the drag stays
 * with the image; at 1x, or at an edge, the parent (the pager) may take the gesture. A single tap
 * is reported with its place on the image as fractions of its width and height.
 */
public class PhotoAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /** Told of a single tap on the image. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 2.0f;
    static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * A scratch array that getScale reuses to read matrix entries without allocating.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // The factor is cut so the result lands exactly on a bound. At 2.5x, a pinch
                // factor of 1.5 would give 3.75x, so the factor becomes 3 / 2.5 = 1.2.
                if (scale * factor > MAX_SCALE) factor = MAX_SCALE / scale;
                if (scale * factor < MIN_SCALE) factor = MIN_SCALE / scale;
                // Scaling around the focus point keeps the spot between the fingers still on
                // screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes GestureDetector deliver the scroll and tap
                // events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning happens while a pinch runs, so two fingers only zoom.
                if (scaleDetector.isInProgress()) return false;
                // distanceX is the previous position minus the current one, so it is negated to
                // move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                RectF rect = getDisplayRect();
                ViewParent parent = PhotoAttacher.this.imageView.getParent();
                if (parent != null && rect != null) {
                    // at 1x or against a side edge the pager may page on
                    boolean atEdge = rect.left >= 0 || rect.right <= PhotoAttacher.this.imageView.getWidth();
                    // applyMatrix has already clamped the pan, so the edge test sees the final
                    // position. The pager is kept out only while the image is zoomed and no side
                    // edge is reached.
                    parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE && !atEdge);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x, a double tap jumps to 2x around the tap point; at 2x or more, it
                // returns to 1x. For example, 1.5x goes to 2x, and 3x goes to 1x.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null) return false;
                RectF rect = getDisplayRect();
                if (rect == null || !rect.contains(e.getX(), e.getY())) return false;
                photoTapListener.onPhotoTap(PhotoAttacher.this.imageView,
                        (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * Fits the current drawable into the view again and drops any zoom; called when the image or
     * the view size changes.
     */
    public void update() {
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    public float getScale() {
        // Every scale here goes through postScale with equal x and y factors, so MSCALE_X alone
        // gives the zoom.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to the scale (kept within 1x..3x) around the point (in view coordinates).
     */
    public void setScale(float scale, float focusX, float focusY) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // The target becomes a relative factor. At 1.5x, a target of 2 gives 2 / 1.5, about 1.33.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Where the image is drawn now, in view coordinates; null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        // Maps the drawable's intrinsic bounds through base and then supp, the same product
        // applyMatrix draws with.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Decided at the start of each gesture: a zoomed image claims the touch stream from
            // the parent, and onScroll may hand it back later at an edge.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // gestureDetector is called before the OR is evaluated, so it sees every event even when
        // the scale detector has already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the image; a view that merely moves keeps its zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Before layout, or with no drawable or one without an intrinsic size, the base matrix
        // stays the identity.
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio. A 2000x1000 image in a 1000x1500 area is scaled by 0.5 to
        // 1000x500 and placed 500 down.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /** Keeps the image inside the view (centred where it is smaller) and shows the matrix. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // On an axis where the image is smaller than the view, it is centred; where it is
            // larger, any gap at an edge is closed. Width 800 in a 1080 view with left 100 gives
            // dx = (1080 - 800) / 2 - 100 = 40.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix, so the clamped position carries over to the
            // next gesture.
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
