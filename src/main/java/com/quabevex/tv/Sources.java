/*
 * Defines a fixed catalogue of remote M3U playlist sources. Each source has a short key, a display
 * title, an absolute URL made by prefixing BASE to a relative path, and a flag saying whether it
 * is on by default. Store calls byKey to drop unknown keys when it reads saved selections, and
 * calls defaults() to seed the first-run selection.
 */
package com.quabevex.tv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * iptv-org playlist sources, each addressed by a short key.
 */
public final class Sources {
    private Sources() {}

    public static class Source {
        public final String key;
        public final String title;
        public final String url;         // absolute on iptv-org
        public final boolean onByDefault;

        /**
         * The path is appended to BASE unchanged, so "countries/ir.m3u" becomes BASE followed by
         * that path. BASE must keep its trailing slash.
         */
        Source(String key, String title, String path, boolean onByDefault) {
            this.key = key;
            this.title = title;
            this.url = BASE + path;
            this.onByDefault = onByDefault;
        }
    }

    public static final String BASE = "https://iptv-org.github.io/iptv/";

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws. The order here is the
     * order of defaults() and the order in which byKey searches. Keys must stay unique, because
     * byKey returns the first match.
     */
    public static final List<Source> ALL = Arrays.asList(
        // Default-on
        new Source("ir", "Iran", "countries/ir.m3u", true),
        new Source("fas", "Persian", "languages/fas.m3u", true),
        new Source("tr", "Turkey", "countries/tr.m3u", true),
        new Source("music", "Music", "categories/music.m3u", true),
        new Source("movies", "Movies", "categories/movies.m3u", true),

        // On demand
        new Source("news", "News", "categories/news.m3u", false),
        new Source("doc", "Documentary", "categories/documentary.m3u", false),
        new Source("kids", "Kids", "categories/kids.m3u", false),
        new Source("sport", "Sports", "categories/sports.m3u", false),
        new Source("relax", "Relax", "categories/relax.m3u", false),
        new Source("ara", "Arabic", "languages/ara.m3u", false),
        new Source("eng", "English", "languages/eng.m3u", false),
        new Source("az", "Azerbaijan", "countries/az.m3u", false),
        new Source("de", "Germany", "countries/de.m3u", false),
        new Source("us", "United States", "countries/us.m3u", false),
        new Source("uk", "United Kingdom", "countries/uk.m3u", false),
        new Source("fr", "France", "countries/fr.m3u", false),
        new Source("it", "Italy", "countries/it.m3u", false),
        new Source("es", "Spain", "countries/es.m3u", false),
        new Source("ru", "Russia", "countries/ru.m3u", false),
        new Source("in", "India", "countries/in.m3u", false),
        new Source("iq", "Iraq", "countries/iq.m3u", false),
        new Source("af", "Afghanistan", "countries/af.m3u", false),
        new Source("tj", "Tajikistan", "countries/tj.m3u", false)
    );

    public static Source byKey(String key) {
        // This is a linear scan. A null or unknown key matches nothing and returns null, which is
        // how Store filters stale keys.
        for (Source s : ALL) if (s.key.equals(key)) return s;
        return null;
    }

    /** First-run default: every source flagged {@link Source#onByDefault}. */
    public static List<String> defaults() {
        // Follows ALL's order, giving ir, fas, tr, music and movies.
        List<String> out = new ArrayList<>();
        for (Source s : ALL) if (s.onByDefault) out.add(s.key);
        return out;
    }
}
