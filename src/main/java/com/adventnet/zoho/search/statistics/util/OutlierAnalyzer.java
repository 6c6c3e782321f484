/*
 * Flags unusual entries in a map of named values and reports them as JSON. analyze computes the
 * mean, the population standard deviation, skewness and kurtosis once. It then picks one detector:
 * z-score, IQR or MAD, chosen from those statistics when AUTO is requested. Each detector compares
 * every entry against the shared threshold and tags flagged entries HIGH or LOW. The result holds
 * a summary with counts, the method used and the shape statistics, plus an array of the flagged
 * entries.
 */
package com.adventnet.zoho.search.statistics.util;

import com.adventnet.zoho.search.statistics.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutlierAnalyzer {

    private final Map<String, Double> data;
    /**
     * The meaning of the threshold depends on the method: a z-score cutoff, a modified z-score
     * cutoff for MAD, or the multiple of the interquartile range used to place the IQR fences.
     */
    private final double threshold;

    public OutlierAnalyzer(Map<String, Double> data, double threshold) {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("Data map cannot be null or empty");
        }
        // The map is stored as given, so later changes to it are seen by analyze.
        this.data = data;
        this.threshold = threshold;
    }

     public JSONObject analyze(Type.OutlierMethods outlierMethod) {
        List<Double> values = new ArrayList<>(data.values());
        int n = values.size();

        double mean = mean(values);
        double sd = stddev(values, mean);
        double skew = skewness(values, mean, sd);
        double kurt = kurtosis(values, mean, sd);

        if (outlierMethod == Type.OutlierMethods.AUTO) {
            // AUTO is replaced before reporting, so the summary's method field names the detector
            // that actually ran.
            outlierMethod = chooseMethod(skew, kurt, sd, n);
        }

        List<Outlier> outliers;
        switch (outlierMethod) {
            case Z_SCORE:
                outliers = detectZScore(data, mean, sd);
                break;
            case IQR:
                outliers = detectIQR(data);
                break;
            case MAD:
            default:
                outliers = detectMAD(data);
                break;
        }

        JSONObject summary = new JSONObject()
            .put("evaluatedCount", data.size())
            .put("outlierCount", outliers.size())
            .put("method", outlierMethod.toString())
            .put("skewness", skew)
            .put("kurtosis", kurt);

        JSONArray outlierArray = new JSONArray();
        for (Outlier o : outliers) {
            JSONObject outlierObj = new JSONObject();
            outlierObj.put("id", o.id);
            outlierObj.put("value", o.value);
            outlierObj.put("type", o.type);
            outlierArray.put(outlierObj);
        }

        JSONObject result = new JSONObject();
        result.put("summary", summary);
        result.put("outliers", outlierArray);

        return result;
    }
    
    // Z-score for near-normal data, IQR for strongly skewed data, MAD otherwise or for small samples
    private Type.OutlierMethods chooseMethod(double skew, double kurt, double sd, int n) {
        // With fewer than 8 values, or all values equal, the moment estimates are unreliable or
        // degenerate, so the median-based method is used.
        if (n < 8 || sd == 0) return Type.OutlierMethods.MAD;
        // The kurtosis is compared with 3 because kurtosis() returns plain kurtosis rather than
        // excess. For example, skew 0.2 and kurtosis 3.4 select Z_SCORE.
        if (Math.abs(skew) < 0.5 && Math.abs(kurt - 3) < 1) return Type.OutlierMethods.Z_SCORE;
        if (Math.abs(skew) > 1) return Type.OutlierMethods.IQR;
        return Type.OutlierMethods.MAD;
    }

    private List<Outlier> detectMAD(Map<String, Double> data) {
        List<Double> values = new ArrayList<>(data.values());
        double med = median(values);
        List<Double> deviations = new ArrayList<>();
        for (Double value : values) deviations.add(Math.abs(value - med));
        double mad = median(deviations);

        List<Outlier> outliers = new ArrayList<>();
        for (Map.Entry<String, Double> e : data.entrySet()) {
            // modified z-score
            double mz = 0.6745 * (e.getValue() - med) / (mad == 0 ? 1e-9 : mad);
            if (Math.abs(mz) > threshold)
                outliers.add(new Outlier(e.getKey(), e.getValue(), mz > 0 ? "HIGH" : "LOW"));
        }
        return outliers;
    }

    private List<Outlier> detectIQR(Map<String, Double> data) {
        List<Double> values = new ArrayList<>(data.values());
        Collections.sort(values);
        // Uses nearest-rank percentiles on the sorted copy. For 10 values, q1 is the 3rd smallest
        // (ceil 2.5) and q3 is the 8th (ceil 7.5).
        double q1 = percentile(values, 25), q3 = percentile(values, 75);
        double iqr = q3 - q1;
        double lower = q1 - threshold * iqr, upper = q3 + threshold * iqr;

        List<Outlier> outliers = new ArrayList<>();
        for (Map.Entry<String, Double> e : data.entrySet()) {
            double value = e.getValue();
            if (value < lower)
                outliers.add(new Outlier(e.getKey(), value, "LOW"));
            if (value > upper)
                outliers.add(new Outlier(e.getKey(), value, "HIGH"));
        }
        return outliers;
    }

    private List<Outlier> detectZScore(Map<String, Double> data, double mean, double sd) {
        List<Outlier> outliers = new ArrayList<>();
        // A zero deviation means every value equals the mean, so each z is 0 and nothing is
        // flagged. The substitution only avoids 0/0 producing NaN.
        sd = sd == 0 ? 1e-9 : sd;
        for (Map.Entry<String, Double> e : data.entrySet()) {
            double z = (e.getValue() - mean) / sd;
            if (Math.abs(z) > threshold)
                outliers.add(new Outlier(e.getKey(), e.getValue(), z > 0 ? "HIGH" : "LOW"));
        }
        return outliers;
    }

    private double mean(List<Double> values) {
        double sum = 0;
        for (double v : values) sum += v;
        return sum / values.size();
    }

    private double stddev(List<Double> values, double mean) {
        double sum = 0;
        for (double v : values) sum += Math.pow(v - mean, 2);
        // Divides by n, not n-1, giving the population deviation that skewness and kurtosis then
        // rescale.
        return Math.sqrt(sum / values.size());
    }

    private double median(List<Double> values) {
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int n = sorted.size();
        // For an even count the two middle values are averaged. For example, [1,2,4,9] gives
        // (2+4)/2 = 3.
        return (n % 2 == 0) ? (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2.0 : sorted.get(n / 2);
    }

    // expects values sorted ascending
    private double percentile(List<Double> values, double p) {
        int index = (int) Math.ceil(p / 100.0 * values.size());
        // Clamping keeps p near 0 from giving index -1 and p at 100 within bounds.
        return values.get(Math.max(0, Math.min(index - 1, values.size() - 1)));
    }

    private double skewness(List<Double> values, double mean, double sd) {
        int n = values.size();
        // Returns 0 for fewer than 3 values or constant data, where the adjusted formula would
        // divide by zero.
        if (n < 3 || sd == 0) return 0.0;
        double sum = 0.0;
        for (double v : values) sum += Math.pow((v - mean) / sd, 3);
        return (sum * n) / ((double) (n - 1) * (n - 2));
    }

    // returns kurtosis (not excess), so a normal distribution gives about 3
    private double kurtosis(List<Double> values, double mean, double sd) {
        int n = values.size();
        // Returns 3, the value for a normal distribution, when fewer than 4 values or zero spread
        // make the formula undefined.
        if (n < 4 || sd == 0) return 3.0;
        double sum = 0.0;
        for (double v : values) sum += Math.pow((v - mean) / sd, 4);
        double part1 = ((double) n * (n + 1) * sum) / ((double) (n - 1) * (n - 2) * (n - 3));
        double part2 = (3.0 * (n - 1) * (n - 1)) / ((double) (n - 2) * (n - 3));
        // part1 minus part2 is the sample excess kurtosis. Adding 3 converts it to the plain
        // kurtosis that chooseMethod expects.
        return part1 - part2 + 3;
    }
}
