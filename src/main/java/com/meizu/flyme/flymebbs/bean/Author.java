/*
 * Serializable holder for a user's uid, name, avatar URL and account name, with plain getters and
 * setters and no checks or parsing.
 */
package com.meizu.flyme.flymebbs.bean;

import java.io.Serializable;

/**
 * The signed-in user as the login answers it: uid, nickname, avatar and account name.
 */
public class Author implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String authorname;
    private String authorimgurl;
    private String authoraccount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getAuthorimgurl() {
        return authorimgurl;
    }

    public void setAuthorimgurl(String authorimgurl) {
        this.authorimgurl = authorimgurl;
    }

    public String getAuthoraccount() {
        return authoraccount;
    }

    public void setAuthoraccount(String authoraccount) {
        this.authoraccount = authoraccount;
    }
}
