package com.meizu.flyme.flymebbs.interfaces;

/**
 * Told when an emoji is picked in the emoji panel.
 */
public interface OnInsertEmojiListener {
    void onInsertEmoji(String emoji);
}
