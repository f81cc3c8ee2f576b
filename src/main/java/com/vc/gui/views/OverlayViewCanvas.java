/*
 * Transparent freehand drawing surface on which each finger stroke becomes a Path. Each path is
 * drawn with the brush colour and size that were selected when its stroke began. pathList and
 * configList are parallel lists that onDraw walks together, reconfiguring the single shared Paint
 * before each path. Touch events append and extend strokes, brush setters only affect strokes
 * started afterwards, and clear empties both lists.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vc.gui.logic.OverlayViewCanvasBrushColorConfig;
import com.vc.gui.logic.OverlayViewCanvasBrushSizeConfig;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.LinkedList;
import java.util.List;

public class OverlayViewCanvas extends View {
    /**
     * Brush settings per stroke, kept index-aligned with pathList. Every add to one list is
     * matched by an add to the other, which onDraw relies on when it reads configList.get(i).
     */
    private List<Pair<OverlayViewCanvasBrushColorConfig, OverlayViewCanvasBrushSizeConfig>> configList =
            new LinkedList<>();
    private List<Path> pathList = new LinkedList<>();
    private Paint pathPaint;

    private OverlayViewCanvasBrushColorConfig colorConfig =
            OverlayViewCanvasBrushColorConfig.BRUSH_1;
    private OverlayViewCanvasBrushSizeConfig sizeConfig = OverlayViewCanvasBrushSizeConfig.BRUSH_2;



    public OverlayViewCanvas(Context context) {
        super(context);
        init();
    }

    public OverlayViewCanvas(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayViewCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this. It seeds both lists with one empty path and the default brush
     * (BRUSH_1 colour, BRUSH_2 size) so they start with equal length. onDraw overwrites colour and
     * width for each path; anti-aliasing, round joins and stroke style set here persist.
     */
    public void init() {
        setBackgroundColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.full_transparent));

        pathPaint = new Paint();
        pathPaint.setColor(ContextCompat.getColor(getContext(), colorConfig.getColor()));
        pathPaint.setStrokeWidth(sizeConfig.getSize());
        configList.add(new Pair<>(colorConfig, sizeConfig));
        pathList.add(new Path());
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One Paint serves all strokes, so colour and width are reset on each pass. For example, a
        // thin red stroke followed by a thick blue one is drawn with each stroke's own settings
        // rather than the last chosen brush.
        for(int i = 0; i < pathList.size(); i ++) {
            pathPaint.setColor(ContextCompat.getColor(getContext(), configList.get(i).first.getColor()));
            pathPaint.setStrokeWidth(configList.get(i).second.getSize());
            canvas.drawPath(pathList.get(i), pathPaint);
        }
    }

    /**
     * The stroke of the current gesture, non-null only between ACTION_DOWN and ACTION_UP.
     */
    private Path currentPath = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                invalidate();
                // The new stroke captures the brush values as they are now, so a brush change in
                // mid-gesture does not alter it.
                currentPath = new Path();
                configList.add(new Pair<>(colorConfig, sizeConfig));
                pathList.add(currentPath);
                currentPath.moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                // Extends the path with straight segments between successive touch points. The
                // invalidate above schedules the redraw that shows the new segment.
                currentPath.lineTo(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
                invalidate();
                currentPath = null;
                return true;

            default:
                // Other actions, such as cancel or additional pointers, get default View handling
                // and leave currentPath untouched.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Removes every stroke together with its brush entry, keeping the lists aligned. The selected
     * brush is kept for the next stroke.
     */
    public void clear() {
        pathList.clear();
        configList.clear();
        invalidate();
    }

    /**
     * Only the next ACTION_DOWN reads this. Strokes already drawn keep the brush stored for them
     * in configList.
     */
    public void setColorConfig(OverlayViewCanvasBrushColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    public void setSizeConfig(OverlayViewCanvasBrushSizeConfig sizeConfig) {
        this.sizeConfig = sizeConfig;
    }

    public OverlayViewCanvasBrushColorConfig getColorConfig() {
        return colorConfig;
    }

    public OverlayViewCanvasBrushSizeConfig getSizeConfig() {
        return sizeConfig;
    }
}
