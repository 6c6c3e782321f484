/*
 * Holds per-request validation settings: a callback domain URL, a custom validation callback
 * object and a flag that turns validation off. Each field starts as null or false and changes only
 * through its setter.
 */
package com.adventnet.zoho.search;

import org.json.JSONObject;

public class ValidationObject {

    private String callbackDomainUrl = null;    //callBack Domain URL including protocol like "https://callback.example/path"
    private JSONObject customValidationCallbackObj = null;  // custom validation callback details
    private boolean isValidationDisabled = false;   //  indicates if validation should be disabled for this request

    public String getCallbackDomainUrl() {
        return callbackDomainUrl;
    }

    public void setCallbackDomainUrl(String callbackDomainUrl) {
        this.callbackDomainUrl = callbackDomainUrl;
    }

    public JSONObject getCustomValidationCallbackObj() {
        return customValidationCallbackObj;
    }

    public void setCustomValidationCallbackObj(JSONObject customValidationCallbackObj) {
        this.customValidationCallbackObj = customValidationCallbackObj;
    }

    public boolean isValidationDisabled() {
        return isValidationDisabled;
    }

    public void setValidationDisabled(boolean validationDisabled) {
        isValidationDisabled = validationDisabled;
    }

    /**
     * Prints each field on its own line, with the URL in single quotes. The callback object is
     * appended through its own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ValidationObject{");
        sb.append("\ncallbackDomainUrl='").append(callbackDomainUrl).append('\'');
        sb.append(",\n customValidationCallbackObj=").append(customValidationCallbackObj);
        sb.append(",\n isValidationDisabled=").append(isValidationDisabled);
        sb.append("\n}");
        return sb.toString();
    }
}
