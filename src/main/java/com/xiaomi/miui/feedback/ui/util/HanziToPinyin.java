/*
 * Turns text into Latin, pinyin and unknown tokens using the platform ICU transliterator, which is
 * built once in a lazily created shared instance. getTokens scans by code point and collects runs
 * of one kind. It flushes a run through addToken whenever the kind changes, whitespace appears or
 * a Chinese character needs its own token.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * reading in upper-case ASCII ("微" gives "WEI"); runs of other characters become LATIN (ASCII)
 * or UNKNOWN tokens whose target is the text itself. Whitespace only separates tokens.
 */
public class HanziToPinyin {
    private static final String TAG = "HanziToPinyin";
    private static HanziToPinyin instance;

    /**
     * Null when the platform has no Han-Latin transliterator; Chinese characters then stay as
     * UNKNOWN tokens.
     */
    private final Transliterator transliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public final int type;
        public final String source;
        public final String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        Transliterator hanToLatin = null;
        try {
            // Han-Latin gives tone-marked pinyin, Latin-ASCII strips the marks and Any-Upper
            // upper-cases, so 中 becomes zhōng, then zhong, then ZHONG.
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
        } catch (RuntimeException | LinkageError e) {
            Log.warning(TAG, "No Han-Latin transliterator", e);
        }
        transliterator = hanToLatin;
    }

    /**
     * Synchronized so that threads racing on first use share one instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> getTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        // Steps by code point, so a supplementary character, two chars long, is handled whole.
        for (int i = 0; i < input.length(); ) {
            int codePoint = input.codePointAt(i);
            String source = new String(Character.toChars(codePoint));
            i += source.length();
            if (Character.isWhitespace(codePoint)) {
                addToken(tokens, run, runType);
                continue;
            }
            // Code points below 0x80 are LATIN. Anything else, including Chinese when no
            // transliterator exists, is UNKNOWN.
            int type = codePoint < 0x80 ? Token.LATIN : Token.UNKNOWN;
            // Trace of "ab中c d": "ab" builds a LATIN run and 中 flushes it, then adds PINYIN
            // 中/ZHONG. "c" starts a new run that the space flushes, and "d" is flushed at the end,
            // giving four tokens.
            if (transliterator != null && Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                addToken(tokens, run, runType);
                // trim drops any spacing the transliterator puts around the reading.
                tokens.add(new Token(Token.PINYIN, source, transliterator.transliterate(source).trim()));
                continue;
            }
            if (type != runType) {
                addToken(tokens, run, runType);
                runType = type;
            }
            run.append(source);
        }
        addToken(tokens, run, runType);
        return tokens;
    }

    private static void addToken(ArrayList<Token> tokens, StringBuilder run, int type) {
        // Empty runs add nothing, so repeated whitespace, or a Chinese character right after a
        // flush, yields no empty tokens.
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
