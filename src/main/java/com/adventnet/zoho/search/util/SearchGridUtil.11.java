package com.adventnet.zoho.search.util;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMProxy;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.parser.ZipBombFoundException;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.zoho.conf.Configuration;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONObject;

public class SearchGridUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());
    private static HashMap serviceMultiGridEnabledMap = null;
    private static HashSet<String> deltaServicesList;
    private static DataBase dataBase;

    public static String getOauth(String clientId, String clientSecret, String refreshToken, String accountsUrl, SearchGridConstants.OAUTH_TYPE type, boolean isExternalProxyEnabled) throws Exception{
        checkCredentialsValidity(clientId, clientSecret, accountsUrl, refreshToken, type);
        Row row = getOauthRow(type);
        if (row == null){
            // The first call for a type inserts the row. Later refreshes update that row by TYPE,
            // so each type keeps at most one row written by this class.
            String accessToken = generateNewOauth(accountsUrl, refreshToken, clientId, clientSecret, isExternalProxyEnabled);
            addOAuthInDB(refreshToken, accessToken, type);        
            LOGGER.log(Level.INFO,"In AUTH_TOKEN_CREATION, Access token is created and added Success ");
            return accessToken;
        }
        else{
            // EXPIRES_IN holds an absolute epoch time in milliseconds, not a duration. A token
            // whose expiry equals the current time counts as expired.
            long expiryTime = (Long)row.get("EXPIRES_IN");
            if(expiryTime <= System.currentTimeMillis()){
                //Create New OAuth
                String accessToken = generateNewOauth(accountsUrl, refreshToken, clientId, clientSecret, isExternalProxyEnabled);
                if(accessToken != null) {
                    updateAccessToken(accessToken, type);
                    LOGGER.log(Level.INFO,"In AUTH_TOKEN_CREATION, Access token is updated ");
                    return accessToken;
                } else {
                    throw new Exception("Access token generated is null");
                }
            }
            return (String) row.get("ACCESS_TOKEN");
        }
    }

    private static void checkCredentialsValidity(String clientId, String clientSecret, String accountsUrl, String refreshToken, SearchGridConstants.OAUTH_TYPE type) throws Exception{
        if (clientId == null || clientId.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== ClientId is empty ===");
            throw new Exception("OAUTH CLIENT NOT CONFIGURED");
        }
        else if (clientSecret == null || clientSecret.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== ClientSecret is empty ===");
            throw new Exception("OAUTH CLIENT NOT CONFIGURED");
        }
        else if (accountsUrl == null || accountsUrl.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== Accounts URL is empty ===");
            throw new Exception("ACCOUNTS URL NOT CONFIGURED");
        }
        else if (refreshToken == null || refreshToken.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== Refresh Token is empty ===");
            throw new Exception("REFRESH TOKEN NOT CONFIGURED");
        }
        else if (type == null){
            LOGGER.log(Level.SEVERE, "=== OAUTH_TYPE is not configured ===");
            throw new Exception("OAUTH_TYPE NOT CONFIGURED");
        }
    }

    private static String generateNewOauth(String accountsUrl, String refreshToken, String clientId, String clientSecret, boolean isExternalProxyEnabled) throws Exception{
        String requestURL = accountsUrl + "/oauth/v2/token?refresh_token="+refreshToken+"&grant_type=refresh_token&client_id="+clientId+"&client_secret="+clientSecret;
        try{
            // The query string carries the refresh token and client secret, so only the base path
            // is logged.
            LOGGER.log(Level.INFO, "In generateNewOauth, Request URL :: {0}",accountsUrl + "/oauth/v2/token");

            String proxyUserName;
            String proxyHost;
            int proxyPort;
            String proxyPassword;

            if(isExternalProxyEnabled){
                proxyUserName = Configuration.getString("zcp.external.proxy.username");
                proxyHost = Configuration.getString("zcp.external.proxy.primary.server", "external-proxy");
                proxyPort = Configuration.getInteger("zcp.external.proxy.port", 3128);
                proxyPassword = Configuration.getString("zcp.external.proxy.password");

                LOGGER.log(Level.INFO, "In generateNewOauth, External Proxy is configured, Username :: {0}, Host :: {1}, Port :: {2}", new Object[]{proxyUserName, proxyHost, proxyPort});
            }
            else{
                proxyUserName = Configuration.getString("com.zoho.sas.proxy.username");
                proxyHost = Configuration.getString("com.zoho.sas.proxy.server.primary");
                proxyPort = Configuration.getInteger("com.zoho.sas.proxy.port");
                proxyPassword = Configuration.getString("com.zoho.sas.proxy.password");

                LOGGER.log(Level.INFO, "In generateNewOauth, SAS Proxy is configured, Username :: {0}, Host :: {1}, Port :: {2}", new Object[]{proxyUserName, proxyHost, proxyPort});
            }

            // The password and user name must be effectively final, because the anonymous
            // Authenticator below captures them.
            String finalProxyPassword = com.adventnet.sas.provisioning.Configuration.checkAndDecrypt(proxyPassword);
            Authenticator clientAuthenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {

                    // Only proxy challenges get credentials. A challenge from the accounts server
                    // itself gets null.
                    if (getRequestorType() == RequestorType.PROXY) {
                        return new PasswordAuthentication(proxyUserName, finalProxyPassword.toCharArray());
                    }
                    return null;
                }
            };
            HttpClient httpClient = HttpClient.newBuilder()
                .proxy(ProxySelector.of(new InetSocketAddress(proxyHost, proxyPort)))
                .authenticator(clientAuthenticator)
                .connectTimeout(Duration.ofMillis(5000))
                .build();

            HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(URI.create(requestURL))
                .timeout(Duration.ofMillis(5000))
                .POST(HttpRequest.BodyPublishers.noBody())
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", "Java")
                .build();

            // The status code is only logged. Whether the call succeeded is decided by the body
            // alone.
            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            int responseCode = httpResponse.statusCode();
            LOGGER.log(Level.INFO, "In generateNewOauth, Response Code :: {0}", responseCode);
    
            String response = httpResponse.body();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("error"))
                {
                    throw new Exception(jsonObject.getString("error"));
                }
                Object accessTokenObj = jsonObject.get("access_token");
                return accessTokenObj.toString();
            } catch (Exception ex){
                LOGGER.log(Level.SEVERE, "In AUTH_TOKEN_CREATION, Exception while printing response :: {0}, Exception :: {1}",new Object[]{response, ex});
                throw new Exception("OAuth API Error");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "In AUTH_TOKEN_CREATION, ==== Exception while generating new OAuth Access Token ::: {0} ====",new Object[]{e});
            throw e;
        }
    }

    private static Row getOauthRow(SearchGridConstants.OAUTH_TYPE type) throws Exception{
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("PersistenceLite", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("OAuthTable"));
            selectQuery.addSelectColumn(new Column("OAuthTable", "*"));
            Criteria criteria = new Criteria(new Column("OAuthTable", "TYPE"), type.getTypeInt(), QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            // Null tells the caller that no token is stored yet for this type. If more than one
            // row matches, the first is used.
            if(dataObject.isEmpty()) {
                return null;
            }
            else {
                return dataObject.getRow("OAuthTable");
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"In AUTH_TOKEN_CREATION, Exception while getting OAuth from table ", e);
            throw e;
        }
    }

    private static void addOAuthInDB(String refreshToken, String accessToken, SearchGridConstants.OAUTH_TYPE type) throws Exception{
        try {
            Row row = new Row("OAuthTable");
            row.set("REFRESH_TOKEN", refreshToken);
            row.set("ACCESS_TOKEN", accessToken);
            //Stored expiry is 59 minutes from now.
            row.set("EXPIRES_IN", System.currentTimeMillis() + 3540000L);
            row.set("TYPE", type.getTypeInt());
            Persistence persistence = (Persistence) BeanUtil.lookup("PersistenceLite", "searchdb");
            DataObject dataObject = persistence.constructDataObject();
            dataObject.addRow(row);
            persistence.add(dataObject);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"In AUTH_TOKEN_CREATION, Exception while adding OAuth in table ", e);
            throw e;
        }
    }

    private static void updateAccessToken(String accessToken, SearchGridConstants.OAUTH_TYPE type) throws Exception{
        try{
            Persistence persistence = (Persistence) BeanUtil.lookup("PersistenceLite", "searchdb");
            UpdateQuery updateQuery = new UpdateQueryImpl("OAuthTable");
            Criteria criteria = new Criteria(new Column("OAuthTable", "TYPE"), type.getTypeInt(), QueryConstants.EQUAL);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("ACCESS_TOKEN",accessToken);
            // This uses the same 59-minute window as the insert: 3540000 ms = 59 × 60 × 1000.
            updateQuery.setUpdateColumn("EXPIRES_IN",System.currentTimeMillis() + 3540000L);
            persistence.update(updateQuery);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while updating access token OAuth ", e);
            throw e;
        }
    }


    /**
     * Verifies the size and number of entries in a ZIP file to prevent zip bomb attacks.
     * This method checks the total size and number of entries in a ZIP file, throwing
     * a ZipBombFoundException if the file exceeds configured limits.
     *
     * @param dfsBufferedInputStream the input stream containing the ZIP file
     * @throws ZipBombFoundException if the ZIP file exceeds size limits or contains too many entries
     */
    public static void verifyZipFileSizeAndEntries(BufferedInputStream dfsBufferedInputStream) throws ZipBombFoundException {

        boolean isZipBombValidationEnabled = Boolean.parseBoolean(getConfValue("is-zip-bomb-validation-enabled", "false"));

		if(!isZipBombValidationEnabled) {
			return;
		}
        // Marking with Integer.MAX_VALUE lets the finally block rewind over the whole archive,
        // however much of it the scan reads, so the caller gets the stream back at its start. The
        // ZipInputStream is not closed, since closing it would also close the wrapped stream.
        dfsBufferedInputStream.mark(Integer.MAX_VALUE);
        ZipInputStream zipInputStream = new ZipInputStream(dfsBufferedInputStream);
        try {
            // The defaults allow 10000 file entries, 5242880 bytes (5 MiB) per entry whose size is
            // not declared, and 524288000 bytes (500 MiB) in total.
            int MAX_ZIP_ENTRIES = Integer.parseInt(getConfValue("max-zip-entries", "10000"));
            long MAX_ENTRY_SIZE = Long.parseLong(getConfValue("max-zip-entry-size", "5242880"));
            long MAX_TOTAL_UNCOMPRESSED_SIZE = Long.parseLong(getConfValue("max-total-unzip-size", "524288000"));

            long totalUncompressedSize = 0;
            int entryCount = 0;
            byte[] buffer = new byte[1024];
            ZipEntry entry;

            while ((entry = zipInputStream.getNextEntry()) != null) {

                // Directory entries are skipped, so they count toward neither the entry limit nor
                // the total size.
                if (entry.isDirectory()) {
                    continue;
                }

                entryCount++;
                if (entryCount > MAX_ZIP_ENTRIES) {
                    LOGGER.log(Level.SEVERE,"entry count exceeded maximum {0}", new Object[] {MAX_ZIP_ENTRIES});
                    throw new ZipBombFoundException("entry count exceeded maximum", 45);
                }

                // A size of -1 means the header does not give it. Only then are the bytes counted
                // by reading, and only then is MAX_ENTRY_SIZE applied. A declared size is taken as
                // given.
                long entrySize = (entry.getSize() == -1) 
                    ? getEntrySize(zipInputStream, buffer, MAX_ENTRY_SIZE)
                    : entry.getSize();

                totalUncompressedSize += entrySize;
                if (totalUncompressedSize > MAX_TOTAL_UNCOMPRESSED_SIZE) {
                    LOGGER.log(Level.SEVERE,"total zip size exceeded maximum : {0}", new Object[] { MAX_TOTAL_UNCOMPRESSED_SIZE });
                    throw new ZipBombFoundException("total zip size exceeded maximum", 45);
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,"total zip size exceeded maximum, Possible zip bomb detected ", e);
            throw new ZipBombFoundException("total zip size exceeded maximum", 45);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in validating zip file",e);
            throw e;
        } finally {
            try {
                dfsBufferedInputStream.reset();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING,"Failed to close ZipInputStream",ex);
            }
        }
    }

    /**
     * Calculates the size of a single entry in the ZIP file.
     * This method reads the entry and accumulates its size while checking against
     * the maximum allowed size limit.
     *
     * @param zipInputStream the ZIP input stream
     * @param buffer the buffer used for reading data
     * @param MAX_ENTRY_SIZE the maximum allowed size for a single entry
     * @return the calculated size of the entry in bytes
     * @throws IOException if an I/O error occurs
     * @throws ZipBombFoundException if the entry size exceeds the maximum allowed size
     */
    private static long getEntrySize(ZipInputStream zipInputStream, byte[] buffer, long MAX_ENTRY_SIZE) throws IOException , ZipBombFoundException{
        long entrySize = 0;
        int bytesRead;

        // This reads the rest of the current entry only, and counts decompressed bytes. It fails
        // on the first read that passes the limit, not after the whole entry is read.
        while ((bytesRead = zipInputStream.read(buffer)) != -1) {
            entrySize += bytesRead;
            if (entrySize > MAX_ENTRY_SIZE) {
                LOGGER.log(Level.SEVERE,"Zip entry size exceeded maximum {0}", new Object[] { MAX_ENTRY_SIZE });
                throw new ZipBombFoundException("Zip entry size exceeded maximum", 45);
            }
        }
        return entrySize;
    }

    public static boolean isZohoCorpUser(long zuid) throws Exception {
		// The default "0" turns the check off, because a match needs a configured id above zero. A
		// ZOID of -1 never matches.
		long zohoOrgId = Long.parseLong(SearchGridUtil.getConfValue("zohocorp-org-id", "0"));
		long uOrgID = IAMProxy.getInstance().getUserAPI().getUser(zuid).getZOID();
		if(uOrgID != -1 && zohoOrgId > 0)
		{
			if(uOrgID == zohoOrgId)
			{
				return true;
			}
		}
        return false;
    }

    public static HashMap<String, Integer>  getDeltaServiceCleanupThreadCount() {

        HashMap<String, Integer> cleanupThreadCountVsServiceMap = new HashMap<>();

        if(!deltaServicesList.isEmpty()) {
            for(String deltaService : deltaServicesList) {
                try {
                    // Each delta service defaults to 1 cleanup thread per server. If a value
                    // cannot be parsed, the failure is logged and that service is left out of the
                    // returned map.
                    int threadCount = Integer.parseInt(SearchMigrationUtil.getConfValue(deltaService+"-cleanup-thread-count-per-server","1"));
                    cleanupThreadCountVsServiceMap.put(deltaService, threadCount);
                } catch(Exception ex) {
                    String expMsg = "Exception while getting deltaService cleanup thread count for deltaService:"+deltaService+" expMsg: "+ex.getMessage();
                    LOGGER.log(Level.SEVERE, expMsg, ex);
                }
            }
        }

        return cleanupThreadCountVsServiceMap;
    }

    
    public static boolean isVectorizationRequiredForStoreName(String serviceName,String storeName) throws Exception {
        // This is true only for a vector-involved service where either both store-name checks pass
        // or a full re-index has started for the account.
        return VectorizerUtil.isVectorInvolvedService(serviceName) 
        && (( LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName,storeName,2)
        && LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName,storeName,3) )
        || LuceneMigrationUtil.isFullReindexStartedForVectorScheduledAccount(serviceName,storeName)); // full re-index
    }

    public static void checkAndAppendSortColumn(SelectQuery selectQuery,String tableName) throws Exception {
        // The sort is added only for MSSQL and only when the query has none. It orders ascending
        // by the first primary-key column, so composite keys are sorted by that column alone.
        if(dataBase!=null && dataBase==DataBase.MSSQL) {
			List<SortColumn> sortColumns = selectQuery.getSortColumns();
			if(sortColumns==null || sortColumns.size()==0) {
				TableDefinition tabDef =  com.adventnet.zoho.search.util.DBUtil.getTableDefination(tableName,"zohosearch");
				List<String> columnList = tabDef.getPrimaryKey().getColumnList();
				String pkColumnName = columnList.get(0);
				selectQuery.addSortColumn(new SortColumn(tableName,pkColumnName,true));
			}
        }
    }

    public static void checkAndAppendSortColumn(DeleteQuery deleteQuery,String tableName) throws Exception {
        if(dataBase!=null && dataBase==DataBase.MSSQL) {
			List<SortColumn> sortColumns = deleteQuery.getSortColumns();
			if(sortColumns==null || sortColumns.size()==0) {
				TableDefinition tabDef =  com.adventnet.zoho.search.util.DBUtil.getTableDefination(tableName,"zohosearch");
				List<String> columnList = tabDef.getPrimaryKey().getColumnList();
				String pkColumnName = columnList.get(0);
				deleteQuery.addSortColumn(new SortColumn(tableName,pkColumnName,true));
			}
        }
    }

    public static String getDFSBlockIdStoreTableName(String serviceName) {
        // The name must match "workgraph" exactly, including case. A null serviceName throws
        // NullPointerException.
        return serviceName.equals("workgraph") ? "WorkGraphDFSBlockIDStore" : "DFSBlockIDStore";
    }

    /**
     * Only services that are currently indexing-enabled are refreshed. Entries for other services
     * keep their earlier values.
     */
    public static void updateMutiGridProp() throws Exception {
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        List<String> indexingEnbaledServices = getIndexingEnabledServices();
        for (String serviceName : indexingEnbaledServices) {
            boolean isMultiGridEnabled = sgMgmtBean.isMultiGridCheckEnabled(serviceName);
            serviceMultiGridEnabledMap.put(serviceName,isMultiGridEnabled);
        }
    }

    public static boolean isMultiGridEnabledForService(String serviceName){
        // For a service not in the map, "" + null gives "null", which parses to false. Unknown
        // services therefore count as not multi-grid.
        return Boolean.parseBoolean(""+serviceMultiGridEnabledMap.get(serviceName));
    }

    public static DataBase getDBInstance() {
        return dataBase;
    }

    public enum DataBase {
        MYSQL("mysql"),
        POSTGRES("postgres", "postgresql"),
        MSSQL("mssql", "sqlserver");

        private String[] sqlNames;

        private DataBase(String... sqlNames) {
            this.sqlNames = sqlNames;
        }
        /**
         * The match is exact and case-sensitive against each alias, so "postgresql" gives
         * POSTGRES. An unknown name gives null.
         */
        private static DataBase getInstance(String dbName) {
            for(DataBase dataBase : values()) {
                if(Arrays.asList(dataBase.sqlNames).contains(dbName)) {
                    return dataBase;
                }
            }
            return null;
        }
    }

    public static String buildUniqueAccountKey(String serviceName, String storeName, int moduleId) {
        // For example, ("mail", "s1", 3) gives "mail-s1-3".
        return (serviceName + "-" + storeName + "-" + moduleId);
}

    public static ByteArrayOutputStream safeReader(InputStream in, long maxSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16192];

        long bytesRead = 0;
        int r;

        // The chunk that crosses maxSize is still written, and reading stops without an error. The
        // result can therefore exceed maxSize by less than one buffer of 16192 bytes. For example,
        // with maxSize 20000 and two full reads, 32384 bytes are returned. The stream is not
        // closed here.
        while ((r = in.read(buffer)) != -1) {
            bytesRead = bytesRead + r;

            if (bytesRead > maxSize) {
                LOGGER.log(Level.WARNING,"Mail response is too big to process, bytes read {0} and maxLimit {1} ", new Object[]{bytesRead, maxSize});
                out.write(buffer, 0, r); // write remaining buffer and break
                break;
            }

            out.write(buffer, 0, r);
        }
        return out;
    }
    public static String getOrgNameOfAccount(String service, String storename) {

		// Bad input fails fast with an unchecked exception. Query failures later in the method are
		// only logged, and "" is returned.
		if(!areValidInputs(service, storename)) {
			throw new RuntimeException("Service name or Store name is invalid or empty");
		}
		
		String orgName = "";
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("PremiumAccounts"));
			selectQuery.addSelectColumn(Column.getColumn("PremiumAccounts", "*"));
			
			Criteria criteria = new Criteria(Column.getColumn("PremiumAccounts", "SERVICE_NAME"), service, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("PremiumAccounts", "STORE_NAME"), storename, QueryConstants.EQUAL));
			
			selectQuery.setCriteria(criteria);
			
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");

            Iterator<Row> rows = persistence.get(selectQuery).getRows("PremiumAccounts");
            // Only the first matching row is used. A missing row or a null ORG_NAME both yield "".
            if(rows.hasNext()){
                Row row = rows.next();
                Object val = row.get("ORG_NAME");
                orgName = (val==null)? "" : val.toString();
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, String.format("Error while fetching Org Name for service=%s, store=%s", service, storename), e);
		}

		return orgName;
	}
    public static boolean areValidInputs(String service, String storename) {
		// Whitespace-only names pass this check. Only null or empty strings fail.
		return (service != null && !service.isEmpty() && storename != null && !storename.isEmpty());
	}

}
