/*
 * Runs a jigsaw puzzle screen. It loads an SVG template of piece outlines for the chosen grid
 * size, cuts an embossed picture into one bitmap per piece, scatters the pieces below the board
 * and lets the player drag them back. Photos come from the camera or a document picker and pass
 * through a crop screen, and the cropped Uri restarts the inner view through init; without a
 * readable photo a random striped image is painted instead. Each piece keeps its Path as the
 * source of truth, and updatePieceStatus must follow any offset so its bounds, hit region and draw
 * position stay in step. A piece released close to its home slot snaps in and is locked; when
 * every piece sits at home a check mark grows over the board.
 */
package com.mirevik.puzzle.jigsaw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.PathParser;

import com.mirevik.business.MathUtils;
import com.mirevik.business.PaintUtils;
import com.mirevik.business.ShareUtils;
import com.mirevik.puzzle.AdActivity;
import com.mirevik.puzzle.PrintTemplateActivity;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ActivityPuzzleJigsawBinding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import widget.CropImageParameter;
import widget.CropImageResultContract;

public class PuzzleJigsawActivity extends AdActivity {
    private static final String TAG = "PuzzleJigsawActivity";
    ActivityPuzzleJigsawBinding binding;
    /**
     * Labels for the level dialog; each index matches the entry at the same index in list, so the
     * dialog's choice can be used directly as a list index.
     */
    final String[] levelNames = new String[]{"2x2", "3x3", "4x4", "5x5", "6x6", "7x7", "8x8", "9x9", "10x10", "12x12",};
    /**
     * Filled in onCreate with ten levels, smallest grid first, each pairing a grid size with its
     * SVG template resource.
     */
    List<Level> list = new ArrayList<>();
    private GameView gameView;
    /**
     * Index into list and levelNames; the starting value 2 selects the 4x4 entry.
     */
    int currentLevel = 2;
    private String title;
    private int dp4, dp16, dp8, dp32, dp48, dp64;
    /**
     * Uri of the picture the activity last received: the launching intent's data, the camera's
     * target file, or the document picked from the album. GameView keeps a separate field of the
     * same name, and the view only learns a new Uri through init.
     */
    private Uri photoUri;

    // crop result: restart the game with the cropped image
    private final ActivityResultLauncher<CropImageParameter> cropImageActivityResult =
            registerForActivityResult(new CropImageResultContract(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // uri save crop image
                    if (uri != null) {
                        // The cropped file replaces the picture and rebuilds the current level
                        // from scratch.
                        gameView.init(list.get(currentLevel), uri);
                    }
                }
            });

    // click open album and return photo get
    private final ActivityResultLauncher<String[]> openAlbumActivityResult =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        // Kept as the crop source; the crop output goes to a fresh temporary file
                        // from createUri.
                        photoUri = uri;
                        Uri corp = createUri();
                        cropImageActivityResult.launch(new CropImageParameter(photoUri, corp,
                                100, 100, 1000, 1000,
                                false, false));
                    }
                }
            });

    // click camera and return photo get
    private final ActivityResultLauncher<Uri> takePictureActivityResult =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    // TakePicture reports true once the camera has written into photoUri, which
                    // onOptionsItemSelected pointed at a temporary file before launching.
                    if (result) {
                        Uri cropUri = createUri();
                        cropImageActivityResult.launch(new CropImageParameter(photoUri, cropUri,
                                100, 100, 1000, 1000,
                                false, false));
                    } else {
                        Log.d("", "error");
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPuzzleJigsawBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        photoUri = getIntent().getData();

        int[] bgs = new int[]{R.drawable.bg_blue, R.drawable.bg_green, R.drawable.bg_orange,
                R.drawable.bg_red, R.drawable.bg_purple, R.drawable.bg_yellow};
        // One of six background drawables is picked at random on each creation.
        binding.constraintLayout.setBackground(ContextCompat.getDrawable(getBaseContext(), bgs[new Random().nextInt(bgs.length)]));

        // The toolbar title comes from the name extra, with puzzle as the fallback.
        title = getIntent().getStringExtra("name");
        if (title == null) {
            title = "puzzle";
        }

        setSupportActionBar(binding.appBar.toolbar);
        // The navigation button closes the screen with the same slide animation as the back key.
        binding.appBar.toolbar.setNavigationOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        });
        binding.appBar.toolbar.setTitle(title);

        dp4 = getResources().getDimensionPixelOffset(R.dimen.dp4);
        dp16 = getResources().getDimensionPixelOffset(R.dimen.dp16);
        dp8 = getResources().getDimensionPixelOffset(R.dimen.dp8);
        dp32 = getResources().getDimensionPixelOffset(R.dimen.dp32);
        dp48 = getResources().getDimensionPixelOffset(R.dimen.dp48);
        dp64 = getResources().getDimensionPixelOffset(R.dimen.dp64);
        // GameView is built in code and given a fixed id so ConstraintSet can refer to it; the id
        // must be set before the constraints below are created.
        gameView = new GameView(this);
        gameView.setPadding(dp8, dp8, dp8, dp8);
        gameView.setId(R.id.game_view);
        binding.constraintLayout.addView(gameView);


        // The constraints pin the view below the app bar and to the parent's other three edges;
        // MATCH_CONSTRAINT then makes it fill that space.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);

        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(gameView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(gameView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainHeight(gameView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.applyTo(binding.constraintLayout);

        list.clear();
        // Entry order must match levelNames, since both are indexed by currentLevel.
        list.add(new Level(2, 2, R.raw.puzzle_templete_2x2));
        list.add(new Level(3, 3, R.raw.puzzle_templete_3x3));
        list.add(new Level(4, 4, R.raw.puzzle_templete_4x4));
        list.add(new Level(5, 5, R.raw.puzzle_templete_5x5));
        list.add(new Level(6, 6, R.raw.puzzle_templete_6x6));
        list.add(new Level(7, 7, R.raw.puzzle_templete_7x7));
        list.add(new Level(8, 8, R.raw.puzzle_templete_8x8));
        list.add(new Level(9, 9, R.raw.puzzle_templete_9x9));
        list.add(new Level(10, 10, R.raw.puzzle_templete_10x10));
        list.add(new Level(12, 12, R.raw.puzzle_templete_12x12));

        // Posted so init runs after the first layout pass; init and loadPath size the board from
        // getWidth and getHeight, which are zero before the view is measured.
        gameView.post(() -> gameView.init(list.get(currentLevel), photoUri));
    }

    @Override
    public void onBackPressed() {
        // The super call and finish both end the activity; the slide-out animation is applied
        // after them.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    }

    /**
     * Opens a single-choice list with the current level preselected; picking an entry stores its
     * index and rebuilds the view with that level while keeping the view's current photo.
     */
    private void showLevelDialog() {
        new AlertDialog.Builder(this).setSingleChoiceItems(levelNames,
                currentLevel,
                (dialog, which) -> {
                    currentLevel = which;
                    gameView.init(list.get(which));
                    dialog.dismiss();
                }).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all, menu);
        // The shared menu resource is inflated and the level, album, camera and print actions are
        // made visible.
        menu.findItem(R.id.action_level).setVisible(true);
        menu.findItem(R.id.action_album).setVisible(true);
        menu.findItem(R.id.action_camera).setVisible(true);
        menu.findItem(R.id.action_print).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_level) {
            showLevelDialog();
            return true;
        } else if (id == R.id.action_camera) {
            // A fresh temporary file is created before launching the camera so TakePicture has
            // somewhere to write; the same Uri is later used as the crop source. Read and write
            // grants on it are given to this app's own package.
            photoUri = createUri();
            grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureActivityResult.launch(photoUri);
            return true;
        } else if (id == R.id.action_album) {
            // The picker offers only image documents.
            openAlbumActivityResult.launch(new String[]{"image/*"});
            return true;
        } else if (id == R.id.action_print) {
            // Builds and saves a printable page of the solved puzzle, then passes its Uri to the
            // print screen under the imageUri extra.
            Uri uri = gameView.getPrintDraw();
            Intent intent = new Intent(this, PrintTemplateActivity.class);
            intent.putExtra("imageUri", uri);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates an empty IMG_*.jpg temp file in the app's files directory and wraps it in a
     * FileProvider content Uri; returns null when the file cannot be created.
     */
    private Uri createUri() {
        File file = null;
        try {
            file = File.createTempFile("IMG_", ".jpg", getFilesDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = null;
        if (file != null) {
            uri = FileProvider.getUriForFile(this, "com.mirevik.puzzlejigsaw.share.fileProvider", file);
        }
        return uri;
    }


    /**
     * Draws and animates the pieces and turns touches into drags. Piece coordinates are relative
     * to the padded content area: onDraw translates by the padding and onTouchEvent subtracts it,
     * so hit-testing and drawing share the same space.
     */
    class GameView extends View {
        /**
         * Pieces in drawing order: a frame piece sits at index 0, beneath the rest, and the last
         * entry is drawn on top, which find relies on when it moves the touched piece to the end.
         */
        List<PuzzlePiece> pps = new ArrayList<>();
        /**
         * Piece being dragged or snapped; while set, onDraw also strokes its outline.
         */
        PuzzlePiece currentPiece;
        Paint puzzlePathPaint;
        Paint puzzleSelectedPathPaint;
        Paint boardLinePaint;
        Paint boardFillPaint;
        /**
         * Per-piece shuffle distances, index-aligned with pps as it was when shufflePiece ran.
         */
        float[] distanceXs;
        float[] distanceYs;
        RectF board;
        float lastX;
        float lastY;
        /**
         * Latest fractions reported by the two shuffle animators.
         */
        float animatedFractionX;
        float animatedFractionY;
        /**
         * Fractions already applied to the paths; update moves each piece only by the difference,
         * so repeated callbacks never add up past the full distance.
         */
        float totalFractionX = 0;
        float totalFractionY = 0;
        private Level level;
        /**
         * Set once a level has been built; until then onDraw draws nothing, since the board and
         * paints are not yet created.
         */
        private boolean initialized = false;
        private AnimatorSet animatorSet;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Largest distance from home, in pixels, at which a released piece still snaps; set per
         * level in createPiece.
         */
        private float minSnapDistance;
        /**
         * Set when isWin finds every piece home; onDraw then draws goodDrawable.
         */
        private boolean win = false;
        private Drawable goodDrawable;
        private Rect goodRect;
        /**
         * The view's own copy of the picture Uri; init(Level) reuses it, so a level change keeps
         * the same photo.
         */
        private Uri photoUri;

        public void init(Level level) {
            init(level, photoUri);
        }

        /**
         * Rebuilds the board for a level: cancels a running shuffle, disables touch, resets state,
         * loads and cuts the pieces, draws them assembled and schedules the scatter. It needs a
         * laid-out view, because the board and the template scale are taken from the view's
         * current size.
         */
        public void init(Level level, Uri uri) {
            if (animatorSet != null && animatorSet.isRunning()) {
                // Cancelling triggers the shuffle's cancel listener, which empties pps; the list
                // is rebuilt below anyway.
                animatorSet.cancel();
            }

            // Touch stays off until the shuffle animation ends; a finger lifted meanwhile opens
            // the level dialog instead.
            setEnabled(false);

            this.level = level;
            photoUri = uri;

            pps.clear();
            currentPiece = null;
            win = false;
            // The board is a square whose side is the content width, placed at the origin of the
            // padded drawing space; e.g. a 1080-pixel-wide view with 40 pixels of padding on each
            // side gives a 1000 by 1000 board.
            board = new RectF(0, 0, getWidth() - getPaddingStart() - getPaddingEnd(), getWidth() - getPaddingStart() - getPaddingEnd());
            puzzleSelectedPathPaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray), (getResources().getDimensionPixelOffset(R.dimen.dp1)));
            puzzlePathPaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.dark_orange), getResources().getDimensionPixelOffset(R.dimen.dp2));
            boardLinePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.dark_gray), (getResources().getDimensionPixelOffset(R.dimen.dp2)));
            boardFillPaint = PaintUtils.createFillPaint(Color.LTGRAY);
            goodDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_correct);
            // A 96-pixel square centred on the board; showWinSense grows goodDrawable's bounds
            // outward from it.
            goodRect = new Rect((int) board.centerX() - 48, (int) board.centerY() - 48,
                    (int) board.centerX() + 48, (int) board.centerY() + 48);

            // loadPath must run before createPiece, which reads each piece's bounds and path to
            // cut its bitmap.
            pps = loadPath();
            createPiece(pps);

            initialized = true;

            invalidate();

            // The half-second pause shows the assembled picture before the pieces scatter. A
            // shuffle still waiting from an earlier init is dropped, so only one runs at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::shufflePiece, 500);
        }

        /**
         * Scatters the non-frame pieces into a band below the board in one 1.5-second animation.
         * Horizontal movement is linear; vertical movement uses an anticipate curve, so its
         * fraction first dips below zero and the pieces lift slightly before they drop.
         */
        private void shufflePiece() {
            float startBottom = board.bottom;
            // endBottom is the lowest landing top edge that still leaves about two cell heights
            // above the content bottom; e.g. view height 1800, 80 pixels of vertical padding, a
            // 1000-pixel board and 4 rows give 1800 - 1000 - 80 - 500 + 1000 = 1220, so tops land
            // between 1000 and 1220.
            float endBottom = getHeight() - board.height() - getPaddingBottom() - getPaddingTop() - board.height() / level.heightCount * 2 + board.bottom;
            // On a short view the band would be empty or inverted, so it is forced to a 10-pixel
            // range.
            if (endBottom <= startBottom) {
                endBottom = startBottom + 10;
            }

            distanceXs = new float[pps.size()];
            distanceYs = new float[pps.size()];
            totalFractionX = 0;
            totalFractionY = 0;

            for (int i = 0; i < pps.size(); i++) {
                // The target left edge is random in [0, board width minus one cell); e.g. 1000
                // pixels and 4 columns give 0 to 749, and the distance is that target minus the
                // home left.
                distanceXs[i] = new Random().nextInt((int) (board.width() - board.width() / level.widthCount)) - pps.get(i).getoRect().left;
                // The vertical distance is the gap between the home top and a random top picked
                // with the band's bounds; taking the absolute value makes every piece move
                // downward.
                distanceYs[i] = Math.abs(pps.get(i).getoRect().top - (MathUtils.getRandom((int) startBottom, (int) endBottom)));
            }

            // Kept in a field so a later init can cancel it.
            animatorSet = new AnimatorSet();
            ValueAnimator animatorX = ValueAnimator.ofFloat(0, 1);
            ValueAnimator animatorY = ValueAnimator.ofFloat(0, 1);
            animatorX.addUpdateListener(animation -> {
                animatedFractionX = animation.getAnimatedFraction();
                // Both callbacks call update, which applies the latest fractions of both axes, so
                // whichever animator fires applies the combined step.
                update();
            });
            animatorY.addUpdateListener(animation -> {
                animatedFractionY = animation.getAnimatedFraction();
                update();
            });
            animatorX.setInterpolator(new LinearInterpolator());
            animatorY.setInterpolator(new AnticipateInterpolator(0.8f));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Touch comes back only when the scatter finishes.
                    setEnabled(true);
                    invalidate();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setEnabled(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled shuffle, as init triggers, empties the piece list before it is
                    // rebuilt.
                    pps.clear();
                }
            });
            // The duration set on the AnimatorSet applies to both child animators.
            animatorSet.setDuration(1500);
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.start();
        }

        /**
         * Moves each non-frame piece by the part of its shuffle distance not yet applied, then
         * records the fractions as applied; e.g. distanceX 400 with the fraction going from 0.25
         * to 0.5 moves it 100 pixels. Frame pieces stay put, and updatePieceStatus keeps bounds
         * and hit region in step with each moved path.
         */
        private void update() {
            for (int i = 0; i < pps.size(); i++) {
                if (!pps.get(i).isFrame()) {
                    pps.get(i).getPath().offset(distanceXs[i] * (animatedFractionX - totalFractionX),
                            distanceYs[i] * (animatedFractionY - totalFractionY));
                    updatePieceStatus(pps.get(i));
                }
            }

            totalFractionX = animatedFractionX;
            totalFractionY = animatedFractionY;
            invalidate();
        }

        /**
         * Paints the fallback picture used when there is no readable photo: a bright background
         * crossed by twice as many randomly rotated lines as the grid has columns, all in one
         * mid-tone colour with each channel between 50 and 199.
         */
        private Bitmap createMyBitmap(int width, int height) {
            // rgb
            Paint strokePaint = PaintUtils.createStrokePaint(Color.rgb(new Random().nextInt(150) + 50, new Random().nextInt(150) + 50, new Random().nextInt(150) + 50),
                    getResources().getDimensionPixelOffset(R.dimen.dp8));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(createBrightColor());

            for (int i = 0; i < level.getWidthCount() * 2; i++) {
                canvas.save();
                canvas.rotate(new Random().nextInt(180), width / 2f, height / 2f);
                canvas.translate(new Random().nextInt(200), new Random().nextInt(200));
                // Lines run 500 pixels past the top and bottom, so after rotation they still span
                // the image.
                canvas.drawLine(new Random().nextInt(width), -500, new Random().nextInt(width), height + 500, strokePaint);
                canvas.restore();
            }

            canvas.setBitmap(null);
            return bitmap;
        }

        /**
         * The channels are passed to MathUtils.shuffle and then read as red, green and blue; each
         * value is at least 150, so the colour is light whatever their order.
         */
        private int createBrightColor() {
            int[] channels = new int[]{255, 200, new Random().nextInt(100) + 150};
            MathUtils.shuffle(channels);
            return Color.rgb(channels[0], channels[1], channels[2]);
        }

        /**
         * Produces one bitmap per piece holding its slice of the picture. The picture is scaled to
         * cover the board, embossed through a mask filter and drawn through each piece's path with
         * a repeating shader, so every bitmap shows the part of the image under that piece's home
         * position.
         */
        private void createPiece(List<PuzzlePiece> puzzlePieces) {
            int boardWidth = (int) this.board.width();
            int boardHeight = (int) this.board.height();

            Bitmap bitmap = null;
            // A missing Uri, an IOException or an image that decodes to null all fall back to the
            // generated picture, so bitmap holds a picture after this block.
            if (photoUri != null) {
                try (InputStream inputStream = getContext().getContentResolver().openInputStream(photoUri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    bitmap = createMyBitmap(boardWidth, boardHeight);
                }
            } else {
                bitmap = createMyBitmap(boardWidth, boardHeight);
            }

            // The snap radius is a quarter of one cell width; e.g. a 1000-pixel board at 4 columns
            // gives 250-pixel cells and 62.5 pixels.
            minSnapDistance = (boardWidth * 1.0f / level.widthCount) / 4.0f;

            int resizeWidth = boardWidth;
            int resizeHeight = boardHeight;

            // Scale to cover: a picture relatively wider than the board is fitted to the board
            // height and overflows to the right, otherwise it is fitted to the width and overflows
            // below; e.g. 2000x1000 on a 1000x1000 board stays 2000x1000, and only its left half
            // shows.
            if (bitmap.getWidth() * 1.0f / bitmap.getHeight() > (boardWidth * 1.0f / boardHeight)) {
                resizeWidth = (int) (boardHeight * 1.0f / bitmap.getHeight() * bitmap.getWidth());
            } else {
                resizeHeight = (int) (boardWidth * 1.0f / bitmap.getWidth() * bitmap.getHeight());
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, false);

            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            float[] direction = new float[]{1, 1, 2};// float array representing the x, y and z components
            float light = 0.1f;//float value for ambient light
            float specular = 6;// float value for specular highlights
            // The blur shrinks as the grid gets finer: 8 for 2x2, 4 for 4x4, about 1.33 for 12x12.
            float blur = 8.0f / (level.widthCount / 2.0f);//float value for blur amount before applying lighting
            bitmapPaint.setMaskFilter(new EmbossMaskFilter(direction, light, specular, blur));

            // The shader works in drawing coordinates, so the translate below shifts it together
            // with the path, and each piece samples the image at its own board position.
            BitmapShader bitmapShader = new BitmapShader(bitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
            bitmapPaint.setShader(bitmapShader);

            for (PuzzlePiece puzzlePiece : puzzlePieces) {
                // Each bitmap is the size of the piece's bounds, tabs included; ARGB_8888 keeps
                // the area outside the outline transparent.
                Bitmap pbmp = Bitmap.createBitmap((int) puzzlePiece.getRect().width(), (int) puzzlePiece.getRect().height(), Bitmap.Config.ARGB_8888);
                Canvas tmpcanvas = new Canvas(pbmp);
                tmpcanvas.save();
                tmpcanvas.translate(-puzzlePiece.getRect().left, -puzzlePiece.getRect().top);
                tmpcanvas.drawPath(puzzlePiece.getPath(), bitmapPaint);
                tmpcanvas.restore();
                tmpcanvas.setBitmap(null);
                puzzlePiece.setBitmap(pbmp);
            }
        }

        /**
         * Parses the level's SVG template as plain XML and turns every path element into a piece
         * scaled to the view. The scale maps the template's width attribute onto the content size
         * along the view's shorter side; e.g. a template 500 wide on a 1000-pixel content width
         * gives scale 2. A parse failure leaves the list empty.
         */
        private List<PuzzlePiece> loadPath() {
            List<PuzzlePiece> puzzlePieces = new ArrayList<>();
            Document document = null;
            try (InputStream svg = getResources().openRawResource(level.getSvgRawId())) {
                document = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder()
                        .parse(svg);
            } catch (IOException | SAXException | ParserConfigurationException e) {
                e.printStackTrace();
            }

            if (document != null) {
                int oWidth = Integer.parseInt(document.getDocumentElement().getAttribute("width"));
                float scale;
                if (getWidth() < getHeight()) {
                    scale = (getWidth() - getPaddingStart() - getPaddingEnd()) * 1.0f / oWidth;
                } else {
                    scale = (getHeight() - getPaddingTop() - getPaddingBottom()) * 1.0f / oWidth;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                NodeList nodeList = document.getDocumentElement().getElementsByTagName("path");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    Path path = PathParser.createPathFromPathData(element.getAttribute("d"));
                    path.transform(matrix);
                    PuzzlePiece puzzlePiece = new PuzzlePiece(i, path);
                    RectF rect = new RectF();
                    Region pieceRegion = new Region();
                    path.computeBounds(rect, true);
                    // The region is the path clipped to its bounds rounded to whole pixels; find
                    // tests touches against it.
                    pieceRegion.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
                    PointF pointF = new PointF(rect.centerX(), rect.centerY());

                    puzzlePiece.setRect(rect);//initial position
                    // A separate copy of the home bounds: rect changes as the piece moves, while
                    // oRect stays put and defines where the piece belongs.
                    puzzlePiece.setoRect(new RectF(rect));
                    puzzlePiece.setSnapPoint(pointF);//set snap point
                    puzzlePiece.setRegion(pieceRegion);//used to check touch point
                    puzzlePiece.setFixed(false);
                    if ("frame".equals(element.getAttribute("id"))) {
                        puzzlePiece.setFrame(true);
                        // Inserted first so it is drawn beneath every other piece.
                        puzzlePieces.add(0, puzzlePiece);
                    } else {
                        puzzlePiece.setFrame(false);
                        puzzlePieces.add(puzzlePiece);
                    }
                }
            }

            return puzzlePieces;
        }

        public GameView(@NonNull Context context) {
            super(context);
        }

        /**
         * Draws pieces in list order inside the padded area, each bitmap at its current bounds'
         * top-left, then the outline of the selected piece and, after a win, the check mark. This
         * works because paths are only ever translated, so the current bounds keep the size the
         * bitmap was cut at.
         */
        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            if (!initialized) {
                return;
            }

            canvas.save();
            canvas.translate(getPaddingStart(), getPaddingTop());

            for (PuzzlePiece puzzlePiece : pps) {
                canvas.drawBitmap(puzzlePiece.getBitmap(), puzzlePiece.getRect().left, puzzlePiece.getRect().top, null);
            }

            if (currentPiece != null) {
                canvas.drawPath(currentPiece.getPath(), puzzlePathPaint);
            }

            if (win) {
                goodDrawable.draw(canvas);
            }

            canvas.restore();
        }

        /**
         * Called from onTouchEvent on every release, so click handling runs once per lift.
         */
        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * While enabled, a press selects the topmost movable piece under the finger, a move drags
         * it and a release either snaps it home or pushes it back on screen. While disabled, which
         * covers the shuffle, a snap and the won state, lifting the finger opens the level dialog.
         * The method returns true so the view receives the whole gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            int action = motionEvent.getAction();

            if (isEnabled()) {// for animator free touch
                if (action == MotionEvent.ACTION_DOWN) {
                    // Only the first pointer is tracked; removing the padding makes the point
                    // match piece coordinates.
                    lastX = motionEvent.getX(0) - getPaddingStart();
                    lastY = motionEvent.getY(0) - getPaddingTop();
                    // Null when the touch misses every movable piece; later moves then only
                    // redraw.
                    currentPiece = find(lastX, lastY);
                    invalidate();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (currentPiece != null) {
                        float moveLastX = motionEvent.getX(0) - getPaddingStart();
                        float moveLastY = motionEvent.getY(0) - getPaddingTop();
                        // The piece moves by the change since the last event rather than to an
                        // absolute point, so the grab offset inside the piece is kept.
                        movePiece(moveLastX - lastX, moveLastY - lastY);
                        lastX = moveLastX;
                        lastY = moveLastY;
                    }
                    invalidate();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    performClick();
                    if (near()) {
                        startSnapAnimator();
                    } else {
                        verifyMoveOutEdge();
                    }
                }
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    showLevelDialog();
                }
            }

            return true;
        }

        /**
         * Declares a win only when every piece, frame included, has its top-left exactly at home;
         * snapped pieces receive exact values in startSnapAnimator, so drift from stepwise offsets
         * cannot block it. On a win touch is switched off and the check mark animation starts.
         */
        private void isWin() {
            for (PuzzlePiece puzzlePiece : pps) {
                if (puzzlePiece.getRect().top != puzzlePiece.getoRect().top ||
                        puzzlePiece.getRect().left != puzzlePiece.getoRect().left) {
                    return;
                }
            }

            win = true;
            setEnabled(false);
            showWinSense();
            invalidate();
        }

        /**
         * True when the selected, unrotated piece's top-left lies within minSnapDistance of home
         * in straight-line distance; e.g. 40 pixels right and 30 down is 50, which snaps with a
         * 62.5-pixel radius.
         */
        private boolean near() {
            if (currentPiece != null && currentPiece.getRotate() == 0) {
                float px = Math.abs(currentPiece.getoRect().left - currentPiece.getRect().left);
                float py = Math.abs(currentPiece.getoRect().top - currentPiece.getRect().top);

                return Math.sqrt(px * px + py * py) < minSnapDistance;
            }

            return false;
        }

        /**
         * Slides the selected piece the remaining distance home with incremental offsets, then
         * locks it and checks for a win. Touch is off while it runs, so the selection cannot
         * change before the end listener reads it.
         */
        private void startSnapAnimator() {
            if (currentPiece == null) {
                return;
            }

            float dx = currentPiece.getoRect().left - currentPiece.getRect().left;
            float dy = currentPiece.getoRect().top - currentPiece.getRect().top;

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            final float[] moveLastFraction = {0f};
            valueAnimator.addUpdateListener(animation -> {
                if (currentPiece == null) return;
                currentPiece.getPath().offset(dx * (animation.getAnimatedFraction() - moveLastFraction[0]),
                        dy * (animation.getAnimatedFraction() - moveLastFraction[0]));
                moveLastFraction[0] = animation.getAnimatedFraction();

                updatePieceStatus(currentPiece);
                invalidate();
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (currentPiece != null) {
                        // Exact assignment removes rounding left by the stepwise offsets; isWin
                        // compares these values for equality.
                        currentPiece.getRect().left = currentPiece.getoRect().left;
                        currentPiece.getRect().top = currentPiece.getoRect().top;
                        currentPiece.setFixed(true);
                        invalidate();
                        currentPiece = null;
                        // Touch is re-enabled before isWin, which turns it off again if this was
                        // the last piece.
                        setEnabled(true);
                        isWin();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setEnabled(false);
                }
            });
            valueAnimator.start();
        }

        /**
         * The bounds and hit region must be refreshed after every offset, or drawing and touch
         * tests would use the old position.
         */
        private void movePiece(float dx, float dy) {
            currentPiece.getPath().offset(dx, dy);
            updatePieceStatus(currentPiece);
        }

        /**
         * Pulls a released piece back by half its width or height on each axis where its centre
         * left the view; e.g. a 200-pixel-wide piece centred at x = -30 moves 100 to the right,
         * centring at 70. If neither axis needs a move, the selection is cleared.
         */
        private void verifyMoveOutEdge() {
            if (currentPiece == null) {
                return;
            }

            float dx = 0;
            float dy = 0;

            if (currentPiece.getRect().centerX() < 0) {
                dx = (currentPiece.getRect().width()) / 2;
            } else if (currentPiece.getRect().centerX() > getWidth()) {
                dx = -(currentPiece.getRect().width()) / 2;
            }

            if (currentPiece.getRect().centerY() < 0) {
                dy = (currentPiece.getRect().height()) / 2;
            } else if (currentPiece.getRect().centerY() > getHeight()) {
                dy = -(currentPiece.getRect().height()) / 2;
            }

            if (dx == 0 && dy == 0) {
                currentPiece = null;
            } else {
                moveBack(dx, dy);
            }
        }

        /**
         * Animates the piece by the given offsets over half a second with the same
         * incremental-offset method as the snap, without disabling touch.
         */
        private void moveBack(float xOffset, float yOffset) {
            // The piece is kept here, as a touch during the animation may select another one.
            final PuzzlePiece piece = currentPiece;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            final float[] moveLastFraction = {0f};
            valueAnimator.addUpdateListener(animation -> {
                if (piece == null) return;
                piece.getPath().offset(xOffset * (animation.getAnimatedFraction() - moveLastFraction[0]),
                        yOffset * (animation.getAnimatedFraction() - moveLastFraction[0]));
                moveLastFraction[0] = animation.getAnimatedFraction();
                updatePieceStatus(piece);
                invalidate();
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }

        /**
         * Derives everything else from the path: its exact bounds become rect, their centre the
         * snap point, and the path clipped to its rounded bounds the hit region. New objects are
         * created on each call, so rect references taken earlier keep their old values.
         */
        private void updatePieceStatus(PuzzlePiece piece) {
            RectF pieceRect = new RectF();
            Region pieceRegion = new Region();
            piece.getPath().computeBounds(pieceRect, true);
            pieceRegion.setPath(piece.getPath(), new Region((int) pieceRect.left, (int) pieceRect.top, (int) pieceRect.right, (int) pieceRect.bottom));
            piece.setSnapPoint(new PointF(pieceRect.centerX(), pieceRect.centerY()));
            piece.setRegion(pieceRegion);
            piece.setRect(pieceRect);
        }

        /**
         * Searches from the end of pps, the top of the drawing order, and returns the first
         * non-frame, unfixed piece whose region holds the point; that piece is moved to the end so
         * it is drawn above the others while dragged. Fixed pieces are skipped, so a touch on one
         * can reach a movable piece beneath it.
         */
        private PuzzlePiece find(float x, float y) {
            for (int i = pps.size() - 1; i >= 0; i--) {
                PuzzlePiece puzzlePiece = pps.get(i);
                if (puzzlePiece.isFrame()) {
                    continue;
                }
                if (puzzlePiece.getRegion().contains((int) x, (int) y) && !puzzlePiece.isFixed()) {
                    if (pps.remove(puzzlePiece)) {
                        pps.add(puzzlePiece);
                    }
                    return puzzlePiece;
                }
            }

            return null;
        }

        /**
         * Grows the check mark from goodRect over one second, overshooting and then settling: each
         * side moves out by goodRect's width times the animated value, which runs from 0.1 to 4
         * and back to 3, so the final drawable is 96 + 2 * 96 * 3 = 672 pixels wide.
         */
        private void showWinSense() {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 4.0f, 3.0f);
            valueAnimator.addUpdateListener(animation -> {
                float v = (float) animation.getAnimatedValue();
                if (v != 1.0f) {
                    goodDrawable.setBounds((int) (goodRect.left - goodRect.width() * v),
                            (int) (goodRect.top - goodRect.width() * v),
                            (int) (goodRect.right + goodRect.width() * v),
                            (int) (goodRect.bottom + goodRect.width() * v));
                }
                invalidate();
            });
            valueAnimator.setDuration(1000);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }

        /**
         * Renders an 1800 by 2750 page with the tip text, the solved puzzle with white outlines
         * and a footer, saves it as PNG through ShareUtils and returns the resulting Uri. The
         * puzzle is drawn from copies sent back to their home positions, so the live board is left
         * as it is.
         */
        public Uri getPrintDraw() {
            Bitmap printBitmap = Bitmap.createBitmap(1800, 2750, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(printBitmap);

            canvas.drawColor(Color.WHITE);

            Paint footLinePaint = PaintUtils.createStrokeDashPaint(Color.BLACK, 2, new float[]{8, 8, 8}, 8);

            TextPaint textPaint = PaintUtils.createTextPaint(Color.BLACK, Paint.Align.CENTER, 50 * 1.5f);

            int spaceWidth = 200;
            RectF titleRect = new RectF(0, 0, 1400, 150);
            float titleX = titleRect.centerX();
            // Baseline that centres the text vertically in titleRect: the font metrics' top and
            // bottom are offsets from the baseline, so subtracting their sum from top plus bottom
            // and halving puts the glyph box in the middle.
            float titleY = (titleRect.top + titleRect.bottom - (textPaint.getFontMetrics().bottom + textPaint.getFontMetrics().top)) / 2;

            canvas.save();
            canvas.translate(spaceWidth, spaceWidth);
            canvas.drawText(getString(R.string.puzzle_jigsaw_tip), titleX, titleY, textPaint);
            canvas.restore();

            Paint linePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.white),
                    (getResources().getDimensionPixelOffset(R.dimen.dp2)));

            List<PuzzlePiece> clone = new ArrayList<>();
            for (int i = 0; i < pps.size(); i++) {
                PuzzlePiece puzzlePiece = pps.get(i);

                Path path = new Path();
                path.set(puzzlePiece.getPath());

                PuzzlePiece copy = new PuzzlePiece(puzzlePiece.getId(), path);
                copy.setoRect(new RectF(puzzlePiece.getoRect()));
                copy.setRect(new RectF(puzzlePiece.getRect()));
                copy.setFrame(puzzlePiece.isFrame());
                copy.setBitmap(puzzlePiece.getBitmap());
                // The copied path is moved by home minus current position, sending the piece home;
                // updatePieceStatus then refreshes the copy's bounds.
                copy.getPath().offset(copy.getoRect().left - copy.getRect().left, copy.getoRect().top - copy.getRect().top);
                updatePieceStatus(copy);

                clone.add(copy);
            }

            Bitmap bp = Bitmap.createBitmap((int) board.width(), (int) board.height(), Bitmap.Config.RGB_565);
            Canvas bpCanvas = new Canvas(bp);
            bpCanvas.drawColor(Color.WHITE);
            for (PuzzlePiece puzzlePiece : clone) {// draw puzzle piece
                if (puzzlePiece.getBitmap() != null) {
                    bpCanvas.save();
                    // Clipping to the path keeps only the piece shape of its bitmap, drawn at the
                    // home corner; the outline is then stroked on top.
                    bpCanvas.clipPath(puzzlePiece.getPath());
                    bpCanvas.drawBitmap(puzzlePiece.getBitmap(), puzzlePiece.getoRect().left, puzzlePiece.getoRect().top, null);
                    bpCanvas.restore();
                    bpCanvas.drawPath(puzzlePiece.getPath(), linePaint);
                }
            }

            RectF pRectF = new RectF(0, 0, 1400, 1400);
            canvas.save();
            canvas.translate(spaceWidth, 200 * 3);
            // The board area is scaled into a 1400 by 1400 square starting 200 pixels in and 600
            // down.
            canvas.drawBitmap(bp, new Rect((int) board.left, (int) board.top, (int) board.right, (int) board.bottom), pRectF, null);
            canvas.restore();

            Drawable footLogo = ContextCompat.getDrawable(getContext(), R.mipmap.ic_launcher);
            // The 100-pixel logo sits in the footer's bottom-left, below the dashed line at y
            // 2650.
            footLogo.setBounds(150, 2650, 250, 2750);
            footLogo.draw(canvas);

            float bottom = 2650;
            canvas.drawLine(0, bottom, 1800, bottom, footLinePaint);

            textPaint.setTextScaleX(1.0f);
            textPaint.setTextSize(50 * 0.5f);
            textPaint.setTextAlign(Paint.Align.RIGHT);

            String text = MessageFormat.format(getString(R.string.print_intro), getString(R.string.app_name));
            // Both footer lines are right-aligned, ending at x 1650.
            canvas.drawText(text, 1650, bottom + 50 / 2f, textPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MessageFormat.format("{0}  {1}", getString(R.string.copyright), getString(R.string.app_name)), 1650, bottom + 50 * 1.5f, textPaint);

            return new ShareUtils().saveImage(getContext(), printBitmap, Bitmap.CompressFormat.PNG, 100);
        }

    }

    /**
     * Plain holder for one piece. path is moved in place, rect holds its current bounds and oRect
     * its home bounds, and GameView's updatePieceStatus keeps rect, region and snapPoint derived
     * from path. fixed marks a piece snapped home; frame marks the template's outline piece, which
     * GameView never moves or selects.
     */
    static class PuzzlePiece {
        Path path;
        PointF snapPoint;
        RectF rect;
        Region region;
        boolean fixed = false;
        boolean frame = false;
        /**
         * Only the value 0 lets near allow a snap.
         */
        int rotate = 0;
        int id;
        /**
         * Home bounds, copied from the template position at load time.
         */
        RectF oRect;
        Bitmap bitmap;

        public int getRotate() {
            return rotate;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public PuzzlePiece(int id, Path path) {
            this.id = id;
            this.path = path;
        }

        public boolean isFixed() {
            return fixed;
        }

        public void setFixed(boolean fixed) {
            this.fixed = fixed;
        }

        public boolean isFrame() {
            return frame;
        }

        public void setFrame(boolean frame) {
            this.frame = frame;
        }

        public RectF getoRect() {
            return oRect;
        }

        public void setoRect(RectF oRect) {
            this.oRect = oRect;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public PointF getSnapPoint() {
            return snapPoint;
        }

        public void setSnapPoint(PointF snapPoint) {
            this.snapPoint = snapPoint;
        }

        public RectF getRect() {
            return rect;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }
    }
}
