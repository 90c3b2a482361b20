/*
 * Records which kind of item was played last and rebuilds it for the user on request.
 * saveListenRecent and saveRadioRecent write "0" or "1" under one preference key. getLastActicle
 * reads that flag, fetches the last radio from RadioDataMan and the last listen article from
 * ListenDataMan, and packs both into a Recent. The constructor's argument order decides which item
 * supplies the title and image. openLastActicle uses the result to show a toast or open the listen
 * browser.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.text.TextUtils;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;

public class RecentDataMan extends SuperDataMan {

    private RecentDataMan() {
    }

    private static RecentDataMan dataMan;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static RecentDataMan getDataMan()  {
        if (dataMan == null)
            dataMan = new RecentDataMan();
        return dataMan;
    }

    public void saveListenRecent(){
        savePref("recent_article_last","0");
    }

    public void saveRadioRecent(){
        savePref("recent_article_last","1");
    }

    public Recent getLastActicle(){
        // With no flag saved, null is returned and neither data manager is queried.
        String savedRecent = getPref("recent_article_last","");
        if(TextUtils.isEmpty(savedRecent))
            return null;

        Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
        ListenActicle listenActicle = ListenDataMan.getListenDataMan().getLastListenActicle();
        Recent recent;
        // "0" makes the listen article primary. Any other non-empty value, "1" included, makes the
        // radio primary.
        if("0".equalsIgnoreCase(savedRecent)){
            recent = new Recent(listenActicle,radio);
        }else {
            recent = new Recent(radio,listenActicle);
        }
        return recent;
    }

    /**
     * When nothing has been played yet, a toast says so; otherwise only a listen-first Recent
     * opens ListenerBrowserActivity.
     */
    public void openLastActicle(Activity activity){
        Recent recent = getLastActicle();
        if(recent == null) {
            ToastUtils.show("您还未听过任何节目");
        }else {
            if(recent.isListenFirst()){
                ListenerBrowserActivity.open(recent.listenActicle, activity);
            }
        }

    }

    public static class Recent {

        private boolean isListenFirst;
        private String title;
        private String imgUrl;
        public ListenActicle listenActicle;
        public Radio radio;

        /**
         * The listen article comes first in this constructor: title and imgUrl come from it when
         * it is non-null and stay null otherwise.
         */
        public Recent(ListenActicle listenActicle,Radio radio){
            this.listenActicle = listenActicle;
            this.radio = radio;
            if(this.listenActicle != null){
                this.title = listenActicle.getTitle();
                this.imgUrl = listenActicle.getImgUrl();
            }
            isListenFirst = true;
        }

        /**
         * The radio comes first in this constructor: its name becomes the title and its image the
         * imgUrl. A null radio leaves both null even if the listen article is present.
         */
        public Recent(Radio radio,ListenActicle listenActicle){
            this.listenActicle = listenActicle;
            this.radio = radio;
            if (radio != null) {
                this.title = radio.getName();
                this.imgUrl = radio.getImgUrl();
            }
            isListenFirst = false;
        }

        public boolean isListenFirst() {
            return isListenFirst;
        }
        public void setListenFirst(boolean isListenFirst) {
            this.isListenFirst = isListenFirst;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getImgUrl() {
            return imgUrl;
        }
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
        public ListenActicle getListenActicle() {
            return listenActicle;
        }
        public void setListenActicle(ListenActicle listenActicle) {
            this.listenActicle = listenActicle;
        }

        public Radio getRadio() {
            return radio;
        }
        public void setRadio(Radio radio) {
            this.radio = radio;
        }


    }
}
