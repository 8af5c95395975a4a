/*
 * Runs a jigsaw puzzle screen. The activity sets up a square board view and seven grid levels,
 * each tied to a raw SVG template. The menu lets the user pick a level, take or choose a photo
 * (cropped before use) or open a print page. GameView turns the level's SVG paths into pieces
 * scaled to the board width and cuts one bitmap per piece from the photo or from a generated
 * striped image. It shows the pieces solved for 500 ms, then animates the loose ones below the
 * board. Touch drags the topmost loose piece; on release it snaps home when close enough, and
 * solving every piece plays a growing tick.
 */
package com.mirevik.puzzlejigsaw;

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
import android.graphics.Shader;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.PathParser;

import com.mirevik.business.MathUtils;
import com.mirevik.business.PaintUtils;
import com.mirevik.business.ShareUtils;
import com.mirevik.puzzle.databinding.ActivityPuzzleJigsawBinding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import widget.CropImageParameter;
import widget.CropImageResultContract;

/**
 * Holds the level list, the selected level index and the result launchers. Camera and album
 * results both go through the crop launcher, and a cropped image restarts the game view on the
 * current level.
 */
public class PuzzleJigsawActivity extends AppCompatActivity {
    private static final String TAG = "PuzzleJigsawActivity";
    /**
     * Labels for the difficulty dialog. Entry i matches list entry i, so the position chosen in
     * the dialog serves directly as currentLevel and as the list index.
     */
    final String[] levelNames = new String[]{
            "2x2", "3x3", "4x4", "5x5", "6x6", "7x7", "8x8"
    };
    ActivityPuzzleJigsawBinding binding;
    List<Level> list = new ArrayList<>();
    /**
     * Index into list, so the game starts on the 4x4 level.
     */
    int currentLevel = 2;
    /**
     * Pixel sizes read from dimension resources in onCreate; dp8 becomes the game view's padding
     * on every side.
     */
    private int dp4;
    private int dp16;
    private int dp8;
    private String title;
    private int dp32;
    private int dp48;
    private int dp64;
    /**
     * Receives the cropped image. A null result means no crop came back, and the running game is
     * left as it is.
     */
    private ActivityResultLauncher<CropImageParameter> cropImageActivityResult =
            registerForActivityResult(new CropImageResultContract(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null) {
                        // Passing the Uri makes it the game view's photo, so later level changes
                        // in showLevelDialog keep using this image.
                        gameView.init(list.get(currentLevel), result);
                    }
                }
            });
    /**
     * Source image for the crop step: the camera target set in onOptionsItemSelected, or the
     * document picked in the album.
     */
    private Uri photoUri;
    /**
     * Opens the system document picker, filtered by the MIME array given at launch. A pick is
     * cropped into a fresh temp file with the same crop settings as the camera path.
     */
    private ActivityResultLauncher<String[]> openAlbumActivityResult = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null) {
                        photoUri = result;
                        Uri destUri = createUri();
                        cropImageActivityResult.launch(new CropImageParameter(photoUri, destUri, 100, 100,
                                800, 800, false, false));
                    }
                }
            });
    private GameView gameView;
    /**
     * TakePicture writes into photoUri, which must be prepared before launch. A true result sends
     * that file to the crop step; false only logs.
     */
    private ActivityResultLauncher<Uri> takePictureActivityResult = registerForActivityResult(
            new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (result) {
                        Uri destUri = createUri();
                        cropImageActivityResult.launch(new CropImageParameter(photoUri, destUri, 100, 100,
                                800, 800, false, false));
                    } else {
                        Log.d("", "error");
                    }
                }
            });

    /**
     * Creates an empty temp file in the app's files directory and wraps it in a content Uri.
     * getUriForFile needs this authority to match a FileProvider declared for the app. Returns
     * null when the temp file cannot be created.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPuzzleJigsawBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Toolbar title from the "name" extra, falling back to "puzzle" when the caller sent none.
        title = getIntent().getStringExtra("name");
        if (null == title) {
            title = "puzzle";
        }
        setSupportActionBar(binding.appBar.toolbar);
        binding.appBar.toolbar.setNavigationOnClickListener(v -> finish());
        binding.appBar.toolbar.setTitle(title);

        dp4 = getResources().getDimensionPixelOffset(R.dimen.dp4);
        dp16 = getResources().getDimensionPixelOffset(R.dimen.dp16);
        dp8 = getResources().getDimensionPixelOffset(R.dimen.dp8);
        dp32 = getResources().getDimensionPixelOffset(R.dimen.dp32);
        dp48 = getResources().getDimensionPixelOffset(R.dimen.dp48);
        dp64 = getResources().getDimensionPixelOffset(R.dimen.dp64);
        // The view is built in code and then given an id, which ConstraintSet needs to refer to
        // it.
        gameView = new GameView(this);
        gameView.setPadding(dp8, dp8, dp8, dp8);
        gameView.setId(R.id.game_view);

        binding.constraintLayout.addView(gameView);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);
        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(gameView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(gameView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        // MATCH_CONSTRAINT on both axes makes the view fill the space between the app bar and the
        // bottom of the parent.
        constraintSet.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.applyTo(binding.constraintLayout);

        // Added in the same order as levelNames, so index 0 is 2x2 and index 6 is 8x8.
        list.add(new Level(2, 2, R.raw.puzzle_templete_2x2));
        list.add(new Level(3, 3, R.raw.puzzle_templete_3x3));
        list.add(new Level(4, 4, R.raw.puzzle_templete_4x4));
        list.add(new Level(5, 5, R.raw.puzzle_templete_5x5));
        list.add(new Level(6, 6, R.raw.puzzle_templete_6x6));
        list.add(new Level(7, 7, R.raw.puzzle_templete_7x7));
        list.add(new Level(8, 8, R.raw.puzzle_templete_8x8));

        // Posted so init runs after layout. init sizes the board and scales the SVG from
        // getWidth(), which is still 0 during onCreate.
        gameView.post(() -> gameView.init(list.get(currentLevel)));
    }

    /**
     * Single-choice dialog with the current level checked. A choice rebuilds the game for that
     * level and keeps the current photo, since init(level) reuses the view's stored Uri.
     */
    private void showLevelDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.difficulty_dialog_title)
                .setSingleChoiceItems(levelNames, currentLevel, (dialog, which) -> {
                    currentLevel = which;
                    gameView.init(list.get(which));
                    dialog.dismiss();
                }).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all, menu);
        // The menu resource is shared; reset and edit mode are hidden on this screen.
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_edit_mode).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_level) {
            showLevelDialog();
            return true;
        }
        if (id == R.id.action_camera) {
            // A fresh temp Uri per capture, granted read and write to this package before the
            // camera result launcher writes to it.
            photoUri = createUri();
            grantUriPermission(getPackageName(), photoUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureActivityResult.launch(photoUri);
            return true;
        }

        if (id == R.id.action_album) {
            openAlbumActivityResult.launch(new String[]{"image/*"});
            return true;
        }

        if (id == R.id.action_print) {
            // Renders and saves the printable page first, then hands its Uri to the print screen
            // under the "imageUri" extra.
            Uri uri = gameView.getPrintDraw();
            Intent intent = new Intent(this, PrintTemplateActivity.class);
            intent.putExtra("imageUri", uri);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid size and raw SVG template for one difficulty. widthCount sets the snap distance and the
     * horizontal shuffle range, and heightCount sets the row height used to bound the vertical
     * shuffle.
     */
    static class Level {
        int widthCount;
        int heightCount;
        int svgRawId;

        public Level(int widthCount, int heightCount, int svgRawId) {
            this.widthCount = widthCount;
            this.heightCount = heightCount;
            this.svgRawId = svgRawId;
        }

        public int getWidthCount() {
            return widthCount;
        }

        public void setWidthCount(int widthCount) {
            this.widthCount = widthCount;
        }

        public int getHeightCount() {
            return heightCount;
        }

        public void setHeightCount(int heightCount) {
            this.heightCount = heightCount;
        }

        public int getSvgRawId() {
            return svgRawId;
        }

        public void setSvgRawId(int svgRawId) {
            this.svgRawId = svgRawId;
        }
    }

    /**
     * One piece in board coordinates. path is the source of truth, and rect, region and snapPoint
     * are recomputed from it after every move. oRect keeps the solved bounds.
     */
    static class PuzzlePiece {
        /**
         * Set once a piece has snapped home; find never picks a fixed piece again.
         */
        boolean fixed = false;
        /**
         * True for the SVG path whose id is "frame". It is neither moved by the shuffle nor picked
         * by touch, so it stays in its solved place.
         */
        boolean frame = false;
        int id;
        Path path;
        /**
         * Only near() reads it: a piece snaps home only while this is 0.
         */
        int rotate = 0;
        /**
         * Centre of the current bounds, refreshed with rect and region.
         */
        PointF snapPoint;
        RectF rect;
        Region region;
        /**
         * Image of the piece cut at its solved place, drawn at rect's top-left corner.
         */
        Bitmap bitmap;
        RectF oRect;

        public PuzzlePiece(int id, Path path) {
            this.id = id;
            this.path = path;
        }

        public int getRotate() {
            return rotate;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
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

    /**
     * Draws and runs the game. Pieces live in board coordinates whose origin is the padded
     * top-left corner, so onDraw and the touch handler both shift by the padding. Touch input only
     * works while the view is enabled, and the view is disabled during setup, shuffle, snap and
     * after a win.
     */
    class GameView extends View {
        Paint puzzleSelectedPathPaint;
        Paint boardLinePaint;
        Paint puzzlePathPaint;
        Paint boardFillPaint;
        PuzzlePiece currentPiece;
        RectF board;
        /**
         * Drawing order: later entries are drawn on top. find moves a picked piece to the end so
         * the dragged piece covers the others.
         */
        List<PuzzlePiece> pps = new ArrayList<>();

        /**
         * Previous touch point in board coordinates, so each move event shifts the piece only by
         * the distance since the last event.
         */
        float lastX;
        float lastY;

        /**
         * Fractions of the shuffle already applied. update offsets each piece by the difference
         * only, because Path.offset moves relative to the current position.
         */
        float totalFractionX = 0;
        float totalFractionY = 0;
        private Rect goodRect;
        private Drawable goodDrawable;
        /**
         * A quarter of one column width. For an 800 px board with 4 columns that is 800 / 4 / 4 =
         * 50 px.
         */
        private float minSnapDistance;
        /**
         * onDraw draws nothing until the first init has built the pieces and paints.
         */
        private boolean initialized = false;
        /**
         * Image of the current game; null makes createPiece fall back to a generated pattern.
         */
        private Uri photoUri;
        private boolean win = false;
        private PuzzleJigsawActivity.Level level;
        /**
         * Per-piece shuffle displacement, indexed like pps at the moment the shuffle started.
         */
        float[] distanceXs;
        float[] distanceYs;
        float animatedFractionX;
        float animatedFractionY;
        private AnimatorSet animatorSet;
        /**
         * Main-thread handler that holds the delayed shuffle, so init can drop a pending one.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public GameView(Context context) {
            super(context);
        }

        /**
         * Rebuilds the game for a level with the photo already in use.
         */
        public void init(PuzzleJigsawActivity.Level level) {
            init(level, photoUri);
        }

        public void init(PuzzleJigsawActivity.Level level, Uri photoUri) {
            // A running shuffle would go on moving the new pieces with the old distances.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            // Comes after cancel(): cancelling ends the set, and its end listener enables the view
            // again, so disabling here wins. While disabled, a tap opens the level dialog instead
            // of moving pieces.
            setEnabled(false);
            this.level = level;
            this.photoUri = photoUri;
            pps.clear();
            currentPiece = null;
            win = false;
            // Square board as wide as the view minus horizontal padding; its height equals that
            // width, and the space below it holds the scattered pieces.
            board = new RectF(0, 0, getWidth() - getPaddingStart() - getPaddingEnd(),
                    getWidth() - getPaddingStart() - getPaddingEnd());
            puzzleSelectedPathPaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray),
                    getResources().getDimensionPixelOffset(R.dimen.dp1));
            puzzlePathPaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.dark_orange),
                    getResources().getDimensionPixelOffset(R.dimen.dp2));
            boardLinePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.dark_gray),
                    getResources().getDimensionPixelOffset(R.dimen.dp2));
            boardFillPaint = PaintUtils.createFillPaint(Color.LTGRAY);
            goodDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_correct);
            // 96 px square centred on the board; showWinSense grows the tick outward from it.
            goodRect = new Rect((int) board.centerX() - 48, (int) board.centerY() - 48,
                    (int) board.centerX() + 48, (int) board.centerY() + 48);
            // loadPath must come first: createPiece needs each piece's bounds, and minSnapDistance
            // is set there from the board width.
            pps = loadPath();
            createPiece(pps);
            initialized = true;
            invalidate();
            // For these 500 ms the pieces sit in their solved places before scattering. A shuffle
            // still waiting from an earlier init is dropped, so only one shuffle runs at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::shufflePiece, 500);
        }

        /**
         * Scatters the pieces below the board. Targets for the top edge lie between the board
         * bottom and the view's content height, less two row heights. For a 1416 px tall view, 8
         * px padding, 800 px board and 4 rows, maxY = 1416 - 800 - 16 - 400 + 800 = 1000, so tops
         * land between 800 and 1000.
         */
        private void shufflePiece() {
            float minY = board.bottom;
            float maxY = (getHeight() - board.height() - getPaddingBottom() - getPaddingTop()
                    - (board.height() / level.heightCount * 2)) + board.bottom;
            if (maxY <= minY) {
                // Without room below the board the range would be empty, so a 10 px band is used
                // instead.
                maxY = minY + 10;
            }
            distanceXs = new float[pps.size()];
            distanceYs = new float[pps.size()];
            totalFractionX = 0f;
            totalFractionY = 0f;
            for (int i = 0; i < pps.size(); i++) {
                // The target left is a random int below board width minus one column, and the
                // stored value is its offset from the solved left. Example: 800 px board, 4
                // columns, nextInt(600) gives 350, and a piece at left 200 moves 150. nextInt
                // throws if that bound is zero or less.
                distanceXs[i] = new Random().nextInt((int) (board.width() - (board.width() / level.widthCount))) - pps.get(i).getoRect().left;
                // Vertical offset from the solved top to a random row target. The absolute value
                // keeps the move pointing down for pieces whose top lies above minY.
                distanceYs[i] = Math.abs(pps.get(i).getoRect().top - MathUtils.getRandom((int) minY, (int) maxY));
            }
            final AnimatorSet set = new AnimatorSet();
            // Kept in a field so init can cancel a shuffle still running.
            animatorSet = set;
            ValueAnimator valueAnimatorX = ValueAnimator.ofFloat(0, 1);
            ValueAnimator valueAnimatorY = ValueAnimator.ofFloat(0, 1);
            // Each animator records its own fraction and calls update, so update may run twice per
            // frame. The incremental offsets keep the total correct either way.
            valueAnimatorX.addUpdateListener(animation -> {
                animatedFractionX = animation.getAnimatedFraction();
                update();
            });
            valueAnimatorY.addUpdateListener(animation -> {
                animatedFractionY = animation.getAnimatedFraction();
                update();
            });
            valueAnimatorX.setInterpolator(new LinearInterpolator());
            // X moves at an even speed. Y first dips the other way, since the anticipate fraction
            // goes below 0, then drops to the target.
            valueAnimatorY.setInterpolator(new AnticipateInterpolator(0.8f));
            // Touch stays off for the whole scatter and returns when both animators end.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setEnabled(true);
                    invalidate();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setEnabled(false);
                }
            });
            // One duration set on the group applies to both child animators.
            set.setDuration(1500);
            set.playTogether(valueAnimatorX, valueAnimatorY);
            set.start();
        }

        private void update() {
            // Moves each loose piece by the fraction gained since the previous frame
            for (int i = 0; i < pps.size(); i++) {
                if (!pps.get(i).isFrame()) {
                    // Example: a 150 px distance and fractions 0.3 then 0.5 give offsets of 45 and
                    // 30, 75 px in total, half the distance as expected.
                    pps.get(i).getPath().offset(distanceXs[i] * (animatedFractionX - totalFractionX),
                            distanceYs[i] * (animatedFractionY - totalFractionY));
                    // rect and region must follow the path, or drawing and hit tests would use
                    // stale bounds.
                    updatePieceStatus(pps.get(i));
                }
            }
            totalFractionX = animatedFractionX;
            totalFractionY = animatedFractionY;
            invalidate();
        }

        /**
         * Fallback image: a bright background crossed by twice widthCount thick lines of one
         * random mid-tone colour. Each line is drawn under a random rotation about the centre plus
         * a random shift, and extends 500 px past top and bottom so rotated lines still cross the
         * image.
         */
        private Bitmap createMyBitmap(int w, int h) {
            Paint paint = PaintUtils.createStrokePaint(Color.rgb(new Random().nextInt(150) + 50,
                            new Random().nextInt(150) + 50,
                            new Random().nextInt(150) + 50),
                    getResources().getDimensionPixelOffset(R.dimen.dp8));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(createBrightColor());
            for (int i = 0; i < level.getWidthCount() * 2; i++) {
                canvas.save();
                canvas.rotate(new Random().nextInt(180), w / 2f, h / 2f);
                canvas.translate(new Random().nextInt(200), new Random().nextInt(200));
                canvas.drawLine(new Random().nextInt(w), -500, new Random().nextInt(w), h + 500, paint);
                canvas.restore();
            }
            // Detaches the canvas from the bitmap before the bitmap is returned.
            canvas.setBitmap(null);
            return bitmap;
        }

        /**
         * Channels 255, 200 and a value from 150 to 249 go through MathUtils.shuffle before
         * becoming red, green and blue, so the background always has one channel at 255.
         */
        private int createBrightColor() {
            final int[] colors = new int[]{
                    255,
                    200,
                    new Random().nextInt(100) + 150,
            };
            MathUtils.shuffle(colors);
            return Color.rgb(colors[0], colors[1], colors[2]);
        }

        /**
         * Decodes the photo, or builds the fallback when there is none or decoding yields null. It
         * then scales the image so it covers the board with its aspect kept, and paints each
         * piece's path into that piece's own bitmap.
         */
        private void createPiece(List<PuzzlePiece> pieces) {
            int w = (int) board.width();
            int h = (int) board.height();

            Bitmap bitmap = null;
            if (null != photoUri) {
                try (InputStream in = getContext().getContentResolver().openInputStream(photoUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null == bitmap) {
                bitmap = createMyBitmap(w, h);
            }
            // Set from the board width before w is changed by the aspect scaling below.
            minSnapDistance = (w * 1.0f) / level.widthCount / 4;
            // An image relatively wider than the board keeps the board height and widens;
            // otherwise it keeps the board width. Example: 800x800 board and a 1600x1200 photo:
            // 1.33 > 1, so w = 800 / 1200 * 1600 = 1066 and h = 800.
            if ((bitmap.getWidth() * 1.0f) / bitmap.getHeight() > (w * 1.0f) / h) {
                w = (int) (h * 1.0f / bitmap.getHeight() * bitmap.getWidth());
            } else {
                h = (int) (w * 1.0f / bitmap.getWidth() * bitmap.getHeight());
            }
            Bitmap realBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            float[] direction = new float[]{1, 1, 2};
            // The emboss filter gives the pieces a raised edge. The shader is anchored at the
            // board origin, so each path picks up its own part of the image, and REPEAT tiles any
            // area the scaled image does not cover.
            paint.setMaskFilter(new EmbossMaskFilter(direction, 0.1f, 6, 8));
            paint.setShader(new BitmapShader(realBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

            for (PuzzlePiece piece : pieces) {
                // Bitmap sized to the piece bounds truncated to ints. The translate moves the
                // bounds' top-left corner to 0,0 so the path lands inside it.
                Bitmap bmp = Bitmap.createBitmap((int) piece.getRect().width(),
                        (int) piece.getRect().height(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmp);
                canvas.save();
                canvas.translate(-piece.getRect().left, -piece.getRect().top);
                canvas.drawPath(piece.getPath(), paint);
                canvas.restore();
                canvas.setBitmap(null);
                piece.setBitmap(bmp);
            }
        }

        /**
         * Reads the level's SVG as a DOM and turns each path element into a piece, in document
         * order, with its index as id. The root width attribute must be a plain integer, or
         * parseInt throws. It sets the scale, so a template of that width fills the board width. A
         * read or parse failure leaves doc null and returns an empty list.
         */
        private List<PuzzlePiece> loadPath() {
            List<PuzzlePiece> list = new ArrayList<>();
            Document doc = null;
            DocumentBuilderFactory factory = null;
            DocumentBuilder builder = null;
            try (InputStream in = getResources().openRawResource(level.getSvgRawId())) {
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                doc = builder.parse(in);
            } catch (IOException | SAXException | ParserConfigurationException e) {
                e.printStackTrace();
            }

            if (doc != null) {
                String src = doc.getDocumentElement().getAttribute("width");
                int width = Integer.parseInt(src);
                float scale = (getWidth() - getPaddingStart() - getPaddingEnd()) * 1.0f / width;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                NodeList paths = doc.getDocumentElement().getElementsByTagName("path");
                for (int i = 0; i < paths.getLength(); i++) {
                    Element current = (Element) paths.item(i);
                    Path path = PathParser.createPathFromPathData(current.getAttribute("d"));
                    path.transform(matrix);
                    PuzzlePiece piece = new PuzzlePiece(i, path);
                    RectF rectF = new RectF();
                    Region region = new Region();
                    path.computeBounds(rectF, true);
                    // The region clip is the truncated bounds, so touch hit tests follow the
                    // path's outline rather than its bounding box.
                    region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                    PointF center = new PointF(rectF.centerX(), rectF.centerY());
                    piece.setFrame("frame".equals(current.getAttribute("id")));
                    piece.setRect(rectF);
                    // A separate copy: the snap end writes into rect, which must not change the
                    // solved bounds.
                    piece.setoRect(new RectF(rectF));
                    piece.setSnapPoint(center);
                    piece.setRegion(region);
                    piece.setFixed(false);
                    list.add(piece);
                }
            }
            return list;
        }

        /**
         * Draws every piece's bitmap in list order, then outlines the selected piece and, after a
         * win, the tick, all shifted by the padding.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!initialized) {
                return;
            }
            canvas.save();
            canvas.translate(getPaddingStart(), getPaddingTop());
            for (PuzzlePiece piece : pps) {
                canvas.drawBitmap(piece.getBitmap(), piece.getRect().left, piece.getRect().top, null);
            }

            if (currentPiece != null) {
                canvas.drawPath(currentPiece.getPath(), puzzlePathPaint);
            }

            if (win) {
                goodDrawable.draw(canvas);
            }
            canvas.restore();
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Enabled: down picks a piece, move drags it by the delta, and up either snaps it home or
         * brings it back on screen. Disabled, during setup, animations or after a win: lifting the
         * finger opens the level dialog. Returning true keeps the rest of the gesture coming here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getAction();
            if (isEnabled()) {
                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = ev.getX() - getPaddingStart();
                    lastY = ev.getY() - getPaddingTop();
                    currentPiece = find(lastX, lastY);
                    invalidate();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (currentPiece != null) {
                        float x = ev.getX() - getPaddingStart();
                        float y = ev.getY() - getPaddingTop();
                        movePiece(x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;
                    }
                    invalidate();
                } else if (action == MotionEvent.ACTION_UP) {
                    performClick();
                    // near() is false when nothing is selected, and verifyMoveOutEdge returns
                    // early in that case.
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
         * Solved when every piece's top-left equals its solved top-left exactly. Frame pieces
         * never move, and a snap writes the solved values into rect, so exact float equality holds
         * for placed pieces.
         */
        private void isWin() {
            boolean solved = true;
            for (PuzzlePiece piece : pps) {
                if (piece.getRect().top != piece.getoRect().top || piece.getRect().left != piece.getoRect().left) {
                    solved = false;
                    break;
                }
            }
            if (solved) {
                win = true;
                // Disabling ends dragging; from now on a tap opens the level dialog.
                setEnabled(false);
                showWinSense();
                invalidate();
            }
        }

        /**
         * Snaps only when the top-left corner lies within minSnapDistance of its solved spot.
         * Example: minSnapDistance 50 and dx = dy = 30 give about 42.4, so the piece snaps.
         */
        private boolean near() {
            boolean result = false;
            if ((currentPiece != null) && (currentPiece.getRotate() == 0)) {
                double distance;
                float dx = Math.abs(currentPiece.getoRect().left - currentPiece.getRect().left);
                float dy = Math.abs(currentPiece.getoRect().top - currentPiece.getRect().top);

                distance = Math.sqrt(dx * dx + dy * dy);
                result = distance < minSnapDistance;
            }
            return result;
        }

        /**
         * Slides the selected piece home using ValueAnimator's default duration and interpolator.
         * The offset is fixed at release, and each frame applies only the fraction gained since
         * the last frame.
         */
        private void startSnapAnimator() {
            if (currentPiece == null) {
                return;
            }
            float dx = (currentPiece.getoRect().left - currentPiece.getRect().left);
            float dy = (currentPiece.getoRect().top - currentPiece.getRect().top);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            float[] lastFraction = new float[]{0};
            valueAnimator.addUpdateListener(animation -> {
                if (currentPiece == null) {
                    return;
                }
                currentPiece.getPath().offset(dx * (animation.getAnimatedFraction() - lastFraction[0]),
                        dy * (animation.getAnimatedFraction() - lastFraction[0]));
                lastFraction[0] = animation.getAnimatedFraction();
                updatePieceStatus(currentPiece);
                invalidate();
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (currentPiece != null) {
                        // Writes the exact solved corner so isWin's equality test holds despite
                        // rounding from the step-by-step offsets.
                        currentPiece.getRect().left = currentPiece.getoRect().left;
                        currentPiece.getRect().top = currentPiece.getoRect().top;
                        currentPiece.setFixed(true);
                        invalidate();
                        currentPiece = null;
                        // Enables touch before isWin, so a win can disable it again and keep it
                        // off.
                        setEnabled(true);
                        isWin();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Blocks touch during the snap, so currentPiece cannot change while it is
                    // still being moved.
                    setEnabled(false);
                }
            });
            valueAnimator.start();
        }

        /**
         * Caller must have a selected piece; the path moves first, then the derived bounds follow.
         */
        private void movePiece(float dx, float dy) {
            currentPiece.getPath().offset(dx, dy);
            updatePieceStatus(currentPiece);
        }

        /**
         * Brings back a piece whose centre left the view, shifting it half its size on each axis
         * it left. Example: width 200 and centre x -30 give dx = 100, so the centre ends at 70.
         * Board-coordinate centres are compared with the full view width and height. A piece still
         * inside is just deselected.
         */
        private void verifyMoveOutEdge() {
            if (currentPiece == null) {
                return;
            }
            float dx = 0.0f;
            float dy = 0.0f;
            if (currentPiece.getRect().centerX() < 0) {
                dx = currentPiece.getRect().width() / 2;
            } else if (currentPiece.getRect().centerX() > getWidth()) {
                dx = -(currentPiece.getRect().width() / 2);
            }
            if (currentPiece.getRect().centerY() < 0) {
                dy = currentPiece.getRect().height() / 2;
            } else if (currentPiece.getRect().centerY() > getHeight()) {
                dy = -(currentPiece.getRect().height() / 2);
            }

            if (dx == 0 && dy == 0) {
                currentPiece = null;
            } else {
                moveBack(dx, dy);
            }
        }

        /**
         * Slides the piece by the given offset over 500 ms while touch stays enabled.
         */
        private void moveBack(float dx, float dy) {
            // The piece is kept here, as a touch during the animation may select another one.
            final PuzzlePiece piece = currentPiece;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            float[] lastFraction = new float[]{0};
            valueAnimator.addUpdateListener(animation -> {
                if (piece == null) {
                    return;
                }
                piece.getPath().offset(dx * (animation.getAnimatedFraction() - lastFraction[0]),
                        dy * (animation.getAnimatedFraction() - lastFraction[0]));
                lastFraction[0] = animation.getAnimatedFraction();
                updatePieceStatus(piece);
                invalidate();
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }

        /**
         * Recomputes bounds, hit region and centre from the path. New objects are made each time,
         * so earlier rect references, such as the copy held in oRect, stay unchanged.
         */
        private void updatePieceStatus(PuzzlePiece piece) {
            RectF rectF = new RectF();
            Region region = new Region();
            piece.getPath().computeBounds(rectF, true);
            region.setPath(piece.getPath(), new Region(
                    (int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            piece.setSnapPoint(new PointF(rectF.centerX(), rectF.centerY()));
            piece.setRegion(region);
            piece.setRect(rectF);
        }

        /**
         * Searches from the top of the drawing order down, skipping the frame. A fixed piece under
         * the finger does not stop the search, so a loose piece beneath it can still be picked.
         * The hit is moved to the end so it is drawn on top, and the loop ends at once after that
         * change to the list.
         */
        private PuzzlePiece find(float x, float y) {
            PuzzlePiece found = null;
            for (int i = pps.size() - 1; i >= 0; i--) {
                PuzzlePiece piece = pps.get(i);
                if (!piece.isFrame()) {
                    if (piece.getRegion().contains((int) x, (int) y)) {
                        if (!piece.isFixed()) {
                            found = piece;
                            if (pps.remove(piece)) {
                                pps.add(piece);
                            }
                            break;
                        }
                    }
                }
            }
            return found;
        }

        /**
         * Grows the tick from goodRect. The value runs from 0.1 up to 4 and settles at 3 over one
         * second, and each side moves out by goodRect's width times the value. At 3 a 96 px square
         * grows by 288 px per side to 672 px.
         */
        private void showWinSense() {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 4f, 3f);
            valueAnimator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                if (fraction != 1) {
                    goodDrawable.setBounds((int) (goodRect.left - goodRect.width() * fraction),
                            (int) (goodRect.top - goodRect.width() * fraction),
                            (int) (goodRect.right + goodRect.width() * fraction),
                            (int) (goodRect.bottom + goodRect.width() * fraction)
                    );
                }
                invalidate();
            });
            valueAnimator.setDuration(1000);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }

        /**
         * Builds a 1800x2750 white page. It holds a heading centred in a 1400x150 band at
         * (200,200), the solved puzzle scaled into a 1400x1400 square at (200,600), and a footer
         * below a dashed line at y 2650. The page is saved as PNG through ShareUtils, and its Uri
         * is returned.
         */
        public Uri getPrintDraw() {
            Bitmap bitmap = Bitmap.createBitmap(1800, 2750, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.WHITE);

            final Paint tabLinePaint = PaintUtils.createStrokeDashPaint(Color.BLACK, 2,
                    new float[]{8, 8, 8}, 8);
            final int textSize = 50;
            TextPaint textPaint = PaintUtils.createTextPaint(Color.BLACK, Paint.Align.CENTER,
                    textSize * 1.5f);

            RectF rectF = new RectF(0, 0, 1400, 150);
            // Centres the text vertically in rectF: the baseline sits at the band's midpoint minus
            // half the sum of the font's top and bottom metrics.
            float baseline = (rectF.top + rectF.bottom -
                    (textPaint.getFontMetrics().bottom + textPaint.getFontMetrics().top)) / 2;
            c.save();
            c.translate(200, 200);
            c.drawText(getString(R.string.puzzle_jigsaw_tip), rectF.centerX(),
                    baseline, textPaint);
            c.restore();
            Paint piecePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),
                    R.color.white), getResources().getDimensionPixelOffset(R.dimen.dp2));
            // Copies each piece with its path moved to the solved place, leaving the live game
            // untouched. The bitmaps are shared rather than copied.
            List<PuzzlePiece> list = new ArrayList<>();
            for (int i = 0; i < pps.size(); i++) {
                PuzzlePiece piece = pps.get(i);
                Path path = new Path();
                path.set(piece.path);
                PuzzlePiece pp = new PuzzlePiece(piece.getId(), path);
                pp.setoRect(new RectF(piece.oRect));
                pp.setRect(new RectF(piece.rect));
                pp.setFrame(piece.frame);
                pp.setBitmap(piece.getBitmap());
                pp.getPath().offset(pp.getoRect().left - pp.getRect().left,
                        pp.getoRect().top - pp.getRect().top);
                updatePieceStatus(pp);
                list.add(pp);
            }

            Bitmap b = Bitmap.createBitmap((int) board.width(), (int) board.height(), Bitmap.Config.RGB_565);
            Canvas cc = new Canvas(b);
            cc.drawColor(Color.WHITE);
            for (PuzzlePiece piece : list) {
                if (piece.getBitmap() != null) {
                    cc.save();
                    // Clipping to the path trims each bitmap to its piece shape. The white stroke
                    // drawn afterwards then marks the cut lines between pieces.
                    cc.clipPath(piece.getPath());
                    cc.drawBitmap(piece.getBitmap(), piece.getoRect().left, piece.getoRect().top, null);
                    cc.restore();
                    cc.drawPath(piece.getPath(), piecePaint);
                }
            }

            RectF draw = new RectF(0, 0, 1400, 1400);
            c.save();
            c.translate(200, 600);
            // Maps the board area onto the 1400 px square; an 800 px board is enlarged 1.75 times.
            c.drawBitmap(b, new Rect((int) board.left, (int) board.top, (int) board.right, (int) board.bottom), draw, null);
            c.restore();

            Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_launcher);
            // A 100 px launcher icon at the left of the footer, just below the dashed line.
            iconDrawable.setBounds(150, 2650, 250, 2750);
            iconDrawable.draw(c);

            c.drawLine(0, 2650, 1800, 2650, tabLinePaint);
            textPaint.setTextScaleX(1.0f);
            textPaint.setTextSize(textSize * 0.5f);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(MessageFormat.format(getString(R.string.print_intro), getString(R.string.app_name)), 1650, 2650 + textSize / 2f, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(MessageFormat.format("{0}  {1}", getString(R.string.copyright),
                    getString(R.string.app_name)), 1650, 2650 + textSize * 1.5f, textPaint);

            ShareUtils utils = new ShareUtils();
            return utils.saveImage(getContext(), bitmap, Bitmap.CompressFormat.PNG, 100);
        }
    }
}
