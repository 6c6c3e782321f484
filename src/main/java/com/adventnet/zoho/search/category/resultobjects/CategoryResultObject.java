/*
 * Declares a public class with no fields or methods.
 */
package com.adventnet.zoho.search.category.resultobjects;

public class CategoryResultObject {
}
