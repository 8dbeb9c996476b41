/*
 * Plain holder for a category's display name, internal name, icon URL and type; the two-argument
 * constructor sets only both names.
 */
package com.belrador.letterchat.ui.activities.navigation;

public class CategoryItemModel {
    public String showName;
    public String internalName;
    public String iconUrl;

    public int cateoryType;
    public CategoryItemModel(){

    }
    public CategoryItemModel(String showName,String internalName){
        this.showName = showName;
        this.internalName = internalName;
    }
}
