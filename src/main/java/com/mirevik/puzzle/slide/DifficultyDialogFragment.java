/*
 * Stores the current level in the fragment arguments and shows it as the checked item in a
 * single-choice list. It reports the outcome through the listener: a tap passes the tapped index
 * as the level, and cancelling reports cancel.
 */
package com.mirevik.puzzle.slide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mirevik.puzzle.R;

/**
 * Lets the player pick the board size, from 3x3 up (level 0 is 3x3), with the current level
 * checked. A choice calls difficult(level); cancelling the dialog calls cancel().
 */
public class DifficultyDialogFragment extends DialogFragment {
    private static final String KEY_LEVEL = "level";
    /**
     * This must be set before the user taps or cancels. It is not in the arguments, so it is not
     * kept when the fragment is recreated.
     */
    private IListener listener;

    public static DifficultyDialogFragment getInstance(int level) {
        DifficultyDialogFragment fragment = new DifficultyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LEVEL, level);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.difficulty_dialog_title)
                .setSingleChoiceItems(R.array.sliding_puzzle_levels, requireArguments().getInt(KEY_LEVEL), (dialog, which) -> {
                    listener.difficult(which);
                    // A single-choice list does not close the dialog on a tap, so the dialog
                    // closes here.
                    dismiss();
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // This runs for back presses and outside touches, but not for the dismiss call above, so
        // each outcome reaches the listener only once.
        super.onCancel(dialog);
        listener.cancel();
    }

    public interface IListener {
        void difficult(int level);

        void cancel();
    }
}
