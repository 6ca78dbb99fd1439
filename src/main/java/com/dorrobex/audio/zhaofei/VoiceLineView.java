package com.dorrobex.audio.zhaofei;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice level: waves running along a middle line (viewMode line) or a row of bars that moves
 * to the left as levels come (viewMode rect).
 */
public class VoiceLineView extends View {
    private static final int LINE = 0;
    private static final int WAVES = 4;

    private final int middleLine;
    private final float middleLineHeight;
    private final int voiceLine;
    private final int lineSpeed;
    private final float rectWidth;
    private final float rectSpace;
    private final float rectInitHeight;
    private float maxVolume;
    private final int viewMode;
    private final int sensibility;
    private final int fineness;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Float> rects = new ArrayList<>();
    private float level; // the last volume, 0 to 1

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        middleLine = a.getColor(R.styleable.voiceView_middleLine, Color.BLACK);
        middleLineHeight = a.getDimension(R.styleable.voiceView_middleLineHeight, 4);
        voiceLine = a.getColor(R.styleable.voiceView_voiceLine, Color.BLACK);
        lineSpeed = a.getInt(R.styleable.voiceView_lineSpeed, 90);
        rectWidth = a.getDimension(R.styleable.voiceView_rectWidth, 25);
        rectSpace = a.getDimension(R.styleable.voiceView_rectSpace, 5);
        rectInitHeight = a.getDimension(R.styleable.voiceView_rectInitHeight, 4);
        maxVolume = a.getFloat(R.styleable.voiceView_maxVolume, 100);
        viewMode = a.getInt(R.styleable.voiceView_viewMode, LINE);
        sensibility = a.getInt(R.styleable.voiceView_sensibility, 4);
        fineness = a.getInt(R.styleable.voiceView_fineness, 1);
        a.recycle();
    }

    /** maxVolume: the volume that fills the view. */
    public void setInitVolume(float maxVolume, float volume) {
        this.maxVolume = maxVolume;
        setVolume((int) volume);
    }

    public void setVolume(int volume) {
        // maxVolume fills the view; the higher the sensibility, the larger low volumes show
        level = (float) Math.pow(Math.max(0, volume) / maxVolume, 2.0 / (sensibility + 1));
        rects.add(level);
        if (rects.size() > 500) rects.remove(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float middle = getHeight() / 2f;
        paint.setColor(middleLine);
        paint.setStrokeWidth(middleLineHeight);
        canvas.drawLine(0, middle, width, middle, paint);
        paint.setColor(voiceLine);
        if (viewMode == LINE) {
            double phase = SystemClock.uptimeMillis() * lineSpeed / 1000.0 * Math.PI / 180;
            paint.setStyle(Paint.Style.STROKE);
            for (int k = 0; k < WAVES; k++) {
                // each wave lower and later than the one before; all meet the middle line at the ends;
                // the highest, stroke and all, stays inside the view
                float height = Math.max(level, 0.02f) * (middle - 2 * middleLineHeight) * (WAVES - k) / WAVES;
                path.reset();
                path.moveTo(0, middle);
                for (float x = 0; x <= width; x += fineness * 2) {
                    double wave = Math.sin(Math.PI * x / width) * Math.sin(4 * Math.PI * x / width - phase - k * 0.6);
                    path.lineTo(x, middle + (float) (height * wave));
                }
                canvas.drawPath(path, paint);
            }
            if (level > 0) postInvalidateOnAnimation(); // the waves run while there is sound
        } else {
            paint.setStyle(Paint.Style.FILL);
            float x = width;
            for (int i = rects.size() - 1; i >= 0 && x > 0; i--) {
                float half = (rectInitHeight + rects.get(i) * (getHeight() - rectInitHeight)) / 2;
                canvas.drawRect(x - rectWidth, middle - half, x, middle + half, paint);
                x -= rectWidth + rectSpace;
            }
        }
    }
}
