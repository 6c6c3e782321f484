/*
 * Holds one node of a service's category tree as read from its definition: the id, display name
 * and criteria field, flags for the kind of category, a count, a split count and a sort order. It
 * also keeps two child lists, nested category definitions and facet field definitions.
 * CategoryDataServer walks these lists recursively to find descendants and to build facet maps.
 * The getters return the stored lists themselves, so anything added through them changes this
 * node.
 */
package com.adventnet.zoho.search.category;

import java.util.ArrayList;

public class CategoryDefn {
    ArrayList<FacetFieldDefn> facetDefnList = new ArrayList<FacetFieldDefn>();

    /**
     * This is a raw list of nested definitions, and readers such as CategoryDataServer cast every
     * element to CategoryDefn, so only CategoryDefn instances should be added to it.
     */
    ArrayList categoryDefnList = new ArrayList();

    int categCount;

    String categoryId;

    String displayName;

    String criteriaField;

    boolean showTop;

    /**
     * A value of -1 means no split count has been set; it is read back through
     * getNumericSplitCount.
     */
    int splitCount = -1;

    boolean isNumericCateg = false;

    boolean isTimeCateg = false;

    boolean isStringCateg = false;

    boolean isRangeCategory = false;

    int sortOrder;

    /**
     * Only the id is fixed at construction; every other property keeps its default until a setter
     * runs.
     */
    public CategoryDefn(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public boolean isRangeCategory() {
        return isRangeCategory;
    }

    public void setRangeCategory(boolean rangeCategory) {
        isRangeCategory = rangeCategory;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setCriteriaField(String criteriaField)
    {
        this.criteriaField = criteriaField;
    }

    public String getCriteriaField()
    {
        return criteriaField;
    }

    public void setShowTop(boolean showTop)
    {
        this.showTop = showTop;
    }

    public boolean isShowTop()
    {
        return showTop;
    }

    public void addFacetField(FacetFieldDefn facetFieldDefn) {
        facetDefnList.add(facetFieldDefn);
    }

    public ArrayList getFacetFields()
    {
        return facetDefnList;
    }

    public void addCategoryDefn(CategoryDefn categoryDefn)
    {
        categoryDefnList.add(categoryDefn);
    }

    public ArrayList getSubCategories()
    {
        return categoryDefnList;
    }

    public int getCategCount()
    {
        return categCount;
    }

    public void setCategCount(int categCount)
    {
        this.categCount = categCount;
    }

    public int getNumericSplitCount()
    {
        return splitCount;
    }

    public void setNumericSplitCount(int splitCount)
    {
        this.splitCount = splitCount;
    }

    public void setStringCategory(boolean isStringCateg)
    {
        this.isStringCateg = isStringCateg;
    }

    public boolean isStringCategory()
    {
        return isStringCateg;
    }

    public void setNumericCategory(boolean isNumericCateg)
    {
        this.isNumericCateg = isNumericCateg;
    }

    public boolean isNumericCategory()
    {
        return isNumericCateg;
    }

    public void setTimeCategory(boolean isTimeCateg)
    {
        this.isTimeCateg = isTimeCateg;
    }

    public boolean isTimeCategory()
    {
        return isTimeCateg;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        // This text is what CategoryDataServer's FINEST log lines print for a definition.
        return "OldCategory Id : " + categoryId + " ,Criteria Field : " + criteriaField;
    }
}
