package com.adventnet.enterprisesearch;

/**
 *This class represents the table PlanMapping
 *PLANMAPPING class provides definition of the table PlanMapping, its columns
 */

public final class PLANMAPPING 
{
    /**
     * Private so the class is never instantiated. It only carries the PlanMapping table name and
     * its column constants.
     */
    private PLANMAPPING()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "PlanMapping";

    /**
    * The index position of the ID field.
    */
    public static final int ID_IDX = 1;

    /**
     * Each column name is paired with an _IDX position. Positions start at 1, not 0, so ID is
     * first and NO_OF_USERS is twelfth.
     */
    public static final String ID = "ID";

    /**
    * The index position of the PLAN_ID field.
    */
    public static final int PLAN_ID_IDX = 2;

    public static final String PLAN_ID = "PLAN_ID";

    /**
    * The index position of the NO_OF_DS field.
    */
    public static final int NO_OF_DS_IDX = 3;

    public static final String NO_OF_DS = "NO_OF_DS";

    /**
    * The index position of the NO_OF_FIELDS field.
    */
    public static final int NO_OF_FIELDS_IDX = 4;

    public static final String NO_OF_FIELDS = "NO_OF_FIELDS";

    /**
    * The index position of the NO_OF_DOCS field.
    */
    public static final int NO_OF_DOCS_IDX = 5;

    public static final String NO_OF_DOCS = "NO_OF_DOCS";

    /**
    * The index position of the NO_OF_SYNONYM_ENTRIES field.
    */
    public static final int NO_OF_SYNONYM_ENTRIES_IDX = 6;

    public static final String NO_OF_SYNONYM_ENTRIES = "NO_OF_SYNONYM_ENTRIES";

    /**
    * The index position of the NO_OF_OPERATION field.
    */
    public static final int NO_OF_OPERATION_IDX = 7;

    public static final String NO_OF_OPERATION = "NO_OF_OPERATION";

    /**
    * The index position of the NO_OF_REINDEX field.
    */
    public static final int NO_OF_REINDEX_IDX = 8;

    public static final String NO_OF_REINDEX = "NO_OF_REINDEX";

    /**
    * The index position of the DOC_SIZE_IN_BYTES field.
    */
    public static final int DOC_SIZE_IN_BYTES_IDX = 9;

    /**
     * Adding or reordering a column means renumbering every later _IDX constant, so positions stay
     * distinct and run 1 to 12 without gaps.
     */
    public static final String DOC_SIZE_IN_BYTES = "DOC_SIZE_IN_BYTES";

    /**
    * The index position of the PURCHASED_TIME field.
    */
    public static final int PURCHASED_TIME_IDX = 10;

    public static final String PURCHASED_TIME = "PURCHASED_TIME";

    /**
    * The index position of the NEXT_BILLING_TIME field.
    */
    public static final int NEXT_BILLING_TIME_IDX = 11;

    public static final String NEXT_BILLING_TIME = "NEXT_BILLING_TIME";

    /**
    * The index position of the NO_OF_USERS field.
    */
    public static final int NO_OF_USERS_IDX = 12;

    public static final String NO_OF_USERS = "NO_OF_USERS";
}
