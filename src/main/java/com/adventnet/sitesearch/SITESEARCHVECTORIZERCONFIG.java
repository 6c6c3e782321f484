package com.adventnet.sitesearch;

/**
 * Not instantiable. TYPE is column 1, and VECTOR_CONFIG_ID, which refers to FVCONFIGHANDLER, is
 * column 2.
 */
public final class SITESEARCHVECTORIZERCONFIG {
    private SITESEARCHVECTORIZERCONFIG()
    {
    }

    /**
     * <p> This variable denotes the table name for the MetaData Table SITESEARCHVECTORIZERCONFIG</p>
     */
	public static final String TABLE ="SiteSearchVectorizerConfig";
     /**
     * <br> This variable denotes the Column TYPE  of the type INTEGER<br>
     * <ul>
     * <li>Associated Table : SiteSearchVectorizerConfig </li>
     * </ul>
     *
     */
	public static final String TYPE                 ="TYPE";
    public static final int TYPE_IDX               =1;
     /**
     * <br> This variable denotes the Column VECTOR_CONFIG_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchVectorizerConfig </li>
     * <li>Associated Column : FVCONFIGHANDLER</li>
     * </ul>
     *
     */
	public static final String VECTOR_CONFIG_ID     ="VECTOR_CONFIG_ID";
    public static final int VECTOR_CONFIG_ID_IDX   =2;
	
  

}
