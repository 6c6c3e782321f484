/*
 * Builds a SortConfig from request parameters. The "sort" parameter holds a JSON array whose
 * entries become Sort objects according to sort_type, and "similarity_type" is parsed as an
 * integer. Criteria codes are 1 for time, 2 for field, 3 for radial and 4 for expression sorts; an
 * unknown type still adds a default Sort. newFieldModel affects only radial handling.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.Sort;
import com.adventnet.zoho.search.SortConfig;
import com.adventnet.zoho.search.ZSSortField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortUtil {

	private static final Logger LOGGER = Logger.getLogger(SortUtil.class.getName());

	public static SortConfig getSortConfig(Map<String, String> paramMap, boolean newFieldModel) throws Exception {

		SortConfig sortConfig = new SortConfig();
		
		// Without a "sort" parameter no sorts are set at all. An empty array is handled
		// differently: it gets one default Sort below.
		String sortStr = paramMap.get("sort");
		if (sortStr != null) {
			JSONArray sortJSONArray = new JSONArray(sortStr);
			List<Sort> sortList = new ArrayList<Sort>();
			for (int j = 0; j < sortJSONArray.length(); j++) {
				JSONObject sortJSONObj = sortJSONArray.getJSONObject(j);
				Sort sort = new Sort();
				String sortType = sortJSONObj.getString("sort_type");
				JSONObject sortParams = null;
				if (sortJSONObj.has("sort_params")) {
					sortParams = sortJSONObj.getJSONObject("sort_params");
				}

				if (sortType.equals("time")) {
					sort.setSortCriteria(1);
					sort.setDesc(sortParams.getBoolean("desc"));
					sortList.add(sort);
				} else if (sortType.equals("field")) {
					sort.setSortCriteria(2);

					JSONArray sortFieldJSONArr = sortParams.getJSONArray("fields");
					ZSSortField[] sortFields = formSortFieldFromJSON(sortFieldJSONArr);
					sort.setSortFields(sortFields);
					sortList.add(sort);
				} else if (sortType.equals("radial")) {
					String sortFieldStr = sortParams.has("radialSortField") ? sortParams.getString("radialSortField")
							: null;
					// In the new field model a radial entry needs radialSortField; without it the
					// entry is logged and skipped. The old model falls back to the GEO field
					// constant instead.
					if (newFieldModel && (sortFieldStr == null || sortFieldStr.trim().isEmpty())) {
						LOGGER.log(Level.INFO, "Sort field not set for radial search in new field flow");
						continue;
					}
					sort.setSortCriteria(3);
					if (!newFieldModel && (sortFieldStr == null || sortFieldStr.trim().isEmpty())) {
						sortFieldStr = LuceneIndexConstants.get(LuceneIndexConstants.Field.GEO, false);
					}
					JSONObject radialObject = new JSONObject();
					radialObject.put("latitude", sortParams.getDouble("latitude"));
					radialObject.put("longitude", sortParams.getDouble("longitude"));
					// radius is kept only when no json_query parameter is present.
					if (sortParams.has("radius") && paramMap.get("json_query") == null) {
						radialObject.put("radius", sortParams.getInt("radius"));
					}
					radialObject.put("field", sortFieldStr);
					sort.setRadialDataObj(radialObject);
					// desc is the inverse of nearestFirst, so nearestFirst true gives desc false.
					sort.setDesc(!sortParams.getBoolean("nearestFirst"));
					sortList.add(sort);
				} else if (sortType.equals("expr")) {
					sort.setSortCriteria(4);
					sort.setScoringExpr(sortParams.getString("sortExpr"));
					sort.setDesc(sortParams.getBoolean("desc"));
					if (sortParams.has("scoreMergeType")) {
						sort.setScoreMergeType(sortParams.getInt("scoreMergeType"));
					}
					if (sortParams.has("exprEffectivePercentage")) {
						sort.setExprEffectivePercentage(sortParams.getInt("exprEffectivePercentage"));
					}
					sort.setCombineWithScore(true);
					// exprFields is a comma-separated list, so "price,rating" yields two
					// ZSSortField entries in that order. Spaces around the names are not trimmed.
					String[] fieldsInExpr = sortParams.getString("exprFields").split(",");
					ZSSortField[] sortFields = new ZSSortField[fieldsInExpr.length];
					for (int i = 0; i < sortFields.length; i++) {
						sortFields[i] = new ZSSortField(fieldsInExpr[i]);
					}
					sort.setSortFields(sortFields);
					sortList.add(sort);
				} else {
					sortList.add(sort);
				}
			}
			// An array that is empty, or whose entries were all skipped radial sorts, still gets
			// one default Sort.
			if (sortList.size() == 0) {
				sortList.add(new Sort());
			}
			sortConfig.setSorts(sortList.toArray(new Sort[0]));
		}
		if (paramMap.get("similarity_type") != null) {
			sortConfig.setSimilarityType(Integer.parseInt(paramMap.get("similarity_type")));
		}
		return sortConfig;
	}

	/**
	 * Every element must carry field, desc and missingFirst, and the output array keeps the JSON
	 * order.
	 */
	private static ZSSortField[] formSortFieldFromJSON(JSONArray sortFieldJSONArr) {
		ZSSortField[] sortFields = new ZSSortField[sortFieldJSONArr.length()];
		for (int i = 0; i < sortFieldJSONArr.length(); i++) {
			JSONObject sortFieldJSON = sortFieldJSONArr.getJSONObject(i);
			String field = sortFieldJSON.getString("field");
			boolean desc = sortFieldJSON.getBoolean("desc");
			boolean missingFirst = sortFieldJSON.getBoolean("missingFirst");
			ZSSortField sortField = new ZSSortField(field, desc, missingFirst);
			sortFields[i] = sortField;
		}
		return sortFields;
	}
}
