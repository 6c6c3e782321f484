package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the cards.
 */
public final class CARD
{
    /**
     * Holds only the table and column name constants for cards, so the final class and private
     * constructor prevent instances. The _IDX values start at 1 and follow declaration order
     * without gaps, from CARD_ID_IDX = 1 to SUBCARDTYPE_IDX = 12. A new or moved column needs
     * every later index renumbered. CARD_ID is also a column name in EMBEDCARDCONFIG,
     * INSIGHTCARDITEM and PREVIEWCARDCONFIG. The constants are inlined where used, so callers must
     * be recompiled after a change.
     */
    private CARD()
    {
    }

    /**
     * Table used to store all the cards.
     */
    public static final String TABLE ="Card";

    /**
     * Card id value.
     */
    public static final String CARD_ID ="CARD_ID";
    /**
     * Column Index for CARD_ID
     */
    public static final int CARD_ID_IDX = 1;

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
     * Description will give information about the card.
     */
    public static final String DESCRIPTION ="DESCRIPTION";

    /**
     * Column Index for DESCRIPTION
     */
    public static final int DESCRIPTION_IDX = 4;

    /**
     * The date on which the data was created.
     */
    public static final String CREATEDTIME ="CREATEDTIME";

    /**
     * Column Index for CREATEDTIME
     */
    public static final int CREATEDTIME_IDX = 5;

    /**
     * The date on which the data was finally modified.
     */
    public static final String MODIFIEDTIME ="MODIFIEDTIME";

    /**
     * Column Index for MODIFIEDTIME
     */
    public static final int MODIFIEDTIME_IDX = 6;

    /**
     * Service id will give which entity card belongs to.
     */
    public static final String SERVICEID ="SERVICEID";

    /**
     * Column Index for SERVICEID
     */
    public static final int SERVICEID_IDX = 7;

    /**
     * Favorite type will give the type of the card like shared, private or public.
     */
    public static final String FAVORITETYPE ="FAVORITETYPE";

    /**
     * Column Index for FAVORITETYPE
     */
    public static final int FAVORITETYPE_IDX = 8;

    /**
     * Query pattern will give the type of the query if it is metadata or simple.
     */
    public static final String QUERYPATTERN ="QUERYPATTERN";

    /**
     * Column Index for QUERYPATTERN
     */
    public static final int QUERYPATTERN_IDX = 9;

    /**
     * Category id will give if this card is shared card or for other categories.
     */
    public static final String CATEGORYID ="CATEGORYID";

    /**
     * Column Index for CATEGORYID
     */
    public static final int CATEGORYID_IDX = 10;

    /**
     * Card type will give the type of card like normal cards, beacon cards.
     */
    public static final String CARDTYPE ="CARDTYPE";

    /**
     * Column Index for CARDTYPE
     */
    public static final int CARDTYPE_IDX = 11;

    /**
     * Sub card type will give the type like card, filterset.
     */
    public static final String SUBCARDTYPE ="SUBCARDTYPE";

    /**
     * Column Index for SUBCARDTYPE
     */
    public static final int SUBCARDTYPE_IDX = 12;
}
