/*
 * A lazily created singleton over the system database keeps JSON snapshots of follow-read items
 * for each user. Reads page through them newest first and turn each row back into a FollowRead
 * with the app's shared Gson. Deletion works by item id across all users. The getter creates the
 * table before it hands out the instance, so every read or delete finds the table there.
 */
package com.tormevex.readfollow;

import com.tormevex.base.ETMan;
import com.tormevex.ebase.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow-read items each user keeps, in the system database: one row per user (openId) and
 * item, the item as JSON, newest first.
 */
public class FollowReadHSQLDataMan extends DatabaseManager {

    private static FollowReadHSQLDataMan dbDataManager;

    private FollowReadHSQLDataMan() {
        super();
    }

    /**
     * Synchronized so that two first callers cannot build two instances. ensureTable runs only
     * when the instance is created.
     */
    public static synchronized FollowReadHSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new FollowReadHSQLDataMan();
            dbDataManager.ensureTable();
        }
        return dbDataManager;
    }

    public void ensureTable() {
        getSystemDbContext().execute("create table if not exists followread_favorite(id integer primary key autoincrement, openId varchar(100), followReadId bigint, time bigint(20), content text)");
    }

    /**
     * The user's items from row start on, at most count of them; rows that do not parse are left out.
     */
    public synchronized List<FollowRead> listFollowReads(String openId, int start, int count) {
        List<FollowRead> list = new ArrayList<FollowRead>();
        // This is LIMIT offset, count: with start 20 and count 10, it returns the 21st to 30th
        // newest rows. Ordering by id desc settles rows saved with the same time.
        List<String[]> rows = getSystemDbContext().query("select content from followread_favorite where openId = ? order by time desc, id desc limit ?, ?",
                new String[]{openId, String.valueOf(start), String.valueOf(count)});
        for (String[] row : rows) {
            try {
                FollowRead followRead = ETMan.getMananger().getGson().fromJson(row[0], FollowRead.class);
                if (followRead != null) {
                    list.add(followRead);
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /** Drops the item from every user's kept rows. */
    public synchronized void deleteFollowRead(String followReadId) {
        getSystemDbContext().update("delete from followread_favorite where followReadId = ?", new String[]{followReadId});
    }
}
