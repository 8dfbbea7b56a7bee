/*
 * Holds one duaa: its id, its category id, a title, the text and a description. Every field has a
 * setter, and every field except categoryId also has a getter, all storing values as given.
 */
package com.cyrimex.models.douae;

/**
 * Duaa entity
 */

public class Douae {
    private int id;
    private int categoryId;
    private String title;
    private String text;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
