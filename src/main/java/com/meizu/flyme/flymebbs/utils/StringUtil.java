package com.meizu.flyme.flymebbs.utils;

/**
 * Text helpers for message contents.
 */
public class StringUtil {

    /**
     * A message is an image when its whole content is wrapped in &lt;img&gt;URL&lt;/img&gt;, the form
     * WhisperAdapter shows as an image bubble.
     */
    public static boolean isImage(String content) {
        if (content == null) {
            return false;
        }
        String text = content.trim();
        return text.startsWith("<img>") && text.endsWith("</img>");
    }
}
