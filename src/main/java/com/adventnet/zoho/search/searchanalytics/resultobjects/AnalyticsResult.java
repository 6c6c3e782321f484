/*
 * Holds the outcome of one analytics operation and renders it as a JSON object. The first
 * constructor records a single field name; the second records a dimension field, measure fields
 * and a measure type. Both constructors set status from the error flag, so status and error never
 * disagree. toJSON writes the type name and status, then a meta object holding only the non-null
 * descriptors, then either the raw value under error or a data object whose key follows the
 * value's runtime type.
 */
package com.adventnet.zoho.search.searchanalytics.resultobjects;

import com.adventnet.zoho.search.searchanalytics.SearchAnalyticsConstants;
import com.adventnet.zoho.search.searchanalytics.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the result of an analytics operation. When the result is an error,
 * the value holds the error.
 */
public class AnalyticsResult {

  private final Type analyticsType;
  private final Object value;
  private String fieldName;
  private String dimensionField;
  private JSONArray measureFields;
  private String measureType;
  private final boolean error;
  private final SearchAnalyticsConstants.ResultStatus status;

  public AnalyticsResult(Type analyticsType, String fieldName, Object value, boolean error) {

    this.analyticsType = analyticsType;
    this.fieldName = fieldName;
    this.value = value;
    this.error = error;
    this.status = error ? SearchAnalyticsConstants.ResultStatus.ERROR : SearchAnalyticsConstants.ResultStatus.SUCCESS;
  }

  /**
   * fieldName stays null here, so toJSON leaves field_name out of meta.
   */
  public AnalyticsResult(Type analyticsType, String dimensionField, JSONArray measureFields, Object value, String measureType, boolean error) {

    this.analyticsType = analyticsType;
    this.dimensionField = dimensionField;
    this.measureFields = measureFields;
    this.value = value;
    this.measureType = measureType;
    this.error = error;
    this.status = error ? SearchAnalyticsConstants.ResultStatus.ERROR : SearchAnalyticsConstants.ResultStatus.SUCCESS;
  }

  public Object getValue() {
    return value;
  }

  public Type getAnalyticsType() {
    return analyticsType;
  }

  public JSONArray getMeasureField() {
    return measureFields;
  }

  public String getDimensionField() {
    return dimensionField;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getMeasure() {
    return measureType;
  }

  public boolean isError() {
    return error;
  }

  public JSONObject toJSON() {

    JSONObject jsonObject = new JSONObject();
    // analyticsType must be non-null, since name() is called on it.
    jsonObject.put("analytics_type", analyticsType.name());
    jsonObject.put("status", status.getStatus());

    JSONObject metaData = new JSONObject();
    if (fieldName != null) {
      metaData.put("field_name", fieldName);
    }
    if (measureFields != null) {
      metaData.put("measure_fields", measureFields);
    }
    if (dimensionField != null) {
      metaData.put("dimension_field", dimensionField);
    }
    if (measureType != null) {
      metaData.put("measure_type", measureType);
    }
    jsonObject.put("meta", metaData);

    if (error) {
      jsonObject.put("error", value);
    } else {
      JSONObject dataObject = new JSONObject();
      // The key follows the value's type: a JSONArray goes under buckets, a JSONObject under
      // result, and anything else is stored as a string under value, so 42 becomes "42" and null
      // becomes "null".
      if (value instanceof JSONArray) {
        dataObject.put("buckets", value);
      } else if (value instanceof JSONObject) {
        dataObject.put("result", value);
      } else {
        dataObject.put("value", String.valueOf(value));
      }
      jsonObject.put("data", dataObject);
    }

    return jsonObject;
  }

}
