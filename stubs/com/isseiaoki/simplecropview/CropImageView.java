// Stand-in for SimpleCropView's CropImageView: shows the bitmap (fit centre) under a square crop
// frame, the largest centred square at first, which a drag moves; getCroppedBitmap returns that
// part of the bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum ShowMode {
        SHOW_ALWAYS, NOT_SHOW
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
    private float minFrameSize;
    private int overlayColor = 0xAA1C1C1C;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = 0xBBFFFFFF;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private boolean dragging = false;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        frameStrokeWeight = 3 * density;
        handleSize = 8 * density;
        touchPadding = 8 * density;
        minFrameSize = 50 * density;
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
     * Only stored: the frame here is never resized, it stays the largest square that fits.
     */
    public void setMinFrameSizeInDp(int minDp) {
        minFrameSize = minDp * density;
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

    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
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
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF rect = frameOnView();
        canvas.save();
        canvas.clipRect(rect, Region.Op.DIFFERENCE);
        canvas.drawColor(overlayColor);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = rect.left + rect.width() * i / 3;
                float y = rect.top + rect.height() * i / 3;
                canvas.drawLine(x, rect.top, x, rect.bottom, paint);
                canvas.drawLine(rect.left, y, rect.right, y, paint);
            }
        }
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
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = frameOnView();
                rect.inset(-touchPadding, -touchPadding);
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
