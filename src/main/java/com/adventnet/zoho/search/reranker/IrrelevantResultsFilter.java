/*
 * Prunes and reorders a reranked search result list according to the cutoff strategy held in a
 * RAGConfiguration. The single static method picks one strategy by comparing enum ordinals, then
 * writes the kept results back into the same SearchResults object it returns. The simpler
 * strategies filter by a fixed score floor, by the gap from the first score, by a percentile
 * score, or by the mean score. The bucket strategy instead tags each result with normalized_score
 * and bucket_id fields and can promote keyword results for LOW_CONTEXT queries. It then regroups
 * the results as TOP, MEDIUM and LEAST, sorting each group with the comparator from RerankerUtil.
 */
package com.adventnet.zoho.search.reranker;

import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class IrrelevantResultsFilter {

    private static final Logger LOGGER = Logger.getLogger(IrrelevantResultsFilter.class.getName());
    /**
     * Mutates and returns the SearchResults passed in rather than building a new one, and a null
     * or empty result list returns it untouched. RELATIVE_GAP and the bucket strategy take the
     * first entry's score as the maximum, and the bucket strategy takes the last entry's score as
     * the minimum, so they rely on the list arriving sorted by descending score.
     */
    public static SearchResults filteringIrrelevantResults(SearchResults searchResults, RAGConfiguration ragConfiguration) {
        List<ResultObject> resultObjectList= searchResults.getResults();
        if(resultObjectList == null || resultObjectList.isEmpty()) {
            return searchResults;
        }
        // A null filter type in the configuration throws here before any strategy runs.
        int irrelevantFilterType = ragConfiguration.getIrrelevantFilterType().ordinal();
        if (irrelevantFilterType == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.PERCENTAGE.ordinal()) {
            ArrayList<ResultObject> finalResults = new ArrayList<>();
            for (ResultObject result : resultObjectList) {
                // Keeps scores at or above the absolute floor; with the default 0.10, a score of
                // 0.10 stays and 0.09 goes, and the list can end up empty.
                if (result.getScore() >= ragConfiguration.getPercentageCutOff()) {
                    finalResults.add(result);
                }
            }
            searchResults.setResults(finalResults);
            return searchResults;
        }
        else if (irrelevantFilterType == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.RELATIVE_GAP.ordinal()) {
            // The gap is an absolute score difference: with a top score of 0.9 and a gap of 0.5, a
            // 0.5 score stays (difference 0.4) and a 0.3 score goes (difference 0.6).
            double topScore = resultObjectList.get(0).getScore();
            searchResults.setResults(new ArrayList<>(resultObjectList.stream()
                    .filter(r -> (topScore - r.getScore()) <= ragConfiguration.getRelativeGap())
                    .collect(Collectors.toList())));
            return searchResults;
        }
        else if(irrelevantFilterType == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.BAND_PERCENTILE.ordinal()) {

            // The index is the percentile fraction of the list length, clamped to the last entry.
            // For example, 10 results at 0.4 give index 4, the fifth score, and at 1.0 the index
            // of 10 is clamped to 9.
            int idx = (int) Math.floor(resultObjectList.size() * ragConfiguration.getPercentile());
            idx = Math.min(idx, resultObjectList.size() - 1);
            double cutoff = resultObjectList.get(idx).getScore();
            searchResults.setResults(new ArrayList<>(resultObjectList.stream()
                    .filter(r -> r.getScore() >= ragConfiguration.getPercentageCutOff() || r.getScore() >= cutoff)
                    .collect(Collectors.toList())));
            return searchResults;
        }
        else if(irrelevantFilterType == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.CLUSTER_NORMALIZED_BUCKET.ordinal()) {
            QueryContextClassifier.QueryContextLevel contextLevel = ragConfiguration.getQueryContextLevel();
            String serviceName = searchResults.getServiceName();

            // The cluster gap, the safety guard and, below, the bucket thresholds are read from
            // grid configuration on every call, falling back to the shown defaults; a non-numeric
            // value makes parseDouble throw.
            double clusterThreshold = Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-relative-gap-for-clustering", "0.25"));
            double minRawConfidence = Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-safety-guard", "0.1"));
            double sMax = resultObjectList.get(0).getScore();

            // The exclude flag is looked up per service by appending the service name to the key.
            boolean isExcludeLeastBucket = Boolean.parseBoolean(SearchGridUtil.getConfValue("vector-and-hybrid-exclude-least-bucket-" + serviceName, "false"));
            // When even the first, highest score is below the safety guard, no normalization is
            // done: every result gets normalized_score 0.0 and is split into keyword and vector
            // lists.
            if (sMax < minRawConfidence) {
                ArrayList<ResultObject> keywordResults = new ArrayList<>();
                ArrayList<ResultObject> prunedVectorResults = new ArrayList<>();

                for (ResultObject result : resultObjectList) {
                    result.addField("normalized_score", "0.0");
                    RerankerUtil.consolidateExprValue(result);
                    boolean isKeywordResult = RerankerUtil.isKeywordResult(result);
                    // Only LOW_CONTEXT keyword results get TOP here; everything else, including
                    // keyword results under other context levels, is marked LEAST.
                    result.addField("bucket_id", (contextLevel == QueryContextClassifier.QueryContextLevel.LOW_CONTEXT && isKeywordResult)
                            ? String.valueOf(SearchDFSConstants.RESULT_BUCKET.TOP.ordinal())
                            : String.valueOf(SearchDFSConstants.RESULT_BUCKET.LEAST.ordinal()));
                    if (isKeywordResult) {
                        keywordResults.add(result);
                    } else {
                        prunedVectorResults.add(result);
                    }
                }
                // With exclusion on, the vector results are dropped entirely and only the sorted
                // keyword results remain.
                if (isExcludeLeastBucket) {
                    Comparator<ResultObject> exprComparator = RerankerUtil.buildExprComparator();
                    keywordResults.sort(exprComparator);
                    LOGGER.log(Level.INFO, "CLUSTER_NORMALIZED_BUCKET: All results fell under safety guard (sMax={0} < minRawConfidence={1}). "
                            + "Excluded {2} LEAST bucket results from final results. Preserved {3} keyword results.",
                            new Object[]{sMax, minRawConfidence, prunedVectorResults.size(), keywordResults.size()});
                    searchResults.setResults(keywordResults);
                    searchResults.setNoOfResults(keywordResults.size());
                } else {
                    Comparator<ResultObject> exprComparator = RerankerUtil.buildExprComparator();
                    // LOW_CONTEXT keeps every keyword result ahead of the vector ones by sorting
                    // the two lists apart; otherwise the joined list is sorted as one, so the two
                    // kinds can interleave.
                    if (contextLevel == QueryContextClassifier.QueryContextLevel.LOW_CONTEXT) {
                        keywordResults.sort(exprComparator);
                        prunedVectorResults.sort(exprComparator);
                        searchResults.setResults(keywordResults);
                        searchResults.addResults(prunedVectorResults);
                    }
                    else {
                        searchResults.setResults(keywordResults);
                        searchResults.addResults(prunedVectorResults);
                        searchResults.getResults().sort(exprComparator);
                    }
                    LOGGER.log(Level.INFO, "CLUSTER_NORMALIZED_BUCKET: All results fell under safety guard (sMax={0} < minRawConfidence={1})."
                            + " {2} LEAST bucket results from final results.",
                            new Object[]{sMax, minRawConfidence, searchResults.getNoOfResults()});
                }
                return searchResults;
            }

            // The last entry's score serves only as the minimum for the min-max normalization
            // below.
            double sMin = resultObjectList.get(resultObjectList.size() - 1).getScore();
            int clusterSize = 1;
            // Counts the leading run of results whose drop from sMax, relative to sMax, is within
            // clusterThreshold, stopping at the first one outside. With sMax 0.8 and a threshold
            // of 0.25, a 0.65 score (0.1875) joins, and a following 0.5 score (0.375) ends the
            // run.
            for (int i = 1; i < resultObjectList.size(); i++) {
                double relativeDiff = (sMax - resultObjectList.get(i).getScore()) / sMax;
                if (relativeDiff <= clusterThreshold) {
                    clusterSize++;
                } else {
                    break;
                }
            }
            // When all scores are equal, the range falls back to sMin so the division below is not
            // by zero; the range == 0 check below then covers the case where every score is zero.
            double range = (sMax - sMin) == 0 ? sMin : sMax - sMin;


            double topThreshold = Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-top-bucket-threshold", "0.75"));
            double midThreshold = Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-mid-bucket-threshold", "0.35"));

            for (int i = 0; i < resultObjectList.size(); i++) {
                ResultObject result = resultObjectList.get(i);
                double score = result.getScore();
                RerankerUtil.consolidateExprValue(result);
                // Scores under the safety guard go to LEAST with normalized_score 0.0 before the
                // cluster check, so even a result inside the leading cluster can land there.
                if (score < minRawConfidence) {
                    result.addField("normalized_score", "0.0");
                    result.addField("bucket_id", String.valueOf(SearchDFSConstants.RESULT_BUCKET.LEAST.ordinal()));
                    continue;
                }

                // The leading cluster goes to TOP with normalized_score 1, whatever its min-max
                // position.
                if (i < clusterSize) {
                    result.addField("bucket_id", String.valueOf(SearchDFSConstants.RESULT_BUCKET.TOP.ordinal()));
                    result.addField("normalized_score", String.valueOf(1));
                }
                else{
                    // Min-max normalization against the whole list: with sMax 0.8, sMin 0.2 and a
                    // score of 0.5, the value is 0.5, which with the default thresholds of 0.75
                    // and 0.35 gives MEDIUM.
                    double normalizedScore = range == 0 ? 1.0 : (score - sMin) / range;
                    result.addField("normalized_score", String.valueOf(normalizedScore));

                    if(normalizedScore >= topThreshold){
                        result.addField("bucket_id", String.valueOf(SearchDFSConstants.RESULT_BUCKET.TOP.ordinal()));
                    }
                    else if( normalizedScore >= midThreshold){
                        result.addField("bucket_id", String.valueOf(SearchDFSConstants.RESULT_BUCKET.MEDIUM.ordinal()));

                    }
                    else{
                        result.addField("bucket_id", String.valueOf(SearchDFSConstants.RESULT_BUCKET.LEAST.ordinal()));
                    }
                }

            }
            // For LOW_CONTEXT, every keyword result is forced to TOP with normalized_score 1,
            // overriding any bucket set above, including a safety-guard LEAST.
            if (contextLevel == QueryContextClassifier.QueryContextLevel.LOW_CONTEXT) {
                int promotedCount = 0;
                for (ResultObject result : resultObjectList) {
                    if (RerankerUtil.isKeywordResult(result)) {
                        result.addField("bucket_id", String.valueOf(SearchDFSConstants.RESULT_BUCKET.TOP.ordinal()));
                        result.addField("normalized_score", String.valueOf(1));
                        promotedCount++;
                    }
                }
                if (promotedCount > 0) {
                    LOGGER.log(Level.INFO, "CLUSTER_NORMALIZED_BUCKET: LOW_CONTEXT - promoted {0} keyword results to TOP bucket.", promotedCount);
                }
            }
            List<ResultObject> topBucket = new ArrayList<>();
            List<ResultObject> midBucket = new ArrayList<>();
            List<ResultObject> leastBucket = new ArrayList<>();
            // Buckets are read back from the string field written above, and a missing bucket_id
            // counts as LEAST.
            for( ResultObject result : resultObjectList){
                String bucketStr = result.getValue("bucket_id");
                int bucket = bucketStr != null ? Integer.parseInt(bucketStr) : SearchDFSConstants.RESULT_BUCKET.LEAST.ordinal();
                if (bucket == SearchDFSConstants.RESULT_BUCKET.TOP.ordinal()){
                    topBucket.add(result);
                }
                else if(bucket == SearchDFSConstants.RESULT_BUCKET.MEDIUM.ordinal()) {
                    midBucket.add(result);
                }
                else{
                    leastBucket.add(result);
                }
            }

            Comparator<ResultObject> exprComparator = RerankerUtil.buildExprComparator();
            topBucket.sort(exprComparator);
            midBucket.sort(exprComparator);
            ArrayList<ResultObject> rearrangedResults = new ArrayList<>();
            rearrangedResults.addAll(topBucket);
            rearrangedResults.addAll(midBucket);
            // When the least bucket is excluded, the keyword results in it are still kept and
            // appended last.
            if(!isExcludeLeastBucket){
                leastBucket.sort(exprComparator);
                rearrangedResults.addAll(leastBucket);
            }
            else{
                List<ResultObject> keywordResultsInLeast = new ArrayList<>();
                for (ResultObject result : leastBucket) {
                    if (RerankerUtil.isKeywordResult(result)) {
                        keywordResultsInLeast.add(result);
                    }
                }
                if (!keywordResultsInLeast.isEmpty()) {
                    keywordResultsInLeast.sort(exprComparator);
                    rearrangedResults.addAll(keywordResultsInLeast);
                }
            }
            LOGGER.log(Level.INFO, "CLUSTER_NORMALIZED_BUCKET: TOP={0}, MEDIUM={1}, LEAST={2} ",
                    new Object[]{topBucket.size(), midBucket.size(), leastBucket.size()});
            searchResults.setResults(rearrangedResults);
            // This path, unlike the simpler strategies, also updates the result count to match the
            // rearranged list.
            searchResults.setNoOfResults(searchResults.getResults().size());
            return searchResults;
        }
        else{
            // Any type not matched above lands here, including NONE; the early return guarantees a
            // non-empty list, so the 0.0 fallback for the average is not reached.
            double meanScore = resultObjectList.stream()
                    .mapToDouble(ResultObject::getScore)
                    .average()
                    .orElse(0.0);
            if (irrelevantFilterType == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.MEAN.ordinal()) {
                ArrayList<ResultObject> finalResults = new ArrayList<>();
                for(ResultObject result: resultObjectList){
                    // Keeps results at or above the mean; for example, scores of 0.9, 0.6 and 0.0
                    // average 0.5, so the first two stay.
                    if(result.getScore() >= meanScore){
                        finalResults.add(result);
                    }
                }
                searchResults.setResults(finalResults);
                return searchResults;
            }
            else{
                ArrayList<ResultObject> finalResults = new ArrayList<>();
                for(ResultObject result: resultObjectList){
                    // A result must clear both the absolute floor and the mean, so this is never
                    // looser than MEAN alone.
                    if(result.getScore() >= ragConfiguration.getPercentageCutOff() && result.getScore() >= meanScore){
                        finalResults.add(result);
                    }
                }
                searchResults.setResults(finalResults);
                return searchResults;
            }
        }
    }

}
