/*
 * Carries one verse of the Quran as a mutable bean: its surah and ayah numbers, the verse's Arabic
 * text, ten translations and a phonetic rendering. Only the default constructor exists, so every
 * field is filled through setters. toString joins all the fields into one string for logging.
 */
package com.cyrimex.models.quran;

/**
 * Ayah entity
 */

public class Verses {
    /**
     * Together with ayahNumber, this locates the verse; both stay 0 until set, and no setter
     * checks their range.
     */
    private int surahNumber;

    private int ayahNumber;

    /**
     * Each content field holds the verse in one language and stays null until its setter runs, so
     * a language that was never loaded reads back as null.
     */
    private String arabicContent;

    private String englishContent;

    private String frenchContent;

    private String turkishContent;

    private String urduContent;

    private String persianContent;

    private String malayContent;

    private String indonesianContent;

    private String dutchContent;

    private String norwegianContent;

    private String swedishContent;

    /**
     * Kept alongside the translations as another plain string and, like them, stored exactly as
     * given with no trimming or checks.
     */
    private String phoneticContent;

    public int getSurahNumber() {
        return surahNumber;
    }

    /**
     * Setters store the value as passed, so a surah or ayah number of 0 or below is kept as is.
     */
    public void setSurahNumber(int surahNumber) {
        this.surahNumber = surahNumber;
    }

    public int getAyahNumber() {
        return ayahNumber;
    }

    public void setAyahNumber(int ayahNumber) {
        this.ayahNumber = ayahNumber;
    }

    public String getArabicContent() {
        return arabicContent;
    }

    public void setArabicContent(String arabicContent) {
        this.arabicContent = arabicContent;
    }

    public String getEnglishContent() {
        return englishContent;
    }

    public void setEnglishContent(String englishContent) {
        this.englishContent = englishContent;
    }

    public String getFrenchContent() {
        return frenchContent;
    }

    public void setFrenchContent(String frenchContent) {
        this.frenchContent = frenchContent;
    }

    public String getTurkishContent() {
        return turkishContent;
    }

    public void setTurkishContent(String turkishContent) {
        this.turkishContent = turkishContent;
    }

    public String getUrduContent() {
        return urduContent;
    }

    public void setUrduContent(String urduContent) {
        this.urduContent = urduContent;
    }

    public String getPersianContent() {
        return persianContent;
    }

    public void setPersianContent(String persianContent) {
        this.persianContent = persianContent;
    }

    public String getMalayContent() {
        return malayContent;
    }

    public void setMalayContent(String malayContent) {
        this.malayContent = malayContent;
    }

    public String getIndonesianContent() {
        return indonesianContent;
    }

    public void setIndonesianContent(String indonesianContent) {
        this.indonesianContent = indonesianContent;
    }

    public String getDutchContent() {
        return dutchContent;
    }

    public void setDutchContent(String dutchContent) {
        this.dutchContent = dutchContent;
    }

    public String getNorwegianContent() {
        return norwegianContent;
    }

    public void setNorwegianContent(String norwegianContent) {
        this.norwegianContent = norwegianContent;
    }

    public String getSwedishContent() {
        return swedishContent;
    }

    public void setSwedishContent(String swedishContent) {
        this.swedishContent = swedishContent;
    }

    public String getPhoneticContent() {
        return phoneticContent;
    }

    public void setPhoneticContent(String phoneticContent) {
        this.phoneticContent = phoneticContent;
    }

    /**
     * Prints every field in declaration order, with a null text shown as null between the quotes.
     * With all twelve texts filled the result can be very long, so it suits logs more than
     * display.
     */
    @Override
    public String toString() {
        return "Verses{" +
                "surahNumber=" + surahNumber +
                ", ayahNumber=" + ayahNumber +
                ", arabicContent='" + arabicContent + '\'' +
                ", englishContent='" + englishContent + '\'' +
                ", frenchContent='" + frenchContent + '\'' +
                ", turkishContent='" + turkishContent + '\'' +
                ", urduContent='" + urduContent + '\'' +
                ", persianContent='" + persianContent + '\'' +
                ", malayContent='" + malayContent + '\'' +
                ", indonesianContent='" + indonesianContent + '\'' +
                ", dutchContent='" + dutchContent + '\'' +
                ", norwegianContent='" + norwegianContent + '\'' +
                ", swedishContent='" + swedishContent + '\'' +
                ", phoneticContent='" + phoneticContent + '\'' +
                '}';
    }
}
