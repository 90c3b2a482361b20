/*
 * Stores looked-up words in a local SQL table, one row per lowercased word, with an insert
 * timestamp and the whole WordBook serialized as JSON. A lazily created singleton makes sure the
 * table exists on first access by probing it and creating it when the probe throws. Saving skips
 * words already present and otherwise triggers WordBookDataMan's transfer. Listings deserialize
 * the JSON newest first, and one variant interleaves date header entries.
 */
package com.tormevex.rwordbook;

import com.tormevex.base.ETMan;
import com.tormevex.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WordBookSQLDataMan extends DbSupport {

    private static WordBookSQLDataMan dbDataManager;

    private WordBookSQLDataMan() {
    }

    public static WordBookSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new WordBookSQLDataMan();
            dbDataManager.checkWordBook();
        }
        return dbDataManager;
    }

    /**
     * Treats a failing query as the sign that the table is missing. Any exception, not only a
     * missing table, leads to the create statement.
     */
    public void checkWordBook() {
        try {
            List<String[]> list = getSystemDbContext().queryList("select id from wordbook limit 1");
        } catch (Exception e) {
            getSystemDbContext().execSQL("create table wordbook(id integer primary key autoincrement,word varchar(200),time bigint(20),content text);");
        }
    }

    public void saveWordbook(WordBook wordBook) {
        // Lowercases the word on the passed object itself, so the caller's WordBook and the stored
        // JSON both carry the lowercase form. The existence check and delete also lowercase, which
        // keeps lookups case-insensitive.
        wordBook.setWord(wordBook.getWord().toLowerCase());
        boolean isExist = isExistWordBook(wordBook.getWord());
        if (!isExist) {
            String json = ETMan.getMananger().getGson().toJson(wordBook);
            // time is stored as a string of milliseconds. getWordBook parses it back and
            // overwrites the time carried in the JSON.
            getSystemDbContext().executeSQL("insert into wordbook(word,time ,content) values(?,?,?)", wordBook.getWord(), String.valueOf(System.currentTimeMillis()), json);

            // transferWords runs only when a new word was inserted, so the upload includes it.
            WordBookDataMan.getWordBookDataMan().transferWords();
        }
    }

    public List<WordBook> listWord(int start, int size) {
        // start and size become LIMIT offset,count, so start 20 and size 10 return the 21st to
        // 30th rows by descending id. Rows whose JSON fails to parse are skipped silently, so
        // fewer than size entries can come back.
        List<String[]> list = getSystemDbContext().queryList("select id,time,word,content from wordbook order by id desc limit " + start + "," + size);
        List<WordBook> result = new ArrayList<WordBook>();
        for (String ls[] : list) {
            try {
                WordBook book = getWordBook(ls);
                result.add(book);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Whenever a row's date differs from the previous row's, adds a header entry marked special,
     * with the date string as its word. dateString restarts empty on each call, so a page that
     * begins mid-day repeats that day's header.
     */
    public List<WordBook> listWordByDay(int start, int size) {
        List<String[]> list = getSystemDbContext().queryList("select id,time,word,content from wordbook order by id desc limit " + start + "," + size);
        List<WordBook> result = new ArrayList<WordBook>();

        String dateString = "";
        for (String ls[] : list) {
            try {
                WordBook book = getWordBook(ls);
                String timeStr = TimeUtil.getDate(book.getTime());
                if (!dateString.equalsIgnoreCase(timeStr)) {
                    dateString = timeStr;

                    WordBook dateBook = new WordBook();
                    dateBook.setWord(dateString);
                    dateBook.setSpecial(true);
                    result.add(dateBook);
                }
                result.add(book);

            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Expects columns in the order id, time, word, content, as the listing queries select them. An
     * unparsable time keeps whatever time the JSON held.
     */
    public WordBook getWordBook(String[] ls) {
        String jsonString = ls[3];
        WordBook book = ETMan.getMananger().getGson().fromJson(jsonString, WordBook.class);
        try {
            book.setTime(Long.parseLong(ls[1]));
        } catch (NumberFormatException e) {

        }
        return book;
    }


    public boolean isExistWordBook(String word) {
        word = word.toLowerCase();
        List<String[]> list = getSystemDbContext().queryList("select id,content from wordbook where word = ?", word);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public void deleteWordBook(String word) {
        word = word.toLowerCase();
        getSystemDbContext().executeSQL("delete from wordbook  where word = ?", word);
    }

    /**
     * Returns 0 when the count row is missing or not numeric.
     */
    public int listWordSize() {
        List<String[]> list = getSystemDbContext().queryList("select count(*) from wordbook ");
        int result = 0;
        if (list != null && list.size() > 0) {
            try {
                result = Integer.parseInt(list.get(0)[0]);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }
}
