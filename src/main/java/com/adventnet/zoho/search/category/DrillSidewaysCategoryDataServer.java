/*
 * Builds the CategoryProcessorObject by feeding category definitions for serviceName into
 * addCategoryObject, inherited from DrillDownCategoryDataServer. Every top-level definition and
 * its direct sub-categories are added in both branches. With a comma-separated selection, each
 * selected entry is also resolved through CategoryDataServer.getCategDefn and its children are
 * added, and this pass repeats once per top-level definition. Then dfsCategoryObject is stored on
 * the result, the selection goes to populatePathTraversed, and setNumericFieldsObject runs last.
 */
package com.adventnet.zoho.search.category;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * DrillSidewaysCategoryDataServer is used for generating
 * categoryData and facet_data to be displayed in the UI.
 * It extends DrillDownCategoryDataServer
 * </p>
 */
public class DrillSidewaysCategoryDataServer extends DrillDownCategoryDataServer {
	
	private static final Logger LOGGER = Logger.getLogger(DrillSidewaysCategoryDataServer.class.getName());
	
	public DrillSidewaysCategoryDataServer(String serviceName, String storeName,String timeZone,int categoryCount){
		super(serviceName, storeName,timeZone,categoryCount);
	}

	@SuppressWarnings("rawtypes")
	public CategoryProcessorObject getCategoryObject(String multipleCategory) throws Exception {
		ArrayList categDefnList = CategoryDataServer.getCategDefn(serviceName);
		if(multipleCategory == null) { 
			for (int i = 0; i < categDefnList.size(); i++) {
				LOGGER.log(Level.FINEST,"Outer level category");
				populateOuterLevelCategoryToFacetobject(categDefnList, i);
			}
		}
		if(multipleCategory != null) {
		  for (int i = 0; i < categDefnList.size(); i++) {
			 	 populateOuterLevelCategoryToFacetobject(categDefnList, i);
			 	 String[] strTok = multipleCategory.split(",");
			 	   for (int j = 0; j < strTok.length; j++) {
			 		   // Tokens prefixed DYNAMIC_ must hold "$$" after the prefix, and the id kept
			 		   // is the text between the first underscore and "$$", so "DYNAMIC_price$$10"
			 		   // resolves as "price"; without "$$" indexOf gives -1 and substring throws.
			 		   if (strTok[j].startsWith("DYNAMIC_")) {
			 			  strTok[j] = strTok[j].substring(strTok[j].indexOf('_') + 1 , strTok[j].indexOf("$$"));
			 		   }
			 		  Object obj = CategoryDataServer.getCategDefn(serviceName,strTok[j]);
			 		  
			 		   // A FacetFieldDefn adds only its children, while a CategoryDefn adds itself
			 		   // before its children; any other result, including null, adds nothing.
			 		   if (obj instanceof FacetFieldDefn){
			 			  ArrayList categArrayList = ((FacetFieldDefn)obj).getSubCategories();
			 			 for (int m = 0; m < categArrayList.size(); m++) {
			 				populateFacetObject(categArrayList, m); 
			 			 }
			 		   }
			 		   if(obj instanceof CategoryDefn) {
			 			 ArrayList categArrayList = ((CategoryDefn)obj).getSubCategories();
			 			 addCategoryObject(((CategoryDefn)obj));
			 			for (int m = 0; m < categArrayList.size(); m++) {
			 				populateFacetObject(categArrayList, m); 
			 			 }
			 		   }
			 	   }
		  }
		}
		categoryProcessorObject.setDfsCategoryObject(dfsCategoryObject);
		if(multipleCategory != null) {
			populatePathTraversed(multipleCategory);
		}
		setNumericFieldsObject();
		return categoryProcessorObject;
	}

	/**
	 * Adds the definition at index i, then each of its direct sub-categories; every element
	 * reached must be a CategoryDefn or the cast throws ClassCastException.
	 */
	public void populateOuterLevelCategoryToFacetobject(ArrayList categDefnList, int i) throws Exception  {
		populateFacetObject(categDefnList, i);
		CategoryDefn categDefn = (CategoryDefn)categDefnList.get(i);
		ArrayList categArrayList = categDefn.getSubCategories();
		for(int m=0; m<categArrayList.size(); m++) {
			categDefn = (CategoryDefn)categArrayList.get(m);
			addCategoryObject(categDefn);
		}
	}
	
	public void populateFacetObject(ArrayList categDefnList, int i) throws Exception {
		CategoryDefn categDefn = (CategoryDefn)categDefnList.get(i);
		addCategoryObject(categDefn);
	}
}
