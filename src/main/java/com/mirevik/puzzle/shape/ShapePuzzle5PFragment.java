/*
 * Runs a tile-placement puzzle in which twelve five-cell blocks are dragged from a tray onto a
 * grid board. The board's size and blocked-out cells come from the selected level. The fragment
 * parses the level's "WxH" size and comma-separated fixed indexes into ws, hs and fixedIndexes,
 * then calls GameView.init, which rebuilds the board cells, paints and blocks from those fields
 * and the view's current size. Touch events pick the block under the finger, drag it, preview the
 * board cells it would cover, snap it to the grid on release and mark those cells held. The rotate
 * and flip buttons rebuild the current block from its occupancy grid. A level is won once every
 * non-fixed board cell is held, which disables touch input until init runs again.
 */
package com.mirevik.puzzle.shape;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mirevik.business.MatrixUtils;
import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentShapePuzzleBinding;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ShapePuzzle5PFragment extends Fragment {

   private static final String TAG = ShapePuzzle5PFragment.class.getSimpleName();
   /**
    * Labels shown in the level dialog; the chosen position also indexes levels and fixeds, so all
    * three arrays must stay the same length and order.
    */
   private static final String[] levelNames = new String[]{"9x6", "9x9", "15x3", "12x6", "12x6", "9x6",
         "9x9","9x9","9x9","9x9","9x9","12x6"};
   /**
    * Each entry is "columns x rows": the part before the x goes to ws and the part after goes to
    * hs, so "15x3" is a board 15 cells wide and 3 tall.
    */
   private static final String[] levels = new String[]{"9x6", "9x9", "15x3", "12x6", "12x6", "9x6",
         "9x9","9x9","9x9","9x9","9x9","12x6"};
   /**
    * Board cells that can't be filled, as row-major indexes countX * y + x. For the 9x6 first
    * level, 33 is row 3, column 6, and the nine indexes form the bottom-right 3x3 corner. An empty
    * string means no fixed cells.
    */
   private static final String[] fixeds = new String[]{"33,34,35,42,43,44,51,52,53",
         "0,1,2,9,10,11,18,19,20,6,7,8,15,16,17,24,25,26,"
               + "54,55,56,57,58,59,63,64,65,66,67,68,72,73,74,75,76,77",
         "",
         "9,10,11,21,22,23,33,34,35,36,37,38,39,40,41,48,49,50,51,52,53,60,61,62,63,64,65",
         "0,1,2,12,13,14,24,25,26,6,7,8,9,10,11,18,19,20,21,22,23,30,31,32,33,34,35",
         "3,4,5,12,13,14,21,22,23",
         "0,1,2,3,4,5,9,10,11,12,13,14,18,19,20,21,22,23,"
               + "57,58,59,60,61,62,66,67,68,69,70,71,75,76,77,78,79,80",
         "3,4,5,6,7,8,12,13,14,15,16,17,21,22,23,24,25,26,"
               + "30,31,32,33,34,35,39,40,41,42,43,44,48,49,50,51,52,53",
         "0,1,2,9,10,11,18,19,20,27,28,29,36,37,38,45,46,47,6,7,8,15,16,17,24,25,26,33,34,35,42,43,44,51,52,53",
         "0,1,2,9,10,11,18,19,20,6,7,8,15,16,17,24,25,26,54,55,56,63,64,65,72,73,74,60,61,62,69,70,71,78,79,80",
         "0,1,2,9,10,11,18,19,20,33,34,35,42,43,44,51,52,53,60,61,62,69,70,71,78,79,80,57,58,59,66,67,68,75,76,77",
         "36,37,38,39,40,41,42,43,44,48,49,50,51,52,53,54,55,56,60,61,62,63,64,65,66,67,68"};
   /**
    * Created in onViewCreated; the menu and dialog handlers assume it exists.
    */
   private GameView gameView;
   /**
    * Parsed from the current level's fixeds entry; null when the level has none, which inArrays
    * treats as "not fixed".
    */
   int[] fixedIndexes;
   /**
    * ws is the board's column count and hs its row count; init copies them into countX and countY,
    * so a change only shows after init.
    */
   private int ws = 6;
   private int hs = 9;
   private FragmentShapePuzzleBinding binding;
   /**
    * Position in levels and fixeds, also preselected when the level dialog opens.
    */
   private int currentLevel = 0;

   /**
    * The shared menu is inflated and only the reset and level items are made visible for this
    * screen.
    */
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.menu_all, menu);
      menu.findItem(R.id.action_reset).setVisible(true);
      menu.findItem(R.id.action_level).setVisible(true);
   }

   /**
    * Reset rebuilds the board and tray for the current level through init. Picking a level loads
    * its size and fixed cells first, then calls init.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.action_reset) {
         gameView.init();
         return true;
      }
      else if (item.getItemId() == R.id.action_level) {
         // The dialog stays open until a choice is made; each choice re-parses the level and
         // restarts it.
         new AlertDialog.Builder(requireContext())
               .setTitle(R.string.levels_dialog_title)
               .setSingleChoiceItems(levelNames, currentLevel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     currentLevel = which;
                     // "9x6" splits into "9" and "6"; a value without an x would leave split[1]
                     // missing.
                     String[] split = levels[which].split("x");
                     ShapePuzzle5PFragment.this.ws = Integer.parseInt(split[0]);
                     ShapePuzzle5PFragment.this.hs = Integer.parseInt(split[1]);
                     String fixed = fixeds[which];
                     if (TextUtils.isEmpty(fixed)) {
                        fixedIndexes = null;
                     }
                     else {
                        // convert parses every token, so the string must have no blanks or spaces
                        // between commas.
                        fixedIndexes = convert(fixed.split(","));
                     }
                     // Has to follow the ws, hs and fixedIndexes updates, since init reads them.
                     gameView.init();
                     dialog.dismiss();
                  }
               }).create().show();
      }
      return super.onOptionsItemSelected(item);

   }

   /**
    * Parses each token with Integer.parseInt; a non-numeric token throws NumberFormatException.
    * Callers skip this for an empty level string.
    */
   private int[] convert(String[] fixeds) {
      int[] arr = new int[fixeds.length];
      for (int i = 0; i < fixeds.length; i++) {
         arr[i] = Integer.parseInt(fixeds[i]);
      }
      return arr;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      // Required so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
      setHasOptionsMenu(true);
      binding = FragmentShapePuzzleBinding.inflate(getLayoutInflater(), container, false);
      return binding.getRoot();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      binding.tvTip.setText(R.string.jigsaw_puzzle_5p_tip);
      // GameView is built in code and inserted at child position 1 of the constraint layout, so it
      // needs an id before the ConstraintSet can address it.
      gameView = new GameView(requireContext());
      gameView.setId(R.id.game_view);
      binding.constraintLayout.addView(this.gameView, 1);
      int padding80 = getResources().getDimensionPixelOffset(R.dimen.dp80);
      int padding16 = getResources().getDimensionPixelOffset(R.dimen.dp16);
      // init subtracts this padding from the view size when it computes the cell length and the
      // board offset.
      gameView.setPadding(padding16, padding16, padding16, padding16);
      ConstraintSet set = new ConstraintSet();
      set.clone(binding.constraintLayout);
      // Anchors the game view below the tip text; with the other three edges and MATCH_CONSTRAINT
      // it fills the rest of the layout.
      set.connect(this.gameView.getId(), ConstraintSet.TOP, R.id.tv_tip, ConstraintSet.BOTTOM, dpToPx(0));
      set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT, dpToPx(0));
      // 当前布局的右侧连接父布局的右侧，右侧边距为0
      set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT, dpToPx(0));
      // 当前布局的底部连接目标控件的底部，底部边距为0
      set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM, dpToPx(0));
      // 设置高度为0
      set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
      // 设置宽度为 0
      set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
      set.applyTo(binding.constraintLayout);
      // Deferred with post because init sizes everything from getWidth and getHeight, which are
      // zero before the view is laid out.
      gameView.post(new Runnable() {
         @Override
         public void run() {
            // Always starts on the first level, with the same parsing as the level dialog.
            currentLevel = 0;
            String[] split = levels[currentLevel].split("x");
            ShapePuzzle5PFragment.this.ws = Integer.parseInt(split[0]);
            ShapePuzzle5PFragment.this.hs = Integer.parseInt(split[1]);
            String fixed = fixeds[currentLevel];
            if (TextUtils.isEmpty(fixed)) {
               fixedIndexes = null;
            }
            else {
               fixedIndexes = convert(fixed.split(","));
            }
            gameView.init();
         }
      });

   }

   /**
    * Scales by the screen's physical horizontal dpi over the 160 dpi baseline rather than by the
    * density bucket; the calls here pass 0, which gives 0.
    */
   public int dpToPx(int dp) {
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
   }

   private Path createPath(int cellLength, int xCount, int... indexArray) {
      return new Path();
   }

   /**
    * Base for board and block cells; rect is in view pixel coordinates and is moved along with its
    * block.
    */
   abstract class Cell {

      RectF rect;
      int indexX; // 单元格在数组中的横向索引值.
      int indexY; // 单元格在数组中的纵向索引值.

   }

   class BlockCell extends Cell {

   }

   /**
    * One square of the board grid; a cell is never both fixed and playable, and only non-fixed
    * cells join the board outline path.
    */
   class BoardCell extends Cell {

      private boolean hold = false; // 是否有方块占据.
      private boolean fixed = false; // 是否固定形状单元格.
   }

   /**
    * path, region, cells and controlViewRect describe the same shape in screen space; move keeps
    * them in step, while numberArray, xCount and yCount describe it in the block's own grid.
    */
   class Block {

      private int id;
      private int[][] numberArray;   // 占据的位置填入方块编号
      private List<BlockCell> cells; // 方块的各个单元格
      private Path path; // 所有单元组合的路径
      private Region region; // 方块所占区域
      private RectF controlViewRect; // 控制区域
      private int xCount;   // 横向单元数
      private int yCount;   // 纵向单元数
      private int color;
      private boolean hold = false; // 是否有固定在棋盘上

      /**
       * Shifts the outline, each cell rect and the button strip by the same delta. The region is
       * rebuilt from the moved path each time, clipped to the path's bounds truncated to whole
       * pixels.
       */
      public void move(float distanceX, float distanceY, int cellLength) {
         Matrix m = new Matrix();
         m.postTranslate(distanceX, distanceY);
         path.transform(m);
         for(Cell cell: this.cells) {
            cell.rect.offset(distanceX, distanceY);
         }
         RectF rectF = new RectF();
         path.computeBounds(rectF, true);
         // Hit testing in getCurrentBlock and onTouchEvent uses this region, so it must be rebuilt
         // after every move.
         region = new Region();
         region.setPath(this.path,
               new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
         controlViewRect.offset(distanceX, distanceY);
      }
   }

   /**
    * cells is row-major, index countX * y + x; path is the union of the non-fixed cells, and rect
    * covers the whole grid, fixed cells included.
    */
   class Board {

      private List<BoardCell> cells;

      private Path path;

      private RectF rect;

      private RectF drawRect;
   }

   /**
    * Holds the rotate and flip drawables; their bounds are set by showControlView under the
    * current block.
    */
   class ControlView {

      Drawable rotateButton;
      Drawable flipButton;

      /**
       * Reports whether the point falls on either button, without acting on it; ACTION_DOWN uses
       * this to keep the gesture from dragging.
       */
      public boolean touch(int x, int y) {
         if (rotateButton.getBounds().contains(x, y) || flipButton.getBounds().contains(x, y)) {
            return true;
         }
         return false;
      }


      /**
       * Runs rotate or flip on the current block when the release point is on a button; returns
       * false otherwise so the caller falls back to performClick.
       */
      public boolean click(int x, int y) {
         if (rotateButton.getBounds().contains(x, y)) {
            Log.d(ShapePuzzle5PFragment.TAG, "rotateButton Click");
            gameView.rotateCCW90();
            return true;
         }
         else if (flipButton.getBounds().contains(x, y)) {
            Log.d(ShapePuzzle5PFragment.TAG, "flipButton Click");
            gameView.flipLeftRightBlock();
            return true;
         }
         return false;
      }
   }

   /**
    * blockList order is the stacking order: index 0 is drawn last, on top, and is hit-tested
    * first. A placed block is moved to the end by toEnd.
    */
   class GameView extends View {

      private int countX = 4;
      private int countY = 5;
      private float boardOffsetX;
      private float boardOffsetY;

      private Paint paintCellBGShadow;
      private Paint paintCellBG;
      private Paint paintCellLine;
      private Paint paintBlockLine;
      private Paint paintBoardLine;
      private Paint paintBoardShadowCell;
      private Paint holdCellPaint;
      private Paint holdCellFixFillPaint;
      private Paint holdBlockLinePaint;
      /**
       * Indexed by block id minus one, so ids 1 to 13 have a color.
       */
      private int[] blockColors = new int[13];
      private ControlView controlView;
      private TextPaint winPaint;
      private Paint winMaskPaint;
      private Rect maskRect;

      private float drawWidth;
      private float drawHeight;
      private float perLength;
      private float smallLineY;
      private float x0;
      private float y0;
      /**
       * Id of the selected block, or -1 for none; block ids start at 1, so ACTION_MOVE's check for
       * a positive id means a block is selected.
       */
      private int currentBlockId;
      private Block currentBlock;
      private Board board;
      /**
       * Rebuilt by init; kept in stacking order as described on the class.
       */
      private List<Block> blockList;
      private boolean isWin = false;
      /**
       * Board cells the dragged block would occupy if dropped now; empty when any of them is fixed
       * or held, or when the block is not fully over the board.
       */
      private List<Cell> boardShadowCells;

      /**
       * True when the gesture drags the current block, false when it began on the rotate and flip
       * buttons or their strip.
       */
      private boolean moveMode = true;

      /**
       * Draw order sets the layers: drop preview, board cells (held cells filled light gray, free
       * ones outlined, fixed ones skipped), board outline, outlines of placed blocks, then loose
       * blocks, the buttons and the win overlay.
       */
      @Override
      protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         // Nothing is drawn until init has built the board, paints and blocks.
         if (inited) {
            canvas.save();
            canvas.translate(boardOffsetX, boardOffsetY);
            canvas.restore();

            // The preview uses the block's own color at alpha 100 of 255.
            if (currentBlock != null && boardShadowCells.size() > 0) {
               int color = Color.argb(100, Color.red(currentBlock.color),
                     Color.green(currentBlock.color),
                     Color.blue(currentBlock.color));
               paintBoardShadowCell.setColor(color);
               for(Cell cell: boardShadowCells) {
                  canvas.drawRect(cell.rect, paintBoardShadowCell);
               }
            }
            canvas.save();
            for(BoardCell cell: board.cells) {
               if (cell.fixed) {
                  continue;
               }
               if (cell.hold) {
                  canvas.drawRect(cell.rect, holdCellPaint);
               }
               else {
                  canvas.drawRect(cell.rect, paintCellLine);
               }
            }
            canvas.drawPath(board.path, paintBoardLine);
            // HOLD 的方块显示，提供高亮
            for(Block block: blockList) {
               if (block.hold) {
                  canvas.drawPath(block.path, paintBlockLine);
               }
            }
            // Walks backwards so index 0, the selected block, is painted last and ends up on top.
            for(int i = blockList.size() - 1; i >= 0; i--) {
               Block block = blockList.get(i);
               if (!block.hold) {
                  paintCellBGShadow.setColor(block.color);
                  canvas.drawPath(block.path, paintCellBGShadow);
                   if (block.id == currentBlockId) {
                     canvas.drawPath(block.path, paintBlockLine);
                  }
               }
            }
            // isWin clears the button drawables, so they are checked before drawing.
            if (currentBlock != null) {
               if (controlView.rotateButton != null && controlView.flipButton != null) {
                  controlView.rotateButton.draw(canvas);
                  controlView.flipButton.draw(canvas);
               }
            }

            canvas.restore();
            if (isWin) {
               // top is negative and bottom positive, so with top -40 and bottom 10 this gives 30;
               // on a 900 px view the baseline lands at (900 + 30) / 2 = 465.
               float fontHeight = Math.abs(winPaint.getFontMetrics().bottom + winPaint.getFontMetrics().top);
               float y = (getHeight() + fontHeight) / 2;
               canvas.drawRect(maskRect, winMaskPaint);
               canvas.drawText("Good!", getWidth() / 2f, y,  winPaint);
            }
         }
      }

      /**
       * Guards onDraw until init has run at least once.
       */
      boolean inited = false;

      /**
       * Only the lists and palette are set up here; everything that depends on the view's size
       * waits for init.
       */
      public GameView(Context context) {
         super(context);
         blockList = new ArrayList<>();
         boardShadowCells = new ArrayList<>();
         blockColors[0] = Color.rgb(0xaa, 0x00, 0xff);
         blockColors[1] = Color.rgb(0x00, 0x55, 0xff);
         blockColors[2] = Color.rgb(0xff, 0xff, 0x00);
         blockColors[3] = Color.rgb(0xff, 0x99, 0x00);
         blockColors[4] = Color.rgb(0x00, 0x99, 0x00);
         blockColors[5] = Color.rgb(0x00, 0xff, 0x00);
         blockColors[6] = Color.rgb(0xff, 0x00, 0x00);
         blockColors[7] = Color.rgb(0x00, 0xcc, 0xff);
         blockColors[8] = Color.rgb(0xff, 0x99, 0xc2);
         blockColors[9] = Color.rgb(0xad, 0x99, 0xff);
         blockColors[10] = Color.rgb(0x99, 0x66, 0x33);
         blockColors[11] = Color.rgb(0x66, 0x66, 0x66);
         blockColors[12] = Color.rgb(0xac, 0x66, 0x66);
      }

      private List<Block> createData(float offsetX, float offsetY) {
         List<Block> blockList = new ArrayList<>();
         blockList.add(createBlock(offsetX, offsetY, 1, 5, 1, 0, 1, 2, 3, 4));
         blockList.add(createBlock(offsetX, offsetY, 2, 4, 2, 0, 2, 4, 6, 7));
         blockList.add(createBlock(offsetX, offsetY, 2, 4, 3, 0, 2, 3, 4, 6));
         blockList.add(createBlock(offsetX, offsetY, 2, 4, 4, 1, 2, 3, 4, 6));
         blockList.add(createBlock(offsetX, offsetY, 2, 3, 5, 0, 1, 2, 3, 4));
         blockList.add(createBlock(offsetX, offsetY, 2, 3, 6, 0, 1, 2, 4, 5));
         blockList.add(createBlock(offsetX, offsetY, 3, 3, 7, 0, 1, 2, 4, 7));
         blockList.add(createBlock(offsetX, offsetY, 3, 3, 8, 0, 1, 4, 5, 7));
         blockList.add(createBlock(offsetX, offsetY, 3, 3, 9, 0, 1, 4, 7, 8));
         blockList.add(createBlock(offsetX, offsetY, 3, 3, 10, 1, 3, 4, 5, 7));
         blockList.add(createBlock(offsetX, offsetY, 3, 3, 11, 0, 1, 2, 3, 6));
         blockList.add(createBlock(offsetX, offsetY, 3, 3, 12, 1, 2, 3, 4, 6));
         return blockList;
      }

      /**
       * Rebuilds the whole game from ws, hs, fixedIndexes and the view's current size. It resets
       * all blocks to the tray, clears held state and re-enables touch input.
       */
      void init() {
         countY = hs;
         countX = ws;
         // Fits to whichever side is tighter. With a 600 x 900 px content area and a 9x6 board,
         // 600 / 900 is below 9 / 6, so the width decides and perLength = 600 / max(9, 12) = 50.
         if (1f * (getWidth() - getPaddingStart() - getPaddingEnd()) / (getHeight() - getPaddingTop() - getPaddingBottom())
               > countX * 1f / countY) {
            // The divisor never falls below 12, so a cell is at most one twelfth of the limiting
            // side, even for small boards.
            perLength = 1f * (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(countY, 12);
         }
         else {
            perLength = 1f * (getWidth() - getPaddingStart() - getPaddingEnd()) / Math.max(countX, 12);
         }
         // Board size in pixels; with the example above, 9 * 50 = 450 wide and 6 * 50 = 300 tall.
         drawWidth = perLength * countX;
         drawHeight = perLength * countY;
         smallLineY = getPaddingTop() + drawHeight + getPaddingBottom();
         // Centres the board inside a strip at least 12 cells wide. With the example above,
         // (12 - 9) / 2 * 50 puts it 75 px right of the padding.
         boardOffsetX = getPaddingStart() + (Math.max(countX, 12) - countX) / 2f * perLength;
         // The board sits at the top padding; the tray is placed below it.
         boardOffsetY = getPaddingTop() + 0f * perLength;

         board = new Board();
         board.rect = new RectF(boardOffsetX, boardOffsetY,
               boardOffsetX + drawWidth, boardOffsetY + drawHeight);
         // The stroke widths below come from dimension resources, so they scale with the display.
         int pad = getResources().getDimensionPixelOffset(R.dimen.dp3);
         board.drawRect = new RectF(boardOffsetX - pad, boardOffsetY - pad,
               boardOffsetX + drawWidth + pad, boardOffsetY + drawHeight + pad);
         paintCellBGShadow = PaintUtils.createFillPaint(blockColors[0]);
         paintCellBG = PaintUtils.createFillPaint(blockColors[0]);
         paintCellLine = PaintUtils.createStrokePaint(
               ContextCompat.getColor(getContext(), R.color.black),
               getResources().getDimensionPixelOffset(R.dimen.dp1));
         paintBlockLine = PaintUtils.createStrokePaint(
               ContextCompat.getColor(getContext(), R.color.black),
               getResources().getDimensionPixelOffset(R.dimen.dp2));
         PaintUtils.addBlurMask(paintBlockLine,
               getResources().getDimensionPixelOffset(R.dimen.dp2),
               BlurMaskFilter.Blur.SOLID);
         paintBoardLine = PaintUtils.createStrokePaint(
               ContextCompat.getColor(getContext(), R.color.black),
               getResources().getDimensionPixelOffset(R.dimen.dp4));
         paintBoardShadowCell = PaintUtils.createFillPaint(Color.BLUE);
         holdCellPaint = PaintUtils.createFillPaint(
               ContextCompat.getColor(getContext(), R.color.light_gray));
         holdCellFixFillPaint = PaintUtils.createFillPaint(
               ContextCompat.getColor(getContext(), R.color.dark_gray));
         holdBlockLinePaint = PaintUtils.createStrokePaint(
               ContextCompat.getColor(getContext(), R.color.black),
               getResources().getDimensionPixelOffset(R.dimen.dp2));
         // A fresh ControlView restores the button drawables that isWin set to null on a win.
         controlView = new ControlView();
         controlView.rotateButton = ContextCompat
               .getDrawable(getContext(), R.drawable.ic_rotate_90_degrees_ccw_black_24dp);
         controlView.flipButton = ContextCompat
               .getDrawable(getContext(), R.drawable.ic_flip_black_24dp);

         // The win text size is a sixth of the view width.
         winPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.red),
               Paint.Align.CENTER, getWidth() / 6f);
         PaintUtils.addShadow(winPaint, 16, 16, 16,
               ContextCompat.getColor(getContext(), R.color.dark_gray));
         winMaskPaint = PaintUtils
               .createFillPaint(ContextCompat.getColor(getContext(), R.color.white_transparent));
         // The win overlay covers the whole view.
         maskRect = new Rect(0, 0, getWidth(), getHeight());

         // Drops every block, placed or not, before the tray is rebuilt.
         blockList.clear();
         // Each createBlock call gives the left offset, the top offset, the shape's columns and
         // rows, the block id, then the five occupied indexes in that box. Blocks go in two tray
         // rows, at 1.5-cell steps, starting at x 0 rather than at the padding.
         blockList.add(createBlock(0 * perLength, getPaddingTop() + 7.0f * perLength, 1, 5, 1,
               0, 1, 2, 3, 4));
         blockList.add(createBlock(1.5f * perLength, getPaddingTop() + 7.0f * perLength, 2, 4, 2,
               0, 2, 4, 6, 7));
         blockList.add(createBlock(3.0f * perLength, getPaddingTop() + 7.0f * perLength, 2, 4, 3,
               0, 2, 3, 4, 6));
         blockList.add(createBlock(4.5f * perLength, getPaddingTop() + 7.0f * perLength, 2, 4, 4,
               1, 2, 3, 4, 6));
         blockList.add(createBlock(6.0f * perLength, getPaddingTop() + 7.0f * perLength, 2, 3, 5,
               0, 1, 2, 3, 4));
         blockList.add(createBlock(7.5f * perLength, getPaddingTop() + 7.0f * perLength, 2, 3, 6,
               0, 1, 2, 4, 5));
         blockList.add(createBlock(0 * perLength, getPaddingTop() + 10.0f * perLength, 3, 3, 7,
               0, 1, 2, 4, 7));
         blockList.add(createBlock(1.5f * perLength, getPaddingTop() + 10.0f * perLength, 3, 3, 8,
               0, 1, 4, 5, 7));
         blockList.add(createBlock(3.0f * perLength, getPaddingTop() + 10.0f * perLength, 3, 3, 9,
               0, 1, 4, 7, 8));
         blockList.add(createBlock(4.5f * perLength, getPaddingTop() + 10.0f * perLength, 3, 3, 10,
               1, 3, 4, 5, 7));
         blockList.add(createBlock(6.0f * perLength, getPaddingTop() + 10.0f * perLength, 3, 3, 11,
               0, 1, 2, 3, 6));
         blockList.add(createBlock(7.5f * perLength, getPaddingTop() + 10.0f * perLength, 3, 3, 12,
               1, 2, 3, 4, 6));
         // The tray starts a row below the board: rows 7 and 10 suit boards up to six rows, and a
         // 9x9 board moves it three rows down.
         for (Block block : blockList) {
            block.move(0, Math.max(countY - 6, 0) * perLength, (int) perLength);
         }

         // Prepare Board
         board.path = new Path();
         // A cell's index matches the fixedIndexes layout, countX * y + x, and cells are added row
         // by row in that same order.
         board.cells = new ArrayList<>();
         for(int y = 0; y < countY; y++) {
            for(int x = 0; x < countX; x++) {
               BoardCell boardCell = new BoardCell();
               boardCell.indexX =  x;
               boardCell.indexY = y;
               boardCell.rect = new RectF(boardOffsetX + perLength * x,
                     boardOffsetY + perLength * y,
                     boardOffsetX + perLength * (x + 1),
                     boardOffsetY + perLength * (y + 1));
               // Fixed cells stay in the list for hit tests but are never added to the board path,
               // so the outline traces only the playable area.
               if (inArrays(countX * y + x, fixedIndexes)) {
                  boardCell.fixed = true;
               }
               else {
                  boardCell.fixed = false;
                  // Each playable cell is added to the board path as a union, so shared edges
                  // merge into one outline.
                  Path boardCellPath = new Path();
                  boardCellPath.addRect(boardCell.rect, Path.Direction.CCW);
                  board.path.op(boardCellPath, Path.Op.UNION);
               }
               board.cells.add(boardCell);
            }
         }


         // The order matters: inited lets onDraw run, enabling re-allows touches after a win, and
         // invalidate repaints with the new state.
         inited = true;
         setEnabled(true);
         isWin = false;
         invalidate();
      }

      /**
       * Linear search; a null array means the level has no fixed cells.
       */
      private boolean inArrays(int value, int[] fixedIndexes) {
         if (fixedIndexes == null) {
            return false;
         }
         for (int index : fixedIndexes) {
            if (value == index) {
               return true;
            }
         }
         return false;
      }

      @Override
      public boolean performClick() {
         return super.performClick();
      }

      /**
       * DOWN selects a block or a button and frees a placed block's board cells. MOVE drags and
       * updates the preview. UP/CANCEL applies a button tap, or snaps the dragged block, then
       * checks for a win.
       */
      @Override
      public boolean onTouchEvent(MotionEvent event) {
         // After a win the view is disabled and every touch is consumed unused until init
         // re-enables it.
         if (!isEnabled()) {
            return true;
         }
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
               x0 = event.getX();
               y0 = event.getY();
               // Defaults to dragging; a press on the current buttons switches this to a button
               // tap instead.
               moveMode = true;
               // Button bounds belong to the block that was current before this touch, so the
               // selection is kept.
               if (controlView.touch((int) x0, (int) y0)) {
                  moveMode = false;
               }
               else if (getCurrentBlock()) {
                  showControlView();
                  moveMode = true;
               }
               // The selected block is lifted off the board first, so its cells are free again
               // while it is dragged or turned.
               if (currentBlock != null) {
                  if (currentBlock.hold) {
                     setBoardCellHoldState(false);
                     currentBlock.hold = false;
                  }
                  // 是否点在方块区域.
                  if (currentBlock.region.contains((int) x0, (int) y0)) {
                     moveMode = true;
                     // The block may already be over the board, so the preview shows at once.
                     if (blockEnterBoard()) {
                           findShadowCells();
                     }
                  } // 是否点在控制区域
                  else if (currentBlock.controlViewRect.contains((int) x0, (int) y0)) {
                     moveMode = false;
                  }
                  else if (getCurrentBlock()) {
                     showControlView();
                     if (blockEnterBoard()) {
                        findShadowCells();
                     }
                  }
                  else {
                     currentBlock = null;
                     currentBlockId = -1;
                  }
               }
               invalidate();
               break;
            }
            // Dragging only happens in moveMode. The preview is recomputed even during a button
            // press, so it can reflect the block after it turns.
            case MotionEvent.ACTION_MOVE: {
               if (currentBlockId > 0) {
                  if (moveMode) {
                     float eventX = event.getX();
                     float eventY = event.getY();
                     // Moves by the change since the last event, then stores this point as the new
                     // reference.
                     currentBlock.move(eventX - x0, eventY - y0, (int) perLength);
                     x0 = eventX;
                     y0 = eventY;
                  }
                  if (blockEnterBoard()) {
                     findShadowCells();
                     // The DOWN handler normally releases the block already; this clears hold
                     // again if it is still set.
                     if (currentBlock != null && currentBlock.hold) {
                        setBoardCellHoldState(false);
                        currentBlock.hold = false;
                     }
                  }
                  else {
                     boardShadowCells.clear();
                  }
               }

               // Keeps the buttons under the block as it moves.
               showControlView();
               invalidate();
               break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
               x0 = event.getX();
               y0 = event.getY();
               // A tap on a button turns the block here; any other release is reported as a click
               // for accessibility.
               if (currentBlock != null) {
                  if (!controlView.click((int) x0, (int) y0)) {
                     performClick();
                  }
               }
               if (currentBlock != null && moveMode) {
                  if (boardShadowCells.size() > 0) {
                        // The preview has a board cell for every block cell, added in block-cell
                        // order, so entry 0 is under cells[0]. Lining up those two centres snaps
                        // the whole shape: a centre at 137 over a cell centred at 125 moves the
                        // block by -12.
                        float distanceX = boardShadowCells.get(0).rect.centerX()
                              - currentBlock.cells.get(0).rect.centerX();
                        float distanceY = boardShadowCells.get(0).rect.centerY()
                              - currentBlock.cells.get(0).rect.centerY();
                        currentBlock.move(distanceX,
                              distanceY, (int) perLength);
                  }
                  // align marks the cells held only if every cell centre is over a free, non-fixed
                  // board cell; otherwise the block stays loose where it was dropped.
                  align(currentBlock);
                  showControlView();
               }
               else if (currentBlock != null) {
                  // A tap on the buttons or their strip freed a placed block's cells on
                  // ACTION_DOWN; the turned or untouched block takes them again, as a drop.
                  align(currentBlock);
               }
               // The preview belongs to a single gesture and is cleared on every release.
               boardShadowCells.clear();
               // Checked after every release, so the win shows as soon as the last cell is
               // covered.
               isWin = isWin();
               if (isWin) {
                  setEnabled(false);
                  Log.d(TAG, "win!");
               }
               invalidate();
               break;
            }
            default:
               return true;
         }

         return true;
      }

      /**
       * Scans from the top of the stack down and selects the first block whose region holds the
       * last touch point. It returns right after toFront changes the list, so the loop does not go
       * on over the changed list. On a miss it clears the selection.
       */
      private boolean getCurrentBlock() {
         for(Block block: blockList) {
            if (block.region.contains((int) x0, (int) y0)) {
               currentBlock = block;
               toFront(currentBlock);
               currentBlockId = currentBlock.id;
               Log.d(TAG, "" + currentBlockId);
               // After toFront the found block is at index 0, so this is the same block.
               currentBlock = blockList.get(0); // 第一项目，在显示的最上端
               return true;
            }
         }
         currentBlock = null;
         currentBlockId = -1;
         return false;
      }

      /**
       * Each index is row-major in an xCount by yCount box: index / xCount is the row and index %
       * xCount the column. With xCount 2, indexes 0, 2, 4, 6, 7 give column 0 on rows 0 to 3 plus
       * column 1 on row 3, an L shape.
       */
      public Block createBlock(float offsetX, float offsetY,
            int xCount, int yCount, int id, int... indexArray) {
         Block block = new Block();
         block.id = id;
         block.xCount = xCount;
         block.yCount = yCount;
         block.cells = new ArrayList<>();
         block.path = new Path();
         // Occupied cells get the block id and empty ones stay 0; flip and rotate depend on ids
         // being positive to find occupied cells.
         int[][] array = new int[yCount][xCount];
         for(int index: indexArray) {
            int yIndex = index / xCount;
            int xIndex = index % xCount;
            array[yIndex][xIndex] = id;
            BlockCell blockCell = new BlockCell();
            blockCell.rect = new RectF(offsetX + perLength * xIndex, offsetY + perLength * yIndex,
                  offsetX + perLength * (xIndex + 1),
                  offsetY + perLength * (yIndex + 1));
            blockCell.indexX =  xIndex;
            blockCell.indexY = yIndex;
            block.cells.add(blockCell);
            Path path = new Path();
            path.addRect(blockCell.rect, Path.Direction.CCW);
            block.path.op(path, Path.Op.UNION);
         }
         // The id doubles as the color index, so it must be between 1 and 13.
         block.numberArray = array;
         block.color = blockColors[id - 1];

         RectF rectF = new RectF();
         block.path.computeBounds(rectF, true);
         // The region is clipped to the path's bounds truncated to whole pixels and is used for
         // hit testing.
         block.region = new Region();
         block.region.setPath(block.path, new Region((int) rectF.left,
               (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
         // A strip two cells wide and one cell tall below the shape's box, covering the area where
         // the two buttons are drawn; touches there don't start a drag.
         block.controlViewRect = new RectF(offsetX, offsetY + perLength * yCount,
               offsetX + 2 * perLength, offsetY + perLength * (yCount + 1));

         return block;
      }

      // 处于拖动的前端
      private void toFront(Block block) {
         // Moves the block to index 0, so it is drawn on top and hit-tested first.
         blockList.remove(block);
         blockList.add(0, block);
      }

      // 处于拖动的最后端.
      private void toEnd(Block block) {
         // Sends a placed block to the back, so loose blocks over the board are picked before it;
         // it also stays the current block so its buttons remain.
         blockList.remove(block);
         blockList.add(block);
         currentBlock = block;
         currentBlockId = currentBlock.id;
      }

      // 检查当前拼图区域是否过边框了。
      private boolean blockEnterBoard() {
         for(Cell cell: currentBlock.cells) {
            if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
               return false;
            }
         }
         return true;
      }

      // 检查当前拼图区域是否过边框了。
      private boolean blockEnterBoard(Block block) {
         // The same test as the method above, for any block; align uses it so it can check blocks
         // other than the current one.
         for(Cell cell: block.cells) {
            if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
               return false;
            }
         }
         return true;
      }

      /**
       * Finds the board cell under each block cell centre. If any of them is fixed or already
       * held, the whole preview is dropped, so a release will not snap.
       */
      private void findShadowCells() {
         boardShadowCells.clear();
         for(BlockCell blockCell: currentBlock.cells) {
            for(BoardCell boardCell: board.cells) {
               if (boardCell.rect.contains(blockCell.rect.centerX(), blockCell.rect.centerY())) {
                  if (boardCell.fixed || boardCell.hold) {
                     boardShadowCells.clear();
                     return;
                  }
                  boardShadowCells.add(boardCell);
                  continue;
               }
            }
         }
      }

      /**
       * Sets hold on the board cells under the current block's cell centres. Releasing this way
       * relies on the block still being where align placed it.
       */
      private void setBoardCellHoldState(boolean state) {
         for(BlockCell blockCell: currentBlock.cells) {
            for(BoardCell boardCell: board.cells) {
               if (boardCell.rect.contains(blockCell.rect.centerX(), blockCell.rect.centerY())) {
                  boardCell.hold = state;
                  continue;
               }
            }
         }
      }

      /**
       * Places the rotate button at the region's bottom-left and the flip button one cell to its
       * right, each 0.75 cell square. With perLength 50 and bounds left 100, bottom 300, they get
       * (100,300,137,337) and (150,300,187,337).
       */
      private void showControlView() {

         if (currentBlock != null) {
            Rect bounds = currentBlock.region.getBounds();
            controlView.rotateButton.setBounds(bounds.left, bounds.bottom,
                  (int) (bounds.left + perLength * 0.75f),
                  (int) (bounds.bottom + perLength * 0.75f));
            controlView.flipButton.setBounds((int) (bounds.left + perLength), bounds.bottom,
                  (int) (bounds.left + perLength + perLength * 0.75f),
                  (int) (bounds.bottom + perLength * 0.75f));
         }
      }

      /**
       * Rebuilds the current block from a new grid of the same size filled by
       * MatrixUtils.horizontalMirror. It puts the result at the old top-left corner, so the shape
       * keeps its place on screen.
       */
      private void flipLeftRightBlock() {

         // Makes sure the current block is at index 0, since the rebuilt block replaces that slot
         // below.
         toFront(currentBlock);
         int[][] array = new int[currentBlock.yCount][currentBlock.xCount];
         MatrixUtils.horizontalMirror(currentBlock.numberArray, array);
         currentBlock.numberArray = array;

         // Reads the occupied cells back as row-major indexes in the form createBlock expects.
         List<Integer> indexList = new ArrayList<>();
         for(int i = 0; i < array.length; i++) {
            for(int j = 0; j < array[i].length; j++) {
               if (array[i][j] > 0) {
                  indexList.add(i * array[i].length + j);
               }
            }
         }
         int[] indexes = new int[indexList.size()];
         for(int i = 0; i < indexList.size(); i++) {
            indexes[i] = indexList.get(i);
         }

         int newXCount = currentBlock.xCount;
         int newYCount = currentBlock.yCount;
         // Region bounds are whole pixels, so the rebuilt block lands on the truncated position of
         // the old one.
         float offsetX = currentBlock.region.getBounds().left;
         float offsetY = currentBlock.region.getBounds().top;

         Log.d(TAG, MessageFormat.format("offsetX : {0}", offsetX));
         // The block is built at the origin and then moved, so its path, region, cells and button
         // strip are all created consistently before the shift.
         Block block = createBlock(0, 0,
               newXCount, newYCount,
               currentBlock.id,
               indexes);
         block.move(offsetX, offsetY, (int) perLength);

         // The new block has hold false; a placed block's cells were already freed on ACTION_DOWN,
         // and the release runs align again.
         blockList.set(0, block);
         currentBlock = blockList.get(0);
         showControlView();

      }

      /**
       * Same rebuild as the flip, but the grid's sides swap: a 1 wide, 5 tall block becomes 5 wide
       * and 1 tall, still anchored at the old top-left corner.
       */
      private void rotateCCW90() {

         toFront(currentBlock);
         // Rows become the old column count and columns the old row count, so array[i].length
         // below equals the new xCount.
         int[][] array = new int[currentBlock.xCount][currentBlock.yCount];
         MatrixUtils.rotateCounterclockwise90(currentBlock.numberArray, array);
         currentBlock.numberArray = array;
         List<Integer> indexList = new ArrayList<>();
         for(int i = 0; i < array.length; i++) {
            for(int j = 0; j < array[i].length; j++) {
               if (array[i][j] > 0) {
                  indexList.add(i * array[i].length + j);
               }
            }
         }
         int[] indexes = new int[indexList.size()];
         for(int i = 0; i < indexList.size(); i++) {
            indexes[i] = indexList.get(i);
         }

         // Swapped to match the rotated grid, so createBlock divides the indexes by the correct
         // row length.
         int newXCount = currentBlock.yCount;
         int newYCount = currentBlock.xCount;
         float offsetX = currentBlock.region.getBounds().left;
         float offsetY = currentBlock.region.getBounds().top;

         Block block = createBlock(0, 0,
               newXCount, newYCount,
               currentBlock.id,
               indexes);
         block.move(offsetX, offsetY, (int) perLength);

         blockList.set(0, block);
         currentBlock = blockList.get(0);
         showControlView();
      }

      private void alignAll() {
         for(Block block: blockList) {
            align(block);
         }
      }

      /**
       * Places a block on the board if every cell centre is inside the board and each board cell
       * under it is playable and free. Otherwise it leaves everything unchanged.
       */
      private void align(Block block) {
         if (!blockEnterBoard(block)) {
            return;
         }
         // Board cells are half-open rects, so each centre matches at most one of them.
         List<BoardCell> boardCells = new ArrayList<>();
         for(BlockCell cell: block.cells) {
            for(BoardCell boardCell: board.cells) {
               if (boardCell.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
                  boardCells.add(boardCell);
               }
            }
         }
         // Checked in full before anything is marked, so a failed drop doesn't leave cells
         // half-held.
         for(BoardCell boardCell: boardCells) {
            if (boardCell.fixed || boardCell.hold) {
               return;
            }
         }
         for(BoardCell boardCell: boardCells) {
               boardCell.hold = true;
         }
         block.hold = true;
         // The placed block becomes the bottom of the stack and stays current.
         toEnd(block);
      }

      /**
       * Returns true only when every non-fixed board cell is held.
       */
      private boolean isWin() {
         for (BoardCell cell: board.cells) {
            if (cell.fixed) {
               continue;
            }
            if(cell.hold) {
               continue;
            }
            return false;
         }
         // Hides the buttons for onDraw; the view is disabled right after, so touch code doesn't
         // reach the null drawables before init replaces them.
         controlView.rotateButton = null;
         controlView.flipButton = null;
         return true;
      }

   }
}
