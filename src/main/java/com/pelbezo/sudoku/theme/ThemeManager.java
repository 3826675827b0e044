package com.pelbezo.sudoku.theme;

import android.app.Activity;

import com.pelbezo.sudoku.R;

/**
 * Puts one of the four app themes on an activity. The index is Settings' theme, 0..3, the same
 * index that picks PixelGridView's and FinishedBoard's colours.
 */
public class ThemeManager {

    private static final int[] themes = {R.style.Theme_Sudoku_Blue, R.style.Theme_Sudoku_Lilac,
            R.style.Theme_Sudoku_Dark, R.style.Theme_Sudoku_Teal};

    /**
     * Must run before setContentView, so the inflated views take the theme.
     */
    public static void applyTheme(Activity activity, int theme) {
        activity.setTheme(themes[theme]);
    }

    /**
     * Re-creates the activity: onPause saves the game, and onCreate applies the saved theme and
     * resumes that game.
     */
    public static void reapplyTheme(Activity activity) {
        activity.recreate();
    }
}
