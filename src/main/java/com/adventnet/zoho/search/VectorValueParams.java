/*
 * Holds the query-vector settings for a vector search and turns them into one JSONObject through
 * getVectorParams. A constructor fixes which vector fields are searched and one form of the query
 * vector: text, float array or JSON array. Setters then add optional chunk, rerank and
 * irrelevant-result cutoff settings. getVectorParams reads all of these at once, writing only the
 * keys that apply. The old-agent constructors give a flat field-name list instead of per-module
 * entries.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.SearchDFSConstants.CHUNK_RETURN_TYPE;
import com.adventnet.zoho.search.util.SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE;

import org.json.JSONArray;
import org.json.JSONObject;

public class VectorValueParams {

	/**
	 * Left null by the old-agent constructors; getVectorParams reads it only when isOldAgentFlow
	 * is false.
	 */
	ModuleWithVectorField[] modulesWithVectorFields;
	/**
	 * Each constructor sets exactly one of these three vector forms; getVectorParams uses
	 * vectorString first, then vectorFloatArr, then vectorJSONArr.
	 */
	private float[] vectorFloatArr;
	private JSONArray vectorJSONArr;
	private String vectorString;
	private boolean rerankResults;

	// Used in Old Agent Flow
	private String[] vectorFieldNames;

	/**
	 * When true, getVectorParams writes vectorFieldNames under "vectorField" in place of the
	 * module list.
	 */
	private boolean isOldAgentFlow;
	private boolean chunkDocSearch;
	private CHUNK_RETURN_TYPE chunkReturnType;
	private int numOfChunksToReturn;
	private IRRELEVANT_CUTOFF_TYPE irrelevantFilterType;
	/**
	 * Defaults for the cutoff tuning values; each is written only for the cutoff types that use
	 * it, e.g. percentile only for BAND_PERCENTILE.
	 */
	private double percentageCutOff = 0.1;
	private double relativeGap = 0.5;
	private double percentile = 0.4;

	public VectorValueParams(String vectorFieldName, float[] vectorFloatArr) {

		// The single-field and field-array constructors wrap their names in one entry with module
		// id -1, so getVectorParams serialises every non-old-agent form the same way.
		this.modulesWithVectorFields = new ModuleWithVectorField[] { new ModuleWithVectorField(-1, new String[] { vectorFieldName }) };
		this.vectorFloatArr = vectorFloatArr;
	}

	public VectorValueParams(String vectorFieldName, JSONArray vectorJSONArr) {

		this.modulesWithVectorFields = new ModuleWithVectorField[] { new ModuleWithVectorField(-1, new String[] { vectorFieldName }) };
		this.vectorJSONArr = vectorJSONArr;
	}

	public VectorValueParams(String vectorFieldName, String vectorString) {

		this.modulesWithVectorFields = new ModuleWithVectorField[] { new ModuleWithVectorField(-1, new String[] { vectorFieldName }) };
		this.vectorString = vectorString;
	}

	public VectorValueParams(String[] vectorFieldNames, float[] vectorFloatArr) {
		this.modulesWithVectorFields = new ModuleWithVectorField[] { new ModuleWithVectorField(-1, vectorFieldNames) };
		this.vectorFloatArr = vectorFloatArr;
	}

	public VectorValueParams(String[] vectorFieldNames, JSONArray vectorJSONArr) {
		this.modulesWithVectorFields = new ModuleWithVectorField[] { new ModuleWithVectorField(-1, vectorFieldNames) };
		this.vectorJSONArr = vectorJSONArr;
	}

	public VectorValueParams(String[] vectorFieldNames, String vectorString) {
		this.modulesWithVectorFields = new ModuleWithVectorField[] { new ModuleWithVectorField(-1, vectorFieldNames) };
		this.vectorString = vectorString;
	}

	public VectorValueParams(ModuleWithVectorField[] modulesWithVectorFields, String vectorString) {
		this.modulesWithVectorFields = modulesWithVectorFields;
		this.vectorString = vectorString;
	}

	public VectorValueParams(ModuleWithVectorField[] modulesWithVectorFields, JSONArray vectorJSONArr) {
		this.modulesWithVectorFields = modulesWithVectorFields;
		this.vectorJSONArr = vectorJSONArr;
	}

	public VectorValueParams(ModuleWithVectorField[] modulesWithVectorFields, float[] vectorFloatArr) {
		this.modulesWithVectorFields = modulesWithVectorFields;
		this.vectorFloatArr = vectorFloatArr;
	}

	// Used By Old Agent Flow
	public VectorValueParams(String[] vectorFieldNames, JSONArray vectorJSONArr,  boolean isOldAgentFlow) {
		this.vectorFieldNames = vectorFieldNames;
		this.vectorJSONArr = vectorJSONArr;
		this.isOldAgentFlow = isOldAgentFlow;
	}

	// Used By Old Agent Flow
	public VectorValueParams(String[] vectorFieldNames, String vectorString,  boolean isOldAgentFlow) {
		this.vectorFieldNames = vectorFieldNames;
		this.vectorString = vectorString;
		this.isOldAgentFlow = isOldAgentFlow;
	}

	/**
	 * Returns the enum's ordinal, which is what goes into the JSON; chunkReturnType must have been
	 * set first.
	 */
	public int getChunkReturnType() {
		return chunkReturnType.ordinal();
	}

	public void setChunkReturnType(CHUNK_RETURN_TYPE chunkReturnType) {
		this.chunkReturnType = chunkReturnType;
	}

	/**
	 * Sets both values together; for UNIQUE or NONE the count is replaced by 1 when
	 * getVectorParams runs.
	 */
	public void setChunkReturnType(CHUNK_RETURN_TYPE chunkReturnType, int numOfChunksToReturn) {
		this.chunkReturnType = chunkReturnType;
		this.numOfChunksToReturn = numOfChunksToReturn;
	}

	public int getNumOfChunksToReturn() {
		return numOfChunksToReturn;
	}

	public void setNumOfChunksToReturn(int numOfChunksToReturn) {
		this.numOfChunksToReturn = numOfChunksToReturn;
	}

	public boolean isRerankResults() {
		return rerankResults;
	}

	public void setRerankResults(boolean rerankResults) {
		this.rerankResults = rerankResults;
	}

	/**
	 * Like getChunkReturnType, needs the type to be set and returns its ordinal.
	 */
	public int getIrrelevantFilterType() {
		return irrelevantFilterType.ordinal();
	}

	public void setIrrelevantFilterType(IRRELEVANT_CUTOFF_TYPE irrelevantFilterType) {
		this.irrelevantFilterType = irrelevantFilterType;
	}

	public boolean isChunkDocSearch() {
		return chunkDocSearch;
	}

	public void setChunkDocSearch(boolean chunkDocSearch) {
		this.chunkDocSearch = chunkDocSearch;
	}

	public double getPercentageCutOff() {
		return percentageCutOff;
	}

	public void setPercentageCutOff(double percentageCutOff) {
		this.percentageCutOff = percentageCutOff;
	}

	public double getRelativeGap() {
		return relativeGap;
	}

	public void setRelativeGap(double relativeGap) {
		this.relativeGap = relativeGap;
	}

	public double getPercentile() {
		return percentile;
	}

	public void setPercentile(double percentile) {
		this.percentile = percentile;
	}

	public ModuleWithVectorField[] getModulesWithVectorFields() {
		return modulesWithVectorFields;
	}

	/**
	 * Produces one object per module, holding its module_id and its field-name array under
	 * "vectorField".
	 */
	private JSONArray getModulesWithVectorFieldsAsJSONAray() throws Exception {
		JSONArray vectorQueryArray = new JSONArray();

		for (ModuleWithVectorField moduleWithVectorField : modulesWithVectorFields) {

			JSONObject vectorQueryObj = new JSONObject();
			vectorQueryObj.put("module_id", moduleWithVectorField.getModuleId());
			vectorQueryObj.put("vectorField", moduleWithVectorField.getVectorFieldNames());

			vectorQueryArray.put(vectorQueryObj);
		}
		return vectorQueryArray;
	}

	/**
	 * Builds the request parameters: the field target, the vector value, then the chunk, rerank
	 * and cutoff options, each added only when set.
	 */
	public JSONObject getVectorParams() throws Exception {
		JSONObject paramsObj = new JSONObject();
		
		// OldAgent Flow Code
		if (isOldAgentFlow) {
			paramsObj.put("vectorField", vectorFieldNames);
		}
		else {
		paramsObj.put("modulesWithVectorFields", getModulesWithVectorFieldsAsJSONAray());
		}
		
	
		if (vectorString != null) {
			paramsObj.put("vectorStrQuery", vectorString);
		} else if (vectorFloatArr != null) {
			// Float and JSON vectors both become a string through CommonUtils.getVectorDataStr and
			// share the "vectorStrValue" key, while text goes under "vectorStrQuery".
			paramsObj.put("vectorStrValue", CommonUtils.getVectorDataStr(vectorFloatArr));
		} else {
			paramsObj.put("vectorStrValue", CommonUtils.getVectorDataStr(vectorJSONArr));
		}
		// The flag itself is always written; the chunk type and count follow only when it is true.
		paramsObj.put("chunkDocSearch", chunkDocSearch);
		if (chunkDocSearch) {
			if (chunkReturnType != null) {
				paramsObj.put("chunkReturnType", this.getChunkReturnType());
			}
			// Overwrites the stored field, so a later getNumOfChunksToReturn also sees 1; e.g.
			// setChunkReturnType(UNIQUE, 5) yields "numOfChunksToReturn": 1.
			if (chunkReturnType == CHUNK_RETURN_TYPE.UNIQUE || chunkReturnType == CHUNK_RETURN_TYPE.NONE) {
				numOfChunksToReturn = 1;
			}
			// A count of zero, the unset default, is left out of the output.
			if (numOfChunksToReturn > 0) {
				paramsObj.put("numOfChunksToReturn", numOfChunksToReturn);
			}
		}
		// Only a true value is written; false leaves the key out.
		if (rerankResults) {
			paramsObj.put("rerankVectorResults", rerankResults);
		}
		if (irrelevantFilterType != null) {
			paramsObj.put("irrelevantCutOffType", this.getIrrelevantFilterType());
	
			// RELATIVE_GAP adds relativeGap; PERCENTAGE and MEAN_AND_PERCENTAGE add
			// percentageCutOff; BAND_PERCENTILE adds both percentageCutOff and percentile (0.1 and
			// 0.4 by default); any other type adds only the type ordinal.
			if(irrelevantFilterType.ordinal() == IRRELEVANT_CUTOFF_TYPE.RELATIVE_GAP.ordinal()){
				paramsObj.put("relativeGap", this.relativeGap);
			}
			else if(irrelevantFilterType.ordinal() == IRRELEVANT_CUTOFF_TYPE.PERCENTAGE.ordinal() || irrelevantFilterType.ordinal() == IRRELEVANT_CUTOFF_TYPE.MEAN_AND_PERCENTAGE.ordinal()){
				paramsObj.put("percentageCutOff", this.percentageCutOff);
			}
			else if(irrelevantFilterType.ordinal() == IRRELEVANT_CUTOFF_TYPE.BAND_PERCENTILE.ordinal()){
				paramsObj.put("percentageCutOff", this.percentageCutOff);
				paramsObj.put("percentile", this.percentile);
			}
			

		}

		return paramsObj;
	}
}
