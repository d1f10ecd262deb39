/*
 * Turns forum links and post text into parsed values and clickable text. checkUrlInNative and
 * parseTidFromUri inspect single URIs. The three span builders copy the text into a
 * SpannableStringBuilder, and each ends in addUrlSpans, which marks bare web addresses with
 * UrlSpans unless a UrlSpan already covers them. For that reason parseTagLink must place its tag
 * links before that pass.
 */
package com.meizu.flyme.flymebbs.utils;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import com.meizu.flyme.flymebbs.widget.UrlSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriUtil {

    /** Hosts of the forum's own image store, which take size suffixes such as "!w640_b". */
    private static final String[] NATIVE_IMAGE_HOSTS = {"image.res.example", "images.example"};

    /**
     * Matched anywhere in the path, not anchored: for "/forum/thread-123-1-1.html" group 1 is
     * "123"; extra "-n" parts are allowed but not captured.
     */
    private static final Pattern TID_PATH = Pattern.compile("thread-(\\d+)(?:-\\d+)*\\.html");
    /** <a href="url">text</a> or [url=url]text[/url] inside post text. */
    private static final Pattern TAG_LINK = Pattern.compile(
            "<a\\s+[^>]*href\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>(.*?)</a>|\\[url=([^\\]]+)\\](.*?)\\[/url\\]",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** True for image URLs on the forum's own image hosts. */
    public static boolean checkUrlInNative(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        for (String nativeHost : NATIVE_IMAGE_HOSTS) {
            // Matches the exact host or any subdomain of it, ignoring case; the dot before the
            // listed host stops a host that merely ends with the same letters from matching.
            if (host.equalsIgnoreCase(nativeHost) || host.toLowerCase().endsWith("." + nativeHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The topic id of a forum post link: "…/thread-123-1-1.html" or "…?tid=123"; null when the
     * link names no topic.
     */
    public static String parseTidFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String tid = null;
        // getQueryParameter throws on opaque uris such as "mailto:x", which then fall through to
        // the path check, where their path is null.
        try {
            tid = uri.getQueryParameter("tid");
        } catch (UnsupportedOperationException e) {
            // not a hierarchical uri
        }
        // A numeric tid query wins over the path; a tid such as "abc" is ignored, so
        // "thread-45-1-1.html?tid=abc" still yields "45".
        if (!TextUtils.isEmpty(tid) && TextUtils.isDigitsOnly(tid)) {
            return tid;
        }
        String path = uri.getPath();
        if (path != null) {
            Matcher matcher = TID_PATH.matcher(path);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /** The text with every web address made a link that opens in the app. */
    public static CharSequence getSpannableLinkString(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        addUrlSpans(builder, 0, null);
        return builder;
    }

    /**
     * As getSpannableLinkString, with the links drawn in the given colour and, when underline is
     * false, without underline.
     */
    public static CharSequence getSpannableLinkStringForWhisper(String text, int color, boolean underline) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // A non-null Boolean is what switches addUrlSpans to coloured spans; the plain variant
        // passes null with colour 0, which is then unused.
        addUrlSpans(builder, color, Boolean.valueOf(underline));
        return builder;
    }

    /**
     * Post text with its link tags turned into links showing their text; bare web addresses
     * become links too.
     */
    public static CharSequence parseTagLink(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (text == null) {
            return builder;
        }
        Matcher matcher = TAG_LINK.matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            // Groups 1 and 2 come from the <a> form, groups 3 and 4 from the [url] form, and only
            // one pair is set per match. An empty label, as in "[url=x][/url]", shows the URL
            // itself.
            String url = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
            String label = matcher.group(1) != null ? matcher.group(2) : matcher.group(4);
            if (TextUtils.isEmpty(label)) {
                label = url;
            }
            int start = builder.length();
            // The tag markup is dropped: only the label is kept, and the span covers exactly its
            // range in the output.
            builder.append(label);
            builder.setSpan(new UrlSpan(url), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(text, last, text.length());
        // Runs after the tags are replaced, so offsets refer to the finished text; a label that is
        // itself an address already has a UrlSpan and is skipped there.
        addUrlSpans(builder, 0, null);
        return builder;
    }

    /**
     * A null underline gives plain UrlSpans; otherwise the colour and underline come from the
     * arguments.
     */
    private static void addUrlSpans(SpannableStringBuilder builder, int color, Boolean underline) {
        Matcher matcher = Patterns.WEB_URL.matcher(builder.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // getSpans returns spans that overlap the range, so an address touching any existing
            // link is left alone, and no range gets two link spans.
            if (builder.getSpans(start, end, UrlSpan.class).length > 0) {
                continue;
            }
            String url = matcher.group();
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                url = "http://" + url;
            }
            if (underline == null) {
                builder.setSpan(new UrlSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ColoredUrlSpan(url, color, underline.booleanValue()), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static class ColoredUrlSpan extends UrlSpan {
        private final int mColor;
        private final boolean mUnderline;

        ColoredUrlSpan(String url, int color, boolean underline) {
            super(url);
            mColor = color;
            mUnderline = underline;
        }

        /**
         * super is not called, so the drawing state comes only from the colour and underline given
         * to the constructor.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mColor);
            ds.setUnderlineText(mUnderline);
        }
    }
}
