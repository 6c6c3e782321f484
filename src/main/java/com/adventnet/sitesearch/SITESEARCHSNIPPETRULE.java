package com.adventnet.sitesearch;

/**
 * <p> SITESEARCHSNIPPETRULE is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li> SNIPPET_RULE_ID-    </li>
 * <li> DOMAIN_ID-    </li>
 * <li> SNIPPET_RULE-    </li>
 * <li> IS_INCLUDE-if true then include the text ,otherwise remove the text.
 *   </li>
 * </ul>
 * </p>
 * */

public final class SITESEARCHSNIPPETRULE 
{
    /**
     * Not instantiable; only the static column names and 1-based positions are exposed.
     */
    private SITESEARCHSNIPPETRULE()
    {
    }

    /**
     * <p> This variable denotes the table name for the MetaData Table SITESEARCHSNIPPETRULE</p>
     */
	public static final String TABLE ="SiteSearchSnippetRule";
     /**
     * <br> This variable denotes the Column SNIPPET_RULE_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchSnippetRule </li>
     * </ul>
     *
     */
	public static final String SNIPPET_RULE_ID      ="SNIPPET_RULE_ID";
    /**
     * Column positions run from 1 to 4 in declaration order and must stay in step with the table
     * definition.
     */
    public static final int SNIPPET_RULE_ID_IDX    =1;
     /**
     * <br> This variable denotes the Column DOMAIN_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchSnippetRule </li>
     * <li>Associated Column : SITESEARCHDOMAIN</li>
     * </ul>
     *
     */
	public static final String DOMAIN_ID            ="DOMAIN_ID";
    public static final int DOMAIN_ID_IDX          =2;
     /**
     * <br> This variable denotes the Column SNIPPET_RULE  of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchSnippetRule </li>
     * </ul>
     *
     */
	public static final String SNIPPET_RULE          ="SNIPPET_RULE";
    public static final int SNIPPET_RULE_IDX         =3;
     /**
     * <br> This variable denotes the Column IS_INCLUDE  of the type BOOLEAN<br>
     * <ul>
     * <li>Associated Table : SiteSearchSnippetRule </li>
     * </ul>
     * if true then include the text ,otherwise remove the text.
     *   
     *
     */
	public static final String IS_INCLUDE           ="IS_INCLUDE";
    /**
     * IS_INCLUDE is the BOOLEAN at position 4. Per its description, true keeps the text named by
     * SNIPPET_RULE and false removes it.
     */
    public static final int IS_INCLUDE_IDX         =4;


}
