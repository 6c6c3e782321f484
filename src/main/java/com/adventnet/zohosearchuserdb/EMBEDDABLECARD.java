package com.adventnet.zohosearchuserdb;

/**
 * Embeddable card embed cards grouped with something common.
 */
public final class EMBEDDABLECARD
{
    /**
     * Holds only the table and column names for embeddable cards and cannot be instantiated or
     * subclassed. Indices start at 1 and follow declaration order, from EMBEDDABLECARD_ID_IDX = 1
     * to TYPE_IDX = 9. Its columns resemble those of CARD, but URL sits at position 4. As a result
     * DESCRIPTION is 5 here and 4 in CARD, and indices cannot be shared between the two classes.
     */
    private EMBEDDABLECARD()
    {
    }

    /**
     * Embeddable card embed cards grouped with something common.
     */
    public static final String TABLE ="EmbeddableCard";

    /**
     * Embed id value.
     */
    public static final String EMBEDDABLECARD_ID ="EMBEDDABLECARD_ID";
    /**
     * Column Index for EMBEDDABLECARD_ID
     */
    public static final int EMBEDDABLECARD_ID_IDX = 1;

    /**
     * Entity id value.
     */
    public static final String ENTITY_ID ="ENTITY_ID";

    /**
     * Column Index for ENTITY_ID
     */
    public static final int ENTITY_ID_IDX = 2;

    /**
     * Card name value.
     */
    public static final String NAME ="NAME";

    /**
     * Column Index for NAME
     */
    public static final int NAME_IDX = 3;

    /**
     * URL value.
     */
    public static final String URL ="URL";

    /**
     * Column Index for URL
     */
    public static final int URL_IDX = 4;

    /**
     * Description will give information about the card.
     */
    public static final String DESCRIPTION ="DESCRIPTION";

    /**
     * Column Index for DESCRIPTION
     */
    public static final int DESCRIPTION_IDX = 5;

    /**
     * The date on which the data was created.
     */
    public static final String CREATEDTIME ="CREATEDTIME";

    /**
     * Column Index for CREATEDTIME
     */
    public static final int CREATEDTIME_IDX = 6;

    /**
     * The date on which the data was finally modified.
     */
    public static final String MODIFIEDTIME ="MODIFIEDTIME";

    /**
     * Column Index for MODIFIEDTIME
     */
    public static final int MODIFIEDTIME_IDX = 7;

    /**
     * Favorite type will give the type of the card like shared, private or public.
     */
    public static final String FAVORITETYPE ="FAVORITETYPE";

    /**
     * Column Index for FAVORITETYPE
     */
    public static final int FAVORITETYPE_IDX = 8;

    /**
     * Type field represents the type of the card.
     */
    public static final String TYPE ="TYPE";

    /**
     * Column Index for TYPE
     */
    public static final int TYPE_IDX = 9;
}
