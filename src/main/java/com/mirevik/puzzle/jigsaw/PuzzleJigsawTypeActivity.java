package com.mirevik.puzzle.jigsaw;

import android.app.Activity;

import com.mirevik.puzzle.slide.PuzzleSlideTypeActivity;

/**
 * Picker screen for jigsaw puzzles: the sliding puzzles' picker, opening PuzzleJigsawActivity for
 * a photo and for the random game.
 */
public class PuzzleJigsawTypeActivity extends PuzzleSlideTypeActivity {

    @Override
    protected Class<? extends Activity> gameActivity() {
        return PuzzleJigsawActivity.class;
    }
}
