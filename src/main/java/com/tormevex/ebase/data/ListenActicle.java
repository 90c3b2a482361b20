/*
 * Gson-mapped bean of a listening article, filled from the list and detail replies and turned into
 * a TataActicle entry when it goes into the mixed lists or the history. The primitive fields fall
 * back to 0 or false when a reply leaves them out, while the boxed ones stay null.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A listening article. menuId is null on the header rows the lists insert; content is the
 * encrypted article text of the detail reply; followRead tells whether it has follow-read lines.
 */
public class ListenActicle implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String mp3path;
    @Expose
    private String imgUrl;
    @Expose
    private Long menuId;
    @Expose
    private String menuName;
    @Expose
    private String typeName;
    /**
     * Play length as the server sends it; an int, so it is 0 when the reply omits it.
     */
    @Expose
    private int mp3TimeComsume;
    @Expose
    private Long createTime;
    @Expose
    private int downloadCount;
    /**
     * A primitive, so a reply without the flag reads as false.
     */
    @Expose
    private boolean followRead;

    /**
     * Named after the field rather than isFollowRead, so bean tools that look for an is- or get-
     * prefix will not find it.
     */
    public boolean followRead() {
        return followRead;
    }

    /**
     * The history entry of this article (type "listen").
     */
    public TataActicle toTataActicle() {
        // Builds the entry from this article's fields: menuName becomes the subtitle, and typeName
        // and imgUrl are carried over unchanged.
        TataActicle aa = new TataActicle();
        aa.setTitle(title);
        aa.setId(id);
        aa.setImgUrl(imgUrl);
        // The article itself becomes the target, not a copy, so changes made to it afterwards show
        // through the entry until the entry is written out as JSON.
        aa.setTarget(this);
        aa.setSubtitle(menuName);
        aa.setTypeName(typeName);
        // Sets the lower-case "listen", which isListen matches without regard to case.
        aa.setType("listen");
        return aa;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMp3path() {
        return mp3path;
    }

    public void setMp3path(String mp3path) {
        this.mp3path = mp3path;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getMp3TimeComsume() {
        return mp3TimeComsume;
    }

    public void setMp3TimeComsume(int mp3TimeComsume) {
        this.mp3TimeComsume = mp3TimeComsume;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setFollowRead(boolean followRead) {
        this.followRead = followRead;
    }
}
