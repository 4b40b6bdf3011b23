package com.priretec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomPaintView extends View {

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Paint paint = new Paint();
    public final Rect cellRect = new Rect();

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // 짧은 변을 16 등분합니다.
        int cellSize = Math.max(1, Math.min(width, height) / 16);
        int colorBright = Color.rgb(110, 170, 220);
        int colorDark = Color.rgb(130, 220, 150);

        // 셀 클래스 초기화
        cellRect.set(0, 0, cellSize, cellSize);

        // 수직 루프
        for(int i = 0; i < height / cellSize + 1; i++) {
            // 수평 루프
            boolean flag = false;
            // 짝수/홀수 행을 홀수로 결정합니다.
            if (i % 2 == 1) flag = true;
            // 오프셋을 설정합니다. (y 변수만 셀 수만큼 높이가 증가합니다.)
            cellRect.offsetTo(0, i * cellSize);
            // One extra column covers the partial cell at the right edge; the canvas clips the
            // overflow.
            for(int j = 0; j < width / cellSize + 1; j++) {
                // 홀수/짝수셀 색상을 설정합니다. 0,1,0,1로 표현됩니다.
                paint.setColor(flag ? colorBright : colorDark);
                canvas.drawRect(cellRect, paint);
                // 오프셋 수평 변수를 셀 수 만큼 넓혀가며 true <-> false 상태로 변환합니다.
                cellRect.offset(cellSize, 0);
                flag = !flag;
            }
        }
    }
}
