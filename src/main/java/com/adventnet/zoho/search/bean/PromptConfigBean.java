/*
 * Declares storage of versioned prompts under a String key. A prompt is read by key and int
 * version. Add, update, delete and set-default calls return JSONObject results. One version per
 * key can be marked as the default.
 */
package com.adventnet.zoho.search.bean;

import org.json.JSONObject;

public interface PromptConfigBean {

    /**
     * Returns the prompt as a String, while every other method except getRowCount returns a
     * JSONObject.
     */
    String getPrompt(String key, int version) throws Exception;

    JSONObject getAllPrompt(String key) throws Exception;

    /**
     * setDefault lets a new prompt be marked as the default in the same call.
     */
    JSONObject addNewPromptForKey(String key, String newPrompt, boolean setDefault) throws Exception;

    JSONObject updatePrompt(String key, String newPrompt, int version) throws Exception;

    JSONObject deletePrompt(String key, int version) throws Exception;

    JSONObject deleteAllPrompt(String key) throws Exception;

    JSONObject setAsDefault(String key, int version) throws Exception;

    JSONObject getKeyVsDefaultVersionMapping(String key, int version) throws Exception;

    JSONObject getDefaultPromptAndVersionsListForKey(String key) throws Exception;

    JSONObject getPromptConfigurationForKey(String promptKey, int promptVersion) throws Exception;

    JSONObject editPromptConfiguration(String promptKey, int promptVersion, String prompt, boolean isDefaultPrompt) throws Exception;

    /**
     * Returns a long count of stored rows for the given key.
     */
    public long getRowCount(String key) throws Exception;
}
