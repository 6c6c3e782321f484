/*
 * Turns a serialized search-stat protobuf message into derived analytics fields for a
 * data-collection pipeline. getParsedMessage decodes the bytes. processMessage adds a word count,
 * a bitmask query type and the query length when a query exists, plus a country code from the
 * remote IP. The remaining methods fix the target table, the primary-key name, the module name and
 * which string fields get numeric encoding. Geo-location mapping follows the
 * ip-location-enabled-search setting, and the data is never customer specific.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.analytics.messages.SearchStat;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class SearchStatsProcessor implements DataProcessorHelper {


    /**
     * Names returned by getFieldsEnabledForNumericEncoding; the same array instance is handed out
     * on every call.
     */
    private static final String[] FIELDS_ENABLED_FOR_ENCODING = {"service_name", "country_code", "search_sub_type", "browser_name", "os", "device_type"};

    /**
     * Builds a bitmask by OR-ing one classification per word. The checks run in a fixed order and
     * the first nonzero result wins, so a word recognised as a stopword is never tested as an IP,
     * number or name. Blank words add nothing, and a query whose words match no check yields 0.
     */
    private int getType(String[] words) {
        int type = 0;
        for (String word : words) {
            word = word.trim();
            if (word.length() > 0) {
                long querytype = QueryTypeIdentificationUtil.isStopword(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isIP(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isCurrency(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isFormattedNumber(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isPhone(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isDomain(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isEMAIL(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isNumeric(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.checkPresenceInDictionary(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.getGeoType(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.getName(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isAlpha(word);
                if (querytype != 0) {
                    type |= querytype;
                    continue;
                }
                querytype = QueryTypeIdentificationUtil.isAlphaNum(word);
                if (querytype != 0) {
                    type |= querytype;
                }
            }
        }
        return type;
    }

    @Override
    public boolean isGeoLocationMappingInvolved() {
        // Defaults to false when the setting is absent.
        boolean isGeoLocationEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("ip-location-enabled-search", "false"));
        return isGeoLocationEnabled;
    }

    @Override
    public boolean isCustomerSpecific() {
        return false;
    }

    @Override
    public HashMap processMessage(GeneratedMessageV3 generatedMessage) {

        SearchStat.SearchStatMessage message = (SearchStat.SearchStatMessage) generatedMessage;

        HashMap map = new HashMap();

        if (message.hasQuery()) {
            int endIndex;
            String query = message.getQuery();
            // Removes exactly one trailing asterisk, since lastIndexOf here finds the final
            // character: "invoice**" becomes "invoice*". query_length is measured after this.
            if (query.endsWith("*")) {
                endIndex = query.lastIndexOf("*");
                query = query.substring(0, endIndex);
            }
            // Splitting on single spaces keeps empty words, so "a  b" counts 3 words and an empty
            // query counts 1; getType skips these blank words.
            String[] words = query.split(" ");
            map.put("no_of_words", words.length);
            map.put("query_type", getType(words));
            map.put("query_length", query.length());
        }
        
        if(message.hasRemoteIp()){
           // country_code is added only when the message carries an IP, so a message with neither
           // query nor IP yields an empty map.
           map.put("country_code", AnalyticsUtil.getLocationFromIp(message.getRemoteIp()));
        }
        return map;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding() {
        return FIELDS_ENABLED_FOR_ENCODING;
    }

    @Override
    public String getPKFieldName() {
        return "ID";
    }

    @Override
    public String getTableName() {
        return "SearchChangesHourlyData";
    }

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] data) throws InvalidProtocolBufferException {
        return SearchStat.SearchStatMessage.parseFrom(data);
    }

    @Override
    public String getModuleName() {
        return "zohosearch";
    }
}
