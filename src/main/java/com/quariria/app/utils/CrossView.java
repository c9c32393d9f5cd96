package com.quariria.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quariria.app.R;

/**
 * A plus sign that toggle() turns by 45 degrees into a cross and back, e.g. on the chat
 * screen's attachment button while the attachment menu is open.
 */
public class CrossView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean crossed = false;

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.theme_color));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void toggle() {
        crossed = !crossed;
        animate().rotation(crossed ? 45f : 0f).setDuration(200).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float inset = Math.min(width, height) / 6f;
        paint.setStrokeWidth(Math.min(width, height) / 10f);
        canvas.drawLine(width / 2f, inset, width / 2f, height - inset, paint);
        canvas.drawLine(inset, height / 2f, width - inset, height / 2f, paint);
    }
}
