/*
 * A checkable swatch that fills its bounds with a rounded rectangle in the current color, writes
 * its label in the middle and the color's hex code near the top. Each text is drawn twice, first
 * with a black outline paint and then with a white fill paint, so it reads on any color. The label
 * comes from the android:text attribute or the public text field. setBackgroundColor stores the
 * color for onDraw rather than setting a view background, and the checked state adds a blue and a
 * light-gray outline. setBackgroundColor always invalidates, while setChecked invalidates only on
 * a real change.
 */
package com.priretec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import app.util.TextUtil;

/** 배경 색상과 텍스트, 색상 코드를 표시하는 체크 가능한 뷰 */
public class ColorPaintView extends View implements Checkable {

    /** 색상 변수 */
    public int color = 0;
    /** 색상 텍스트 변수 */
    public String text = "";
    /** 체크 여부 변수 */
    public boolean checked;

    /** 채우기 객체 */
    public final Paint fillPaint = new Paint();
    /** 테두리 객체 */
    public final Paint strokePaint = new Paint();
    /** 텍스트 객체 */
    public final Paint textPaint = new Paint();
    /** 영역 객체 */
    public final RectF bounds = new RectF();

    /** 생성자 */
    public ColorPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the attribute set
        if(attrs != null) {
            // Reads the raw android:text string; when it is absent, the label stays empty.
            String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            if(value != null) text = value;
        }

        // 채우기 객체 속성 설정
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        // The width 3 matters only when onDraw switches fillPaint to STROKE for the checked
        // outlines.
        fillPaint.setStrokeWidth(3);

        // 텍스트 배경 객체 설정
        textPaint.setARGB(255, 255, 255, 255);
        // Centered alignment makes drawText's x the middle of the text, so onDraw passes half the
        // width.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    
        // Same font and size as textPaint, so the white text sits inside its 2px black stroke.
        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(16);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
    }

    /** 뷰 그리기 이벤트 */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 영역 계산
        int width = getWidth();
        int height = getHeight();
        int radius = 4;

        // Reset on every draw because the checked branch shrinks the rectangle.
        bounds.set(0, 0, width, height);

        // 채우기 영역 정의 및 그리기
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);

        if(checked) {
            // fillPaint is shared, but its style and color are reset at the top of each draw, so
            // these changes don't carry over.
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(Color.rgb(64, 126, 250));
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);

            // The inner outline is inset 5px at top-left and 4px at bottom-right; e.g. a 100x60
            // view gives 5,5 to 96,56.
            bounds.set(5, 5, width - 4, height - 4);
            fillPaint.setColor(Color.LTGRAY);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        }

        int x = getWidth() / 2;
        // y is the text baseline, so the label sits just above the vertical center.
        int y = height / 2;

        canvas.drawText(text, x, y, strokePaint);
        canvas.drawText(text, x, y, textPaint);
        
        String hex = TextUtil.toHexColor(color);
        // The hex code's baseline is 16px from the top (radius 4 + 12).
        canvas.drawText(hex, x, radius + 12, strokePaint);
        canvas.drawText(hex, x, radius + 12, textPaint);
    }

    /** 색상 값 설정 */
    @Override
    public void setBackgroundColor(int c) {
        color = c;
        // The view's real background is left unchanged; the color appears only through onDraw.
        fillPaint.setColor(color);
        invalidate();
    }

    /** 체크 값 반환 */
    @Override
    public final boolean isChecked() {
        return checked;
    }

    /** 체크 값 설정 */
    @Override
    public void setChecked(boolean checked) {
        // Skips the redraw when the state is unchanged.
        if(this.checked == checked) return;
        this.checked = checked;
        invalidate();
    }

    /** 체크 값 토글 */
    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
