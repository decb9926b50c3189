/*
 * Draws a ten-point line chart over a labelled grid and lets the user drag each point up or down
 * to change its value. onDraw turns the values in mYValue into screen positions in mPoints.
 * onTouchEvent hit-tests those positions on ACTION_DOWN, then rewrites the chosen value on each
 * ACTION_MOVE and calls invalidate so the next draw moves the point. Touches therefore rely on a
 * draw having already filled mPoints.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragLineGraph extends View {

  private Paint paintText, paintLine,paintPoint,paintBg;
  private Path path;
  private int mYValue[] = {24,25,26,27,27,27,27,27,26,26}; 
  private Point mPoints[] = new Point[10];
  private int mPerHeight;
  private int mIndex =-1;
  private int mLeftWidth;
  /**
   * Static and shared by every instance; dip2px reads it rather than its context argument, so init
   * sets it first.
   */
  private static float mDensity;

  private int pointRadius = 3;
  private int mTextSize = 10;
  private int mHLineWidth = 10;
  private int mTextPadding = 3;
  private int mTextColor = Color.WHITE;
  
  public DragLineGraph(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  private void init(Context context) {

    mDensity = context.getResources().getDisplayMetrics().density;;

      mTextSize = dip2px(context, mTextSize);
      mHLineWidth = dip2px(context, mHLineWidth);
      mTextPadding = dip2px(context, mTextPadding);
      pointRadius = dip2px(context, pointRadius);
      
      // At density 2 the margin is 20 + 6 + 20 = 46 px, for the label, the gap and the ticks.
      mLeftWidth = mTextSize + mTextPadding + mHLineWidth;
    paintText = new TextPaint();

    paintText.setAntiAlias(true);
    paintText.setStrokeWidth(1);
    paintText.setColor(0xFF3B58A7);
    paintText.setTextSize(mTextSize);

    paintLine = new Paint();
    paintLine.setAntiAlias(true);
    paintLine.setStyle(Paint.Style.STROKE);
    paintLine.setStrokeWidth(1);
    paintLine.setColor(Color.WHITE);

    paintBg = new Paint();
    paintBg.setAntiAlias(true);
    paintBg.setStyle(Paint.Style.FILL);
    
    paintPoint = new Paint();
    paintPoint.setAntiAlias(true);
    paintPoint.setStyle(Paint.Style.FILL);
    paintPoint.setStrokeWidth(1);
    paintPoint.setColor(Color.WHITE);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int perWidth,textWidth,i,textHeight;
    canvas.save();
    int ww = getWidth();
    int hh = getHeight(); 
    // Rows are whole pixels, e.g. 360 px gives 20; rows 1 to 16 carry ticks and row 17 is the fill
    // baseline.
    mPerHeight = (int) (hh / 18);
    textWidth = (int) Layout.getDesiredWidth("00", (TextPaint) paintText);
    textHeight= getFontHeight(mTextSize)/4;

    for(i=0;i<8;i++)
      canvas.drawText(String.valueOf(30-2*i), 0, mPerHeight*2*(i+1)+textHeight, paintText);

    // draw vertical line
    canvas.drawLine(mLeftWidth, 0, mLeftWidth, hh, paintLine);

    // Points sit at columns 1 to 10 of 11, and gridlines span from 0.5 to 10.5 columns.
    perWidth = (ww- mLeftWidth) / 11;
    //up
    canvas.drawLine(mLeftWidth+ perWidth/2, mPerHeight, (float) (mLeftWidth+ perWidth * 10.5), mPerHeight, paintLine);

    // Odd rows get a half tick; even rows, which carry labels, get a full tick and a gridline.
    for (i = 1; i <= 16; i++) {
      if(i%2 ==1)
        canvas.drawLine(mLeftWidth, mPerHeight * i, mLeftWidth - mHLineWidth/2, mPerHeight * i, paintLine);
      else{
        canvas.drawLine(mLeftWidth, mPerHeight * i, mLeftWidth-mHLineWidth, mPerHeight * i, paintLine);
        canvas.drawLine(mLeftWidth + perWidth/2, mPerHeight * i, (float) (mLeftWidth+ perWidth * 10.5), mPerHeight*i, paintLine);
      }
    }
    for (i = 1; i <= 10; i++) {
      canvas.drawLine(mLeftWidth + perWidth * i, 0, mLeftWidth + perWidth * i, hh - mPerHeight, paintLine);
    }

    int bottomOfLine = mPerHeight * 16;
    for (i = 1; i <= 10; i++) {
      mPoints[i-1]= new Point();
      mPoints[i-1].x = mLeftWidth + perWidth * i;
      // Value 16 sits on row 16 and each unit is one row higher, so 27 gives 16 - 11 = 5 rows,
      // which is y = 100 with 20 px rows.
      mPoints[i-1].y = bottomOfLine - mPerHeight * (mYValue[i-1] -16);
    }
    for (i = 1; i <= 10; i++) {
      canvas.drawText(String.valueOf(i), mLeftWidth + perWidth * i - textWidth / 2, hh, paintText);
    }

    // draw Point rightly
    
    for(i=1;i<=10;i++)
      canvas.drawCircle(mPoints[i-1].x , mPoints[i-1].y, pointRadius, paintPoint);
    
    path = new Path();
    path.moveTo(mPoints[0].x, mPoints[0].y);
    for(i=1;i<10;i++){
      path.lineTo(mPoints[i].x, mPoints[i].y);
    }
    canvas.drawPath(path, paintLine);

    Path mPathBg = new Path();
    mPathBg.moveTo(mPoints[0].x, mPoints[0].y);
    for(i=1;i<10;i++){
      mPathBg.lineTo(mPoints[i].x, mPoints[i].y);
    }
    // Dropping to the row-17 baseline under the last and first columns closes the area that the
    // gradient fills.
    mPathBg.lineTo(mLeftWidth + perWidth*10, hh-mPerHeight);
    mPathBg.lineTo(mLeftWidth + perWidth*1, hh-mPerHeight);
    mPathBg.close();
    
    // gradient fill under the curve
    LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, hh,
        new int[] {0x77FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.REPEAT);
    paintBg.setShader(mLinearGradient);
    canvas.drawPath(mPathBg, paintBg);
    
    canvas.restore();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Point p = new Point();
    p.x = (int) event.getX();
    p.y = (int) event.getY();

    // A press away from every point gives -1, so the moves that follow are ignored.
    if(event.getAction() == MotionEvent.ACTION_DOWN)
      mIndex = getPointIndex(p);

    if((event.getAction() ==  MotionEvent.ACTION_MOVE) && (mIndex !=-1)){
      int level;
      // Clamping keeps values between 16 and 31; with 20 px rows, y = 95 gives (95 + 20) / 20 = 5,
      // so value 27.
      level = (int) ((p.y + mPerHeight )/ mPerHeight);
      if(level< 1) level= 1;
      if(level> 16) level= 16;
      mYValue[mIndex] = 32-level;
      invalidate();
    }
    // Consuming ACTION_DOWN keeps ACTION_MOVE events coming.
    return true;
  }

  private int getPointIndex(Point p){
    int i;
    for(i=0; i<10;i++){
      // The touch radius is four times the drawn radius, and the lowest matching index wins.
      if ((Math.pow(mPoints[i].x - p.x, 2) + Math.pow(mPoints[i].y - p.y, 2)) < Math.pow(pointRadius*4, 2)) {
        return i;
      }
    }
    return -1;
  }

  public int getFontHeight(float fontSize) {
      Paint paint = new Paint(); 
      paint.setTextSize(fontSize);
      Paint.FontMetrics fm = paint.getFontMetrics();
      return (int)Math.ceil(fm.descent - fm.top) + 2; 
  }
  
  public static int dip2px(Context context, float dpValue) {  
      // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
      return (int) (mDensity * dpValue + 0.5f);  
  } 
  
  public void setYValues(int[] yvalue){
    // The array is kept, not copied, and onDraw reads indices 0 to 9, so it needs ten or more
    // entries.
    mYValue = yvalue;
  }
  
  public int[] getYValues(){
    return mYValue;
  }
}
