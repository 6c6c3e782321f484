/*
 * Builds an in-memory tree of category and facet field definitions from a DOM document whose root
 * is "categ-defn". It walks the tree recursively: each category visitor reads its attributes,
 * registers the result and passes its child elements to the next visitor, and the facet field
 * visitors pass their child categories back to the category visitors. Every visitor fills three
 * shared structures as a side effect: the list of top-level definitions, a map from id to
 * definition (categories and facet fields alike) and a map from id to a running counter that
 * records visit order. Call visitDocument first; the getters only hold data after it has run, and
 * a second call keeps adding to the same state.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * XML Scanner class
 */
public class CategoryDefnScanner {

    /**
     * DOM tree being scanned; the visitors only read it.
     */
    Document document;
    /**
     * Top-level definitions in document order, as returned by visitDocument; nested definitions
     * are reached through their parents instead.
     */
    ArrayList categoryDefnList = new ArrayList();
    /**
     * Id to definition for every category and facet field met at any depth, so values are
     * CategoryDefn or FacetFieldDefn; a repeated id keeps only the last one put.
     */
    HashMap categoryIdVsCategInfoMap = new HashMap();
    /**
     * Id to the visit position handed out by getCounterValue, filled by the visitors and their
     * callers as each definition is finished.
     */
    HashMap categoryOrderMap = new HashMap();
    /**
     * Next position for categoryOrderMap; as an int field it starts at 0.
     */
    int counter;
    private static final Logger LOGGER = Logger.getLogger(CategoryDefnScanner.class.getName());

    /**
     * Nothing is parsed here; visitDocument does the work.
     */
    public CategoryDefnScanner(Document document) {
        this.document = document;
    }

    /**
     * returns the category info map.
     *
     * @return HashMap
     */
    public HashMap getCategIdVsCategInfo() {
        // Returns the scanner's own map, not a copy, so it reflects every definition registered so
        // far.
        return categoryIdVsCategInfoMap;
    }

    /**
     * returns the categoryOrderMap
     *
     * @return HashMap
     */
    public HashMap getCategOrderInfo() {
        return categoryOrderMap;
    }

    /**
     * returns the value of counter and increment the counter.
     *
     * @return int
     */
    public int getCounterValue() {
        // Post-increment: returns the current value, then advances it, so the first call yields 0,
        // the next 1, and so on.
        return counter++;
    }

    /**
     * visits the document. returns the category definition list.
     *
     * @return ArrayList
     * @throws Exception
     */
    public ArrayList visitDocument() throws Exception {
        // A missing root or a root with another tag is not an error; the list is then returned
        // empty.
        Element element = document.getDocumentElement();
        if ((element != null) && (element.getTagName().equals("categ-defn"))) {
            visitElement_categ_defn(element);
        }
        return categoryDefnList;
    }

    /**
     * visits the "categ-defn" element.
     *
     * @param element
     */
    void visitElement_categ_defn(Element element) throws Exception {
        // Only element children are handled; text, comments and unknown tags fall through the
        // switch and are skipped.
        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nelement = (Element) node;
                    if (nelement.getTagName().equals("category")) {
                        // The size is taken before the visit because a range category appends its
                        // second and later generated definitions to the list itself; inserting the
                        // returned first one at this index keeps it ahead of them. E.g. profit_0
                        // to profit_3 on an empty list: the call appends profit_1 to profit_3,
                        // then profit_0 is inserted at 0.
                        int listSize = categoryDefnList.size();
                        CategoryDefn categoryDefn = visitElement_category(nelement, null, null);
                        categoryDefnList.add(listSize, categoryDefn);
                        // The id is stored only after the whole subtree has been visited, so
                        // nested categories get lower positions than this one. For a range
                        // category the returned first id gets a new position here, replacing the
                        // one set inside createRangeCategory.
                        categoryOrderMap.put(categoryDefn.getCategoryId(), getCounterValue());
                    } else if (nelement.getTagName().equals("numeric-category")) {
                        int listSize = categoryDefnList.size();
                        CategoryDefn numericCategoryDefn = visitElement_numeric_category(nelement, null, null);
                        categoryDefnList.add(listSize, numericCategoryDefn);
                        categoryOrderMap.put(numericCategoryDefn.getCategoryId(), getCounterValue());
                    } else if (nelement.getTagName().equals("time-category")) {
                        int listSize = categoryDefnList.size();
                        CategoryDefn timeCategoryDefn = visitElement_time_category(nelement, null, null);
                        categoryDefnList.add(listSize, timeCategoryDefn);
                        categoryOrderMap.put(timeCategoryDefn.getCategoryId(), getCounterValue());
                    }
                    break;
            }
        }
    }

    /**
     * visits the "category" element
     *
     * @param element
     * @param parentCategDefn
     * @param parentFacetFieldDefn
     * @return CategoryDefn
     * @throws Exception
     */
    CategoryDefn visitElement_category(Element element,
            CategoryDefn parentCategDefn, FacetFieldDefn parentFacetFieldDefn) throws Exception {

        // Defaults apply when an attribute is absent; -1 on the range bounds means unset.
        int categCount = 0;
        String categoryId = null;
        String displayName = null;
        String criteriaField = null;
        boolean showTop = true;
        CategoryDefn categDefn = null;
        int sortOrder = CategorySortOrderEnum.DEFAULT.getOrder();
        int criteriaValueStart = -1;
        int criteriaValueEnd = -1;

        // A category hangs under at most one parent; both null means a top-level category that the
        // caller places in the list.
        if ((parentFacetFieldDefn != null) && (parentCategDefn != null)) {
            throw new Exception("a category defn cannot be a child to a category as well as a facet field");
        }

        NamedNodeMap attrs = element.getAttributes();

        // Attribute order does not matter and unknown attributes are ignored. A non-numeric
        // categ_count, facet_sort_type or range bound makes the integer parse throw
        // NumberFormatException out of the scan, while show_top is false for any value other than
        // true in any letter case.
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("categ_count")) {
                categCount = Integer.parseInt(attr.getValue());
            }
            if (attr.getName().equals("show_top")) {
                showTop = Boolean.parseBoolean(attr.getValue());
            }
            if (attr.getName().equals("category_id")) {
                categoryId = attr.getValue();
            }
            if (attr.getName().equals("criteria_field")) {
                criteriaField = attr.getValue();
            }
            if (attr.getName().equals("display_name")) {
                displayName = attr.getValue();
            }
            if (attr.getName().equals("facet_sort_type")) {
                sortOrder = Integer.valueOf(attr.getValue());
            }
            if (attr.getName().equals("criteria_field_range_start")) {
                criteriaValueStart = Integer.parseInt(attr.getValue());
            }
            if (attr.getName().equals("criteria_field_range_end")) {
                criteriaValueEnd = Integer.parseInt(attr.getValue());
            }
        }
        // Both bounds must be present to expand; with only one of them the element is read as a
        // single ordinary category and that bound has no effect.
        if ((criteriaValueStart != -1) && (criteriaValueEnd != -1)) {
            return createRangeCategory(element, parentCategDefn, parentFacetFieldDefn, criteriaValueStart, criteriaValueEnd, CategoryType.STRING);
        }

        // A missing category_id leaves the id null, and the map then stores this definition under
        // the null key.
        categDefn = new CategoryDefn(categoryId);
        categDefn.setCategCount(categCount);
        categDefn.setShowTop(showTop);
        categDefn.setDisplayName(displayName);
        categDefn.setCriteriaField(criteriaField);
        categDefn.setStringCategory(true);
        categDefn.setSortOrder(sortOrder);
        categoryIdVsCategInfoMap.put(categoryId, categDefn);

        // The definition is attached to its parent here; callers do not attach it again and only
        // record its position.
        if (parentCategDefn != null) {
            parentCategDefn.addCategoryDefn(categDefn);
        } else if (parentFacetFieldDefn != null) {
            parentFacetFieldDefn.addCategoryDefn(categDefn);
        }
        // Children are parsed with this definition as their parent, which recurses through the
        // nested category and facet field visitors.
        processChildElements(element, categDefn);
        return categDefn;
    }

    /**
     * When criteria_field_range_start and criteria_field_range_end are
     * specified, this method generates the individual categories for the range
     * specified.
     * <br></br>
     * Example :
     * <BR></BR>
     * <BR></BR>
     * &lt;category category_id="profit_" display_name="Profit Report"
     * criteria_field="profit_" criteria_field_range_start="0"
     * criteria_field_range_end="3"/&gt;
     * <br></br>
     * <br></br>
     * will generate the following categories<br></br>
     * <br></br>
     * &lt;category category_id="profit_0" display_name="Profit Report"
     * criteria_field="profit_0" /&gt;<br></br>
     * &lt;category category_id="profit_1" display_name="Profit Report"
     * criteria_field="profit_1" /&gt;<br></br>
     * &lt;category category_id="profit_2" display_name="Profit Report"
     * criteria_field="profit_2" /&gt;<br></br>
     * &lt;category category_id="profit_3" display_name="Profit Report"
     * criteria_field="profit_3" /&gt;<br></br>
     * <br></br>
     * <br></br>
     *
     * @param element
     * @param parentCategDefn
     * @param parentFacetFieldDefn
     * @param start
     * @param end
     * @param type
     * @return CategoryDefn
     * @throws Exception
     */
    private CategoryDefn createRangeCategory(Element element,
            CategoryDefn parentCategDefn, FacetFieldDefn parentFacetFieldDefn,
            int start, int end, CategoryType type) throws Exception {
        // Only the first generated definition is returned; callers record its id and, at the top
        // level, insert it into the list.
        CategoryDefn first = null;
        String baseCategoryId, categoryId, displayName, baseCriteriaField, effectiveCriteriaField;
        // DOM getAttribute returns an empty string rather than null for an absent attribute, so
        // the suffixes below are always appended to a string.
        baseCategoryId = element.getAttribute("category_id");
        displayName = element.getAttribute("display_name");
        baseCriteriaField = element.getAttribute("criteria_field");

        // Both bounds are inclusive: start 0 and end 3 give four definitions with suffixes 0 to 3.
        // Attributes such as categ_count, show_top, split_count and facet_sort_type are not
        // copied, and each copy gets the default sort order.
        for (int i = start; i <= end; i++) {
            // The number is appended directly with no separator, unlike facet-field ranges, which
            // insert an underscore.
            categoryId = baseCategoryId + i;
            effectiveCriteriaField = baseCriteriaField + i;

            CategoryDefn categDefn = new CategoryDefn(categoryId);
            categDefn.setRangeCategory(true);
            categDefn.setDisplayName(displayName);
            categDefn.setCriteriaField(effectiveCriteriaField);
            categDefn.setSortOrder(CategorySortOrderEnum.DEFAULT.getOrder());
            if (type == CategoryType.STRING) {
                categDefn.setStringCategory(true);
            } else if (type == CategoryType.NUMERIC) {
                categDefn.setNumericCategory(true);
            } else if (type == CategoryType.TIME) {
                categDefn.setTimeCategory(true);
            }
            categoryIdVsCategInfoMap.put(categoryId, categDefn);
            // Each generated id gets its own position when it is created, in ascending suffix
            // order and before its children.
            categoryOrderMap.put(categoryId, getCounterValue());

            // Under a parent, every copy is attached to that parent. At the top level the first
            // copy is left for the caller to insert, and later copies are appended only when the
            // element sits directly under the root.
            if (parentCategDefn != null) {
                parentCategDefn.addCategoryDefn(categDefn);
            } else if (parentFacetFieldDefn != null) {
                parentFacetFieldDefn.addCategoryDefn(categDefn);
            } else if ((first != null) && (element.getParentNode() == document.getDocumentElement())) {
                categoryDefnList.add(categDefn);
            }
            // Child elements of the range element are parsed again for every copy, so each copy
            // gets its own child definitions built from the same XML.
            processChildElements(element, categDefn);
            if (first == null) {
                first = categDefn;
            }
        }
        return first;
    }

    /**
     * Dispatches each element child of a category by tag to the matching visitor, with the
     * category as parent; other tags and non-element nodes are skipped.
     */
    private void processChildElements(Element element, CategoryDefn categDefn) throws Exception {
        NodeList nodes = element.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            Node childNode = nodes.item(j);
            switch (childNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element childElement = (Element) childNode;
                    if (childElement.getTagName().equals("category")) {
                        CategoryDefn childCategDefn = visitElement_category(childElement, categDefn, null);
                        // The child visitor has already attached itself to categDefn; only its
                        // position is recorded here, after its own subtree.
                        categoryOrderMap.put(childCategDefn.getCategoryId(), getCounterValue());
                    }
                    if (childElement.getTagName().equals("numeric-category")) {
                        CategoryDefn childCategDefn = visitElement_numeric_category(childElement, categDefn, null);
                        categoryOrderMap.put(childCategDefn.getCategoryId(), getCounterValue());
                    }
                    if (childElement.getTagName().equals("time-category")) {
                        CategoryDefn childCategDefn = visitElement_time_category(childElement, categDefn, null);
                        categoryOrderMap.put(childCategDefn.getCategoryId(), getCounterValue());
                    }
                    if (childElement.getTagName().equals("facet-field")) {
                        // Facet field visitors attach and register themselves, positions included,
                        // so nothing is recorded here.
                        visitElement_facet_field(childElement, categDefn);
                    }
                    if (childElement.getTagName().equals("numeric-facet-field")) {
                        visitElement_numeric_facet_field(childElement, categDefn);
                    }
                    break;
            }
        }
    }

    /**
     * visits the "numeric-category" element and sets the related values to the
     * CategoryDefn object.
     *
     * @param element
     * @param parentCategDefn
     * @param parentFacetFieldDefn
     * @return CategoryDefn
     * @throws Exception
     */
    CategoryDefn visitElement_numeric_category(Element element,
            CategoryDefn parentCategDefn, FacetFieldDefn parentFacetFieldDefn) throws Exception {

        // split_count defaults to 0 when absent; the other defaults match those of string
        // categories.
        int splitCount = 0;
        String categoryId = null;
        String displayName = null;
        String criteriaField = null;
        int criteriaValueStart = -1;
        int criteriaValueEnd = -1;
        int sortOrder = CategorySortOrderEnum.DEFAULT.getOrder();
        CategoryDefn categoryDefn = null;

        if ((parentFacetFieldDefn != null) && (parentCategDefn != null)) {
            throw new Exception("a category defn cannot be a child to a category as well as a facet field");
        }
        NamedNodeMap attrs = element.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("split_count")) {
                splitCount = Integer.parseInt(attr.getValue());
            }
            if (attr.getName().equals("category_id")) {
                categoryId = attr.getValue();
            }
            if (attr.getName().equals("criteria_field")) {
                criteriaField = attr.getValue();
            }
            if (attr.getName().equals("display_name")) {
                displayName = attr.getValue();
            }
            if (attr.getName().equals("facet_sort_type")) {
                sortOrder = Integer.valueOf(attr.getValue());
            }
            if (attr.getName().equals("criteria_field_range_start")) {
                criteriaValueStart = Integer.parseInt(attr.getValue());
            }
            if (attr.getName().equals("criteria_field_range_end")) {
                criteriaValueEnd = Integer.parseInt(attr.getValue());
            }
        }
        // Same expansion rule as for string categories, but the copies are marked numeric and
        // carry no split count.
        if ((criteriaValueStart != -1) && (criteriaValueEnd != -1)) {
            return createRangeCategory(element, parentCategDefn, parentFacetFieldDefn, criteriaValueStart, criteriaValueEnd, CategoryType.NUMERIC);
        }
        categoryDefn = new CategoryDefn(categoryId);
        categoryDefn.setNumericSplitCount(splitCount);
        categoryDefn.setDisplayName(displayName);
        categoryDefn.setCriteriaField(criteriaField);
        categoryDefn.setNumericCategory(true);
        categoryDefn.setSortOrder(sortOrder);
        categoryIdVsCategInfoMap.put(categoryId, categoryDefn);

        if (parentCategDefn != null) {
            parentCategDefn.addCategoryDefn(categoryDefn);
        } else if (parentFacetFieldDefn != null) {
            parentFacetFieldDefn.addCategoryDefn(categoryDefn);
        }
        // Numeric categories accept the full set of child tags handled by processChildElements.
        processChildElements(element, categoryDefn);
        return categoryDefn;
    }

    /**
     * Selects which type flag createRangeCategory sets on each generated definition.
     */
    enum CategoryType {

        STRING, NUMERIC, TIME
    }

    /**
     * visits the "time-category" element and sets the related values to the
     * CategoryDefn object.
     *
     * @param element
     * @param parentCategDefn
     * @param parentFacetFieldDefn
     * @return CategoryDefn
     * @throws Exception
     */
    CategoryDefn visitElement_time_category(Element element, CategoryDefn parentCategDefn, FacetFieldDefn parentFacetFieldDefn) throws Exception {

        // No count or show_top attributes are read for time categories.
        String categoryId = null;
        String displayName = null;
        String criteriaField = null;
        int criteriaValueStart = -1;
        int criteriaValueEnd = -1;
        int sortOrder = CategorySortOrderEnum.DEFAULT.getOrder();
        CategoryDefn categoryDefn = null;

        if ((parentFacetFieldDefn != null) && (parentCategDefn != null)) {
            throw new Exception("a category defn cannot be a child to a category as well as a facet field");
        }
        NamedNodeMap attrs = element.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("category_id")) {
                categoryId = attr.getValue();
            }
            if (attr.getName().equals("criteria_field")) {
                criteriaField = attr.getValue();
            }
            if (attr.getName().equals("display_name")) {
                displayName = attr.getValue();
            }
            if (attr.getName().equals("facet_sort_type")) {
                sortOrder = Integer.valueOf(attr.getValue());
            }
            if (attr.getName().equals("criteria_field_range_start")) {
                criteriaValueStart = Integer.parseInt(attr.getValue());
            }
            if (attr.getName().equals("criteria_field_range_end")) {
                criteriaValueEnd = Integer.parseInt(attr.getValue());
            }
        }
        // Expanded copies are marked as time categories, and their children go through
        // processChildElements, which has no branch for the time facet tags.
        if ((criteriaValueStart != -1) && (criteriaValueEnd != -1)) {
            return createRangeCategory(element, parentCategDefn, parentFacetFieldDefn, criteriaValueStart, criteriaValueEnd, CategoryType.TIME);
        }
        categoryDefn = new CategoryDefn(categoryId);
        categoryDefn.setDisplayName(displayName);
        categoryDefn.setCriteriaField(criteriaField);
        categoryDefn.setTimeCategory(true);
        categoryDefn.setSortOrder(sortOrder);
        categoryIdVsCategInfoMap.put(categoryId, categoryDefn);

        if (parentCategDefn != null) {
            parentCategDefn.addCategoryDefn(categoryDefn);
        } else if (parentFacetFieldDefn != null) {
            parentFacetFieldDefn.addCategoryDefn(categoryDefn);
        }
        // Children are read here rather than through processChildElements. Only the five time
        // facet tags are handled, each mapped to the unit name passed on; nested categories or
        // plain facet fields under a time category are not visited.
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nelement = (Element) node;
                    String timeUnit = null;
                    if (nelement.getTagName().equals("day-facet-field")) {
                        timeUnit = "day";
                    }
                    if (nelement.getTagName().equals("hour-facet-field")) {
                        timeUnit = "hour";
                    }
                    if (nelement.getTagName().equals("week-facet-field")) {
                        timeUnit = "week";
                    }
                    if (nelement.getTagName().equals("month-facet-field")) {
                        timeUnit = "month";
                    }
                    if (nelement.getTagName().equals("year-facet-field")) {
                        timeUnit = "year";
                    }
                    if ((timeUnit != null) && (!timeUnit.equals(null))) {
                        visitElement_time_facet_field(nelement, categoryDefn, timeUnit);
                    }
                    break;
            }
        }
        return categoryDefn;
    }

    /**
     * visit the "facet-field" element and sets the related values to the
     * FacetFieldDefn object.
     *
     * @param element
     * @param categDefn
     * @throws Exception
     */
    void visitElement_facet_field(Element element, CategoryDefn categDefn) throws Exception {

        String categoryId = null;
        String displayName = null;
        String criteriaField = null;
        String criteriaValue = null;
        int criteriaValueStart = -1;
        int criteriaValueEnd = -1;
        // The configured switch for facet-field ranges is read on every call; when it reads false,
        // criteria_value_start and criteria_value_end are ignored and a single facet field is
        // built.
        boolean customModuleSupportEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("range-support-in-facet-field-enabled",
                "true"));
        boolean showTop = true;
        FacetFieldDefn facetFieldDefn = null;
        NamedNodeMap attrs = element.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("category_id")) {
                categoryId = attr.getValue();
            }
            if (attr.getName().equals("display_name")) {
                displayName = attr.getValue();
            }
            if (attr.getName().equals("criteria_value")) {
                criteriaValue = attr.getValue();
            }
            if (attr.getName().equals("criteria_field")) {
                criteriaField = attr.getValue();
            }
            if (attr.getName().equals("show_top")) {
                showTop = Boolean.parseBoolean(attr.getValue());
            }
            if (attr.getName().equals("criteria_value_start")) {
                criteriaValueStart = Integer.parseInt(attr.getValue());
            }
            if (attr.getName().equals("criteria_value_end")) {
                criteriaValueEnd = Integer.parseInt(attr.getValue());
            }
        }
        // Inclusive expansion into one facet field per integer: category_id region with start 1
        // and end 3 gives region_1, region_2 and region_3 with criteria values "1", "2" and "3";
        // criteria_value is not used in this branch.
        if ((criteriaValueStart != -1) && (criteriaValueEnd != -1) && customModuleSupportEnabled) {
            for (int i = criteriaValueStart; i <= criteriaValueEnd; i++) {
                String modifiedCriteriaValue = String.valueOf(i);
                String modifiedCategoryId = categoryId + "_" + i;
                addToFacetField(element, categDefn, modifiedCategoryId, displayName, criteriaField, modifiedCriteriaValue, showTop);
            }
        } else {
            // Without a complete range, criteria_value is taken as is and stays null when absent.
            addToFacetField(element, categDefn, categoryId, displayName, criteriaField, criteriaValue, showTop);
        }
    }

    /**
     * Add the facet field to the corresponding category definition
     *
     * @param element
     * @param categDefn
     * @param categoryId
     * @param displayName
     * @param criteriaField
     * @param criteriaValue
     * @param showTop
     * @throws Exception
     */
    private void addToFacetField(Element element, CategoryDefn categDefn, String categoryId, String displayName, String criteriaField, String criteriaValue, boolean showTop)
            throws Exception {
        // Builds one string facet field, registers it and its position before its children,
        // attaches it to the category, then parses the element's child categories under it. For a
        // range this runs once per generated id, so the same children are parsed for each copy.
        FacetFieldDefn facetFieldDefn = new FacetFieldDefn(categoryId);
        facetFieldDefn.setDisplayName(displayName);
        // A facet field without its own criteria_field inherits the parent category's criteria
        // field.
        if (criteriaField == null) {
            facetFieldDefn.setCriteriaField(categDefn.getCriteriaField());
        } else {
            facetFieldDefn.setCriteriaField(criteriaField);
        }
        facetFieldDefn.setCriteriaValue(criteriaValue);
        facetFieldDefn.setStringType(true);
        facetFieldDefn.setShowTop(showTop);
        categoryIdVsCategInfoMap.put(categoryId, facetFieldDefn);
        categoryOrderMap.put(categoryId, getCounterValue());
        categDefn.addFacetField(facetFieldDefn);
        visitSubElement_facet_field(element, facetFieldDefn);
    }

    /**
     * visit the "numeric-facet-field" element and sets the related values to
     * the FacetFieldDefn object.
     *
     * @param element
     * @param categoryDefn
     * @throws Exception
     */
    void visitElement_numeric_facet_field(Element element, CategoryDefn categoryDefn) throws Exception {

        String categoryId = null;
        String displayName = null;
        String criteriaField = null;
        String startRange = null;
        String endRange = null;
        FacetFieldDefn facetFieldDefn = null;
        NamedNodeMap attrs = element.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("category_id")) {
                categoryId = attr.getValue();
            }
            // This visitor reads the hyphenated criteria-field attribute, not criteria_field.
            if (attr.getName().equals("criteria-field")) {
                criteriaField = attr.getValue();
            }
            if (attr.getName().equals("display_name")) {
                displayName = attr.getValue();
            }
            if (attr.getName().equals("start_range")) {
                startRange = attr.getValue();
            }
            if (attr.getName().equals("end_range")) {
                endRange = attr.getValue();
            }
        }
        // The object is created before validation, so the sub-element pass below always has an
        // object to attach children to.
        facetFieldDefn = new FacetFieldDefn(categoryId);
        if (criteriaField == null) {
            criteriaField = categoryDefn.getCriteriaField();
        }
        // The facet field is registered only when both bounds are present and CategoryXMLValidator
        // accepts them; otherwise nothing is added to the category or the maps, and a failed check
        // is logged at SEVERE instead of thrown.
        if ((startRange != null) && (endRange != null)) {
            if (CategoryXMLValidator.isValidRange(startRange, endRange)) {
                facetFieldDefn.setCriteriaField(criteriaField);
                facetFieldDefn.setDisplayName(displayName);
                facetFieldDefn.setNumericStartRange(startRange);
                facetFieldDefn.setNumericEndRange(endRange);
                // The criteria value joins the bounds with an underscore: start 10 and end 50 give
                // "10_50".
                facetFieldDefn.setCriteriaValue(startRange + "_" + endRange);
                facetFieldDefn.setNumericType(true);
                categoryIdVsCategInfoMap.put(categoryId, facetFieldDefn);
                categoryOrderMap.put(categoryId, getCounterValue());
                categoryDefn.addFacetField(facetFieldDefn);
            } else {
                String message = "Facet Exception:::Exception while validating numeric range.  category-id:" + categoryId
                        + " , StartRange:" + startRange + " ,EndRange:" + endRange;
                LOGGER.log(Level.SEVERE, message);
            }
        }
        // Child elements are visited whether or not the facet field was registered.
        visitSubElement_facet_field(element, facetFieldDefn);
    }

    /**
     * visit a time facet field element ("day-facet-field", "hour-facet-field",
     * "week-facet-field", "month-facet-field" or "year-facet-field") and sets
     * the related values to the FacetFieldDefn object.
     *
     * @param element
     * @param categoryDefn
     * @param timeUnit
     * @throws Exception
     */
    void visitElement_time_facet_field(Element element, CategoryDefn categoryDefn, String timeUnit) throws Exception {

        String categoryId = null;
        String criteriaField = null;
        String displayName = null;
        String fromTimeUnit = null;
        String toTimeUnit = null;
        FacetFieldDefn facetFieldDefn = null;
        NamedNodeMap attrs = element.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("category_id")) {
                categoryId = attr.getValue();
            }
            if (attr.getName().equals("from")) {
                fromTimeUnit = attr.getValue();
            }
            if (attr.getName().equals("to")) {
                toTimeUnit = attr.getValue();
            }
            if (attr.getName().equals("display_name")) {
                displayName = attr.getValue();
            }
            if (attr.getName().equals("criteria-field")) {
                criteriaField = attr.getValue();
            }
        }
        // Falls back to the parent category's criteria field, as the other facet visitors do.
        if (criteriaField == null) {
            criteriaField = categoryDefn.getCriteriaField();
        }

        // Here the definition is created only after validation, so it stays null when from or to
        // is missing or rejected.
        if ((fromTimeUnit != null) && (toTimeUnit != null)) {
            if (CategoryXMLValidator.isValidTimeRange(fromTimeUnit, toTimeUnit)) {
                facetFieldDefn = new FacetFieldDefn(categoryId);
                facetFieldDefn.setCriteriaField(criteriaField);
                facetFieldDefn.setDisplayName(displayName);
                facetFieldDefn.setFromTimeUnit(fromTimeUnit);
                facetFieldDefn.setToTimeUnit(toTimeUnit);
                // timeUnit comes from the tag name chosen in visitElement_time_category, such as
                // day for day-facet-field.
                facetFieldDefn.setTimeUnit(timeUnit);
                facetFieldDefn.setTimeType(true);
                categoryIdVsCategInfoMap.put(categoryId, facetFieldDefn);
                categoryOrderMap.put(categoryId, getCounterValue());
                categoryDefn.addFacetField(facetFieldDefn);
            } else {
                String message = "Facet Exception:::Exception while validating time-category XML: from & to criteria are not satisfied: "
                        + " category-id:" + categoryId + " , from time-unit:" + fromTimeUnit + "  , to time-unit:" + toTimeUnit;
                LOGGER.log(Level.SEVERE, message);
            }
        }

        visitSubElement_facet_field(element, facetFieldDefn);
    }

    /**
     * visits the Child elements of "facet-field", "numeric-facet-field" and
     * the time facet fields.
     *
     * @param element
     * @param facetFieldDefn
     * @throws Exception
     */
    private void visitSubElement_facet_field(Element element, FacetFieldDefn facetFieldDefn) throws Exception {
        // Facet fields can hold categories in turn. Each child category is visited with the facet
        // field as its only parent, which attaches it there, and its position is recorded after
        // its subtree. Facet field tags nested directly under a facet field are not handled.
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nelement = (Element) node;
                    if (nelement.getTagName().equals("category")) {
                        CategoryDefn childCategDefn = visitElement_category(nelement, null, facetFieldDefn);
                        categoryOrderMap.put(childCategDefn.getCategoryId(), getCounterValue());
                    }
                    if (nelement.getTagName().equals("numeric-category")) {
                        CategoryDefn childCategDefn = visitElement_numeric_category(nelement, null, facetFieldDefn);
                        categoryOrderMap.put(childCategDefn.getCategoryId(), getCounterValue());
                    }
                    if (nelement.getTagName().equals("time-category")) {
                        CategoryDefn childCategDefn = visitElement_time_category(nelement, null, facetFieldDefn);
                        categoryOrderMap.put(childCategDefn.getCategoryId(), getCounterValue());
                    }
                    break;
            }
        }
    }
}
