/*
 * Names the table LLMConfigurations and its five columns at positions 1 to 5. LLM_ID is at 1 here
 * but at 2 in LLMVsSkill, so the same column name does not carry the same index across the two
 * classes.
 */
package com.adventnet.zohosearch;

public final class LLMCONFIGURATIONS {
    private LLMCONFIGURATIONS() {}
    public static final String TABLE = "LLMConfigurations";

    public static final String LLM_ID = "LLM_ID";
    public static final int LLM_ID_IDX = 1;

    public static final String LLM_NAME = "LLM_NAME";
    public static final int LLM_NAME_IDX = 2;

    public static final String LLM_MODEL = "LLM_MODEL";
    public static final int LLM_MODEL_IDX = 3;

    public static final String LLM_DESCRIPTION = "LLM_DESCRIPTION";
    public static final int LLM_DESCRIPTION_IDX = 4;

    public static final String LLM_STATUS = "LLM_STATUS";
    public static final int LLM_STATUS_IDX = 5;

}
