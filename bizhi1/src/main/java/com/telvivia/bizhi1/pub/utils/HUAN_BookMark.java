/*
 * A plain bookmark record: book and chapter identity, the chapter's index and link, a long `begin`
 * value, a description and a check flag. Equality and hashing use only bookID, chapterID and
 * begin. Two marks with those three equal therefore match even if their names, description, index
 * or check flag differ.
 */
package com.telvivia.bizhi1.pub.utils;

import java.util.Objects;

public class HUAN_BookMark {

    private String bookName;
    private String bookID;
    private String chapterName;
    private String chapterID;
    private int chapterIndex;
    private String chapterHref;
    private long begin;
    private String desc;

    /**
     * Not part of equals or hashCode, so toggling it never changes how a mark is found in a set or
     * map.
     */
    private boolean isCheck;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }


    public int getChapterIndex() {
        return chapterIndex;
    }


    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }


    public String getChapterHref() {
        return chapterHref;
    }

    public void setChapterHref(String chapterHref) {
        this.chapterHref = chapterHref;
    }


    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }



    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HUAN_BookMark bookMark = (HUAN_BookMark) o;
        // Reads bookID and chapterID of both objects directly, so both marks need those fields set
        // before they are compared.
        return bookMark.bookID.equals(bookID) && bookMark.chapterID.equals(chapterID) && bookMark.begin == begin;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, which keeps equal marks in the same hash
        // bucket.
        return Objects.hash(bookID, chapterID, begin);
    }
}
