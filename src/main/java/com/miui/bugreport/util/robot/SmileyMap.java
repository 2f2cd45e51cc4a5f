/*
 * Holds one lazily built table that maps bracketed smiley tokens, such as "[good]" or "[ok]", to
 * image file names. The holder class creates the instance on the first call to getInstance, and
 * JVM class initialization makes that happen only once, even under concurrent calls. getEntries
 * hands out the live map, so any change one caller makes is seen by every other caller.
 */
package com.miui.bugreport.util.robot;

import java.util.LinkedHashMap;
import java.util.Map;

public class SmileyMap {
    /**
     * A LinkedHashMap keeps insertion order, so iterating the entries yields the tokens in the
     * order the constructor adds them.
     */
    private Map<String, String> entries = new LinkedHashMap<>();

    private static class SmileyMapHolder {
        private static final SmileyMap instance = new SmileyMap();
    }

    public static SmileyMap getInstance() {
        return SmileyMapHolder.instance;
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    /**
     * The constructor is private so the holder's instance is the only one. A repeated put with the
     * same key would replace the earlier file name and keep the key's first position.
     */
    private SmileyMap() {

        entries.put("[微笑]", "emoji_smile.png");
        entries.put("[大笑]", "emoji_laugh.png");
        entries.put("[偷笑]", "emoji_giggle.png");
        entries.put("[抽烟]", "emoji_smoking.png");
        entries.put("[鬼脸]", "emoji_grimace.png");
        entries.put("[矮油]", "emoji_shamea.png");
        entries.put("[鄙视]", "emoji_despise.png");
        entries.put("[晕]", "emoji_dizzy.png");
        entries.put("[汗]", "emoji_perspiration.png");
        entries.put("[求求你]", "emoji_bba.png");
        entries.put("[贱贱]", "emoji_jian.png");
        entries.put("[流口水]", "emoji_sleepa.png");
        entries.put("[肿么了]", "emoji_doubt.png");
        entries.put("[亲]", "emoji_dear.png");
        entries.put("[囧]", "emoji_jiong.png");
        entries.put("[无语]", "emoji_speechless.png");
        entries.put("[纠结]", "emoji_kink.png");
        entries.put("[大哭]", "emoji_cry.png");
        entries.put("[生气]", "emoji_bridle.png");
        entries.put("[拜拜]", "emoji_bye.png");
        entries.put("[抓狂]", "emoji_crazy.png");
        entries.put("[爱你]", "emoji_love.png");
        entries.put("[吃惊]", "emoji_shocked.png");
        entries.put("[嘻嘻]", "emoji_tootha.png");
        entries.put("[good]", "emoji_good.png");
        entries.put("[ok]", "emoji_ok.png");
        entries.put("[耶]", "emoji_yeah.png");
        entries.put("[赞]", "emoji_zan.png");
        entries.put("[威武]", "emoji_v5.png");
        entries.put("[握手]", "emoji_shakehands.png");
    }
}
