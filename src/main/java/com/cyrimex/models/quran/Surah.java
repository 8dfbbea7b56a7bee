/*
 * Holds one surah of the Quran: its number, its name and info text each in Arabic (the Ar fields)
 * and in a second language, and its ayah count. There are plain getters and setters only, so the
 * number and the count are stored as given, with no range checks.
 */
package com.cyrimex.models.quran;

/**
 * Surah entity
 */

public class Surah {
    private int number;
    private String nameAr;
    private String name;
    private int ayahCount;
    private String infoAr;
    private String info;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAyahCount() {
        return ayahCount;
    }

    public void setAyahCount(int ayahCount) {
        this.ayahCount = ayahCount;
    }

    public String getInfoAr() {
        return infoAr;
    }

    public void setInfoAr(String infoAr) {
        this.infoAr = infoAr;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
