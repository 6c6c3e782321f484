/*
 * Holds a forecast request: the shared inputs in StatisticsInput, the group-by that forms the date
 * buckets and how many further points to produce.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * Forecast of the next forecastPoints date buckets of the measure (ForecastReducer).
 */
public class ForecastStatistics extends StatisticsInput implements AggregatorProvider {

    private final GroupByAggregator aggregator;
    /**
     * Taken as given; the constructor does not check it for zero or negative values.
     */
    private final int forecastPoints;

    public ForecastStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator, int forecastPoints) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
        this.forecastPoints = forecastPoints;
    }

    public int getForecastPoints() {
        return forecastPoints;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
