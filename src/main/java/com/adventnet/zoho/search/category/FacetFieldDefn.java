/*
 * Holds one facet field's settings as plain values that are set and read back unchanged: id,
 * display name, criteria field and value, numeric range bounds, time units and type flags. It also
 * holds the CategoryDefn children added through addCategoryDefn, which
 * DrillSidewaysCategoryDataServer reads through getSubCategories.
 */
package com.adventnet.zoho.search.category;

import java.util.ArrayList;

/**
 * <p>
 * FacetFieldDefn corresponds to the data field.
 * It can contain multiple CategoryDefn.
 * </p>
 */
public class FacetFieldDefn {

	int categCount;
    String categoryId;
    String displayName;
    boolean showTop;
	String criteriaField;
	String criteriaValue;
 
    /**
     * Range bounds and time units are stored as text; nothing here parses or checks them, so any
     * conversion happens where they are read.
     */
    String startRange;
    String endRange;
    String timeUnit;
    String fromTimeUnit;
    String toTimeUnit;
    /**
     * The three type flags start false and are independent, so nothing here prevents more than
     * one, or none, being true.
     */
    boolean isNumeric=false;
    boolean isTime=false;
    boolean isString=false;
    
    public FacetFieldDefn(String categoryId){
		this.categoryId=categoryId;
    }
    
    public String getCategoryId(){
		return categoryId;
    }

    public void setDisplayName(String displayName){
		this.displayName=displayName;
    }

    public String getDisplayName(){
		return displayName;
    }

    public void setShowTop(boolean showTop){
		this.showTop=showTop;
    }

    public boolean isShowTop(){
		return showTop;
    }
    public void setCriteriaField(String criteriaField){
		this.criteriaField = criteriaField;	
    }

	public String getCriteriaField() {
		return criteriaField;
	}


	public void setCriteriaValue(String criteriaValue){
		this.criteriaValue = criteriaValue;	
    }

    public String getCriteriaValue() {
		return criteriaValue;
	}

    /**
     * Raw list of children in insertion order, with duplicates kept; getSubCategories hands out
     * this same list, so changes a caller makes to it change this facet.
     */
    ArrayList categoryDefnList = new ArrayList();

    public void addCategoryDefn(CategoryDefn categoryDefn){
		categoryDefnList.add(categoryDefn);
    }

	public ArrayList getSubCategories(){
		return categoryDefnList;
    }


    public void setNumericStartRange(String startRange){
		this.startRange=startRange;
    }

    public String getNumericStartRange(){
		return startRange;
    }

    public void setNumericEndRange(String endRange){
		this.endRange=endRange;
    }

    public String getNumericEndRange(){
		return endRange;
    }

    public void setFromTimeUnit(String fromTimeUnit){
		this.fromTimeUnit=fromTimeUnit;
    }

    public String getFromTimeUnit(){
		return fromTimeUnit;
    }

    public void setToTimeUnit(String toTimeUnit){
		this.toTimeUnit=toTimeUnit;
    }

    public String getToTimeUnit(){
		return toTimeUnit;
    }

    public void setTimeUnit(String timeUnit){
		this.timeUnit=timeUnit;
    }

    public String getTimeUnit(){
		return timeUnit;
    }

    public void setStringType(boolean isString){
		this.isString=isString;
    }
    public boolean isString(){
		return isString;
    }
    public void setNumericType(boolean isNumeric){
		this.isNumeric=isNumeric;
    }
    public boolean isNumeric(){
		return isNumeric;
    }
    public void setTimeType(boolean isTime){
		this.isTime=isTime;
    }
    public boolean isTime(){
		return isTime;
    }

    
@Override
public String toString(){
	StringBuilder sb=new StringBuilder();
	// Only the id and criteria value are printed; a null value prints as "null".
	sb.append("\tfacet Id : "+categoryId).append(" ,Criteria Value : "+criteriaValue);
	return sb.toString();
	
}
    
}
