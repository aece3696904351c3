/*
 * Shows a bitmap fitted inside the view's padding and lets the user resize a crop rectangle by
 * dragging its edges or corners, or move it by dragging inside it. The rectangle is kept in bitmap
 * pixels (cropRect). Before every draw and touch, updateImageRect recomputes the fitted image area
 * and maps cropRect into view pixels (viewCrop). Hit tests and drawing therefore use view
 * coordinates, while moveBy works on bitmap coordinates after the touch deltas are divided by the
 * scale. setImageBitmap resets the rectangle, and getCroppedImage cuts that same region out of the
 * bitmap.
 */
package com.fenmevo.paperlesssign.customer.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可裁剪的图片视图：图片按 fitCenter 显示，其上一个矩形裁剪框，
 * 拖动边/角改变大小，拖动框内移动整个框；框外变暗，框有白色边线。
 * 裁剪框以位图坐标保存，getCroppedImage 按它截取原图。
 */
public class CropImageView extends AppCompatImageView {
    // 默认裁剪框：四边各内缩图片宽/高的 10%
    private static final float DEFAULT_INSET = 0.1f;
    /**
     * Bit flags, so a corner combines two of them, for example LEFT|TOP = 3; MOVE is only ever
     * used alone.
     */
    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    // 位图坐标下的裁剪框
    private final RectF cropRect = new RectF();
    // 位图在视图中的显示区域
    private final RectF imageRect = new RectF();
    /**
     * cropRect in view pixels; valid only right after updateImageRect.
     */
    private final RectF viewCrop = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far from an edge, in view pixels, a touch still grabs it.
     */
    private final float touchSlop;
    /**
     * Smallest crop side in view pixels; it is divided by the scale before it is applied in bitmap
     * pixels.
     */
    private final float minSize;
    /**
     * Chosen on ACTION_DOWN and kept through the moves until ACTION_UP or ACTION_CANCEL.
     */
    private int dragEdges = NONE;
    /**
     * Position of the previous event, so each move applies only the step since then.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        // With density 2, touches within 48 px of an edge grab it, and the crop cannot shrink
        // below 64 px on screen.
        touchSlop = 24 * density;
        minSize = 32 * density;
        dimPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Set before resetCropRect, which sizes the default rectangle from this field.
        bitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
    }

    /**
     * 裁剪框回到默认位置（四边各内缩 10%）
     */
    public void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            float dx = bitmap.getWidth() * DEFAULT_INSET;
            float dy = bitmap.getHeight() * DEFAULT_INSET;
            // For a 1000x800 bitmap, the default rectangle is (100, 80) to (900, 720).
            cropRect.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
        }
        invalidate();
    }

    /**
     * 当前裁剪框内的位图（位图坐标）；没有图片时为 null
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        // Rounds to whole pixels and clamps to the bitmap bounds.
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(cropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.bottom));
        // Width and height are at least 1 so createBitmap never receives a zero size.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /**
     * 位图按 fitCenter 在内容区中的位置，返回缩放比例（视图像素/位图像素）
     */
    private float updateImageRect() {
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio makes the whole bitmap fit: a 2000x500 bitmap in 1000x500 content gets
        // scale 0.5, is drawn 1000x250, and is offset 125 px from the top.
        float scale = Math.min((float) availW / bitmap.getWidth(), (float) availH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (availW - w) / 2f;
        float top = getPaddingTop() + (availH - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        viewCrop.set(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap or before layout there is nothing to map.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        updateImageRect();
        // 框外变暗
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, viewCrop.top, dimPaint);
        canvas.drawRect(imageRect.left, viewCrop.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, viewCrop.top, viewCrop.left, viewCrop.bottom, dimPaint);
        canvas.drawRect(viewCrop.right, viewCrop.top, imageRect.right, viewCrop.bottom, dimPaint);
        canvas.drawRect(viewCrop, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return super.onTouchEvent(event);
        // Recomputed on every event so that viewCrop follows the current layout.
        float scale = updateImageRect();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = hitEdges(x, y);
                lastX = x;
                lastY = y;
                // Stops a scrolling parent from taking over once a drag has grabbed the rectangle.
                if (dragEdges != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returns false when nothing was hit, so the touch can go to other views.
                return dragEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == NONE) return false;
                // Converts the view delta to bitmap pixels: at scale 0.5, a 10 px finger move
                // shifts the rectangle by 20 bitmap px.
                moveBy((x - lastX) / scale, (y - lastY) / scale, minSize / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = NONE;
                return true;
            default:
                // Other actions, such as a second pointer, are consumed without effect.
                return true;
        }
    }

    /**
     * 按下点落在哪些边（角=两条边），框内为整体移动
     */
    private int hitEdges(float x, float y) {
        // The grab band extends touchSlop beyond the rectangle on every side.
        boolean inY = y > viewCrop.top - touchSlop && y < viewCrop.bottom + touchSlop;
        boolean inX = x > viewCrop.left - touchSlop && x < viewCrop.right + touchSlop;
        int edges = NONE;
        // Left is tested before right, so on a box narrow enough for both to be in reach, left
        // wins; top likewise wins over bottom.
        if (inY && Math.abs(x - viewCrop.left) < touchSlop) edges |= LEFT;
        else if (inY && Math.abs(x - viewCrop.right) < touchSlop) edges |= RIGHT;
        if (inX && Math.abs(y - viewCrop.top) < touchSlop) edges |= TOP;
        else if (inX && Math.abs(y - viewCrop.bottom) < touchSlop) edges |= BOTTOM;
        // A move only happens when no edge is in reach, so touches just inside an edge resize the
        // rectangle instead of moving it.
        if (edges == NONE && viewCrop.contains(x, y)) edges = MOVE;
        return edges;
    }

    /**
     * 以位图坐标移动所拖的边，保持在图内且不小于最小尺寸
     */
    private void moveBy(float dx, float dy, float min) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Capped by the bitmap's shorter side so that a tiny bitmap can still hold the rectangle.
        min = Math.min(min, Math.min(w, h));
        if (dragEdges == MOVE) {
            // Clamps the step so the whole rectangle stays inside the bitmap: with left at 50, dx
            // -80 becomes -50.
            dx = Math.max(-cropRect.left, Math.min(dx, w - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, h - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        // Each edge stays within the bitmap and at least min from the opposite edge: with right at
        // 300 and min 64, left stops at 236.
        if ((dragEdges & LEFT) != 0) cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - min));
        if ((dragEdges & RIGHT) != 0) cropRect.right = Math.min(w, Math.max(cropRect.right + dx, cropRect.left + min));
        if ((dragEdges & TOP) != 0) cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - min));
        if ((dragEdges & BOTTOM) != 0) cropRect.bottom = Math.min(h, Math.max(cropRect.bottom + dy, cropRect.top + min));
    }
}
