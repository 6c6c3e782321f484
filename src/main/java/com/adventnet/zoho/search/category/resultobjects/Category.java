/*
 * Collects category results and breadcrumb entries in the order they are added. Both getters
 * return the lists themselves, not copies.
 */
package com.adventnet.zoho.search.category.resultobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a search result, and the breadcrumb path of the category drilled into.
 */
public class Category extends CategoryResultObject {

    /**
     * Starts empty and only grows, through addCategory.
     */
    private List<CategoryResult> categoryList = new ArrayList<CategoryResult>();
    /**
     * setCategoryPath replaces this list with the caller's own list, so later addCategoryPath
     * calls add to that list, and a null passed in makes them throw.
     */
    private List<CategoryPath> categoryPathList = new ArrayList<CategoryPath>();

    public void addCategory(CategoryResult categoryResult) {
        categoryList.add(categoryResult);
    }

    public List<CategoryResult> getCategoryList() {
        return categoryList;
    }

    public void addCategoryPath(CategoryPath categoryPath) {
        categoryPathList.add(categoryPath);
    }

    public List<CategoryPath> getCategoryPathList() {
        return categoryPathList;
    }

    public void setCategoryPath(List<CategoryPath> categoryPathList) {
        this.categoryPathList = categoryPathList;
    }
}
