package com.zalnelio.mykj.Adapter;

/**
 * One row of an indexed list: a title, a detail text, and the index value (e.g. a letter) the
 * row is grouped and found under. userData carries the caller's own object for the row.
 */
public class LuIndexSelectModel {

    private String title;
    private String detail;
    private String indexValue;

    public Object userData = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(String indexValue) {
        this.indexValue = indexValue;
    }
}
