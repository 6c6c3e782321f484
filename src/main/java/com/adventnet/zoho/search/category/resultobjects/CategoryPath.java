/*
 * Carries one category node's id, fixed at construction, with a display name, category value and
 * category field that are filled in later through setters and read back through getters; any of
 * the three left unset stays null.
 */
package com.adventnet.zoho.search.category.resultobjects;

// This class is used to hold breadcrumbs of one category node.
public class CategoryPath {
	
	private String categoryId;
	private String displayName;
	private String categoryValue;
	private String categoryField;
	
	
	
	public CategoryPath(String categoryId) { 
		this.categoryId = categoryId;
	}
	
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setCategoryValue(String categoryValue) {
		this.categoryValue = categoryValue;
	}
	public void setCategoryField(String categoryField) {
		this.categoryField = categoryField;
	}
	
	public String getCategoryId() {
		return categoryId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getCategoryField() {
		return categoryField;
	}
	
	public String getCategoryValue() {
		return categoryValue;
	}
	
}
