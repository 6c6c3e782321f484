/*
 * Converts Lucene query trees into XML query strings, and joins already serialized XML queries
 * into new ones. getXMLQuery builds an empty DOM document and walks the query recursively through
 * getElementForQuery. That method switches on a numeric type code from ZSQueryUtil and hands each
 * query kind to its own builder, which then serializes the document through one shared
 * TransformerFactory. A list of analyzed synonym terms is passed down the recursion, filled while
 * elements are built, and attached to the returned XMLQuery. The applyNotCriteria,
 * addQueryToXMLQueryStr and combineXMLQueries methods parse existing XML strings, import their
 * root elements into a new document, and wrap them as the two Clause children of a new
 * BooleanQuery element. Many per-kind builders catch their own exceptions, log them at INFO and
 * return whatever element they had created, which may be null.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ANDCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.CriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.EmptyCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.NonEmptyCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ORCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ZSAuthBooleanQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ZSFilterBooleanQuery;
import com.adventnet.zoho.search.querybuilder.queries.range.RangeQuery;
import com.adventnet.zoho.search.synonym.SynonymTermProcessor;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.xml.ParserException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQueryWithCoord;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.EqualScoreBooleanQuery;
import org.apache.lucene.search.EqualScoreFuzzyQuery;
import org.apache.lucene.search.EqualScoreTermQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.NewBoostQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ResolverBooleanQuery;
import org.apache.lucene.search.ResolverFuzzyQuery;
import org.apache.lucene.search.ResolverTermQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopTermsRewrite;
import org.apache.lucene.search.WildcardQuery;
import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stateless holder of static conversion methods; the only shared state is the logger and the
 * transformer factory below.
 */
public class QueryToXMLConverter {

    private static final Logger LOGGER = Logger.getLogger(QueryToXMLConverter.class.getName());
    /**
     * One factory is reused for every serialization, but transformNodeToXML asks it for a new
     * Transformer on each call instead of keeping one.
     */
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newDefaultInstance();

    /**
     * Returns only the serialized string, so the synonym terms gathered during conversion are
     * dropped.
     */
    public static String getXMLString(Query query) throws Exception {
        return getXMLQuery(query).getQueryString();
    }

    /**
     * The synonym list passed down here is non-null, so synonym queries in the tree produce
     * elements and record their analyzed tokens in it. The whole element tree is built before the
     * root is appended, because a DOM document accepts a single document element.
     */
    public static XMLQuery getXMLQuery(Query query) throws Exception {
        List<String> synonymTermList = new ArrayList<String>();
        Document doc = getNewDocument();
        Node rootNode = getElementForQuery(query, doc, synonymTermList);
        doc.appendChild(rootNode);
        String xmlQueryString = transformNodeToXML(doc);
        XMLQuery xmlQuery = new XMLQuery(xmlQueryString);
        xmlQuery.setSynonymTermList(synonymTermList);
        return xmlQuery;
    }

    /**
     * Produces a BooleanQuery with a must clause holding the parsed input XML and a mustNot clause
     * holding notCriteria converted to XML. For example, an input TermQuery element becomes the
     * must clause, and the converted exclusion becomes the mustNot clause beside it. The
     * conversion uses the overload without a synonym list, so synonym queries inside notCriteria
     * are not collected.
     */
    public static String applyNotCriteria(String xmlQueryStr, Query notCriteria) throws Exception {
        Document inputXMLQuery = QueryHelper.parseXML(new ByteArrayInputStream(xmlQueryStr.getBytes()));
        Document newDoc = getNewDocument();
        Element element = newDoc.createElement("BooleanQuery");

        Element clauseElement = newDoc.createElement("Clause");
        clauseElement.setAttribute("occurs", "must");
        // A node from another document cannot be appended directly, so importNode with deep set to
        // true copies the whole parsed subtree into newDoc first.
        Node imported = newDoc.importNode(inputXMLQuery.getDocumentElement(), true);
        clauseElement.appendChild(imported);
        element.appendChild(clauseElement);
        
        clauseElement = newDoc.createElement("Clause");
        clauseElement.setAttribute("occurs", "mustNot");
        // The root is appended only after both clauses are filled in (below), so the finished tree
        // becomes the single document element.
        clauseElement.appendChild(getElementForQuery(notCriteria, newDoc));
        element.appendChild(clauseElement);
        
        newDoc.appendChild(element);
        return transformNodeToXML(newDoc);
    }

    /**
     * Same must and mustNot layout as the overload above, but the excluded side is also an XML
     * string, so both roots are parsed and imported and nothing is converted from a Query.
     */
    public static String applyNotCriteria(String xmlQueryStr, String notXMLQueryStr) throws Exception {
        Document newDoc = getNewDocument();
        Element element = newDoc.createElement("BooleanQuery");

        Document inputXMLQuery = QueryHelper.parseXML(new ByteArrayInputStream(xmlQueryStr.getBytes()));
        Element clauseElement = newDoc.createElement("Clause");
        clauseElement.setAttribute("occurs", "must");
        Node importedFirst = newDoc.importNode(inputXMLQuery.getDocumentElement(), true);
        clauseElement.appendChild(importedFirst);
        element.appendChild(clauseElement);

        Document notXMLQuery = QueryHelper.parseXML(new ByteArrayInputStream(notXMLQueryStr.getBytes()));
        Element notClauseElement = newDoc.createElement("Clause");
        notClauseElement.setAttribute("occurs", "mustNot");
        Node importedSecond = newDoc.importNode(notXMLQuery.getDocumentElement(), true);
        notClauseElement.appendChild(importedSecond);
        element.appendChild(notClauseElement);

        newDoc.appendChild(element);
        return transformNodeToXML(newDoc);
    }

    /**
     * Public form: builds the combined BooleanQuery node in a fresh document, appends it as the
     * root and serializes it.
     */
    public static String addQueryToXMLQueryStr(QueryParser.Operator operator, String xmlStr, Query queryToAdd) throws Exception {
        Document newDoc = getNewDocument();
        newDoc.appendChild(addQueryToXMLQueryStr(operator, xmlStr, queryToAdd, newDoc));
        return transformNodeToXML(newDoc);
    }

    /**
     * AND makes both clauses must; any other operator makes both should. For example, with OR the
     * result has two should clauses, so a match on either side is enough. The node is returned
     * unattached, so the caller decides where it goes. The XMLWrapperQuery case uses that to place
     * it inside a larger tree.
     */
    private static Node addQueryToXMLQueryStr(QueryParser.Operator operator, String xmlStr, Query queryToAdd, Document doc) throws Exception {

        Document inputXMLQuery = QueryHelper.parseXML(new ByteArrayInputStream(xmlStr.getBytes()));
        // Only AND is tested here; every other operator value falls through to SHOULD.
        BooleanClause.Occur occur = operator == QueryParser.Operator.AND ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD;

        Element element = doc.createElement("BooleanQuery");

        Element clauseElement = doc.createElement("Clause");
        clauseElement.setAttribute("occurs", getOccur(occur));
        Node imported = doc.importNode(inputXMLQuery.getDocumentElement(), true);
        clauseElement.appendChild(imported);
        element.appendChild(clauseElement);

        clauseElement = doc.createElement("Clause");
        clauseElement.setAttribute("occurs", getOccur(occur));
        clauseElement.appendChild(getElementForQuery(queryToAdd, doc));
        element.appendChild(clauseElement);

        return element;
    }

    /**
     * Passes -1.0f, the value the four-argument form treats as no boost, so no boost attribute is
     * written.
     */
    public static String combineXMLQueries(QueryParser.Operator operator, String xmlStr1, String xmlStr2) throws ParserException, TransformerException {
        return combineXMLQueries(operator, xmlStr1, xmlStr2, -1.0f);
    }

    /**
     * Both clauses get the same occurs value, taken from QueryHelper.getOccur(operator). The boost
     * goes on the outer BooleanQuery only when it differs from -1.0f; for example, 2.0f adds
     * boost="2.0".
     */
    public static String combineXMLQueries(QueryParser.Operator operator, String xmlStr1, String xmlStr2, float boost) throws ParserException, TransformerException {
        BooleanClause.Occur occur = QueryHelper.getOccur(operator);
        Document newDoc = getNewDocument();
        // Both inputs are parsed before any element is created, so a parse failure in either one
        // raises ParserException before anything is built.
        Document inputXMLQuery1 = QueryHelper.parseXML(new ByteArrayInputStream(xmlStr1.getBytes()));
        Document inputXMLQuery2 = QueryHelper.parseXML(new ByteArrayInputStream(xmlStr2.getBytes()));

        Element element = newDoc.createElement("BooleanQuery");

        Element clauseElement = newDoc.createElement("Clause");
        clauseElement.setAttribute("occurs", getOccur(occur));
        Node imported = newDoc.importNode(inputXMLQuery1.getDocumentElement(), true);
        clauseElement.appendChild(imported);
        element.appendChild(clauseElement);

        clauseElement = newDoc.createElement("Clause");
        clauseElement.setAttribute("occurs", getOccur(occur));
        imported = newDoc.importNode(inputXMLQuery2.getDocumentElement(), true);
        clauseElement.appendChild(imported);
        element.appendChild(clauseElement);

        if (boost != -1.0f) {
            element.setAttribute("boost", String.valueOf(boost));
        }

        newDoc.appendChild(element);

        return transformNodeToXML(newDoc);
    }

    /**
     * Each conversion starts from a new, empty document made by the builder that SecurityUtil
     * supplies.
     */
    private static Document getNewDocument() {

        return SecurityUtil.getDocumentBuilder().newDocument();
    }

    /**
     * Serializes the entire document with an identity Transformer that has no output properties
     * set, so the text is the transformer's default XML output.
     */
    private static String transformNodeToXML(Document doc) throws TransformerException {
        Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
        DOMSource source = new DOMSource(doc);

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);

        return writer.toString();
    }

    /**
     * Passes a null synonym list, so a SynonymQuery reached through this overload yields no
     * element and records no term.
     */
    private static Node getElementForQuery(Query query, Document doc) throws Exception {
        return getElementForQuery(query, doc, null);
    }

    /**
     * The boost starts as ZSQueryUtil.getBoost(query). For the two boost wrappers (codes 0 and 1),
     * it is replaced by the wrapper's own boost, and the wrapped query is converted instead, so
     * the boost ends up as an attribute on the inner element. For example, a BoostQuery of 2.0
     * around a TermQuery gives a TermQuery element with boost="2.0". With nested wrappers, the
     * inner call writes its own boost first, and the outer call then overwrites that attribute. An
     * unknown code throws an Exception naming the query class.
     */
    public static Node getElementForQuery(Query query, Document doc, List<String> synonymTermList) throws Exception {
        Node node;
        float boost = ZSQueryUtil.getBoost(query);
        switch (ZSQueryUtil.getQueryType(query)) {
            // The wrapper's own boost replaces the value read above, and the recursion converts
            // the wrapped query with the same document and synonym list.
            case 0:
                boost = ((BoostQuery) query).getBoost();
                node = getElementForQuery(((BoostQuery) query).getQuery(), doc, synonymTermList);
                break;
            case 1:
              boost = ((NewBoostQuery) query).getBoost();
                node = getElementForQuery(((NewBoostQuery) query).getQuery(), doc, synonymTermList);
                break;
            case 4:
                node = createXMLStringForResolverBooleanQuery((ResolverBooleanQuery) query, doc, synonymTermList);
                break;
            case 5:
                node = createXMLStringForEqualScoreBooleanQuery((EqualScoreBooleanQuery) query, doc, synonymTermList);
                break;
            case 6:
                node = createXMLStringForBooleanQueryWithCoord((BooleanQueryWithCoord) query, doc, synonymTermList);
                break;
            case 7:
                node = createXMLStringForBooleanQuery((BooleanQuery) query, doc, synonymTermList);
                break;
            // Codes 8 through 11 each unwrap to an inner BooleanQuery and share the auth builder,
            // so all four come out as the same BooleanQuery element shape.
            case 8:
                node = createXMLStringForAuthQuery(((ZSFilterBooleanQuery) query).getBooleanQuery(), doc, synonymTermList);
                break;
            case 9:
                ZSAuthBooleanQuery authBooleanQuery = (ZSAuthBooleanQuery) query;
                node = createXMLStringForAuthQuery(authBooleanQuery.getBooleanQuery(), doc, synonymTermList);
                break;
            case 10:
                node = createXMLStringForAuthQuery(((EmptyCriteriaQuery) query).getBooleanQuery(), doc, synonymTermList);
                break;
            case 11:
                node = createXMLStringForAuthQuery(((NonEmptyCriteriaQuery) query).getBooleanQuery(), doc, synonymTermList);
                break;
            // The XML wrapper merges its stored XML string with its query through
            // addQueryToXMLQueryStr. The synonym list is not passed on, so synonym terms under it
            // are not collected.
            case 12:
                node = createXMLStringForXMLWrapperQuery((XMLWrapperQuery) query, doc);
                break;
            case 13:
                node = createXMLStringForDisJunctionMaxQuery((DisjunctionMaxQuery) query, doc);
                break;
            case 14:
                node = createXMLStringForMatchAllDocsQuery((MatchAllDocsQuery) query, doc);
                break;
            case 15:
                node = createXMLStringForTermQuery((TermQuery) query, doc);
                break;
            case 18:
                node = createXMLStringForResolverTermQuery((ResolverTermQuery) query, doc);
                break;
            case 19:
                node = createXMLStringForEqualScoreTermQuery((EqualScoreTermQuery) query, doc);
                break;
            case 20:
                node = createXMLStringForPhraseQuery((PhraseQuery) query, doc);
                break;
            case 21:
                node = createXMLStringForSynonymQuery((SynonymQuery) query, doc, synonymTermList);
                break;
            case 22:
                node = createXMLStringForWildcardQuery((WildcardQuery) query, doc);
                break;
            case 23:
                node = createXMLStringForPrefixQuery((PrefixQuery) query, doc);
                break;
            case 24:
                node = createXMLStringForFuzzyQuery((FuzzyQuery) query, doc);
                break;
            case 27:
                node = createXMLStringForResolverFuzzyQuery((ResolverFuzzyQuery) query, doc);
                break;
            case 28:
                node = createXMLStringForEqualScoreFuzzyQuery((EqualScoreFuzzyQuery) query, doc);
                break;
            // Codes 29 and 30 share the ZSQueryUtil range builder, which receives the query
            // without a cast.
            case 29:
            case 30:
                node = createXMLStringForRangeQuery(query, doc);
                break;
            case 31:
                node = createXMLStringForTermRangeQuery((TermRangeQuery) query, doc);
                break;
            case 32:
                node = createXMLStringForCriteriaQuery((CriteriaQuery) query, doc);
                break;
            case 33:
                node = createXMLStringForCustomRangeQuery((RangeQuery) query, doc);
                break;
            case 34:
                node = createXMLStringForConstantScoreQuery((ConstantScoreQuery) query, doc, synonymTermList);
                break;
            case 35:
              node = createXMLStringForVectorQuery((KnnVectorQuery) query, doc, synonymTermList);
              break;
            default:
                throw new Exception("Unsupported Query -> " + query.getClass().getSimpleName());
        }
        // An exact comparison with 1.0f means any boost other than exactly 1 is written, including
        // 0 and negative values.
        if (boost != 1.0f) {
            addBoost(boost, (Element) node);
        }
        return node;
    }

    /**
     * The Float is written through String.valueOf, so 0.5f becomes boost="0.5".
     */
    private static void addBoost(Float boost, Element element) {
        element.setAttribute("boost", String.valueOf(boost));
    }

    /**
     * Bounds are written as String.valueOf of the start and end values. Only an excluded end is
     * marked with includeLower or includeUpper set to false; included ends leave the attribute
     * out. On an exception the element built so far, or null, is returned after logging.
     */
    private static Node createXMLStringForCustomRangeQuery(RangeQuery query, Document doc) {
        
        Element element = null;
        try {
            query.getField();
            element = doc.createElement("RangeQuery");
            element.setAttribute("fieldName", query.getField());
            element.setAttribute("lowerTerm", String.valueOf(query.getStartRange()));
            element.setAttribute("upperTerm", String.valueOf(query.getEndRange()));
            if (!query.getIncludeStart()) {
                element.setAttribute("includeLower", "false");
            }
            if (!query.getIncludeEnd()) {
                element.setAttribute("includeUpper", "false");
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for CustomRangeQuery", e);
        }
        return element;
    }

    /**
     * The element name depends on the subclass: ANDCriteriaQuery or ORCriteriaQuery. Any other
     * CriteriaQuery raises ParserException. The values string becomes the text content. criDisJ is
     * set for disjunctions, with tieBreakerMultiplier added only when it is nonzero. disableCoord
     * is written only for non-disjunctions, so the two flags never appear together. For example, a
     * disjunction with tie breaker 0.1 gets criDisJ="true" and tieBreakerMultiplier="0.1".
     */
    private static Node createXMLStringForCriteriaQuery(CriteriaQuery query, Document doc) throws ParserException {
        Element element;
        if (query instanceof ANDCriteriaQuery) {
            element = doc.createElement("ANDCriteriaQuery");
        } else if (query instanceof ORCriteriaQuery) {
            element = doc.createElement("ORCriteriaQuery");
        } else {
            throw new ParserException("Undefined CriteriaQuery");
        }
        element.setAttribute("fieldName", query.getField());
        element.appendChild(doc.createTextNode(query.getValuesString()));
        if (query.isDisjunction()) {
            element.setAttribute("criDisJ", "true");
            if (query.getTieBreaker() != 0.0f) {
                element.setAttribute("tieBreakerMultiplier", String.valueOf(query.getTieBreaker()));
            }
        }
        if ((!query.isDisjunction()) && query.isDisableCoord()) {
            element.setAttribute("disableCoord", "true");
        }
        return element;
    }

    /**
     * Creates the BooleanQuery element here and lets ZSQueryUtil write its attributes and clauses,
     * passing along the synonym list.
     */
    private static Node createXMLStringForBooleanQuery(BooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception {
        Element element = null;
        element = doc.createElement("BooleanQuery");
        setXMLStringAttributesForBooleanQuery(element, booleanQuery, doc, synonymTermList);
        return element;
    }
    /**
     * Uses the same BooleanQuery element name as the plain form; any difference in attributes or
     * clauses comes from the ZSQueryUtil method it delegates to.
     */
    private static Node createXMLStringForBooleanQueryWithCoord(BooleanQueryWithCoord booleanQuery, Document doc, List<String> synonymTermList) throws Exception {
        Element element = null;
        element = doc.createElement("BooleanQuery");
        setXMLStringAttributesForBooleanQueryWithCoord(element, booleanQuery, doc, synonymTermList);
        return element;
    }

    /**
     * Shared by the filter, auth, empty-criteria and non-empty-criteria wrappers once each has
     * been unwrapped to its inner query.
     */
    private static Node createXMLStringForAuthQuery(Query query, Document doc, List<String> synonymTermList) throws Exception {
        Element element = null;
        element = doc.createElement("BooleanQuery");
        setXMLStringAttributesForAuthBooleanQuery(element, query, doc, synonymTermList);
        return element;
    }

    private static void setXMLStringAttributesForBooleanQueryWithCoord(Element element, BooleanQueryWithCoord booleanQuery, Document doc, List<String> synonymTermList) throws Exception {
        ZSQueryUtil.setXMLStringAttributesForBooleanQueryWithCoord(element, booleanQuery, doc, synonymTermList);
    }

    /**
     * Creates the DisJunctionMaxQuery element, then fills in its tie breaker and one clause per
     * disjunct.
     */
    private static Node createXMLStringForDisJunctionMaxQuery(DisjunctionMaxQuery query, Document doc) throws Exception {
        Element element = null;
        element = doc.createElement("DisJunctionMaxQuery");
        setXMLStringAttributesForDisjunctionMaxQuery(element, query, doc);
        return element;
    }

    /**
     * The tie breaker is written only when it is nonzero. Each disjunct is wrapped in its own
     * disjunctionclause element, in the order getDisjuncts iterates. Disjuncts are converted
     * through the overload without a synonym list, so synonym queries inside a disjunction yield
     * no element.
     */
    private static void setXMLStringAttributesForDisjunctionMaxQuery(Element element, DisjunctionMaxQuery disjunctionMaxQuery, Document doc) throws Exception {
        if (disjunctionMaxQuery.getTieBreakerMultiplier() != 0.0f) {
            element.setAttribute("tieBreakerMultiplier", String.valueOf(disjunctionMaxQuery.getTieBreakerMultiplier()));
        }
        Collection<Query> disjuncts = disjunctionMaxQuery.getDisjuncts();
        for (Query subquery : disjuncts) {
            Element clauseElement = doc.createElement("disjunctionclause");
            clauseElement.appendChild(getElementForQuery(subquery, doc));
            element.appendChild(clauseElement);
        }
    }

    /**
     * The element carries no attributes of its own; any boost is added by getElementForQuery
     * afterwards.
     */
    private static Node createXMLStringForMatchAllDocsQuery(MatchAllDocsQuery query, Document doc) throws Exception {
        Element element = null;
        try {
            element = doc.createElement("MatchAllDocsQuery");
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for MatchAllDocsQuery", e);
        }
        return element;
    }

    /**
     * Resolver boolean queries build their element entirely inside ZSQueryUtil.
     */
    private static Node createXMLStringForResolverBooleanQuery(ResolverBooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception {
        return ZSQueryUtil.createXMLStringForResolverBooleanQuery(booleanQuery, doc, synonymTermList);
    }

    /**
     * Equal-score boolean queries likewise build their element entirely inside ZSQueryUtil.
     */
    private static Node createXMLStringForEqualScoreBooleanQuery(EqualScoreBooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception {
        return ZSQueryUtil.createXMLStringForEqualScoreBooleanQuery(booleanQuery, doc, synonymTermList);
    }

    private static void setXMLStringAttributesForBooleanQuery(Element element, BooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception {
        ZSQueryUtil.setXMLStringAttributesForBooleanQuery(element, booleanQuery, doc, synonymTermList);
    }

    private static void setXMLStringAttributesForAuthBooleanQuery(Element element, Query query, Document doc, List<String> synonymTermList) throws Exception {
        ZSQueryUtil.setXMLStringAttributesForAuthBooleanQuery(element, query, doc, synonymTermList);
    }

    /**
     * Wraps the converted inner query as the only child of the element. If the inner conversion
     * throws, the failure is logged, and the element is returned without a child.
     */
    private static Node createXMLStringForConstantScoreQuery(ConstantScoreQuery query, Document doc, List<String> synonymTermList) {
        Element element = null;
        try {
            element = doc.createElement("ConstantScoreQuery");
            element.appendChild(getElementForQuery(query.getQuery(), doc, synonymTermList));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for constantScoreQuery", e);
        }
        return element;
    }

    /**
     * The KnnVec element carries the vector field as an attribute, with the vector value and
     * optional filter as child elements. An exception is logged, and the element as far as it was
     * built is returned.
     */
    private static Node createXMLStringForVectorQuery(KnnVectorQuery query, Document doc, List<String> synonymTermList) {
        Element element = null;
        try {
            element = doc.createElement("KnnVec");
            setXMLStringAttributesForKnnQuery(element, query, doc, synonymTermList);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for vectorQuery", e);
        }
        return element;
    }

  /**
   * The vector value goes in a KnnVecVal child as text. When a filter Query is present, it is
   * converted into KnnVecFilter, and the filter string is then ignored. A filter string is written
   * into KnnVecStrFilter only when the Query is null. With both null, there is no filter child.
   */
  private static void setXMLStringAttributesForKnnQuery(Element element, KnnVectorQuery query,
      Document doc, List<String> synonymTermList) throws Exception {
    element.setAttribute("KnnVecField", query.getVectorField());
    Element clauseElement1 = doc.createElement("KnnVecVal");
    clauseElement1.appendChild(doc.createTextNode(query.getVectorValue()));
    element.appendChild(clauseElement1);
    if (query.getFilterQuery() != null) {
      Element clauseElement2 = doc.createElement("KnnVecFilter");
      clauseElement2.appendChild(getElementForQuery(query.getFilterQuery(), doc, synonymTermList));
      element.appendChild(clauseElement2);
    } else if (query.getFilterQueryString() != null) {
      Element clauseElement2 = doc.createElement("KnnVecStrFilter");
      clauseElement2.appendChild(doc.createTextNode(query.getFilterQueryString()));
      element.appendChild(clauseElement2);
    }
  }

    /**
     * Builds the combined BooleanQuery node inside the caller's document, so it can be attached
     * directly into the tree being built.
     */
    private static Node createXMLStringForXMLWrapperQuery(XMLWrapperQuery xmlWrapperQuery, Document doc) throws Exception {
        return addQueryToXMLQueryStr(xmlWrapperQuery.getOperator(), xmlWrapperQuery.getXmlQueryStr(), xmlWrapperQuery.getQuery(), doc);
    }

    /**
     * MUST maps to must and SHOULD to should; every other Occur value, MUST_NOT included, falls to
     * mustNot.
     */
    private static String getOccur(BooleanClause.Occur occur) {
        if (occur == BooleanClause.Occur.MUST) {
            return "must";
        } else if (occur == BooleanClause.Occur.SHOULD) {
            return "should";
        } else {
            return "mustNot";
        }
    }

    /**
     * Plain, resolver and equal-score term queries share one attribute writer and differ only in
     * the element name.
     */
    private static Node createXMLStringForTermQuery(TermQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("TermQuery");
            setXMLStringAttributesForTermQuery(element, term, doc);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for termQuery", e);
        }
        return element;
    }

    /**
     * Same layout as TermQuery under the rTermQN element name.
     */
    private static Node createXMLStringForResolverTermQuery(ResolverTermQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("rTermQN");
            setXMLStringAttributesForTermQuery(element, term, doc);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for termQuery", e);
        }
        return element;
    }

    /**
     * Same layout as TermQuery under the eqTermQN element name.
     */
    private static Node createXMLStringForEqualScoreTermQuery(EqualScoreTermQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("eqTermQN");
            setXMLStringAttributesForTermQuery(element, term, doc);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for termQuery", e);
        }
        return element;
    }

    /**
     * The field goes in the fieldName attribute and the term text goes in as a text node, which
     * the serializer escapes as needed.
     */
    private static void setXMLStringAttributesForTermQuery(Element element, Term term, Document doc) {
        element.setAttribute("fieldName", term.field());
        element.appendChild(doc.createTextNode(term.text()));
    }

    /**
     * An element is produced only when a synonym list is supplied. The raw term is first analyzed,
     * and a null or blank token returns null without touching the list. The list keeps each token
     * once, in first-seen order, while every query still gets its own element. For example, two
     * synonym queries that analyze to the same token add one list entry and produce two elements.
     * The text content is the analyzed token, not the raw term.
     */
    private static Node createXMLStringForSynonymQuery(SynonymQuery synonymQuery, Document doc, List<String> synonymTermList) {
        Element element = null;
        try {
            if (synonymTermList != null) {
                String term = synonymQuery.getQuery();
                String analyzedTerm = SynonymTermProcessor.getAnalyzedToken(term);
                if ((analyzedTerm == null) || (analyzedTerm.trim().isEmpty())) {
                    return element;
                }
                if (!synonymTermList.contains(analyzedTerm)) {
                    synonymTermList.add(analyzedTerm);
                }
                
                element = doc.createElement("SynonymQuery");
                element.setAttribute("fieldName", synonymQuery.getField());
                if (synonymQuery.isOREnabled()) {
                    element.setAttribute("orQuery", "true");
                }
                
                element.appendChild(doc.createTextNode(analyzedTerm));
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for termQuery", e);
        }
        return element;
    }

    /**
     * Same ZSQueryUtil range builder as the switch uses for codes 29 and 30.
     */
    private static Node createXMLStringForRangeQuery(Query query, Document doc) {
        return ZSQueryUtil.createXMLStringForRangeQuery(query, doc);
    }

    /**
     * A bound becomes an attribute only when it is set. An excluded end adds includeLower or
     * includeUpper set to false; included ends leave the attribute out. Exceptions are logged, and
     * the partial element or null is returned.
     */
    private static Node createXMLStringForTermRangeQuery(TermRangeQuery query, Document doc) {
        Element element = null;
        try {
            query.getField();
            element = doc.createElement("TermRangeQuery");
            element.setAttribute("fieldName", query.getField());
            // Each bound that is set is decoded from its bytes as UTF-8 text; an open bound is left out.
            if (query.getLowerTerm() != null) {
                element.setAttribute("lowerTerm", query.getLowerTerm().utf8ToString());
            }
            if (query.getUpperTerm() != null) {
                element.setAttribute("upperTerm", query.getUpperTerm().utf8ToString());
            }
            if (!query.includesLower()) {
                element.setAttribute("includeLower", "false");
            }
            if (!query.includesUpper()) {
                element.setAttribute("includeUpper", "false");
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for termRangeQuery", e);
        }
        return element;
    }

    /**
     * The pattern text is written unchanged as text content, so wildcard characters pass straight
     * into the XML.
     */
    private static Node createXMLStringForWildcardQuery(WildcardQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("WildcardQuery");
            element.setAttribute("fieldName", term.field());
            element.appendChild(doc.createTextNode(term.text()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for WildcardQuery", e);
        }
        return element;
    }

    /**
     * Plain, resolver and equal-score fuzzy queries share one attribute writer and differ only in
     * the element name.
     */
    private static Node createXMLStringForFuzzyQuery(FuzzyQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("FuzzyQuery");
            setXMLStringAttributesForFuzzyQuery(element, term, query.getMaxEdits(), query.getPrefixLength(), doc);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for FuzzyQuery", e);
        }
        return element;
    }

    /**
     * Same layout as FuzzyQuery under the rFuzzyQN element name.
     */
    private static Node createXMLStringForResolverFuzzyQuery(ResolverFuzzyQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("rFuzzyQN");
            setXMLStringAttributesForFuzzyQuery(element, term, query.getMaxEdits(), query.getPrefixLength(), doc);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for FuzzyQuery", e);
        }
        return element;
    }

    /**
     * Same layout as FuzzyQuery under the eqFuzzyQN element name.
     */
    private static Node createXMLStringForEqualScoreFuzzyQuery(EqualScoreFuzzyQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getTerm();
            element = doc.createElement("eqFuzzyQN");
            setXMLStringAttributesForFuzzyQuery(element, term, query.getMaxEdits(), query.getPrefixLength(), doc);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for FuzzyQuery", e);
        }
        return element;
    }

    /**
     * maxEdits is written only when it differs from 1. prefixLength is written only when it is
     * above 1, so both 0 and 1 are left out. For example, maxEdits 2 with prefixLength 0 yields
     * only maxEdits="2".
     */
    private static void setXMLStringAttributesForFuzzyQuery(Element element, Term term, int maxEdits, int prefixLength, Document doc) {
        element.setAttribute("fieldName", term.field());
        if (maxEdits != 1) {
            element.setAttribute("maxEdits", String.valueOf(maxEdits));
        }
        if (prefixLength > 1) {
            element.setAttribute("prefixLength", String.valueOf(prefixLength));
        }
        element.appendChild(doc.createTextNode(term.text()));
    }

    /**
     * Rewrite settings are recorded only for the two top-terms rewrite methods, each with its
     * size; any other rewrite method leaves no rewrite attributes. The prefix text becomes the
     * text content.
     */
    private static Node createXMLStringForPrefixQuery(PrefixQuery query, Document doc) {
        Element element = null;
        try {
            Term term = query.getPrefix();
            element = doc.createElement("PrefixQuery");
            element.setAttribute("fieldName", term.field());
            MultiTermQuery.RewriteMethod rewriteMethod = query.getRewriteMethod();
            if (rewriteMethod instanceof MultiTermQuery.TopTermsScoringBooleanQueryRewrite) {
                element.setAttribute("rewriteMethod", "TopTermsScoringBooleanQueryRewrite");
                element.setAttribute("rewriteSize", "" + ((TopTermsRewrite) rewriteMethod).getSize());
            } else if (rewriteMethod instanceof MultiTermQuery.TopTermsBoostOnlyBooleanQueryRewrite) {
                element.setAttribute("rewriteMethod", "TopTermsBoostOnlyBooleanQueryRewrite");
                element.setAttribute("rewriteSize", "" + ((TopTermsRewrite) rewriteMethod).getSize());
            }
            element.appendChild(doc.createTextNode(term.text()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for PrefixQuery", e);
        }
        return element;
    }

    /**
     * The field name is taken from the first term. The term texts, in query order, are written as
     * a JSON array in the text content; for example, the terms quick and fox become
     * ["quick","fox"].
     */
    private static Node createXMLStringForPhraseQuery(PhraseQuery query, Document doc) {
        Element element = null;
        Term[] terms = query.getTerms();
        String field = terms[0].field();
        try {
            JSONArray jsonArray = new JSONArray();
            for(Term term : terms){
              jsonArray.put(term.text());
            }
            
            element = doc.createElement("PhraseQuery");
            element.setAttribute("fieldName", field);
            element.appendChild(doc.createTextNode(jsonArray.toString()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception when creating xml for PhraseQuery", e);
        }
        return element;
    }
}
