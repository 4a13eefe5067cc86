package com.bralaren.framework.manager;

import com.bralaren.framework.utils.PreferenceUtils;

public class TextModeManager {
    /**
     * Lazy singleton guarded by mLock. The preference is read once in the constructor, so later
     * changes written elsewhere are not seen.
     */
    public static final TextModeManager get() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new TextModeManager();
            }
            return mInstance;
        }
    }

    private TextModeManager() {
        // Changing this key loses the saved setting.
        mKey = "apptextmode";
        loadPicMode();
    }

    private void loadPicMode() {
        mTextMode = PreferenceUtils.getBoolean(mKey, false);
    }

    private void savePicMode() {
        PreferenceUtils.putBoolean(mKey, mTextMode);
    }

    public boolean getTextMode() {
        return mTextMode;
    }

    /**
     * Updates the text-mode flag and persists it immediately.
     */
    public void setPicMode(boolean mode) {
        mTextMode = mode;
        savePicMode();
    }

    private static final byte[] mLock = new byte[0];
    private final String mKey;
    private static TextModeManager mInstance = null;
    private boolean mTextMode = false;
}
