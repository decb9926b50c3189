package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Plots lines of LinePoint values, fills under each with a fading white gradient and reports taps
 * on points through OnPointClickedListener.
 */
public class LineGraph extends View {

    private int mYNum     = 10;
    
    private int mColorLine  = 0xFF26449A;
    private int mColorPoint = 0xFF26449A;
    private int mColorText  = 0xFF26449A;

    /**
     * Integer.MAX_VALUE keeps every point index below the threshold until setSubValue is called.
     */
    private int mSubValue = Integer.MAX_VALUE;
	
    private DecimalFormat df;
    private float scale;
    private int padding; // padding is added up at the end of each axis
    private int lineWidth; // the width of the plotted lines
    private int pointRadius; // the radius of the point action mark
    private int textSize; // the text size for the Y axis
    private int hTextSize; // the text size for the bottom text
    private int selectRadius;
    private String unit;

    private ArrayList<Line> lines = new ArrayList<Line>();
    private Paint paint = new Paint();

    private float minY = 0f;
    private float minX = 0f;
    private float maxY = 0f;
    private float maxX = 0f;
    private boolean isMaxYUserSet = false;

    private int lineToFill = -1;
    private Bitmap fullImage;
    private int indexSelected = -1;
   
    private OnPointClickedListener listener;

    /**
     * Constructor
     * 
     * @param context
     */
    public LineGraph(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
        // Sizes are dp values scaled by density and rounded, e.g. padding 30 at density 2 gives 60
        // px.
        padding = (int) (30 * scale + 0.5f);
        lineWidth = (int) (1 * scale + 0.5f);
        pointRadius = (int) (2.5 * scale + 0.5);
        textSize = (int) (12 * scale + 0.5f);
        hTextSize = (int) (12 * scale + 0.5f);
        selectRadius = (int) (15 * scale + 0.5f);
        // One decimal and at least one integer digit: 30 prints as 30.0, 0.5 as 0.5.
        df = new DecimalFormat("#0.0");
    }

    /**
     * @param label
     *            the y-axis label
     */
    public void setUnit(String label) {
        unit = label;
    }

    /**
     * The selected index refers to the old points, so it is reset along with them.
     */
    public void removeAllLines() {
        indexSelected = -1;
        while (lines.size() > 0) {
            lines.remove(0);
        }
        postInvalidate();
    }

    /**
     * @param line
     *            the Line object that replaces all existing lines
     */
    public void addLine(Line line) {
        removeAllLines();
        lines.add(line);
        postInvalidate();
    }

    /**
     * @return a list of all the Line objects
     */
    public ArrayList<Line> getLines() {
        return lines;
    }

    /**
     * @param indexOfLine
     *            line index to set as the opaque line
     */
    public void setLineToFill(int indexOfLine) {
        lineToFill = indexOfLine;
        postInvalidate();
    }
    public int getLineToFill() {
        return lineToFill;
    }

    /**
     * Stores the caller's list itself. Unlike addLine, it neither resets the selection nor asks
     * for a redraw.
     */
    public void setLines(ArrayList<Line> lines) {
        this.lines = lines;
    }

    /**
     * @return a Line object
     * @param index
     *            the specific index of the Line
     */
    public Line getLine(int index) {
        return lines.get(index);
    }

    /**
     * @return the number of lines present
     */
    public int getSize() {
        return lines.size();
    }

    /**
     * Initializes the Graph Use after all the Line objects are added
     */
    public void init() {
        indexSelected = -1;
        postInvalidate();
    }

    /**
     * @param min
     *            set the graph scale to start at min
     * @param max
     *            set the graph scale to end at max
     */
    public void setRangeY(float min, float max) {
        // One flag covers both ends. Once it is set, getMinY and getMaxY return these values and
        // stop scanning the points.
        minY = min;
        maxY = max;
        isMaxYUserSet = true;
    }

    /**
     * @return the maximum Y value handled by the graph scale
     */
    public float getMaxY() {
        // Needs at least one line. The scan also overwrites the maxY field.
        if (!isMaxYUserSet) {
            maxY = lines.get(0).getPoint(0).getY();
            for (Line line : lines) {
                for (LinePoint point : line.getPoints()) {
                    if (point.getY() > maxY)
                        maxY = point.getY();
                }
            }
            return maxY;
        } else {
            return maxY;
        }
    }

    /**
     * @return the minimum Y value handled by the graph scale
     */
    public float getMinY() {
        if (!isMaxYUserSet) {
            float min = lines.get(0).getPoint(0).getY();
            for (Line line : lines) {
                for (LinePoint point : line.getPoints()) {
                    if (point.getY() < min)
                        min = point.getY();
                }
            }
            // The scanned minimum is cached in minY as well.
            minY = min;
            return minY;
        } else {
            return minY;
        }
    }

    /**
     * @return the maximum X value of a line
     */
    public float getMaxX() {
        // Largest X over all lines; the list must not be empty.
        float max = lines.get(0).getPoint(0).getX();
        for (Line line : lines) {
            for (LinePoint point : line.getPoints()) {
                if (point.getX() > max)
                    max = point.getX();
            }
        }
        maxX = max;
        return maxX;

    }

    /**
     * @return the minimum X value of a line
     */
    public float getMinX() {
        // Smallest X over all lines; the list must not be empty.
        float max = lines.get(0).getPoint(0).getX();
        for (Line line : lines) {
            for (LinePoint point : line.getPoints()) {
                if (point.getX() < max)
                    max = point.getX();
            }
        }
        maxX = max;
        return maxX;

    }

    public void setSubValue(int value){
    	mSubValue = value;
    }

    /**
     * The onDraw function drawing of the graph
     */
    public void onDraw(Canvas canvas) {
        
        // Reset the paint
        paint.reset();
        Path path = new Path();


       
        // assign padding to the side of X-Axis
        float startPadding = padding;
        float endPadding = padding;
        // The extra 50 on the left is raw pixels, not scaled by density, and leaves room for the Y
        // labels.
        float leftPadding = padding + 50;

        float yLinePadding = 20;
        float outlineXPadding = 10;
        
        // Plot area: the height less padding at top and bottom, the width between leftPadding and
        // the right padding.
        float height = getHeight() - startPadding - endPadding;
        float width = getWidth() - leftPadding - padding;
        // iterate through each Line

        for (Line lines2 : lines) {
            int innercount = 0;
            // initial X,Y that we start drawing from
            float initX = 0, initY = 0, currentX = 0, currentY = 0;
            float diffY = getMaxY() - getMinY();

            float maxY = getMaxY(), minY = getMinY(), maxX = getMaxX(), minX = getMinX();
           
            
            // draw horizontal lines with reference values and includes the Y
            // axis values on each line
            // 控制纵坐标线的间隔,粗细
            paint.setStrokeWidth(1);
            paint.setTextSize(textSize);
            paint.setColor(0xFFFFFFFF);

            // draw y axis label
            if (unit != null)
                canvas.drawText(unit, 5, startPadding / 3, paint);

            // draw axis line
            paint.setColor(0xFFFFFFFF);
            // draw YLineToX
            canvas.drawLine(padding + yLinePadding , getHeight() - padding - height - 2 * outlineXPadding, padding + yLinePadding, getHeight(), paint);

            // draw X horizontal lines
            for (int i = 0; i <= mYNum; i++) {
                // Gridline i of mYNum sits i/mYNum of the way up from the bottom padding. Its
                // label is minY plus that fraction of the range, so 0 to 30 gives labels 0.0, 3.0 … 30.0.
                float liney = getHeight() - padding - (i / (float) mYNum) * height;
                paint.setColor(mColorText);               
                canvas.drawText(df.format(minY + (i / (float) mYNum) * (maxY - minY)), 0, 5 + liney, paint);
                paint.setColor(0xFFFFFFFF);
                canvas.drawLine( padding, liney, padding + yLinePadding, liney, paint);
               //draw outline X
                paint.setColor(0x7DFFFFFF);
                canvas.drawLine(leftPadding - outlineXPadding, liney,  getWidth() - padding + outlineXPadding, liney, paint);
            }

            // draw a vertical grid line at each point
            for (int i = 0; i < lines2.getPoints().size(); i++) {
                LinePoint point = lines2.getPoints().get(i);
                float yPercent = (point.getY() - minY) / (diffY);

                float diffX = maxX - minX;
                float xPercent = (point.getX() - minX) / (diffX);

                // If every Y equals minY, 0/0 gives NaN. Setting it to 0 puts those points on the
                // bottom line.
                if (Float.isNaN(yPercent))
                    yPercent = 0;
                if (Float.isNaN(xPercent))
                    xPercent = 0.5f;

               
                if (innercount == 0) {
                    currentX = leftPadding + (xPercent * width);
                    currentY = getHeight() - startPadding - (height * yPercent);

                    initX = currentX;
                    initY = currentY;

                } else {
                    currentX = leftPadding + (xPercent * width);
                    currentY = getHeight() - startPadding - (height * yPercent);                    
                     
                    initY = currentY;
                    initX = currentX;
                }
              // draw outline yLines
                paint.setColor(0x7DFFFFFF);
                canvas.drawLine(initX, getHeight() - padding - height - outlineXPadding, initX, getHeight() - startPadding + outlineXPadding, paint);
            }

            
            paint.reset();
            Path mybitmappath = new Path();
            Paint myPaint = new Paint();
            myPaint.setAntiAlias(true);
            myPaint.setStyle(Paint.Style.FILL);
            
            // Move to the appropriate position on the canvas
            mybitmappath.moveTo(leftPadding, getHeight() - startPadding);            

            // draw Point Line
            paint.setColor(mColorLine);
            paint.setStrokeWidth(lineWidth);
            for (int i = 0; i < lines2.getPoints().size(); i++) {
                LinePoint point = lines2.getPoints().get(i);
                float yPercent = (point.getY() - minY) / (diffY);

                float diffX = maxX - minX;
                float xPercent = (point.getX() - minX) / (diffX);

                if (Float.isNaN(yPercent))
                    yPercent = 0;
                if (Float.isNaN(xPercent))
                    xPercent = 0.5f;

                // Each pass adds the previous point to the fill path, so the path trails by one
                // point. The last point is appended after the loop.
                if (innercount == 0) {
                    currentX = leftPadding + (xPercent * width);
                    currentY = getHeight() - startPadding - (height * yPercent);
                    initX = currentX;
                    initY = currentY;

                } else {
                    currentX = leftPadding + (xPercent * width);
                    currentY = getHeight() - startPadding - (height * yPercent); 
                    //Draw path for image
                    mybitmappath.lineTo(initX, initY); 
                    
                    //Draw line to actual drawing canvas
                
					canvas.drawLine(initX, initY, currentX, currentY,
							paint);
                    initY = currentY;
                    initX = currentX;
                }
               
                innercount++;
            }
            
            // draw gradient fill under the line
            mybitmappath.lineTo(currentX, currentY);
            // Adds the last point, then drops to the bottom right so close() shuts the shape back
            // at the start.
            mybitmappath.lineTo(getWidth() - padding , getHeight() - startPadding);
            mybitmappath.close();
            
            // White at alpha 0x77 at the top, fading to transparent at the bottom of the view.
            LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, getHeight(),
                    new int[] {0x77FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.REPEAT);
            myPaint.setShader(mLinearGradient);
             canvas.drawPath(mybitmappath, myPaint);
        }

        // Draw all the Point TEXT after all Point LINES are drawn
        int index = 0;
        // index counts the shown points across lines in drawing order and is compared with
        // indexSelected from onTouchEvent.
        for (Line line : lines) {
            // Recomputed for each line. With a user range the values stay fixed; otherwise they
            // are rescanned from all lines.
            float diffY = getMaxY() - getMinY();
            float maxY = getMaxY(), minY = getMinY(), maxX = getMaxX(), minX = getMinX();
            float diffX = maxX - minX;
            paint.setColor(line.getColor());
            paint.setStrokeWidth(6);
            paint
                    .setStrokeCap(Paint.Cap.ROUND);
            float currentX = 0, currentY = 0;

            if (line.isShowingPoints())
                for (int i = 0; i < line.getPoints().size(); i++) {
                    LinePoint point = line.getPoints().get(i);
                    float yPercent = (point.getY() - minY) / (diffY);

                    float xPercent = (point.getX() - minX) / (diffX);
                 
                    if (Float.isNaN(yPercent))
                        yPercent = 0;
                    // A single distinct X gives 0/0; 0.5 centres the point.
                    if (Float.isNaN(xPercent))
                        xPercent = 0.5f;

                  
                    currentX = leftPadding + (xPercent * width);
                    currentY = getHeight() - startPadding - (height * yPercent);
                    if (i >= mSubValue)
                        paint.setColor(mColorLine);
                    else
                        paint.setColor(mColorLine);
                    canvas.drawCircle(currentX, currentY, pointRadius, paint);
                    
                    Path regionPath = new Path();
                    regionPath.addCircle(currentX, currentY, selectRadius, Path.Direction.CW);
                    point.setPath(regionPath);
                    // The hit area is the selectRadius circle clipped to a 60 px square. At
                    // density 3 the 45 px circle is cut back to ±30 px.
                    Region r = new Region((int)(currentX - 30), (int)(currentY - 30), (int)(currentX + 30), (int)(currentY + 30));
                    point.setRegion(r);
                    
                    paint.setTextSize(hTextSize);
                    paint.setColor(mColorText);
                    // The point name is centred under its X, on a baseline 5 px above the bottom
                    // edge.
                    canvas.drawText(point.getName(), currentX - paint.measureText(point.getName()) /2f, getHeight() - 5, paint);
                    
                    if (indexSelected == index) {
                        if (listener != null) {
                            if (indexSelected >= mSubValue) {
                                paint.setColor(0xffffffff);
                            } else {
                                paint.setColor(0xffffffff);
                            }
                        }
                    }
                    index++;
                }
        }
      
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    public boolean onTouchEvent(MotionEvent event) {
        Point p = new Point();
        p.x = (int) event.getX();
        p.y = (int) event.getY();

        // 判断当前点是否处于该点的区域内
        int index = 0;
        int indexLine = 0;
        Region r = new Region();
        for (Line lines2 : lines) {
        	int indexPoint = 0;
            for (LinePoint point : lines2.getPoints()) {               
                // Points without a hit area from an earlier draw are skipped but still counted, so
                // index and indexPoint keep their list positions.
                if (point.getPath() == null || point.getRegion() == null){  
                	indexPoint++;    
                	index++;         
                    continue;                
                }               
                r.setPath(point.getPath(), point.getRegion());
                // DOWN inside a point selects it. UP inside a point reports it to the listener,
                // whatever happened on DOWN.
                if (r.contains(p.x, p.y) && event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    indexSelected = index;                    
                } else if (event.getAction() == MotionEvent.ACTION_UP && r.contains(p.x, p.y)) {
                    if (listener != null) {
                        listener.onClick(indexLine,indexPoint, point.getName(), point.getY());
                    }
                }
                indexPoint++;
                index++;
            }
            indexLine++;
        }
        // Only DOWN and UP ask for a redraw; MOVE changes nothing here.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            postInvalidate();
        }
       
        // Consuming DOWN is what makes the view receive the matching UP.
        return true;
    }
    

    // 将sp值转换为px值，保证文字大小不变
  public void setHTextSize(int textSize){  
    // Multiplies by density and rounds, e.g. 12 at density 2 gives 24 px.
    hTextSize = (int) (textSize * scale + 0.5f);  
  }

    public void setOnPointClickedListener(OnPointClickedListener listener) {
        this.listener = listener;
    }

    /**
     * lineIndex is the position in the line list and index the position within that line; y is the
     * point's Y value.
     */
    public interface OnPointClickedListener {
        public abstract void onClick(int lineIndex, int index, String title, float y);
    }
}
