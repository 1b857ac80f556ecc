// Stand-in for SimpleCropView's CropImageView: shows the bitmap (fit centre) under a square crop
// frame, the largest centred square at first, which a drag moves; getCroppedBitmap returns that
// part of the bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only NOT_SHOW is defined here, while SimpleCropView's ShowMode also has SHOW_ALWAYS and
     * SHOW_ON_TOUCH.
     */
    public enum ShowMode {
        NOT_SHOW
    }

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /**
     * The crop frame in bitmap pixels.
     */
    private final RectF frame = new RectF();
    private float frameStrokeWeight;
    private float handleSize;
    private float touchPadding;
    private int overlayColor;
    private int frameColor;
    private int handleColor;
    private boolean dragging = false;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setFrameStrokeWeightInDp(int weightDp) {
        frameStrokeWeight = weightDp * density;
        invalidate();
    }

    public void setHandleSizeInDp(int handleDp) {
        handleSize = handleDp * density;
        invalidate();
    }

    public void setTouchPaddingInDp(int paddingDp) {
        touchPadding = paddingDp * density;
    }

    /**
     * The frame here is never resized, it stays the largest square that fits: nothing to keep.
     */
    public void setMinFrameSizeInDp(int minDp) {
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        invalidate();
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        invalidate();
    }

    /**
     * The only mode the code sets is NOT_SHOW, so no guide lines are drawn and their colour is not kept.
     */
    public void setGuideColor(int guideColor) {
    }

    /**
     * The mode is ignored in this stub, while in SimpleCropView it decides whether the guide lines
     * show always, only during a touch, or never.
     */
    public void setGuideShowMode(ShowMode mode) {
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm == null) {
            frame.setEmpty();
        } else {
            float size = Math.min(bm.getWidth(), bm.getHeight());
            frame.set((bm.getWidth() - size) / 2, (bm.getHeight() - size) / 2,
                    (bm.getWidth() + size) / 2, (bm.getHeight() + size) / 2);
        }
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int size = Math.round(frame.width());
        int left = Math.max(0, Math.min(Math.round(frame.left), bitmap.getWidth() - size));
        int top = Math.max(0, Math.min(Math.round(frame.top), bitmap.getHeight() - size));
        return Bitmap.createBitmap(bitmap, left, top, size, size);
    }

    /**
     * Bitmap pixels to view pixels, as FIT_CENTER draws the bitmap.
     */
    private float scale() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
    }

    private RectF frameOnView() {
        float scale = scale();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmap.getWidth() * scale) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight() * scale) / 2;
        return new RectF(left + frame.left * scale, top + frame.top * scale,
                left + frame.right * scale, top + frame.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF rect = frameOnView();
        canvas.save();
        canvas.clipRect(rect, Region.Op.DIFFERENCE);
        canvas.drawColor(overlayColor);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        paint.setStrokeWidth(frameStrokeWeight);
        canvas.drawRect(rect, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        canvas.drawCircle(rect.left, rect.top, handleSize, paint);
        canvas.drawCircle(rect.right, rect.top, handleSize, paint);
        canvas.drawCircle(rect.left, rect.bottom, handleSize, paint);
        canvas.drawCircle(rect.right, rect.bottom, handleSize, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = frameOnView();
                rect.inset(-touchPadding, -touchPadding);
                // A touch anywhere in the padded frame only moves it in this stub, while
                // SimpleCropView resizes the frame when a corner handle is dragged.
                dragging = rect.contains(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float scale = scale();
                    float dx = (event.getX() - lastX) / scale;
                    float dy = (event.getY() - lastY) / scale;
                    dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                    dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
