/*
 * Draws a sliding-block board of four columns and five rows and lets the user drag pieces one cell
 * at a time. The host must call init after layout, because init sizes the cell from the view width
 * and builds the paints, listener and board outline. It must then call initData, which turns each
 * piece's grid position into a pixel rectangle. Touch events pick a piece on down, step it through
 * move and canMove while dragging, and check for a win on lift. Each piece's grid fields and its
 * rectangle are kept in step, because canMove reads the grid while onDraw and hit tests read the
 * rectangles.
 */
package com.mirevik.puzzle.hld;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;

public class GameView extends View {
    private static final String TAG="GameView";
    private Paint fontPaint;
    private Paint linePaint;
    private Path boardRectPath;
    private Paint boardLinePaint;
    private Paint piecePaint;
    private Paint currentPiecePaint;
    private Paint pieceBGPaint;
    /**
     * Holds the array passed to initData, so moves change the caller's Piece objects in place;
     * canMove tells pieces apart by who, so who must differ between pieces.
     */
    private Piece[] pieces;
    /**
     * Content size inside the padding, set by init; exportSVG uses it for the viewport.
     */
    private int viewWidth,viewHeight;
    int countStep=0;
    int adsorb=20;

    private boolean inited=false;
    // 矩形的宽
    private float perLen;
    // 矩形内线的偏移
    private int offsetInnerLine;
    // 矩形外线的偏移
    private int offsetOuterLine;
    private Drawable arrawDown;
    /**
     * Fill color per piece type; Piece.type indexes this array, so it must lie in 0..9.
     */
    private int[] colors=new int[10];


    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must follow init: with perLen still 0 every rectangle would be empty at the origin.
     */
    public void initData(Piece[] pieces){
        this.pieces=pieces;

        for(int i=0;i<pieces.length;i++){
            // An offset value other than 1 insets the left or top edge by perLen divided by it,
            // e.g. perLen 200 and offsetX 4 give a 50 px inset, while 1 gives none; the right and
            // bottom edges stay on the cell grid.
            int offsetX=pieces[i].offsetX!=1?(int)(perLen/pieces[i].offsetX):0;
            int offsetY=pieces[i].offsetY!=1?(int)(perLen/pieces[i].offsetY):0;
            pieces[i].rect=new RectF(pieces[i].areaX*perLen+offsetX,pieces[i].areaY*perLen+offsetY,(pieces[i].areaX+pieces[i].areaW)*perLen,(pieces[i].areaY+pieces[i].areaH)*perLen);
        }

        // onDraw draws nothing until this flag is set.
        inited=true;
        invalidate();
    }

    /**
     * Reads getWidth and getHeight, so it yields a usable cell size only once the view has been
     * laid out; every size derives from the width, e.g. an 800 px content width gives perLen 200.
     */
    public void init(GameListener listener){
        gameListener=listener;
        // Index 0 is the type that isWin looks for.
        colors[0]= Color.rgb(238,82,83);
        colors[1]=Color.rgb(72,219,251);
        colors[2]=Color.rgb(72,219,251);
        colors[3]=Color.rgb(254,202,87);
        colors[4]=Color.rgb(255,234,167);
        colors[5]=Color.rgb(250,177,160);
        colors[6]=Color.rgb(255,118,117);
        colors[7]=Color.rgb(253,121,168);
        colors[8]=Color.rgb(225,112,85);
        colors[9]=Color.rgb(178,190,195);

        // Piece rectangles live in this padded content space, and onDraw translates by the start
        // and top padding to match.
        viewWidth=getWidth()-getPaddingStart()-getPaddingEnd();
        viewHeight=getHeight()-getPaddingBottom()-getPaddingTop();

        perLen=viewWidth/4f;

        adsorb=(int)(perLen/2);
        fontPaint = PaintUtils.createTextPaint(Color.BLACK, Paint.Align.CENTER,perLen/2f);
        piecePaint = PaintUtils.createStrokePaint(Color.DKGRAY, getResources().getDimensionPixelOffset(R.dimen.dp4));
        offsetInnerLine=getResources().getDimensionPixelOffset(R.dimen.dp8);
        offsetOuterLine=getResources().getDimensionPixelOffset(R.dimen.dp2);
        currentPiecePaint = PaintUtils.createStrokePaint(Color.rgb(84,160,255), getResources().getDimensionPixelOffset(R.dimen.dp4));
        PaintUtils.addBlurMask(currentPiecePaint, getResources().getDimensionPixelOffset(R.dimen.dp2), BlurMaskFilter.Blur.INNER);
        pieceBGPaint=PaintUtils.createFillPaint(Color.YELLOW);
        linePaint = PaintUtils.createStrokePaint(Color.BLACK, getResources().getDimensionPixelOffset(R.dimen.dp1));
        int offsetBoardPadding=getResources().getDimensionPixelOffset(R.dimen.dp10);
        // Open outline in whole-view coordinates: it starts on the bottom edge one cell in from
        // the left, runs round the left, top and right sides, and stops one cell in from the
        // right, leaving a bottom gap over the middle two columns.
        boardRectPath=new Path();
        boardRectPath.moveTo(getPaddingLeft()+perLen,getHeight()-getPaddingBottom());
        boardRectPath.lineTo(offsetBoardPadding,getHeight()-getPaddingBottom());
        boardRectPath.lineTo(offsetBoardPadding,offsetBoardPadding);
        boardRectPath.lineTo(getWidth()-offsetBoardPadding,offsetBoardPadding);
        boardRectPath.lineTo(getWidth()-offsetBoardPadding,getHeight()-getPaddingBottom());
        boardRectPath.lineTo(getWidth()-perLen-getPaddingEnd(),getHeight()-getPaddingBottom());
        boardLinePaint=PaintUtils.createStrokePaint(Color.DKGRAY,getResources().getDimensionPixelOffset(R.dimen.dp8));

        arrawDown=ContextCompat.getDrawable(getContext(),R.drawable.ic_arrow_downward_black_24dp);
        int widthArray=getResources().getDimensionPixelOffset(R.dimen.dp48);
        // The arrow is centered horizontally on the bottom edge, under that gap.
        arrawDown.setBounds((getWidth()-widthArray)/2,getHeight()-widthArray,(getWidth()+widthArray)/2,getHeight());
    }
    /**
     * Returns Android vector drawable XML rather than SVG: the viewport is the content size plus
     * the padding on both sides, and each piece becomes a closed four-corner path shifted by that
     * padding. Needs initData first, since it reads every piece's rectangle.
     */
    public String exportSVG(){
        int padding=getResources().getDimensionPixelOffset(R.dimen.dp10);
        StringBuilder result=new StringBuilder();
        result.append("<vector android:height=\"30dp\" android:viewportHeight=\"")
                .append(viewHeight+padding+padding)
                .append("\" android:viewportWidth=\"")
                .append(viewWidth+padding+padding)
                .append("\" android:width=\"24dp\" xmlns:android=\"http://schemas.android.com/apk/res/android\">\n");
        for (Piece p:pieces){
            // Drops the alpha byte and prints RGB as six hex digits, e.g. Color.rgb(238,82,83)
            // becomes #EE5253.
            String color=String.format("#%06X", (0xFFFFFF & colors[p.type]));
            result.append("<path android:fillColor=\"")
                    .append(color)
                    .append("\" android:pathData=\"")
                    .append("M"+(p.rect.left+padding))
                    .append(","+(p.rect.top+padding))
                    .append(" L"+(p.rect.right+padding))
                    .append(","+(p.rect.top+padding))
                    .append(" L"+(p.rect.right+padding))
                    .append(","+(p.rect.bottom+padding))
                    .append(" L"+(p.rect.left+padding))
                    .append(","+(p.rect.bottom+padding))
                    .append(" z")
                    .append("\" android:strokeWidth=\"20\" android:strokeColor=\"#000000\" />");
        }
        result.append("</vector>");
        return result.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(inited){

            // The board outline and arrow are drawn before the translate, so they use whole-view
            // coordinates.
            canvas.drawPath(boardRectPath,boardLinePaint);
            arrawDown.draw(canvas);
            canvas.save();
            // Shifts into the padded content space that piece rectangles and touch coordinates
            // share; restore undoes it.
            canvas.translate(getPaddingStart(),getPaddingTop());
            for (Piece p:pieces){
                // The fill paint is shared, so its color is reset for each piece.
                pieceBGPaint.setColor(colors[p.type]);
                canvas.drawRect(p.rect,pieceBGPaint);

                // Outer bevel inset by offsetOuterLine, white on the left and top and gray on the
                // right and bottom; the inner line inset by offsetInnerLine then swaps the shades.
                piecePaint.setColor(Color.WHITE);
                canvas.drawLine(p.rect.left+offsetOuterLine,p.rect.bottom-offsetOuterLine,p.rect.left+offsetOuterLine,p.rect.top+offsetOuterLine,piecePaint);
                canvas.drawLine(p.rect.left+offsetOuterLine,p.rect.top+offsetOuterLine,p.rect.right-offsetOuterLine,p.rect.top+offsetOuterLine,piecePaint);

                piecePaint.setColor(Color.GRAY);
                canvas.drawLine(p.rect.right-offsetOuterLine,p.rect.top+offsetOuterLine,p.rect.right-offsetOuterLine,p.rect.bottom-offsetOuterLine,piecePaint);
                canvas.drawLine(p.rect.right-offsetOuterLine,p.rect.bottom-offsetOuterLine,p.rect.left+offsetOuterLine,p.rect.bottom-offsetOuterLine,piecePaint);

                linePaint.setColor(Color.DKGRAY);
                canvas.drawLine(p.rect.left+offsetInnerLine,p.rect.bottom-offsetInnerLine,p.rect.left+offsetInnerLine,p.rect.top+offsetInnerLine,linePaint);
                canvas.drawLine(p.rect.left+offsetInnerLine,p.rect.top+offsetInnerLine,p.rect.right-offsetInnerLine,p.rect.top+offsetInnerLine,linePaint);
                linePaint.setColor(Color.WHITE);
                canvas.drawLine(p.rect.right-offsetInnerLine,p.rect.top+offsetInnerLine,p.rect.right-offsetInnerLine,p.rect.bottom-offsetInnerLine,linePaint);
                canvas.drawLine(p.rect.right-offsetInnerLine,p.rect.bottom-offsetInnerLine,p.rect.left+offsetInnerLine,p.rect.bottom-offsetInnerLine,linePaint);
            }


            // The selected piece is outlined after all fills so it sits on top.
            if(currentIndex!=-1){
                canvas.drawRect(pieces[currentIndex].rect,currentPiecePaint);
            }

            canvas.restore();
        }

    }
    /**
     * Drag anchor in content coordinates, moved to the finger after every step so each step needs
     * a fresh half cell of travel.
     */
    int downX,downY;
    /**
     * -1 means no piece is selected.
     */
    private int currentIndex=-1;
    boolean isWin=false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Subtracting the padding puts the touch in the same space as the piece
                // rectangles.
                downX=(int)event.getX()-getPaddingStart();
                downY=(int)event.getY()-getPaddingTop();

                // Cleared first so a touch on empty space drops the previous highlight; the loop
                // then takes the first rectangle containing the point.
                currentIndex=-1;
                for (int i=0;i<pieces.length;i++){
                    if(pieces[i].rect.contains(downX, downY)){
                        currentIndex=i;
                        Log.d(TAG, currentIndex+" "+pieces[currentIndex].who);
                        break;
                    }
                }

                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if(currentIndex==-1)
                    return true;
                int moveX=(int)event.getX()-getPaddingStart();
                int moveY=(int)event.getY()-getPaddingTop();
                // Steps only once the finger is more than half a cell from the anchor; e.g. with
                // perLen 200 a 101 px drag makes one step, and a long drag makes several, one per
                // re-anchor.
                int dis=getDistance(downX,downY,moveX,moveY);
                if(dis>perLen/2){
                    move(moveX,moveY);
                    // The anchor moves even when canMove refused the step, so a blocked drag does
                    // not keep retrying from the old point.
                    downX=moveX;
                    downY=moveY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if(currentIndex!=-1){
                    // 结束一个移动
                    isWin();
                    invalidate();
                }
                return true;
        }
        return true;
    }

    /**
     * moveX and moveY are the new point, and the fields downX and downY are the anchor. The
     * dominant axis picks the direction. An exact diagonal goes left or right, since only the
     * horizontal tests use >=.
     */
    private void move(int moveX,int moveY){
        if(this.downY>moveY&&this.downY-moveY>Math.abs(this.downX-moveX)){
            Log.d(TAG,"UP");
            if(canMove(Direction.TOP)){
                // Grid position and rectangle change together by one cell; canMove reads the
                // first, drawing and hit tests the second.
                pieces[currentIndex].areaY--;
                pieces[currentIndex].rect.offset(0,-perLen);
            }
        }else if(this.downX>moveX&&this.downX-moveX>=Math.abs(this.downY-moveY)){
            Log.d(TAG,"LEFT");
            if(canMove(Direction.LEFT)){
                pieces[currentIndex].areaX--;
                pieces[currentIndex].rect.offset(-perLen,0);
            }
        }else if(moveY>this.downY&&moveY-this.downY>Math.abs(this.downX-moveX)){
            Log.d(TAG,"DOWN");
            if(canMove(Direction.BOTTOM)){
                pieces[currentIndex].areaY++;
                pieces[currentIndex].rect.offset(0,perLen);
            }
        }else if(moveX>this.downX&&moveX-this.downX>=Math.abs(this.downY-moveY)){
            Log.d(TAG,"RIGHT");
            if(canMove(Direction.RIGHT)){
                pieces[currentIndex].areaX++;
                pieces[currentIndex].rect.offset(perLen,0);
            }
        }
    }

    /**
     * Works on the piece at currentIndex, so one must be selected. It first tests the board edge,
     * then looks for any other piece, found by a different who, lying in the next row or column
     * against the selected piece. Only a span of 2 checks both of the selected piece's columns or
     * rows; any other span is tested on its first one only. BACK and any other value return false.
     */
    public boolean canMove(Direction direction){
        switch (direction){
            case TOP:
                if(pieces[currentIndex].areaY==0)
                    return false;
                for (Piece p:pieces){
                    if(p.who!= pieces[currentIndex].who){
                        for (int i=0;i<p.areaW;i++){
                            if(pieces[currentIndex].areaW==2){
                                // Blocked when p's bottom edge equals the selected top row in a
                                // shared column; e.g. selected at (1,2) with width 2 and p at
                                // (2,0) with height 2: 0+2 equals 2 and column 2 equals 1+1, so
                                // the step up is refused.
                                if(pieces[currentIndex].areaX==p.areaX+i&&pieces[currentIndex].areaY==p.areaY+p.areaH){
                                    return false;
                                }else if(pieces[currentIndex].areaX+1==p.areaX+i&&pieces[currentIndex].areaY==p.areaY+p.areaH)
                                    return false;

                            }else{
                                if(pieces[currentIndex].areaX==p.areaX+i&&pieces[currentIndex].areaY==p.areaY+p.areaH)
                                    return false;

                            }

                        }
                    }
                }
                return true;
            case RIGHT:
                // The board's right edge is column 4.
                if(pieces[currentIndex].areaX+pieces[currentIndex].areaW==4)
                    return false;
                for (Piece p:pieces){
                    if(p.who!= pieces[currentIndex].who){
                        for (int i=0;i<p.areaH;i++){

                            if(pieces[currentIndex].areaH==2){
                                // Blocked when p starts in the column just right of the selected
                                // piece and covers one of its rows.
                                if(pieces[currentIndex].areaY==p.areaY+i&&pieces[currentIndex].areaX+ pieces[currentIndex].areaW==p.areaX){
                                    return false;
                                }else if(pieces[currentIndex].areaY+1==p.areaY+i&&pieces[currentIndex].areaX+ pieces[currentIndex].areaW==p.areaX)
                                    return false;
                            }else{
                                if(pieces[currentIndex].areaY==p.areaY+i&&pieces[currentIndex].areaX+ pieces[currentIndex].areaW==p.areaX)
                                    return false;
                            }

                        }
                    }
                }
                return true;
            case BOTTOM:
                // The bottom edge of a piece may not pass row 5.
                if(pieces[currentIndex].areaY+pieces[currentIndex].areaH==5)
                    return false;
                for (Piece p:pieces){
                    if(p.who!= pieces[currentIndex].who){
                        for (int i=0;i<p.areaW;i++){

                            if(pieces[currentIndex].areaW==2){
                                // Blocked when p starts in the row just below the selected piece
                                // and covers one of its columns.
                                if(pieces[currentIndex].areaX==p.areaX+i&&pieces[currentIndex].areaY+pieces[currentIndex].areaH==p.areaY){
                                    return false;
                                }else if(pieces[currentIndex].areaX+1==p.areaX+i&&pieces[currentIndex].areaY+pieces[currentIndex].areaH==p.areaY)
                                    return false;
                            }else{
                                if(pieces[currentIndex].areaX==p.areaX+i&&pieces[currentIndex].areaY+pieces[currentIndex].areaH==p.areaY)
                                    return false;
                            }

                        }
                    }
                }
                return true;
            case LEFT:
                if(pieces[currentIndex].areaX==0)
                    return false;
                for (Piece p:pieces){
                    if(p.who!= pieces[currentIndex].who){
                        for (int i=0;i<p.areaH;i++){

                            if(pieces[currentIndex].areaH==2){
                                // Blocked when p ends at the selected piece's left column and
                                // covers one of its rows.
                                if(pieces[currentIndex].areaY==p.areaY+i&&pieces[currentIndex].areaX==p.areaX+p.areaW){
                                    return false;
                                }else if(pieces[currentIndex].areaY+1==p.areaY+i&&pieces[currentIndex].areaX== p.areaX+p.areaW)
                                    return false;

                            }else{
                                if(pieces[currentIndex].areaY==p.areaY+i&&pieces[currentIndex].areaX== p.areaX+p.areaW)
                                    return false;

                            }

                        }
                    }
                }
                return true;

        }
        return false;
    }

    /**
     * Calls the listener when the first type-0 piece sits at column 1, row 3; since it runs on
     * every finger lift with a selection, win fires again on later lifts while that holds.
     * gameListener must have been set by init.
     */
    private void isWin(){
        for (Piece p:pieces){
            if(p.type==0){
                if(p.areaX==1&&p.areaY==3){
                    gameListener.win();
                    break;
                }
            }
        }
    }

    /**
     * Euclidean distance truncated to whole pixels; e.g. from (0,0) to (3,4) it returns 5.
     */
    private int getDistance(int startX,int startY,int endX,int endY){
        return (int)Math.sqrt(Math.abs(startX-endX)* Math.abs(startX-endX)+ Math.abs(startY-endY)* Math.abs(startY-endY));
    }
    GameListener gameListener;
    /**
     * Implemented by the host to react when isWin finds the goal position.
     */
    public interface GameListener{
        void win();
    }
}
