/*
 * An EditText that, after its normal drawing, strokes a one-pixel white line along its bottom
 * edge.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

  private Paint mPaint = new Paint();

  public MyEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setColor(Color.WHITE);
  }

  @Override
  public void onDraw(Canvas canvas){    
    super.onDraw(canvas);  
    // The line sits at height - 1, the last pixel row, so it stays inside the view's bounds.
    canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
  } 
}
