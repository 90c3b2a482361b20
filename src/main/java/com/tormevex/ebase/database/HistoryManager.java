/*
 * Keeps a viewing history of several content kinds in one table of the system database. Each add
 * method turns its object into a TataActicle tagged with a type string and passes it to
 * recordHistory through ThreadHelper.run. recordHistory stores the item as Gson JSON under the key
 * "id#type" with the current time in milliseconds. Reads return rows newest first, parsed back
 * through parseHistoryRow, and one read variant adds date header items. The single instance comes
 * from getInstance, which makes sure the table exists, and all synchronized methods lock on that
 * instance.
 */
package com.tormevex.ebase.database;

import com.google.gson.Gson;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager extends DatabaseManager {

    private static HistoryManager instance;

    private HistoryManager() {
        super();
    }

    public static HistoryManager getInstance() {
        // The table check runs only on the call that creates the instance.
        if (instance == null) {
            instance = new HistoryManager();
            instance.ensureTable();
        }
        return instance;
    }

    public void ensureTable() {
        try {
            // Any error from this probe query is taken to mean the table is missing, so a create
            // statement follows.
            getSystemDbContext().query("select id from history_tata_acticle limit 1", new String[0]);
        } catch (Exception e) {
            getSystemDbContext().execute("create table history_tata_acticle(id integer primary key autoincrement,uuId varchar(50),time bigint(20),content text);");
        }
    }

    public void addReadArticle(ReadActicle a) {
        TataActicle aa = new TataActicle();
        aa.setTitle(a.getTitle());
        aa.setId(a.getId());
        aa.setImgUrl(a.getImgUrl());
        aa.setTarget(a);
        aa.setType("read");
        addTataArticle(aa);
    }

    public void addBaikeArticle(BaikeActicle a) {
        TataActicle aa = new TataActicle();
        aa.setTitle(a.getTitle());
        aa.setId(a.getId());
        aa.setImgUrl(a.getImgUrl());
        aa.setTarget(a);
        aa.setSubtitle("百科");
        aa.setType("baike");
        addTataArticle(aa);
    }

    public void addBook(Book b) {
        TataActicle aa = new TataActicle();
        aa.setTitle(b.getTitle());
        aa.setId(b.getId());
        aa.setImgUrl(b.getMainImage());
        aa.setTarget(b);
        aa.setSubtitle(b.getSubtitle());
        aa.setTypeName(b.getCategory());
        aa.setType("book");
        addTataArticle(aa);
    }

    public void addListenArticle(ListenActicle a) {
        addTataArticle(a.toTataActicle());
    }

    public void addRadio(Radio r) {
        TataActicle aa = new TataActicle();
        aa.setTitle(r.getName());
        aa.setId(r.getId());
        aa.setImgUrl(r.getImgUrl());
        aa.setTarget(r);
        aa.setSubtitle(r.getRemark());
        aa.setType("radio");
        addTataArticle(aa);
    }

    public void addTataArticle(final TataActicle a) {
        // The record is made inside a Runnable handed to ThreadHelper.run, not directly in this
        // call.
        ThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                recordHistory(a);
            }
        });
    }

    public synchronized List<TataActicle> getArticlesByUuids(List<String> uuids) {
        List<TataActicle> re = new ArrayList<TataActicle>();

        StringBuilder sb;
        String[] args;

        // uuids are passed as bound query arguments
        if (uuids.size() >= 1) {
            args = new String[uuids.size()];
            sb = new StringBuilder("?");
            args[0] = String.valueOf(uuids.get(0));
            for (int i = 1; i < uuids.size(); i++) {
                sb.append(",?");
                args[i] = String.valueOf(uuids.get(i));
            }
        } else {
            return re;
        }

        // uuId holds "id#type" keys as written by recordHistory, so callers must pass keys in that
        // same form for rows to match.
        String sql = "select id,time,uuId,content  from history_tata_acticle where  uuId in (" + sb + ")";
        List<String[]> result = getSystemDbContext().query(sql, args);
        // Rows whose JSON fails to parse are dropped silently, so the result can be shorter than
        // the number of rows.
        for (String[] row : result) {
            try {
                TataActicle a = parseHistoryRow(row);
                re.add(a);
            } catch (Exception ee) {
            }
        }

        return re;
    }

    public synchronized void recordHistory(TataActicle a) {
        TataActicle last = getLatestHistory();
        // Only an exact repeat of the newest row is skipped, comparing "id#type" and ignoring
        // case. Viewing A then A stores one row, but A, B, A stores three.
        if (last == null || !(last.getId()+"#"+last.getType()).equalsIgnoreCase(a.getId()+"#"+a.getType())) {
            String content = ETMan.getMananger().getGson().toJson(a);
            getSystemDbContext().executeUpdate("insert into history_tata_acticle(uuId,time ,content) values(?,?,?)", new String[]{a.getId()+"#"+a.getType(), String.valueOf(System.currentTimeMillis()), content});
        }
    }

    public synchronized List<TataActicle> getHistoryPage(int start, int pagecount) {
        // SQLite reads "limit start,count" as offset then count. With start 20 and pagecount 10,
        // this returns the 21st to 30th rows, highest id first.
        String sql = "select id,time,uuId,content  from history_tata_acticle order by id desc limit " + start + "," + pagecount;
        List<String[]> result = getSystemDbContext().query(sql, new String[0]);
        List<TataActicle> re = new ArrayList<TataActicle>();

        for (String[] row : result) {
            try {
                TataActicle a = parseHistoryRow(row);
                re.add(a);
            } catch (Exception ee) {
            }
        }

        return re;
    }

    /**
     * Returns the same page as getHistoryPage, plus a header item before each row whose date
     * differs from the previous row's. Each header has id -2 and the formatted date as its title.
     * lastTitle starts empty, so every page opens with a header, even when it continues a day from
     * the previous page.
     */
    public synchronized List<TataActicle> getHistoryWithDateHeaders(int start, int pagecount) {
        String sql = "select id,time,uuId,content  from history_tata_acticle order by id desc limit " + start + "," + pagecount;
        List<String[]> result = getSystemDbContext().query(sql, new String[0]);
        List<TataActicle> re = new ArrayList<TataActicle>();
        String lastTitle = "";
        for (String[] row : result) {
            try {
                TataActicle a = parseHistoryRow(row);
                String dateTitle = TimeUtil.getDate(a.getCreateTime());
                if (!lastTitle.equalsIgnoreCase(dateTitle)) {
                    TataActicle dateTa = new TataActicle();
                    dateTa.setTitle(dateTitle);
                    dateTa.setId(-2L);
                    re.add(dateTa);
                    lastTitle = dateTitle;
                }
                re.add(a);
            } catch (Exception e) {
            }
        }

        return re;
    }

    /**
     * Expects the column order of the select statements in this class, with time at index 1 and
     * the JSON at index 3. If the time is not a number, the item keeps whatever createTime its
     * JSON carried.
     */
    public synchronized TataActicle parseHistoryRow(String[] row) {
        String content = row[3];
        Gson gson = ETMan.getMananger().getGson();
        TataActicle a = gson.fromJson(content, TataActicle.class);
        try {
            a.setCreateTime(Long.parseLong(row[1]));
        } catch (NumberFormatException e) {
        }
        return a;
    }

    public synchronized TataActicle getLatestHistory() {
        // Runs the paging query with offset 0 and count 1, which returns the row with the highest
        // id.
        List<TataActicle> re = getHistoryPage(0, 1);
        if (re.size() > 0) {
            return re.get(0);
        } else {
            return null;
        }
    }

    public synchronized void clearHistory() {
        getSystemDbContext().executeUpdate("delete from history_tata_acticle", new String[0]);
    }

    /**
     * Compares against the stored millisecond string exactly, so every row recorded in that same
     * millisecond is removed.
     */
    public synchronized void deleteHistoryByTime(String time) {
        getSystemDbContext().executeUpdate("delete from history_tata_acticle where time = ?", new String[]{time});
    }

}
