/*
 * Keeps messages in a local msg table as Gson JSON along with time, status, type and the owning
 * user's openId. The lazily created singleton makes sure the table exists on first access. saveMsg
 * inserts only for a logged-in user and only when no row has the same update time; listMsg reads
 * that user's rows newest first and rebuilds Msg objects. The other methods delete rows or set
 * status 1 by id or by time, and getUnReadedMsgNum counts rows with status 0.
 */
package com.tormevex.msg;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.ebase.database.DatabaseManager;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

public class MsgSQLDataMan extends DatabaseManager {


    private static MsgSQLDataMan dbDataManager;

    private MsgSQLDataMan() {
    }

    public static MsgSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new MsgSQLDataMan();
            // Runs only when the instance is first created.
            dbDataManager.checkMsgs();
        }
        return dbDataManager;
    }

    public void checkMsgs() {
        // The table is created when probing it fails
        try {
            // The probe throws when the table is missing, which sends control to the create
            // statement.
            getSystemDbContext().query("select * from msg limit 1", new String[]{});
        } catch (Exception e) {
            // autoincrement gives ids in insert order, which listMsg sorts on.
            getSystemDbContext().executeSql("create table msg(id integer primary key autoincrement,type int,content text, time bigint,status int,openId varchar(100));");
        }
    }

    public boolean isExistMsg(Msg msg) {
        // Time is the duplicate key: two messages with the same update time count as one.
        List list = getSystemDbContext().query("select id,time from msg where time = ?", new String[]{msg.getUpdateTime() + ""});
        return (list != null && list.size() > 0);
    }

    public boolean saveMsg(Msg msg) {
        boolean flag = false;
        User user = UserDataMan.getUserDataMan().getUser();
        // Without a user that has an openId nothing is saved and false is returned.
        if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
            if (!isExistMsg(msg)) {
                String content = ETMan.getMananger().getGson().toJson(msg);
                // The whole message is stored as JSON in content, with status in its own column so
                // it can change without rewriting the JSON.
                getSystemDbContext().update("insert into msg(time,status ,content,type,openId) values(?,?,?,?,?)", new String[]{msg.getUpdateTime() + "", msg.getStatus() + "", content, msg.getType() + "", user.getOpenId() + ""});
                flag = true;
            }
        }

        return flag;

    }


    public List<Msg> listMsg(int start, int num) {
        List<Msg> msgs = new ArrayList<Msg>();

        User user = UserDataMan.getUserDataMan().getUser();

        if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
            // start and num become LIMIT offset,count, so (0, 400) returns the 400 highest ids.
            List<String[]> list = getSystemDbContext().query("select id,content ,status from msg where openId = ? order by id desc limit " + start + "," + num, new String[]{user.getOpenId()});
            for (String[] row : list) {
                try {
                    Msg msg = getMsg(row);
                    msgs.add(msg);
                } catch (Exception e) {
                    // A row that fails to parse is logged and skipped; the other rows are still
                    // returned.
                    Log.w("msg-sql", e);
                }
            }
        }

        return msgs;
    }


    public Msg getMsg(String[] row) {
        // Row columns follow the select order: 0 id, 1 content, 2 status.
        String content = row[1];
        Msg msg = ETMan.getMananger().getGson().fromJson(content, Msg.class);
        if (msg != null) {
            try {
                // The status column overrides the status inside the JSON, so read marks set by the
                // update methods show up; a non-numeric value keeps the JSON's status.
                msg.setStatus(Integer.parseInt(row[2]));
            } catch (NumberFormatException e) {
            }
        }

        return msg;
    }

    public void deleteMsg(Long id) {
        getSystemDbContext().update("delete from msg  where id = ?", new String[]{String.valueOf(id)});
    }


    public void deleteMsgByUpdateTime(Long id) {
        // Matches on the time column.
        getSystemDbContext().update("delete from msg  where time = ?", new String[]{String.valueOf(id)});
    }

    public int getUnReadedMsgNum(String openId) {
        List<String[]> list = getSystemDbContext().query("select id,status from msg where openId = ? and status = 0", new String[]{openId});

        int num = 0;
        try {
            // A null list from the query is caught here and 0 is returned.
            num = list.size();
        } catch (Exception e1) {

        }

        return num;
    }


    public void setMsgReadedByTime(Long time) {
        // Status 1 is not counted by getUnReadedMsgNum, which looks for 0.
        getSystemDbContext().update("update msg set status = 1  where time = ?", new String[]{String.valueOf(time)});
    }

    public void setMsgReaded(Long id) {
        getSystemDbContext().update("update msg set status = 1  where id = ?", new String[]{String.valueOf(id)});
    }


}
