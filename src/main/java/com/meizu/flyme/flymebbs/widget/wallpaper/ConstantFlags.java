package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.os.Environment;

/**
 * Shared constants of the wallpaper preview.
 */
public class ConstantFlags {

    /**
     * Folder where the screen capture used behind the preview is written; ends with "/".
     */
    public static final String SCREEN_CAPTURE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.meizu.flyme.flymebbs/ScreenCapture/";
}
