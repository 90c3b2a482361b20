/*
 * Fetches messages from the server for a comma-separated list of sources, turns the JSON reply
 * into Msg objects and stores them through MsgSQLDataMan. The three-argument receiveMsgs builds
 * the request URL and the converter; the one-argument form just saves the results, while
 * receiveMsgsFromUI also counts how many rows were newly stored and passes that count to the
 * caller's listener. The instance is a lazily created singleton.
 */
package com.tormevex.msg;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgDataMan extends SuperDataMan {

    private static MsgDataMan dataMan;

    private MsgDataMan() {
    }

    static public synchronized MsgDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MsgDataMan();
        }
        return dataMan;
    }


    public void receiveMsgs(String source) {
        receiveMsgs(source, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object handle, String data) {

            }

            @Override
            public void onComplete(Object handle, Object data) {
                // data is the list built by the converter in the three-argument receiveMsgs.
                List<Msg> msgs = (List<Msg>) data;
                for (Msg msg : msgs) {
                    MsgSQLDataMan.getDbDataManager().saveMsg(msg);
                }
            }

        });
    }


    public void receiveMsgsFromUI(String source, final HttpModuleHandleListener listener) {
        receiveMsgs(source, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object handle, String data) {
                if (listener != null) {
                    listener.onFail(handle, data);
                }
            }

            @Override
            public void onComplete(Object handle, Object data) {
                int i = 0;
                List<Msg> msgs = (List<Msg>) data;
                for (Msg msg : msgs) {
                    // saveMsg returns false for a message whose time is already stored or when no
                    // user is logged in, so i counts only new rows: 3 received with 1 already
                    // stored gives 2.
                    if (MsgSQLDataMan.getDbDataManager().saveMsg(msg)) {
                        i++;
                    }
                }

                if (listener != null) {
                    // The listener receives an Integer count, not the message list.
                    listener.onComplete(handle, i);
                }
            }

        });
    }


    public void receiveMsgs(String source, HttpModuleHandleListener httpModuleHandler) {
        String url = URLS.TATAERAAPI_URL + "h=ReceiveMsgsHandler&source=" + source;
        handle(url, new HashMap(), httpModuleHandler, new IHttpJsonConvert() {
            @Override
            public Object convert(String html) {
                // If parsing throws, msgs stays this empty list, so onComplete sees an empty list
                // instead of onFail being called.
                List<Msg> msgs = new ArrayList<Msg>();
                try {
                    HashMap map = ETMan.getMananger().getGson().fromJson(html, HashMap.class);
                    msgs = ReflectionUtil.fillMapByReflect(Msg.class, map);
                } catch (Exception e) {

                }
                return msgs;
            }

        });
    }

}
