/*
 * Runs a sudoku game screen. At startup it loads the settings and theme, restores the saved board
 * and statistics from private files (or starts a new game), and binds the digit pad, toolbar and
 * popups to one Board that PixelGridView draws. Each tapped digit goes through inputNumber, which
 * asks the Board about conflicts, records a coloured FilledCell, pushes a history snapshot, and
 * either shows the win popup or starts a row, column or box finish animation. A Handler posts a
 * one-second tick that adds to the game's elapsed time. Popups stop that tick with stopTimer or
 * pauseGame, and resumeTimer or resumeTimerOnCancel restarts it; onPause saves the board and stats
 * under the file names that onCreate reads back.
 */
package com.pelbezo.sudoku;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelbezo.sudoku.ads.AdManager;
import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.FilledCell;
import com.pelbezo.sudoku.model.GameStats;
import com.pelbezo.sudoku.model.Settings;
import com.pelbezo.sudoku.storage.GameSaver;
import com.pelbezo.sudoku.theme.ThemeManager;
import com.pelbezo.sudoku.ui.FinishedBoard;
import com.pelbezo.sudoku.ui.PixelGridView;
import com.pelbezo.sudoku.ui.SquareTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Draws the same Board instance held in game, which is handed over by setGame in onCreate, and
     * owns the animation states this activity switches between.
     */
    private PixelGridView gridView;

    /**
     * The Board that taps, undo and redo, the clock tick and onPause all read or change. A value
     * is assigned only in onCreate, and later games reuse it through newGame.
     */
    private Board game;
    /**
     * Play counts, win counts and best times per difficulty. startNewGame and inputNumber update
     * them, and onPause saves them.
     */
    private GameStats stats;
    /**
     * Set by onCreate and setDifficulty. Later code reads the level back through
     * game.getDifficulty() instead.
     */
    private int difficultyLevel;
    /**
     * Slot of trackColors that holds the default colour. trackIndex returns to it when the default
     * button is tapped.
     */
    private final int defaultTrackIndex = 0;

    private LinearLayout undoLayout;
    private LinearLayout eraseLayout;
    private LinearLayout trackLayout;
    private LinearLayout redoLayout;
    private TextView newGameText;
    private TextView timeText;
    private TextView difficultyText;
    private LinearLayout topStatLayout;
    private LinearLayout topHelpLayout;
    private ImageView trackImage;
    private Activity activity;
    /**
     * Entry i of the digit pad enters digit i + 1, and updateDigitButtons hides or shows it.
     */
    private SquareTextView[] digitButtons;
    private LinearLayout pauseLayout;
    private LinearLayout settingLayout;

    /**
     * Index into trackColors, 0..8. Slot 0 is the default color, and the color dialog's eight
     * swatches set 1..8.
     */
    private int trackIndex;
    /**
     * Nine colours for placed digits, filled in onCreate. Each new FilledCell copies the colour at
     * trackIndex, so cells keep the colour they were placed with.
     */
    private int[] trackColors;

    private final String[] ruleNames = {"Board", "Sub Board", "Row", "Column"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Settings must be loaded before the theme is read on the next line and before
        // applyPaintSettings and updateDigitButtons use its flags.
        Settings.getInstance().load();

        themeIndex = Settings.getInstance().getTheme();
        // Called before setContentView, so any theme it sets is already in place when the layout
        // is inflated.
        ThemeManager.applyTheme(this, themeIndex);

        setContentView(R.layout.main_board);

        gridView = (PixelGridView) findViewById(R.id.mainView);

        trackIndex = defaultTrackIndex;
        trackColors = new int[9];
        // Slots 1..8 read colour resources whose ids follow on from track_number_first. For
        // example, i = 3 reads track_number_first + 3. Slot 0 is filled separately just below.
        for (int i = 1; i < 9; i++)
            trackColors[i] = getResources().getColor(R.color.track_number_first + i);
        trackColors[defaultTrackIndex] = getResources().getColor(R.color.track_default);

        // Must run before startNewGame or resumeGame, because both write to difficultyText and
        // startNewGame also touches digitButtons.
        initViews();

        // A failed load is logged and the stats start from zero. Stats is read before any game
        // starts because startNewGame records a play on it.
        try {
            stats = GameSaver.loadStats(getApplicationContext(), "stats");
        } catch (Exception e) {
            e.printStackTrace();
            stats = new GameStats();
        }

        // The saved game lives in the app's files directory under the same name that onPause
        // writes.
        if (new File(getApplicationContext().getFilesDir() + "/" + "playinggame").exists()) {
            try {
                game = GameSaver.loadGame(getApplicationContext(), "playinggame");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // game is still null here if loadGame threw or returned nothing, and then a fresh game
            // starts at level 1, the same level the difficulty popup's medium entry uses.
            if (game == null) {
                game = new Board();
                difficultyLevel = 1;
                startNewGame(difficultyLevel);
            } else
                resumeGame();
        } else {
            game = new Board();
            difficultyLevel = 1;
            startNewGame(difficultyLevel);
        }

        // startNewGame and resumeGame have already changed the grid's state, and from here on the
        // grid reads cell data from this Board.
        gridView.setGame(game);
        applyPaintSettings();

        // Ads are set up only after the board is running, and the bottom banner starts out hidden.
        AdManager.setActivity(this);
        AdManager.initInterstitial();

        AdManager.setBannerView((AdView) findViewById(R.id.adView));
        AdManager.setBannerVisibility(View.INVISIBLE);
    }

    private void initViews() {
        digitButtons = new SquareTextView[9];
        for (int i = 0; i < 9; i++) {
            // Copied into a final local so each anonymous listener keeps its own digit, 1 to 9.
            final int digit = i + 1;
            // The nine pad views are looked up by ids that follow on from rlLayout0, in the same
            // order as the digits.
            digitButtons[i] = (SquareTextView) findViewById(R.id.rlLayout0 + i);
            digitButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber(digit);
                }
            });
        }

        undoLayout = (LinearLayout) findViewById(R.id.llUndo);
        eraseLayout = (LinearLayout) findViewById(R.id.llErase);
        trackLayout = (LinearLayout) findViewById(R.id.llTrack);
        trackImage = (ImageView) findViewById(R.id.ivTrack);
        redoLayout = (LinearLayout) findViewById(R.id.llRedo);
        newGameText = (TextView) findViewById(R.id.tvNewGame);
        timeText = (TextView) findViewById(R.id.tvTime);
        pauseLayout = (LinearLayout) findViewById(R.id.llTopPause);
        settingLayout = (LinearLayout) findViewById(R.id.llTopSetting);
        topStatLayout = (LinearLayout) findViewById(R.id.llTopStat);
        topHelpLayout = (LinearLayout) findViewById(R.id.llTopHelp);
        themeLayout = (LinearLayout) findViewById(R.id.llChangeTheme);
        difficultyText = (TextView) findViewById(R.id.tvDifficulty);

        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        eraseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                erase();
            }
        });

        // The clock stops before the colour popup opens. A swatch, the default button or
        // cancelling the popup starts it again.
        trackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                showTrackColorDialog();
            }
        });

        redoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });

        newGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tick is removed here and the grid stays as it is. Choosing a level
                // starts a new game, which posts the tick again, and cancelling goes through
                // resumeTimerOnCancel.
                handler.removeCallbacks(timerTask);
                showDifficultyDialog(true);
            }
        });

        pauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseGame();
            }
        });

        // Unlike the other popups, settings and theme leave the clock running.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });

        topStatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                showStatisticDialog();
            }
        });

        topHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                showHelpDialog();
            }
        });

        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemeDialog();
            }
        });

    }

    /**
     * Board.undo reports whether anything changed, and the grid and digit pad are refreshed only
     * in that case. redo works the same way.
     */
    private void undo() {
        if (game.undo()) {
            gridView.invalidate();
            updateDigitButtons();
        }
    }

    private void redo() {
        if (game.redo()) {
            gridView.invalidate();
            updateDigitButtons();
        }
    }

    /**
     * Clears both the cell's value and its FilledCell record so that drawing and the next history
     * snapshot agree. A cell given by the puzzle cannot be erased.
     */
    private void erase() {
        // pre-condition
        if (!game.getSelected().isValid()) return;

        if (game.isPreFilledCell(game.getSelected())) return;

        game.clearValue(game.getSelected());

        game.removeFilledCell(game.getSelected());

        // repaint and update buttons
        gridView.invalidate();
        updateDigitButtons();
    }

    /**
     * Does nothing without a valid selection or on a prefilled cell. A conflictType of 0 means the
     * digit fits, and any other value names the rule it breaks, which findPosition uses to find
     * the clashing cell.
     */
    private void inputNumber(int number) {
        if (game.getSelected().isValid() && !game.isPreFilledCell(game.getSelected())) {
            int conflictType = game.conflictType(game.getSelected(), number);
            // Clears any error marking left from the previous attempt before this one is judged.
            gridView.setPaintErrorPos(false);
            if (conflictType == 0) {

                FilledCell filledCell = new FilledCell();
                filledCell.setCell(game.getSelected().getRow(), game.getSelected().getCol(), number);
                // The colour comes from the track slot picked at the moment of placing, so
                // changing the track later does not recolour earlier digits.
                filledCell.setColor(trackColors[trackIndex]);

                game.placeValue(filledCell, number);

                // Keeps the cell in the Board's list of filled cells, which copyFilledCells
                // snapshots for history further down.
                game.putFilledCell(filledCell);

                // repaint and update buttons
                gridView.invalidate();

                updateDigitButtons();

                // A win is checked only after a successful placement. Stats are updated before the
                // popup opens, so the popup's record time already takes this game into account.
                if (game.isFull()) {
                    // update statistic
                    stats.recordWin(game.getDifficulty());
                    stats.updateBestTime(game.getElapsed(), game.getDifficulty());

                    showWinDialog();
                } else {

                    // Clears earlier finish flags, then each unit that the new digit completes
                    // adds its own flag. For example, a digit that completes both its row and its
                    // box sets the row and box flags and starts the box spiral.
                    gridView.clearStatePieceFinish();
                    if (game.isRowFilled(game.getSelected())) {
                        gridView.setStatePieceFinish(PixelGridView.PIECE_FINISH_ROW);
                        gridView.resetRunningColumn();
                    }
                    if (game.isColumnFilled(game.getSelected())) {
                        gridView.setStatePieceFinish(PixelGridView.PIECE_FINISH_COL);
                        gridView.resetRunningRow();
                    }
                    if (game.isBoxFilled(game.getSelected())) {
                        gridView.setStatePieceFinish(PixelGridView.PIECE_FINISH_BOX);

                        gridView.startSubboardSpiral();
                    }
                    // The grid enters the finish animation only if at least one flag was set.
                    // Otherwise it stays in its current state.
                    if (gridView.getStatePieceFinish() != 0) {
                        gridView.setState(PixelGridView.STATE_PIECE_FINISH);
                        gridView.invalidate();
                    }
                }

                // A snapshot is pushed after each successful placement, including the winning one,
                // so undo can step back through placements.
                ArrayList<FilledCell> filledCells = game.copyFilledCells();
                game.pushHistory(filledCells);

            } else {  // failed to enter
                FilledCell filledCell = game.findPosition(game.getSelected(), number, conflictType);
                // The current time is passed so the grid can time how long the clashing cell stays
                // marked.
                gridView.showErrorCell(true, filledCell, System.currentTimeMillis());
                gridView.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The game and stats are written on every pause under the same names onCreate reads them back
     * from. A running clock stops while the screen is away and runs on in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The handler carries only timerTask, so a pending message is the clock's next tick.
        timerPaused = handler.hasMessages(0);
        // The tick is removed so the clock does not run while the screen is away. The board is
        // then saved with its elapsed time.
        handler.removeCallbacks(timerTask);
        GameSaver.saveGame(getApplicationContext(), game, "playinggame");
        GameSaver.saveStats(getApplicationContext(), stats, "stats");

    }

    @Override
    public void onResume() {
        // The clock restarts only if it was running at pause time, after one second, so a popup
        // that had stopped the clock keeps it stopped until that popup closes.
        super.onResume();
        if (timerPaused)
            handler.postDelayed(timerTask, 1000);
    }

    /**
     * The popup is 80% of the screen width. For example, a screen 1080 px wide gives a popup 864
     * px wide. isCancelable only controls whether a touch outside closes it, because the back key
     * still cancels a Dialog by default.
     */
    private void showDifficultyDialog(final boolean isCancelable) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_difficulty, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.80);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(isCancelable);

        LinearLayout easyLayout = (LinearLayout) dialogView.findViewById(R.id.llEasy);
        LinearLayout mediumLayout = (LinearLayout) dialogView.findViewById(R.id.llMed);
        LinearLayout hardLayout = (LinearLayout) dialogView.findViewById(R.id.llHard);
        LinearLayout expertLayout = (LinearLayout) dialogView.findViewById(R.id.llExpert);

        // The four entries pass levels 0 to 3, which are also the indexes of the stats arrays
        // shown in the statistics popup.
        easyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDifficulty(0);
                dialog.dismiss();
            }
        });
        mediumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDifficulty(1);
                dialog.dismiss();
            }
        });
        hardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDifficulty(2);
                dialog.dismiss();
            }
        });
        expertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDifficulty(3);
                dialog.dismiss();
            }
        });

        // Cancelling without choosing a level resumes the game that was interrupted.
        dialog.setOnCancelListener(resumeTimerOnCancel);
        dialog.show();
    }

    /**
     * The level is stored and a new game starts at once. The caller has already removed the old
     * tick, so startNewGame can post a new one.
     */
    private void setDifficulty(int difficulty) {
        difficultyLevel = difficulty;
        startNewGame(difficulty);
    }

    /**
     * Each run adds one second to the game's elapsed time, shows it, and posts itself again a
     * second later, so only one chain should be pending at a time. Every start is preceded by a
     * removeCallbacks, except the first one in onCreate.
     */
    private Runnable timerTask = new Runnable() {
        public void run() {
            game.incrementElapsed();
            timeText.setText(formatTime(game.getElapsed()));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Resets the board for the given level, clears placed cells and the selection, and starts the
     * row-sweep animation. The first tick runs on the next message loop pass and then once a
     * second. The play is counted when the game starts, so a game left unfinished still counts as
     * played.
     */
    private void startNewGame(int difficulty) {
        game.newGame(difficulty);

        game.clearFilledCells();

        game.clearSelection();

        gridView.resetRunningRow();
        gridView.setState(PixelGridView.STATE_RUNNING_ROW);
        gridView.invalidate();

        game.printSolution();

        handler.postDelayed(timerTask, 0);
        difficultyText.setText(game.getDifficultyName(difficulty));
        updateDigitButtons();

        stats.recordPlay(difficulty);
    }

    /**
     * Continues a game restored from file. Its saved elapsed time goes on counting and no play is
     * recorded.
     */
    private void resumeGame() {
        game.clearSelection();

        gridView.resetRunningRow();
        gridView.setState(PixelGridView.STATE_RUNNING_ROW);
        gridView.invalidate();

        // update timer task
        handler.postDelayed(timerTask, 0);
        difficultyText.setText(game.getDifficultyName(game.getDifficulty()));

    }

    /**
     * Splits the seconds into hours, minutes and seconds, with the minutes kept below 60. For
     * example, 3725 gives 1, 2 and 5, which shows as "1:02:05", while 125 shows as "02:05" because
     * there is no hour part.
     */
    private String formatTime(long elapsedSeconds) {

        final long oneHour = 3600;
        final long oneMinute = 60;

        long seconds = (elapsedSeconds % oneMinute);
        long minutes = (elapsedSeconds / oneMinute % oneMinute);
        long hours = (elapsedSeconds / oneHour);

        // Uses the default locale, which decides which digits the formatted numbers are written
        // with.
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Same as stopTimer, but also opens the full-screen pause dialog, whose resume button (or
     * back) is the way back.
     */
    private void pauseGame() {
        handler.removeCallbacks(timerTask);
        gridView.setState(PixelGridView.STATE_EMPTY);
        gridView.invalidate();
        showPauseDialog();
    }

    /**
     * Stops the clock and empties the grid while a popup covers the board.
     */
    private void stopTimer() {
        handler.removeCallbacks(timerTask);
        gridView.setState(PixelGridView.STATE_EMPTY);
        gridView.invalidate();
    }

    /**
     * Posts the tick with no delay and puts the grid back in its normal state. Callers first stop
     * the clock, since posting while a tick is already pending would start a second chain.
     */
    private void resumeTimer() {
        handler.postDelayed(timerTask, 0);
        gridView.setState(PixelGridView.STATE_NORMAL);
        gridView.invalidate();
    }

    /**
     * Cancelling a popup that stopped the timer (new game, pause, track colour, statistics, help)
     * resumes it here, as their own controls do.
     */
    private final DialogInterface.OnCancelListener resumeTimerOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            resumeTimer();
        }
    };

    /**
     * A full-screen popup that a touch outside cannot close. The resume image or the back key
     * leads back to the board.
     */
    private void showPauseDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_pause, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        ImageView resumeImage = (ImageView) dialogView.findViewById(R.id.ivResume);
        resumeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeTimer();
                dialog.dismiss();

            }
        });
        dialog.setOnCancelListener(resumeTimerOnCancel);
        dialog.show();
    }

    /**
     * Picks the colour used for digits placed from now on. Each way out of the popup, whether a
     * swatch, the default button or cancelling, restarts the clock.
     */
    private void showTrackColorDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_color, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        // Eight swatches with consecutive ids from vColor1. Swatch i sets trackIndex to i + 1 and
        // shows the icon at ic_format_track_number_first + i.
        View[] colorImages = new View[8];
        for (int i = 0; i < 8; i++) {
            colorImages[i] = dialog.findViewById(R.id.vColor1 + i);
            final int colorIndex = i;
            colorImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackIndex = colorIndex + 1;
                    // The track icon is looked up by drawable ids that follow on from
                    // ic_format_track_number_first, in the same order as the swatches.
                    trackImage.setImageResource(R.drawable.ic_format_track_number_first + colorIndex);
                    resumeTimer();
                    dialog.dismiss();
                }
            });
        }

        //default resource
        Button defaultButton = (Button) dialogView.findViewById(R.id.btDefault);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default button puts back both the default icon and slot 0.
                trackImage.setImageResource(R.drawable.ic_format_track_default);
                trackIndex = defaultTrackIndex;
                resumeTimer();
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(resumeTimerOnCancel);
        dialog.show();
    }

    /**
     * Each switch writes to the Settings instance as soon as it is toggled. The back image then
     * saves the settings, copies the highlight flags to the grid and refreshes the digit pad.
     */
    private void showSettingsDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_setting, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        SwitchCompat hideSwitch = (SwitchCompat) dialogView.findViewById(R.id.swHideNumber);
        hideSwitch.setChecked(Settings.getInstance().isHideNumbers());
        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setHideNumbers(isChecked);
            }
        });

        SwitchCompat highlightSwitch = (SwitchCompat) dialogView.findViewById(R.id.swHighlightNumber);
        highlightSwitch.setChecked(Settings.getInstance().isHighlightNumbers());
        highlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setHighlightNumbers(isChecked);
            }
        });

        SwitchCompat highlightAreaSwitch = (SwitchCompat) dialogView.findViewById(R.id.swHighlightArea);
        highlightAreaSwitch.setChecked(Settings.getInstance().isHighlightArea());
        highlightAreaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setHighlightArea(isChecked);
            }
        });

        ImageView backImage = (ImageView) dialogView.findViewById(R.id.ivBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().save();

                applyPaintSettings();
                updateDigitButtons();
                gridView.invalidate();

                dialog.dismiss();
            }
        });

        ImageView removeAdsImage = (ImageView) dialogView.findViewById(R.id.ivRemoveAds);
        // The remove-ads icon is shown once any purchase exists, and the shop opens only if there
        // is no purchase and a network is available.
        if(AppUtils.hasAnyPurchase())
            removeAdsImage.setVisibility(View.VISIBLE);

        LinearLayout removeAdsLayout = (LinearLayout) dialogView.findViewById(R.id.llRemoveAds);
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AppUtils.hasAnyPurchase()) {
                    if (!AppUtils.isNetworkAvailable(activity)){
                        AppUtils.showCenteredToast(activity, "please enable internet connection to continue");
                    }else {
                        Intent shop = new Intent(activity, ShopActivity.class);
                        startActivity(shop);
                    }
                }
            }
        });

        LinearLayout moreAppLayout = (LinearLayout) dialogView.findViewById(R.id.llMoreApp);
        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkAvailable(activity)){
                    AppUtils.showCenteredToast(activity, "please enable internet connection to continue");
                }else {
                    try {
                        // Opens the store's developer page. If the device has no activity that can
                        // open the link, the exception is caught and nothing happens.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio"));
                        startActivity(intent);

                    } catch (ActivityNotFoundException anf) {
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Hides a button only while hiding is on; with it off every button shows. Button i is tested
     * with isDigitComplete(i), the same index that maps to digit i + 1.
     */
    private void updateDigitButtons() {
        for (int i = 0; i < 9; i++)
            if (Settings.getInstance().isHideNumbers() && game.isDigitComplete(i)) {
                digitButtons[i].setVisibility(View.INVISIBLE);
            }else {
                digitButtons[i].setVisibility(View.VISIBLE);
            }
    }

    /**
     * Copies the two highlight flags from Settings into the grid. It runs at startup and when the
     * settings popup is closed with its back image.
     */
    private void applyPaintSettings() {
        gridView.setPaintSameCells(Settings.getInstance().isHighlightNumbers());
        gridView.setPaintSameArea(Settings.getInstance().isHighlightArea());

    }

    /**
     * The theme swatches are tapped in the popup that this row opens.
     */
    private LinearLayout themeLayout;
    /**
     * The theme picked in the theme popup, held in memory until OK saves it. Cancelling resets it
     * from Settings.
     */
    private int themeIndex;
    /**
     * Records in onPause whether the clock tick was pending, so that onResume knows whether to
     * restart it.
     */
    private boolean timerPaused;
    /**
     * Created while the activity is being built on the main thread, so the ticks and their text
     * updates run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Full-screen popup for a finished game. Its "new game" restarts at the same difficulty, and
     * its share button sends a store link built from the package name.
     */
    private void showWinDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_win, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        //draw the game board of the finished game
        FinishedBoard finishBoard = (FinishedBoard) dialogView.findViewById(R.id.finishBoard);
        finishBoard.setGame(game);

        TextView levelText = (TextView) dialogView.findViewById(R.id.tvFinishLevel);
        levelText.setText(game.getDifficultyLabel());

        TextView gameTimeText = (TextView) dialogView.findViewById(R.id.tvFinishTime);
        gameTimeText.setText(formatTime(game.getElapsed()));

        TextView recordTimeText = (TextView) dialogView.findViewById(R.id.tvRecordTime);
        // The best time is read after inputNumber has already called updateBestTime for this game.
        recordTimeText.setText(formatTime(stats.getBestTime(game.getDifficulty())));

        TextView newGameText = (TextView) dialogView.findViewById(R.id.tvNewGame);
        newGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The interstitial is requested before the next game starts at the same
                // difficulty. The running tick is removed first, as startNewGame posts it again.
                AdManager.showInterstitial();
                handler.removeCallbacks(timerTask);
                startNewGame(game.getDifficulty());
            }
        });
        TextView shareText = (TextView) dialogView.findViewById(R.id.tvShare);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text send intent wrapped in a chooser, so the user picks the app to
                // share with.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + activity.getPackageName());
                activity.startActivity(Intent.createChooser(sendIntent, "This sudoku game is a challenge, try it out!"));

            }
        });

        // The banner is moved to this popup's ad view and starts out hidden, as on the main
        // screen.
        AdManager.setBannerView((AdView) dialogView.findViewById(R.id.adView));
        AdManager.setBannerVisibility(View.INVISIBLE);

        dialog.show();

    }

    /**
     * Shows play counts, win counts and best times for levels 0 to 3, with index i on each of the
     * three id arrays meaning the same level.
     */
    private void showStatisticDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_statistic, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        TextView[] levelNumbers = new TextView[4];
        TextView[] levelFinishs = new TextView[4];
        TextView[] levelTimes = new TextView[4];
        int[] levelNumberIds = {R.id.tvNumberEasy, R.id.tvNumberMed, R.id.tvNumberHard, R.id.tvNumberExpert};
        int[] levelFinishIds = {R.id.tvFinishedEasy, R.id.tvFinishedMed, R.id.tvFinishedHard, R.id.tvFinishedExpert};
        int[] levelTimeIds = {R.id.tvTimeEasy, R.id.tvTimeMed, R.id.tvTimeHard, R.id.tvTimeExpert};
        for (int i = 0; i < 4; i++)
        {
            levelNumbers[i] = (TextView) dialogView.findViewById(levelNumberIds[i]);
            // Concatenating with an empty string turns the count into text. Passing a bare int to
            // setText would be treated as a resource id.
            levelNumbers[i].setText("" + stats.getPlayCounts()[i]);
            levelFinishs[i] = (TextView) dialogView.findViewById(levelFinishIds[i]);
            levelFinishs[i].setText("" + stats.getWinCounts()[i]);

            levelTimes[i] = (TextView) dialogView.findViewById(levelTimeIds[i]);
            levelTimes[i].setText(formatTime(stats.getBestTimes()[i]));
        }
        ImageView closeImage = (ImageView) dialogView.findViewById(R.id.ivClose);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close image also shows the interstitial; back only resumes the timer.
                AdManager.showInterstitial();
                resumeTimer();
                dialog.dismiss();

            }
        });
        dialog.setOnCancelListener(resumeTimerOnCancel);

        dialog.show();

    }

    private void showHelpDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_help, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        // The example board is a new Board with its own level-1 game, used only for display, so
        // the game being played is not affected.
        FinishedBoard boardHelp = (FinishedBoard) dialogView.findViewById(R.id.boardHelp);
        Board exampleBoard = new Board();
        exampleBoard.newGame(1);
        boardHelp.setGame(exampleBoard);
        boardHelp.setPaintHighlight(true);
        boardHelp.setBlackFont(true);

        TextView helpRuleColumnText = (TextView) dialogView.findViewById(R.id.helpRuleDescColumn);
        // The rule strings contain markup, which Html.fromHtml turns into styled text.
        helpRuleColumnText.setText(Html.fromHtml(getResources().getString(R.string.help_rule_column)));

        TextView helpRuleRowText = (TextView) dialogView.findViewById(R.id.helpRuleDescRow);
        helpRuleRowText.setText(Html.fromHtml(getResources().getString(R.string.help_rule_row)));

        TextView helpRuleSubText = (TextView) dialogView.findViewById(R.id.helpRuleDescSub);
        helpRuleSubText.setText(Html.fromHtml(getResources().getString(R.string.help_rule_sub)));


        ImageView closeImage = (ImageView) dialogView.findViewById(R.id.ivBack);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.showInterstitial();
                resumeTimer();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(resumeTimerOnCancel);

        dialog.show();
    }

    /**
     * A theme choice has no effect until OK, which saves the theme and reapplies it through
     * ThemeManager.
     */
    private void showThemeDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.popup_theme, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        final View[] colorViews = new View[4];


        int ids[] = {R.id.vThemeColor1, R.id.vThemeColor2, R.id.vThemeColor3, R.id.vThemeColor4};
        for (int i = 0; i < 4; i++) {
            colorViews[i] = dialogView.findViewById(ids[i]);
            final int colorIndex = i;
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColorView(colorViews, colorIndex);

                    // Only the field in memory changes on a tap. The choice is stored only through
                    // the OK button.
                    themeIndex = colorIndex;
                }
            });
        }

        Button okButton = (Button) dialogView.findViewById(R.id.btThemeOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Settings.getInstance().setTheme(themeIndex);
                Settings.getInstance().saveTheme();

                ThemeManager.reapplyTheme(activity);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Undoes an unconfirmed swatch tap, so that a later OK in a new popup does not
                // carry it over.
                themeIndex = Settings.getInstance().getTheme();
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Marks only the tapped swatch as selected. The loop expects exactly four views.
     */
    public void selectColorView(View[] colorViews, final int colorIndex) {
        for (int i = 0; i < 4; i++) {

            colorViews[i].setSelected(colorIndex == i);

        }
    }

}
