/*
 * Names the table LLMVsSkill and its ten columns at positions 1 through 10. UNIQUE_ID comes first,
 * followed by LLM_ID at 2 and SKILL_ID at 3.
 */
package com.adventnet.zohosearch;

public final class LLMVSSKILL {
    private LLMVSSKILL() {}
    public static final String TABLE = "LLMVsSkill";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String LLM_ID = "LLM_ID";
    public static final int LLM_ID_IDX = 2;

    public static final String SKILL_ID = "SKILL_ID";
    public static final int SKILL_ID_IDX = 3;

    public static final String PROMPT = "PROMPT";
    public static final int PROMPT_IDX = 4;

    /**
     * VERSION at 5 and VERSION_NAME at 6 are two distinct columns, each with its own name and
     * index constant.
     */
    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 5;

    public static final String VERSION_NAME = "VERSION_NAME";
    public static final int VERSION_NAME_IDX = 6;

    public static final String ZUID = "ZUID";
    public static final int ZUID_IDX = 7;

    public static final String CLASS_NAME = "CLASS_NAME";
    public static final int CLASS_NAME_IDX = 8;

    /**
     * STATUS is at position 9 here, whereas LLMConfigurations names its status column LLM_STATUS
     * and places it at 5.
     */
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 9;

    public static final String IS_DEFAULT = "IS_DEFAULT";
    public static final int IS_DEFAULT_IDX = 10;

}
