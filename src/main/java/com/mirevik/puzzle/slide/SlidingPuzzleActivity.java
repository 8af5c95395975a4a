/*
 * Runs a sliding-tile game in GameView on a picture taken from the intent data, or later from the
 * album or camera after cropping. gameState and the chronometer work together: the view's start
 * callback starts timing, backgrounding or opening the difficulty dialog pauses a playing game,
 * leaving these resumes it, and a win stops the timer and shows a dialog. Every rebuild goes
 * through initData with the static orders value and boardUri, then resets the step text and the
 * timer. photoUri survives recreation through the saved state.
 */
package com.mirevik.puzzle.slide;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.mirevik.puzzle.AdActivity;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ActivitySlidingPuzzleBinding;

import java.io.File;
import java.io.IOException;

import widget.CropImageParameter;
import widget.CropImageResultContract;

public class SlidingPuzzleActivity extends AdActivity {


    /**
     * The values are only compared with each other. They are never shown.
     */
    private static final int GAME_STATE_INIT = 0x1010;
    private static final int GAME_STATE_PLAYING = 0x1020;
    private static final int GAME_STATE_PAUSE = 0x1030;
    private static final int GAME_STATE_WIN = 0x1040;

    /**
     * INIT after loading or shuffling, PLAYING after the start callback, PAUSE while a playing game
     * is backgrounded or has the difficulty dialog open, WIN after solving.
     */
    private int gameState = GAME_STATE_INIT;

    ActivitySlidingPuzzleBinding binding;
    /**
     * Static, so a chosen difficulty carries over to later games in the same process. It equals
     * the dialog level plus three, so level 0 gives 3.
     */
    public static int orders = 3;

    /**
     * The elapsedRealtime at which the timer last stopped. 0 means the next start begins from
     * zero.
     */
    private long recordTime;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all, menu);
        // This screen shows album and camera in the shared menu, unlike the photo picker.
        menu.findItem(R.id.action_album).setVisible(true);
        menu.findItem(R.id.action_camera).setVisible(true);
        return true;
    }

    private Uri photoUri;//原uri
    // The picture the board shows, which a size change rebuilds from: the intent's, then each crop.
    private Uri boardUri;

    //裁剪图片回调
    private final ActivityResultLauncher<CropImageParameter> cropImageActivityResult = registerForActivityResult(new CropImageResultContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                // Stored so a later difficulty change rebuilds the board from the new crop, not
                // the intent's picture.
                boardUri = uri;
                binding.gameView.initData(orders, uri);
                gameState = GAME_STATE_INIT;
                stopTime();
                // stopTime sets recordTime, so it must be cleared afterwards for the next game to
                // time from zero.
                recordTime = 0;
                binding.tvSteps.setText("0");
            }
        }
    });

    //从相册选取图片，获取图片的uri，启动裁剪页面
    private final ActivityResultLauncher<String[]> openAlbumActivityResult = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                photoUri = uri;
                Uri outUri = createUri();
                cropImageActivityResult.launch(new CropImageParameter(photoUri, outUri, 100, 100, 500, 500, false, false));
            }
        }
    });

    //使用相机获取拍摄的uri，启动裁剪页面
    private final ActivityResultLauncher<Uri> takePictureActivityResult = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            if (result) {
                //photoUri 可以传给裁剪页
                Uri outUri = createUri();
                // The crop reads photoUri, which the camera menu branch set before launching.
                cropImageActivityResult.launch(new CropImageParameter(photoUri, outUri, 100, 100, 500, 500, false, false));
            } else {
                Log.d("", "error");
            }
        }
    });

    private Uri createUri() {
        File outFile = null;
        try {
            outFile = File.createTempFile("IMG_", ".jpg", getFilesDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Wraps the temp file as a content uri through the app's FileProvider authority.
        return FileProvider.getUriForFile(this, "com.mirevik.puzzlejigsaw.share.fileProvider", outFile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_camera) {
            photoUri = createUri();
            // Grants the app's own package read and write access on the new uri before the camera
            // writes to it.
            grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureActivityResult.launch(photoUri);
            return true;
        }
        if (id == R.id.action_album) {
            openAlbumActivityResult.launch(new String[]{"image/*"});
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        binding = ActivitySlidingPuzzleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Null when opened from the random-game choice.
        boardUri = getIntent().getData();
        setToolbarTitle(R.string.puzzle_slide_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        binding.gameView.setListener(new GameView.IListener() {
            @Override
            public void win(int steps) {
                gameState = GAME_STATE_WIN;
                stopTime();
                showWinDialog(steps);
            }

            @Override
            public void start() {
                // recordTime is reset before startTime, so the chronometer base is set to now
                // rather than shifted.
                gameState = GAME_STATE_PLAYING;
                recordTime = 0;
                startTime();
                binding.tvSteps.setText("0");
            }

            @Override
            public void step(int steps) {
                binding.tvSteps.setText(String.valueOf(steps));
            }
        });
        binding.gameView.setOnClickListener(v -> {
            // After a win, tapping the board shows the result dialog again with the final step
            // count.
            if (gameState == GAME_STATE_WIN) {
                showWinDialog(binding.gameView.getStepCount());
            }
        });

        // Deferred to the view's message queue, so initData runs after onCreate has returned and
        // the view is attached.
        binding.gameView.post(() -> {
            binding.gameView.initData(orders, boardUri);
            gameState = GAME_STATE_INIT;
        });

        binding.btnDifficulty.setOnClickListener(v -> {
            //Show Difficult Level Dialog
            DifficultyDialogFragment dialogFragment = DifficultyDialogFragment.getInstance(orders - 3);
            dialogFragment.setListener(new DifficultyDialogFragment.IListener() {
                @Override
                public void difficult(int level) {
                    orders = level + 3;
                    // The board is rebuilt at the new size from the current picture, and the timer
                    // and steps start over.
                    binding.gameView.initData(orders, boardUri);
                    gameState = GAME_STATE_INIT;
                    stopTime();
                    recordTime = 0;
                    binding.tvSteps.setText("0");
                }

                @Override
                public void cancel() {
                    // Only a game that the dialog paused is resumed. A new board built by
                    // difficult() stays in INIT.
                    if (gameState == GAME_STATE_PAUSE) {
                        startTime();
                        gameState = GAME_STATE_PLAYING;
                    }
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "difficultyDialog");
            // A running game is paused while the dialog is open, and cancel() resumes it.
            if (gameState == GAME_STATE_PLAYING) {
                gameState = GAME_STATE_PAUSE;
                stopTime();
            }
        });
        binding.btnStart.setOnClickListener(v -> {
            binding.gameView.randomGame();
            // Timing waits for the view's start callback, not this tap.
            gameState = GAME_STATE_INIT;
        });

    }

    private void showWinDialog(int steps) {
        String level = getString(R.string.levels);
        String time = getString(R.string.time);
        String stepsStr = getString(R.string.steps);
        String timeStep = binding.chronometer.getText().toString();
        AlertDialog dialog = new AlertDialog.Builder(SlidingPuzzleActivity.this).setTitle("win").setMessage("Good! You win!").create();
        dialog.show();
    }


    /**
     * Chronometer shows elapsedRealtime minus base, so moving the base forward by the paused span
     * keeps the shown time. For example, with base 10000 and a stop at 15000 (shows 5 s), resuming
     * at 18000 gives base 13000, which again shows 5 s.
     */
    private void startTime() {
        if (recordTime != 0) {
            binding.chronometer.setBase(binding.chronometer.getBase() + SystemClock.elapsedRealtime() - recordTime);
        } else {
            binding.chronometer.setBase(SystemClock.elapsedRealtime());
        }
        //开始计时
        binding.chronometer.start();
    }

    private void stopTime() {
        //计时停止
        binding.chronometer.stop();
        // The stop moment is recorded so startTime can measure the pause.
        recordTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        // Only a running game is paused, so INIT and WIN are left as they are.
        if (gameState == GAME_STATE_PLAYING) {
            gameState = GAME_STATE_PAUSE;
            stopTime();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes only what onPause (or the open dialog) paused.
        if (gameState == GAME_STATE_PAUSE) {
            gameState = GAME_STATE_PLAYING;
            startTime();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera callback reads photoUri back, after a recreation too.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished, then the right-slide transition is played.
        finish();
        overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    }
}
