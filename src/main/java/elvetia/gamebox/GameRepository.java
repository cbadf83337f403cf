/*
 * Loads the bundled CSV catalogue into a static list on first use and answers lookups by id, paged
 * listing and name search from it. Every query calls the synchronized load(), so only one thread
 * reads the file. A failed read caches nothing, so the next query tries again.
 */
package elvetia.gamebox;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game catalogue, shipped with the SDK as games.csv (a header line, then one game a line:
 * gid,name,pkgName,totalTime,usedTime,playCount,size,downloadUrl,iconUrl). Read once, then kept.
 * Each query returns null when the catalogue can't be read.
 */
public class GameRepository {
    private static List<GameRecord> games;

    private static synchronized List<GameRecord> load() {
        if (games == null) {
            BufferedReader reader = null;
            try {
                // The resource name is relative to this class's package. A missing resource gives
                // a null stream, which fails here and is caught below, leaving games null.
                reader = new BufferedReader(new InputStreamReader(
                        GameRepository.class.getResourceAsStream("games.csv"), "UTF-8"));
                List<GameRecord> list = new ArrayList<>();
                reader.readLine();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // The -1 limit keeps trailing empty fields, so a row ending in an empty
                    // iconUrl still has 9 fields. A row with a comma inside a value has more than
                    // 9 and is dropped.
                    String[] f = line.split(",", -1);
                    if (f.length == 9) {
                        // A non-numeric number field throws, which aborts the whole load, not just
                        // this row.
                        list.add(new GameRecord(Integer.parseInt(f[0]), f[1], f[2], Long.parseLong(f[3]),
                                Long.parseLong(f[4]), Integer.parseInt(f[5]), Long.parseLong(f[6]), f[7], f[8]));
                    }
                }
                games = list;
            } catch (Exception e) {
                Logger.error("catalogue not read: " + e);
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return games;
    }

    public static GameRecord queryGame(Context context, int gid) {
        List<GameRecord> all = load();
        if (all != null) {
            for (GameRecord record : all) {
                if (record.getGid() == gid) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Page pageNumb (from 1) of pageCount games; empty past the last page.
     */
    public static List<GameRecord> queryGameList(Context context, int pageNumb, int pageCount) {
        List<GameRecord> all = load();
        if (all == null) {
            return null;
        }
        // Example: page 2 of 10 on 15 games gives from 10 and end min(20, 15), so five games. Page
        // 0 or below starts at 0, and a negative pageCount gives an empty page.
        int from = Math.max(0, (pageNumb - 1) * pageCount);
        // Copies the range so callers never hold a view backed by the cached list.
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + Math.max(pageCount, 0), all.size())));
    }

    /**
     * The games whose name contains the given text, ignoring case.
     */
    public static List<GameRecord> searchGames(Context context, String name) {
        List<GameRecord> all = load();
        if (all == null || name == null) {
            return null;
        }
        List<GameRecord> found = new ArrayList<>();
        for (GameRecord record : all) {
            // An empty name matches every game.
            if (record.getName().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(record);
            }
        }
        return found;
    }
}
