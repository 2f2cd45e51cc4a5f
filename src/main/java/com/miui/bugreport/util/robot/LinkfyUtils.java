/*
 * Turns answer HTML from the server into a styled Spanned for a TextView. In-page anchor links are
 * rewritten to mitag elements and their captions collected, then everything from the first mitag
 * onward is cut away before HTML parsing. The parsed text then gets automatic links for web
 * addresses, emails and phone numbers while keeping the HTML links, and finally smiley images from
 * SmileyHandler.
 */
package com.miui.bugreport.util.robot;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkfyUtils {
    /**
     * Matches anchors whose href starts with "#": group 1 is the target after "#" and group 2 is
     * the caption. The quote character class also accepts "|".
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("<a href=['|\"]#([^<'\"]*?)['|\"]>([^<]*?)</a>");
    /**
     * Matches the first mitag together with any line breaks and spaces before it. The text is cut
     * from the start of this match to the end.
     */
    private static final Pattern MITAG_PATTERN = Pattern.compile("(?:<br\\s*/?>\\s*)*\\s*<mitag.*");

    public static class LinkifyExtra extends Linkify {

        /**
         * Captions of the rewritten links, in order. The list is cleared at the start of each
         * buildLinkedText call, so it holds only the last text's links.
         */
        public final List<String> linkTexts = new ArrayList<>();
        private TextView textView;
        private Context context;

        public LinkifyExtra(TextView textView, Context context) {
            this.textView = textView;
            this.context = context;
        }

        private String stripMitagTail(String text) {
            Matcher matcher = MITAG_PATTERN.matcher(text);
            if (matcher.find()) {
                return text.substring(0, matcher.start());
            }
            return text;
        }

        /**
         * Example: "Hi<br/><a href='#x'>Go</a>" becomes "Hi<br/><mitag action='x'>Go</mitag>", is
         * then cut to "Hi", and leaves linkTexts as ["Go"].
         */
        public Spanned buildLinkedText(String text) {
            linkTexts.clear();
            Matcher matcher = LINK_PATTERN.matcher(text);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()){
                String url = matcher.group(1);
                String dispName = matcher.group(2);
                StringBuffer repl = new StringBuffer();
                repl.append("<mitag action='").append(url).append("'>").append(dispName).append("</mitag>");
                // quoteReplacement stops a "$" or "\" in the target or caption from being read as
                // a group reference.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(repl.toString()));
                linkTexts.add(dispName);
            }
            matcher.appendTail(buffer);
            String newText = stripMitagTail(buffer.toString());
            Spanned spanned = Html.fromHtml(newText, new UriImageGetter(this.context, this.textView), null);
            int len = spanned.length();
            URLSpan[] spans = spanned.getSpans(0, len, URLSpan.class);
            // Start and end are saved now because a span's range can no longer be read once the
            // span is taken off the text.
            List<Pair<Integer, Integer>> links = new ArrayList<>();
            for (URLSpan span : spans) {
                links.add(new Pair<>(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
            }
            // Relies on Html.fromHtml returning a Spannable, because addLinks changes spans in
            // place.
            Spannable spannable = (Spannable) spanned;
            addLinks(spannable, Linkify.ALL);

            // Restore the original URL spans that addLinks removed
            for (int i = 0; i < spans.length; i++) {
                spannable.setSpan(spans[i], links.get(i).first, links.get(i).second,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The text is copied into a builder so SmileyHandler can lay image spans over the
            // final text.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
            SmileyHandler.insertSmileys(this.context, spannableStringBuilder);
            return spannableStringBuilder;
        }
    }
}
