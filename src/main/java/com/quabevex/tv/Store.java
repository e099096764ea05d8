/*
 * Persists user state as flat strings in one private SharedPreferences file: favourites as rows of
 * tab-separated url, name and logo; enabled source keys joined by commas; custom playlist URLs
 * joined by newlines; and the last-watched URL. Each read re-parses the stored string. Each change
 * reads the whole list, edits it, and rewrites the whole value with apply(), so the new value is
 * visible to the next read before it reaches disk. The constructor seeds the source selection from
 * Sources.defaults() once, guarded by a flag.
 */
package com.quabevex.tv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Local persistence — favourites, enabled sources, custom playlists and the
 * last-watched stream, kept in SharedPreferences.
 */
public final class Store {
    private static final String FILE = "aesthia-tv";
    private static final String K_FAVS = "favourites";      // \n-joined url\tname\tlogo
    private static final String K_SOURCES = "sources";      // comma-joined source keys
    private static final String K_PLAYLISTS = "playlists";  // newline-joined playlist URLs
    private static final String K_LAST_URL = "last_url";
    // Set once the default sources have been seeded.
    private static final String K_SEEDED = "seeded_v24";

    private final SharedPreferences prefs;

    public Store(Context ctx) {
        // Uses the application context, so the Store keeps no reference to the context it was
        // given.
        prefs = ctx.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // Seed the default sources exactly once.
        if (!prefs.getBoolean(K_SEEDED, false)) {
            // Writes the defaults before setting the flag, so the flag is only marked after
            // sources exist.
            setSources(Sources.defaults());
            prefs.edit().putBoolean(K_SEEDED, true).apply();
        }
    }

    // ---------- favourites ----------

    public List<Channel> favourites() {
        List<Channel> out = new ArrayList<>();
        String raw = prefs.getString(K_FAVS, "");
        if (raw == null || raw.trim().isEmpty()) return out;
        // split drops trailing empty pieces, so the newline after the last row adds no extra row.
        for (String row : raw.split("\n")) {
            if (row.trim().isEmpty()) continue;
            // The -1 limit keeps trailing empty fields, so "u\tNews\t" yields three fields with an
            // empty logo, which becomes null below.
            String[] c = row.split("\t", -1);
            // Skips rows that lack a name column or have a blank URL.
            if (c.length < 2 || c[0].trim().isEmpty()) continue;
            String logo = (c.length > 2 && !c[2].isEmpty()) ? c[2] : null;
            // Stored order is url, name, logo, while the constructor takes name before url,
            // matching the call in toggleFavourite.
            out.add(new Channel(c[1], c[0], logo, false));
        }
        return out;
    }

    public boolean isFavourite(String url) {
        if (url == null) return false;
        // Re-reads and parses every stored favourite on each call.
        for (Channel c : favourites()) if (c.url.equals(url)) return true;
        return false;
    }

    /** Adds the channel if absent, removes it if present. Returns the new state. */
    public boolean toggleFavourite(Channel ch) {
        // A channel with an empty URL is never stored, and false reports it as not a favourite.
        if (ch == null || ch.url.isEmpty()) return false;
        List<Channel> list = favourites();
        boolean removed = false;
        for (int i = 0; i < list.size(); i++) {
            // Removes only the first match. Toggling cannot create duplicates, because it only
            // adds when no match was found.
            if (list.get(i).url.equals(ch.url)) { list.remove(i); removed = true; break; }
        }
        if (!removed) {
            list.add(new Channel(ch.name, ch.url, ch.logo, false));
        }
        saveFavourites(list);
        return !removed;
    }

    public void clearFavourites() { prefs.edit().remove(K_FAVS).apply(); }

    private void saveFavourites(List<Channel> list) {
        StringBuilder b = new StringBuilder();
        for (Channel c : list) {
            // Tabs in the name become spaces so the name cannot shift the logo into a fourth
            // field. A missing logo is written as an empty field.
            b.append(c.url).append('\t')
             .append(c.name.replace('\t', ' ')).append('\t')
             .append(c.logo == null ? "" : c.logo).append('\n');
        }
        prefs.edit().putString(K_FAVS, b.toString()).apply();
    }

    // ---------- sources ----------

    public List<String> sources() {
        String raw = prefs.getString(K_SOURCES, "");
        List<String> out = new ArrayList<>();
        if (raw == null || raw.trim().isEmpty()) return out;
        for (String key : raw.split(",")) {
            String k = key.trim();
            // Keys unknown to Sources are dropped on read, while order and duplicates are kept.
            if (!k.isEmpty() && Sources.byKey(k) != null) out.add(k);
        }
        return out;
    }

    public boolean hasSource(String key) { return sources().contains(key); }

    /**
     * Writes the keys unchecked. An empty list stores "", which sources() reads back as an empty
     * list.
     */
    public void setSources(List<String> keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            if (b.length() > 0) b.append(',');
            b.append(k);
        }
        prefs.edit().putString(K_SOURCES, b.toString()).apply();
    }

    // ---------- custom playlists ----------

    /** User-added playlist URLs, in insertion order. */
    public List<String> playlists() {
        String raw = prefs.getString(K_PLAYLISTS, "");
        List<String> out = new ArrayList<>();
        if (raw == null || raw.trim().isEmpty()) return out;
        for (String u : raw.split("\n")) {
            u = u.trim();
            if (!u.isEmpty()) out.add(u);
        }
        return out;
    }

    public void addPlaylist(String url) {
        if (url == null) return;
        url = url.trim();
        if (url.isEmpty()) return;
        // LinkedHashSet removes duplicates and keeps insertion order, so re-adding a URL leaves it
        // where it was.
        LinkedHashSet<String> set = new LinkedHashSet<>(playlists());
        set.add(url);
        savePlaylists(set);
    }

    public void removePlaylist(String url) {
        LinkedHashSet<String> set = new LinkedHashSet<>(playlists());
        // Matches the exact stored string, which was trimmed when added.
        set.remove(url);
        savePlaylists(set);
    }

    private void savePlaylists(Set<String> urls) {
        StringBuilder b = new StringBuilder();
        // The trailing newline is harmless, because playlists() skips empty pieces.
        for (String u : urls) b.append(u).append('\n');
        prefs.edit().putString(K_PLAYLISTS, b.toString()).apply();
    }

    // ---------- last watched ----------

    public String lastUrl() { return prefs.getString(K_LAST_URL, null); }

    /**
     * Passing null removes the entry, after which lastUrl() returns null.
     */
    public void setLastUrl(String url) { prefs.edit().putString(K_LAST_URL, url).apply(); }
}
