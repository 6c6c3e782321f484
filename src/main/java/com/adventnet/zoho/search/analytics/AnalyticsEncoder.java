/*
 * Maps (type, string value) pairs to small integer codes and back, backed by the AnalyticsEncoder
 * table and fronted by two Guava caches of at most 10000 entries each. To encode, it first looks
 * for an existing row; failing that, it takes the highest code for the type plus one, or 1 for a
 * new type, and inserts it, retrying after a failed insert. To decode, it looks up the value for a
 * code and falls back to the code string itself. columnNameEnabledForNumericEncoding decides per
 * report column whether encoding applies, and encodeProto/decodeProto add and strip a one-byte
 * type tag.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnalyticsEncoder {

	private static final Logger LOGGER = Logger.getLogger(AnalyticsEncoder.class.getName());
	/**
	 * A cache miss runs the database lookup-or-insert at retry depth 0. A -1 returned by the
	 * loader is cached like any real code, so that pair keeps returning -1 until it is evicted.
	 */
	private static LoadingCache<Encoder, Integer> stringCache = CacheBuilder.newBuilder().maximumSize(10000).build(new CacheLoader<Encoder, Integer>(){
		public Integer load(Encoder o) throws Exception {
			return getEncodedValueDB(o,0);
		}	
	});

	/**
	 * Misses query the table, and the fallback of returning the code string itself is cached as
	 * well.
	 */
	private static LoadingCache<Decoder, String> valueCache = CacheBuilder.newBuilder().maximumSize(10000).build(new CacheLoader<Decoder, String>(){
		@Override
		public String load(Decoder key) throws Exception {
			// This key is type and encoded value. Return value based on the key
			return getDecodedValueFromDB(key); 
		}
	});

	private static HashMap<String, String> outputTableNameVSBaseTable = new HashMap<String, String>();
	/**
	 * Holds one helper instance per base table name, created by reflection the first time that
	 * table is asked about and reused afterwards.
	 */
	private static HashMap<String, DataProcessorHelper> baseTableVsDataProcessorHelper = new HashMap<String, DataProcessorHelper>();

	/**
	 * Reads the VALUE of the first row matching both type and code. For example, type "x" with
	 * code "7" and no matching row returns "7".
	 */
	private static String getDecodedValueFromDB(Decoder decoder) throws Exception{

		String type = decoder.type;
		String code = decoder.code;
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AnalyticsEncoder"));
		selectQuery.addSelectColumn(new Column("AnalyticsEncoder", "*"));
		Criteria typeCriteria = new Criteria(new Column("AnalyticsEncoder", "TYPE"),type,0);
		Criteria valueCriteria = new Criteria(new Column("AnalyticsEncoder", "ANALYTICS_CODE"),code,0);
		Criteria criteria = typeCriteria.and(valueCriteria);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty()){
			Row row =  dataObject.getRow("AnalyticsEncoder");
			String value = (String)row.get("VALUE");
			return value;
		}
		return code;
	}

	/**
	 * This flag makes the limit alert go out at most once per loaded class, across all types, not
	 * once per type.
	 */
	private static boolean sendAlertEmail = true;

	/**
	 * Checked failures inside the loader arrive wrapped in ExecutionException and become -1.
	 * Unchecked ones arrive as Guava's UncheckedExecutionException, which this catch does not
	 * handle.
	 */
	public static int getEncodedValue(String type,String value){
		try {

			return stringCache.get(new Encoder(type, value));
		} catch (ExecutionException e) {
			return -1;
		}
	}

	/**
	 * Returns null only when loading fails with a checked exception; an unknown code still comes
	 * back as its own string.
	 */
	public static String getDecodedValue(String type,String code){
		try {
			return valueCache.get(new Decoder(type, code));
		} catch (ExecutionException e) {
			return null;
		}
	}

	/**
	 * depth counts how many times this call has been re-entered after a failed insert.
	 */
	private static int getEncodedValueDB(Encoder e,int depth) throws Exception{

		String type = e.getType();
		String value = e.getValue();

		// An existing pair returns its stored code straight away, so only new pairs reach the
		// insert below.
		int code = getCodeFromDB(type, value);
		if(code != -1){
			return code;
		}else{
			Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AnalyticsEncoder"));
			selectQuery.addSelectColumn(new Column("AnalyticsEncoder", "*"));
			Criteria typeCriteria = new Criteria(new Column("AnalyticsEncoder", "TYPE"),type,0);
			selectQuery.setCriteria(typeCriteria);
			// A descending sort on ANALYTICS_CODE, cut to one row by the range, fetches only the
			// highest code already used for this type.
			SortColumn sortColumn = new SortColumn(new Column("AnalyticsEncoder", "ANALYTICS_CODE"), false);
			selectQuery.addSortColumn(sortColumn);
			selectQuery.setRange(new Range(0, 1));
			DataObject dataObject = persistence.get(selectQuery);
			
			if(!dataObject.isEmpty()){
				Row row =  dataObject.getRow("AnalyticsEncoder");
				// For example, if the highest existing code is 41, the new pair gets 42.
				code = (int) row.get("ANALYTICS_CODE");
				code++;
				// The first code to pass 1000, normally 1001, triggers the mail. The new code is
				// still assigned and stored.
				if(code > 1000 && sendAlertEmail){
					sendEmailAlert(e);
					sendAlertEmail = false;
				}
			}else{
				code = 1;
			}
		}
		// A failed insert, such as a duplicate code written by a concurrent caller, leads to a
		// full re-run that looks the pair up again. A row written meanwhile for the same value is
		// then found and reused.
		try{
			insertIntoDB(code,type,value);
			return code;
		}catch(Exception ex){
			// Depths 0 through 5 retry, so there are up to seven attempts with six one-second
			// pauses before giving up with -1.
			if(depth > 5){
				LOGGER.log(Level.SEVERE, "getting key retried 5 times failed returing -1",ex);
				return -1;
			}
			// The pause runs on the cache-loading thread, so other callers waiting on the same key
			// block during it too.
			Thread.sleep(1000);
			LOGGER.log(Level.INFO, "Primary key value exception may occured",ex);
			return getEncodedValueDB(e,depth+1);
		}

	}
	private static void sendEmailAlert(Encoder e) {
		// The recipient comes from the ERROR_NOTIFY_EMAIL system property.
		String errorMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
		String content = "Encoder limit crossed for type "+e.type+" with value "+e.value;
		String encoder_limit_crossed = "Encoder Limit Crossed";
		String encoder_value = "Encoder value";
		MailUtil.sendEmail(errorMailId,encoder_limit_crossed,content,encoder_value);
	}

	/**
	 * Adds a single row, and any exception from the add propagates to getEncodedValueDB, which
	 * decides whether to retry.
	 */
	private static void insertIntoDB(int code,String type,String value) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
		DataObject dataObject = persistence.constructDataObject();
		Row row = new Row("AnalyticsEncoder");
		row.set("ANALYTICS_CODE", code);
		row.set("TYPE", type);
		row.set("VALUE", value);
		dataObject.addRow(row);
		persistence.add(dataObject);
	}

	/**
	 * -1 means the pair is absent. Assigned codes start at 1, so -1 never clashes with a real
	 * code.
	 */
	private static int getCodeFromDB(String type, String value) throws Exception{
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AnalyticsEncoder"));
		selectQuery.addSelectColumn(new Column("AnalyticsEncoder", "*"));
		Criteria typeCriteria = new Criteria(new Column("AnalyticsEncoder", "TYPE"),type,0);
		Criteria valueCriteria = new Criteria(new Column("AnalyticsEncoder", "VALUE"),value,0);
		Criteria criteria = typeCriteria.and(valueCriteria);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty()){
			Row row =  dataObject.getRow("AnalyticsEncoder");
			int code = (int) row.get("ANALYTICS_CODE");
			return code;
		}
		return -1;
	}

	/**
	 * Returns true, meaning encoding applies, whenever no query row exists for the output table or
	 * no helper is registered for its template table. Otherwise it returns true only if the column
	 * is one of the helper's listed fields.
	 */
	public static boolean columnNameEnabledForNumericEncoding(String outputTableName, String columnName) throws Exception{
		String baseTableName;
		// The name map is checked first; on a miss, the template table is read from the report's
		// AnalyticsQueryTable row.
		if(outputTableNameVSBaseTable.containsKey(outputTableName)){
			baseTableName = outputTableNameVSBaseTable.get(outputTableName);
		}else{
			Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AnalyticsQueryTable"));
			selectQuery.addSelectColumn(new Column("AnalyticsQueryTable", "*"));
			Criteria criteria = new Criteria(new Column("AnalyticsQueryTable", "REPORTS_TABLE_NAME"),outputTableName,0);
			selectQuery.setRange(new Range(0, 1));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if(dataObject.isEmpty()){
				return true;
			}
			Row row = dataObject.getRow("AnalyticsQueryTable");
			// The TEMPLATE_TABLE column serves as the base table that picks the processor helper.
			baseTableName = (String)row.get("TEMPLATE_TABLE");
		}
		// Table names are compared ignoring case, and the matched processor class is built with
		// its no-argument constructor. If no table matches, nothing is stored, so the scan repeats
		// on every later call for that name.
		if(!baseTableVsDataProcessorHelper.containsKey(baseTableName)){
			List<AnalyticsTable> tableDetails = AnalyticsUtil.getTableDetails();
			for(AnalyticsTable analyticsTable : tableDetails){
				if(analyticsTable.tableName.equalsIgnoreCase(baseTableName)){
					Class<?> aClass = Class.forName(analyticsTable.processorClassName);
					DataProcessorHelper dataProcessorHelper = (DataProcessorHelper) aClass.newInstance();
					baseTableVsDataProcessorHelper.put(baseTableName, dataProcessorHelper);
				}
			}
		}
		DataProcessorHelper dataProcessorHelper = baseTableVsDataProcessorHelper.get(baseTableName);
		if(dataProcessorHelper != null){
			String[] fieldsEnabledForNumericEncoding = dataProcessorHelper.getFieldsEnabledForNumericEncoding();
			// The match ignores case. For example, fields {"query","module"} with column "QUERY"
			// gives true.
			return Arrays.stream(fieldsEnabledForNumericEncoding).anyMatch(x -> columnName.equalsIgnoreCase(x));
		}
		return true;
	}


	/**
	 * The cache key for encoding. hashCode concatenates type and value, so ("ab","c") and
	 * ("a","bc") share a hash but equals still tells them apart.
	 */
	public static class Encoder{
		String type;
		String value;
		public Encoder(String type,String value){
			this.type = type;
			this.value = value;
		}
		public String getType(){ return type; }
		public String getValue(){ return value; }
		public int hashCode(){
			return (type+value).hashCode();
		}
		public boolean equals(Object o){
			if(!(o instanceof Encoder)){
				return false;
			}
			Encoder encoder = (Encoder)o;
			return (encoder.type.equals(this.type) && encoder.value.equals(this.value));
		}
	}

	/**
	 * The cache key for decoding, built the same way as Encoder but from the type and code.
	 */
	public static class Decoder{
		String type;
		String code;
		public Decoder(String type,String code){
			this.type = type;
			this.code = code;
		}
		public int hashCode(){
			return (type+code).hashCode();
		}
		public boolean equals(Object o){
			if(!(o instanceof Decoder)){
				return false;
			}
			Decoder decoder = (Decoder)o;
			return (decoder.type.equals(this.type) && decoder.code.equals(this.code));
		}
	}

	/**
	 * Returns a new array one byte longer, with the tag first. For example, type 3 and {10,20}
	 * give {3,10,20}.
	 */
	public static byte[] encodeProto(byte type,byte[] message){
		byte[] newMessage = new byte[message.length+1];
		System.arraycopy(message, 0, newMessage, 1, message.length);
		newMessage[0] = type;
		return newMessage;
	}

	/**
	 * Drops the first byte and discards it. An empty input makes the length -1, which throws
	 * NegativeArraySizeException.
	 */
	public static byte[] decodeProto(byte[] message){
		byte[] newMessage = new byte[message.length-1];
		System.arraycopy(message, 1, newMessage, 0, newMessage.length);
		return newMessage;
	}
}
