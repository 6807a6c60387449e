/*
 * Draws a layered doodle canvas: a background colour, a background image centred on the canvas, a
 * foreground bitmap that holds finished strokes, and the stroke still being drawn. Touch events
 * drive the stroke tool. A down event builds a new pen tool from the current size and colour, and
 * move events feed it points. An up event commits the stroke by drawing the tool into the
 * offscreen m_canvas, which is bound to m_foreBitmap. The foreground bitmap is sized from
 * onSizeChanged through setCanvasSize. Any call that replaces the foreground bitmap rebinds
 * m_canvas, so later strokes land on the new bitmap.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.itf.IPaintDraw;
import com.cyvator.yiweike.utils.BitmapCtl;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.utils.LogUtil;
import com.cyvator.yiweike.utils.PenuCtl;

/**
 * 涂鸦画布类
 */
public class PaintCanvasView extends View {


    /**
     * Offscreen canvas bound to m_foreBitmap by createStrokeBitmap and both foreground setters;
     * committed strokes go through it rather than the view's canvas.
     */
    private Canvas m_canvas; // 画布

    private int m_strokeType = STROKE_PEN; // 画笔类型
    private int m_strokeColor = 0xFF000000; // 画笔颜色
    private int m_penSize = 5; // 画笔大小
    private int m_eraserSize = 20; // 橡皮擦大小

    private boolean m_isEnableDraw = true; // 画布的笔迹是否可变
    private boolean m_isDirty = false;
    /**
     * Set on ACTION_UP so onDraw stops drawing the live tool once its stroke is in the foreground
     * bitmap; any later touch clears it.
     */
    private boolean m_isTouchUp = false;
    private boolean m_isSetForeBmp = false; // 是否设置替换前景图

    private int m_bkColor = 0x00000000; // 背景色
    private int m_canvasWidth = 100;
    private int m_canvasHeight = 100;

    /**
     * Starts true and is set true again by each move or up event, so clearAllStrokes only
     * reallocates the foreground once between strokes.
     */
    private boolean m_canClear = true;// 是否需要清除笔迹

    private Bitmap m_foreBitmap = null; // 前景涂鸦层图片
    private Bitmap m_bkBitmap = null; // 背景图

    private Paint m_bitmapPaint = null;

    private IPaintDraw m_curTool = null; // 当前要执行的涂鸦工具

    int antiontemp = 0;

    /**
     * Loaded by the one- and two-argument constructors and recycled in onDetachedFromWindow;
     * onDraw never draws it.
     */
    private Bitmap bgBitmap = null;

    public static final int STROKE_PEN = 12; // 手写笔
    public static final int UNDO_SIZE = 20;

    public PaintCanvasView(Context context) {
        super(context);
        bgBitmap = BitmapUtil.readBitMap(getContext(), R.mipmap.ic_launcher);
        initialize();
    }

    public PaintCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgBitmap = BitmapUtil.readBitMap(getContext(), R.mipmap.ic_launcher);
        initialize();
    }

    public PaintCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }


    public boolean isDirty() {
        return m_isDirty;
    }

    public void setDrawStrokeEnable(boolean isEnable) {
        m_isEnableDraw = isEnable;
    }

    public void setBkColor(int color) { // 设置背景色
        if (m_bkColor != color) {
            m_bkColor = color;
            invalidate();
        }
    }

    /**
     * 设置画笔大小
     *
     * @param size 画笔大小
     * @param type 画笔类型
     */
    public void setStrokeSize(int size, int type) {
        // Only STROKE_PEN stores the size; any other type leaves the pen size unchanged.
        switch (type) {
            case STROKE_PEN:
                m_penSize = size;
                break;

            default:
                break;
        }
    }

    /**
     * 设置画笔颜色
     */
    public void setStrokeColor(int color) {
        m_strokeColor = color;
    }


    public int getStrokeSize() {
        return m_penSize;
    }

    public int getStrokeColor() {
        return m_strokeColor;
    }


    /**
     * 设置前景涂鸦图
     */
    public void setForeBitmap(Bitmap foreBitmap) {
        // Passing null or the current bitmap does nothing. Otherwise the old bitmap is recycled,
        // the result of BitmapUtil.duplicateBitmap is kept, and the canvas is rebound to it.
        if (foreBitmap != m_foreBitmap && foreBitmap != null) {
            if (m_foreBitmap != null) {
                m_foreBitmap.recycle();
            }

            m_foreBitmap = BitmapUtil.duplicateBitmap(foreBitmap);
            if (m_foreBitmap != null && m_canvas != null) {
                m_canvas.setBitmap(m_foreBitmap);
            }
            invalidate();
        }
    }


    public Bitmap getForeBitmap() {
        return m_foreBitmap;
    }


    public Bitmap getBkBitmap() {
        return m_bkBitmap;
    }

    /**
     * 设置临时前景涂鸦图
     */
    public void setTempForeBitmap(Bitmap tempForeBitmap) {
        // Unlike setForeBitmap, there is no same-reference check, BitmapCtl produces the
        // duplicate, and the view is redrawn only after the canvas is rebound.
        if (tempForeBitmap != null) {
            if (m_foreBitmap != null) {
                m_foreBitmap.recycle();
            }

            m_foreBitmap = BitmapCtl.duplicateBitmap(tempForeBitmap);

            if (m_foreBitmap != null && m_canvas != null) {
                m_canvas.setBitmap(m_foreBitmap);
                invalidate();
            }
        }
    }


    /**
     * 设置背景图
     */
    public void setBkBitmap(Bitmap bmp) {
        // Clears strokes first, but only if something was drawn since the last clear; the
        // reference is stored and onDraw draws it centred.
        clearAllStrokes();

        m_bkBitmap = bmp;

        invalidate();
    }

    /**
     * 清除所有笔迹
     */
    public void clearAllStrokes() {
        if (m_canClear) {
            createStrokeBitmap(m_canvasWidth, m_canvasHeight); // 创建前景图片

            invalidate();
            m_isDirty = true;
            m_canClear = false;
        }
    }


    /**
     * 设置画布尺寸
     */
    protected void setCanvasSize(int width, int height) {
        // Non-positive sizes are ignored. An unchanged size keeps the current foreground, so
        // existing strokes survive; a new size swaps in a blank bitmap of that size.
        if (width > 0 && height > 0) {
            if (m_canvasWidth != width || m_canvasHeight != height) {
                m_canvasWidth = width;
                m_canvasHeight = height;

                createStrokeBitmap(m_canvasWidth, m_canvasHeight); // 创建前景图片
            }
        }
    }


    /**
     * 创建前景图
     */
    protected void createStrokeBitmap(int w, int h) {
        m_canvasWidth = w;
        m_canvasHeight = h;

        // ARGB_8888 starts fully transparent, so the background colour and image show through
        // wherever nothing is painted.
        Bitmap bitmap = Bitmap.createBitmap(m_canvasWidth, m_canvasHeight, Bitmap.Config.ARGB_8888);

        if (bitmap != null) {
            m_foreBitmap = bitmap;
            m_canvas.setBitmap(m_foreBitmap);
        }
    }


    /**
     * 初始化变量
     */
    protected void initialize() {
        m_canvas = new Canvas();
        m_bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setStrokeType(int type) { // 设置画笔类型
        m_strokeColor = getStrokeColor();
        m_penSize = getStrokeSize();
        // A fresh PenuCtl is built on every call with the current size and colour, so changes to
        // either apply from the next stroke. The type is stored, but the tool is always a PenuCtl.
        m_curTool = new PenuCtl(m_penSize, m_strokeColor);
        LogUtil.e("sada022","pen实例化");
        m_strokeType = type;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are painted back to front: colour, centred background image, committed strokes,
        // then the stroke in progress.
        canvas.drawColor(m_bkColor);

        if (m_bkBitmap != null) {
            //当输入的背景小于画布，则居中显示
            Rect rst = new Rect(0, 0, m_bkBitmap.getWidth(), m_bkBitmap.getHeight());
            // Example: on a 1080×1920 canvas an 800×600 image gets left 140 and top 660. An image
            // larger than the canvas gets negative offsets and is cropped evenly on both sides.
            int left = (m_canvasWidth - m_bkBitmap.getWidth()) / 2;
            int top = (m_canvasHeight - m_bkBitmap.getHeight()) / 2;

            Rect dst = new Rect(left, top, left + m_bkBitmap.getWidth(),
                    top + m_bkBitmap.getHeight());

            canvas.drawBitmap(m_bkBitmap, rst, dst, m_bitmapPaint);
        }
        if (m_foreBitmap != null) {
            canvas.drawBitmap(m_foreBitmap, 0, 0, m_bitmapPaint);
        }
        if (m_curTool != null && !m_isTouchUp) {
            m_curTool.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width and height are recorded either way, so onDraw centres against the current view
        // size.
        if (!m_isSetForeBmp) {
            setCanvasSize(w, h);
        }

        m_canvasWidth = w;
        m_canvasHeight = h;

        m_isSetForeBmp = false;
    }

    public interface HideListener{
        void hide();
    }

    public HideListener hideListener;

    public void setHideListener(HideListener hideListener){
        this.hideListener = hideListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_isEnableDraw) {
            m_isTouchUp = false;

            // Events are consumed even when drawing is disabled, because the method returns true;
            // that also keeps move and up events coming after a down.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch goes to the hide listener, which toggles the bars on a double tap.
                    hideListener.hide();
                    // Builds this stroke's tool; the move and up branches use m_curTool, so they
                    // depend on a down having arrived first.
                    setStrokeType(m_strokeType);
                    m_curTool.touchDown(event.getX(), event.getY());
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    m_curTool.touchMove(event.getX(), event.getY());
                    invalidate();
                    m_isDirty = true;
                    m_canClear = true;
                    break;

                case MotionEvent.ACTION_UP:
                    m_isTouchUp = true;
                    m_curTool.touchUp(event.getX(), event.getY());
                    // Commits the finished stroke into m_foreBitmap. onDraw then skips the live
                    // tool because m_isTouchUp is set.
                    m_curTool.draw(m_canvas);
                    invalidate();
                    m_isDirty = true;
                    m_canClear = true;
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }
}
