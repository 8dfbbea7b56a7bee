/*
 * Holds one tasbih: its id, a title with an Arabic version, a target count and the current count,
 * each read and written through a getter and setter pair. The setters store any value, so nothing
 * here keeps count between zero and maxCount.
 */
package com.cyrimex.models;

/**
 * Tasbih entity
 */

public class Tasbih {
    private int id;
    private String title;
    private String titleArabic;
    private int maxCount;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleArabic() {
        return titleArabic;
    }

    public void setTitleArabic(String titleArabic) {
        this.titleArabic = titleArabic;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
