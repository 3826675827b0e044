/*
 * The single instance is made on first getInstance. load fills each option from the "setting"
 * store, and a missing boolean key reads as true and a missing theme as 0. save writes all four
 * options back, while saveTheme writes only the theme and leaves the stored flags alone. The
 * setters change memory only, so nothing persists until save or saveTheme runs.
 */
package com.pelbezo.sudoku.model;

import com.pelbezo.sudoku.AppUtils;

/**
 * Single shared instance for display options, persisted through AppUtils under the "setting"
 * store. Fields stay false and 0 until load runs.
 */
public class Settings {
	
	/**
	 * Created lazily by getInstance and shared by every caller afterwards.
	 */
	private static Settings instance;

    private final String prefsName = "setting";
    private final String keyHideNumber = "hideNumber";
    private final String keyHighlightNumber = "highlightNumber";
    private final String keyHighlightArea = "highlightArea";
    private final String keyTheme = "theme";

    private boolean hideNumbers;
    private boolean highlightNumbers;
    private boolean highlightArea;
    private int theme;

    private Settings() {
    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public void setHideNumbers(boolean hide) {
        this.hideNumbers = hide;
    }
    public boolean isHideNumbers() {
        return this.hideNumbers;
    }
    public void setHighlightNumbers(boolean highlight) {
        this.highlightNumbers = highlight;
    }
    public boolean isHighlightNumbers() {
        return this.highlightNumbers;
    }
    public void setHighlightArea(boolean highlight) {
        this.highlightArea = highlight;
    }
    public boolean isHighlightArea() {
        return this.highlightArea;
    }

    public void load() {
        // Missing keys read as true, which differs from the false a fresh instance holds before
        // load runs.
        this.hideNumbers = AppUtils.getPreferenceBoolean(this.keyHideNumber, true, this.prefsName);
        this.highlightNumbers = AppUtils.getPreferenceBoolean(this.keyHighlightNumber, true, this.prefsName);
        this.highlightArea = AppUtils.getPreferenceBoolean(this.keyHighlightArea, true, this.prefsName);
        this.theme = AppUtils.getPreferenceInt(this.keyTheme, 0, this.prefsName);
    }
    public void save() {
        AppUtils.setPreference(this.keyHideNumber, this.hideNumbers, this.prefsName);
        AppUtils.setPreference(this.keyHighlightNumber, this.highlightNumbers, this.prefsName);
        AppUtils.setPreference(this.keyHighlightArea, this.highlightArea, this.prefsName);
        AppUtils.setPreference(this.keyTheme, this.theme, this.prefsName);
    }
    /**
     * Persists only the theme; flag changes made through setters stay unsaved until save runs.
     */
    public void saveTheme() {
        AppUtils.setPreference(this.keyTheme, this.theme, this.prefsName);
    }
    public void setTheme(int theme) {
        this.theme = theme;
    }
    public int getTheme() {
        return this.theme;
    }
}
