package com.qihoo360.mobilesafe.opti.sysclear.model;

/**
 * One entry of a package list: the package name with its category and flag.
 */
public class Item {
    private String mName;
    private int mCategory;
    private int mFlag;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }
}
