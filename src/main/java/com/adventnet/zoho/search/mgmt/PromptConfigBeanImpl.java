/*
 * Stores versioned text prompts per key in PromptConfigurationTable and reads, edits, re-flags and
 * deletes them. Versions of a key are numbered from 1, each new one takes the highest existing
 * number plus one, and one row per key is meant to carry IS_DEFAULT. The private probes
 * isKeyExists and getDefaultVersionId return a version number or -1, and the public methods use
 * them to pick a branch before writing. addPrompt does every insert. Results go back as
 * JSONObjects, mostly with a "message" field, and caught exceptions are logged at SEVERE and
 * rethrown.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.PromptConfigBean;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state but the logger: every method looks up the persistence bean afresh, so calls share
 * nothing in memory and see each other's effects only through the table.
 */
public class PromptConfigBeanImpl implements PromptConfigBean {

    private static final Logger LOGGER = Logger.getLogger(PromptConfigBeanImpl.class.getName());

    /**
     * To add Prompt
     */
    private String addPrompt(String key,String value,int versionId,boolean isDefault) throws Exception
    {
        // Stays empty only if the insert throws, and then the exception is rethrown, so a normal
        // return always carries "Prompt Added".
        String message="";
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            DataObject dataObject = persistence.constructDataObject();

            Row row = new Row("PromptConfigurationTable");

            row.set("PROMPT_KEY",key);
            row.set("VERSION_ID",versionId);
            // IS_DEFAULT is written only when true; a non-default row leaves the column to
            // whatever the table supplies, and callers that want exactly one default must clear
            // the old one themselves.
            if(isDefault)row.set("IS_DEFAULT",true);
            row.set("PROMPT",value);
            dataObject.addRow(row);
            persistence.add(dataObject);
            message = "Prompt Added";
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "In , Exception while add prompt :: ", ex);
            throw ex;
        }
        return message;
    }

    /**
     * To get prompt
     * @param versionId, if versionId <=0, returns prompt marked as default
     */
    @Override
    public String getPrompt(String key, int versionId) throws Exception {
        // Lowercasing happens before the try, so a null key throws NullPointerException without
        // being logged. Only this method, getAllPrompt and addNewPromptForKey lowercase; the
        // others match the key as passed, so callers must pass it lowercase to reach rows added
        // here.
        key = key.toLowerCase();
        String prompt = null;
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));
            Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
            // A positive versionId selects that exact version; 0 or any negative value falls back
            // to the row flagged IS_DEFAULT, e.g. getPrompt("k", 0) returns the default prompt of
            // "k".
            if(versionId>0)criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable", "VERSION_ID"), versionId, 0));
            else criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable", "IS_DEFAULT"), true, 0));//getting default,since version not specified
            Range range = new Range(1, 1);
            selectQuery.setRange(range);
            // Every candidate row has the same PROMPT_KEY, so this sort leaves the order as the
            // store returns it; with two default rows, which one comes first is not fixed here.
            selectQuery.addSortColumn(new SortColumn("PromptConfigurationTable", "PROMPT_KEY", true));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            // No matching row leaves prompt null, so callers must expect null for an unknown key
            // or version.
            if (dataObject.size("PromptConfigurationTable") > 0) {
                Row row = dataObject.getFirstRow("PromptConfigurationTable");
                prompt = (String) row.getString("PROMPT");
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while get prompt key :: {0} ", ex);
            throw ex;
        }
        return prompt;
    }

    @Override
    public JSONObject getAllPrompt(String key) throws Exception
    {
        // Each element of "data" carries prompt, versionId and isDefault, in whatever order the
        // store returns the rows, since no sort column is set.
        JSONObject finalObject=new JSONObject();
        key = key.toLowerCase();
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));

            Criteria criteria = new Criteria(
                    new Column("PromptConfigurationTable", "PROMPT_KEY"),
                    key,
                    0
            );
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject.size("PromptConfigurationTable") > 0) {
                org.json.JSONArray promptArray=new org.json.JSONArray();
                for (Iterator rows = dataObject.getRows("PromptConfigurationTable"); rows.hasNext(); ) {
                    JSONObject jsonObject=new JSONObject();
                    Row row = (Row) rows.next();
                    jsonObject.put("prompt",row.getString("PROMPT"));
                    jsonObject.put("versionId",row.getInt("VERSION_ID"));
                    jsonObject.put("isDefault",row.getBoolean("IS_DEFAULT"));
                    promptArray.put(jsonObject);
                }
                finalObject.put("data",promptArray);
            }
            else
            {
                // An unknown key yields the string "null" under "data", not an array, so
                // getJSONArray("data") on this result throws unless the caller already knows rows
                // exist.
                finalObject.put("data","null");
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while get prompt key :: {0} ", ex);
            throw ex;
        }
        return finalObject;
    }

    @Override
    public JSONObject addNewPromptForKey(String key, String value,boolean isDefault) throws Exception {
        key = key.toLowerCase();
        JSONObject jsonObject=new JSONObject();
        String message="";
        try {
        // isKeyExists with -1 returns the highest existing version or -1, so a positive value
        // means the key already has rows.
        int versionId=isKeyExists(key,-1);//latest version of a key
            if (versionId>0) {
                // For example, with versions 1 to 3 stored, the new row becomes version 4.
                versionId=versionId+1;//versionId incremented
                // The old default is cleared before the insert, so once both succeed only the new
                // row holds the flag for this key.
                if(isDefault)//if a prompt added as default, existing default is set to false
                {
                    Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
                    UpdateQuery updateQuery=new UpdateQueryImpl("PromptConfigurationTable");
                    updateQuery.setUpdateColumn("IS_DEFAULT",false);
                    Criteria criteria=new Criteria(new Column("PromptConfigurationTable","PROMPT_KEY"),key,0);
                    // Restricting to rows already flagged true means only the previous default is
                    // rewritten.
                    criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable","IS_DEFAULT"),true,0));
                    updateQuery.setCriteria(criteria);
                    persistence.update(updateQuery);
                }
                // This branch reports "Updated" and drops addPrompt's own message.
                addPrompt(key,value,versionId,isDefault);
                jsonObject.put("message","Updated");
                jsonObject.put("versionId",versionId);
            }
            else {
                // The first row of a key is always version 1 and always the default, whatever
                // isDefault was passed, so a key is never created without a default.
                message=addPrompt(key,value,1,true);//adding key first time as default
                jsonObject.put("message",message);
                jsonObject.put("versionId",1);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while update prompt key :: {0} ", ex);
            throw ex;
        }
        return jsonObject;
    }


    /**
     * Returns the VERSION_ID of the key's row flagged default, or -1 when the key has no rows or
     * none is flagged.
     */
    private int getDefaultVersionId(String key) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));
            Criteria criteria = new Criteria(
                    new Column("PromptConfigurationTable", "PROMPT_KEY"),
                    key,
                    0
            );
            criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable","IS_DEFAULT"),true,0));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject.size("PromptConfigurationTable") > 0) {
                // With more than one flagged row, the row getRow hands back decides the result.
                Row row = dataObject.getRow("PromptConfigurationTable");
                return row.getInt("VERSION_ID");
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while get version ID of default prompt for key :: {0} ", ex);
            throw ex;
        }
        return -1;
    }

    @Override
    public JSONObject updatePrompt(String key,String value, int versionId) throws Exception {
        JSONObject jsonObject=new JSONObject();
        String message="Key Not Exist";
        try{
        // With a positive versionId this is that version if it exists, else -1. With versionId 0
        // or below it is the latest version or -1, which never equals the argument except -1 on an
        // absent key, where defaultVersion is also -1, so the update below is skipped and "Key Not
        // Exist" stays.
        int existingVersionId=isKeyExists(key,versionId);
        // Read before any write so the default check below compares against the stored state.
        int defaultVersion=getDefaultVersionId(key);
        int updateColumnCount=0;
        // Only an existing, non-default version is rewritten. For example, with versions 1 to 3
        // and default 2, updating 3 proceeds while updating 2 skips this block.
        if(existingVersionId==versionId && versionId!=defaultVersion) {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            UpdateQuery updateQuery = new UpdateQueryImpl("PromptConfigurationTable");
            updateQuery.setUpdateColumn("PROMPT", value);
            Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
            criteria = criteria.and(new Criteria(new Column("PromptConfigurationTable", "VERSION_ID"), versionId, 0));
            updateQuery.setCriteria(criteria);
            updateColumnCount=persistence.update(updateQuery);
            // A zero count means no row matched key and version when the update ran.
            if(updateColumnCount>0)message="Prompt updated";
            else message="version Not Exist";
        }
            // Overrides the initial message when the caller targets the default version; the -1
            // guard keeps an absent key (where defaultVersion is -1) reporting "Key Not Exist".
            if(versionId!=-1 && versionId==defaultVersion)//not allowed to update default prompt
                message="Default version can't be update";
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while update prompt for specific version for key :: {0} ", ex);
            throw ex;
        }
        jsonObject.put("message",message);
        return jsonObject;
    }

    /**
     * Returns a version number, not a boolean: the requested version when it exists, the highest
     * version when versionId is 0 or below, and -1 when nothing matches.
     */
    private int isKeyExists(String key ,int versionId) throws Exception
    {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));
            Criteria criteria = new Criteria(
                    new Column("PromptConfigurationTable", "PROMPT_KEY"),
                    key,
                    0
            );
            if(versionId>0)criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable","VERSION_ID"),versionId,0));
            // Sorting VERSION_ID descending and keeping only the first row is what makes the
            // no-version case return the latest version.
            selectQuery.addSortColumn(new SortColumn(new Column("PromptConfigurationTable","VERSION_ID"),false));//latest version id first
            Range range=new Range(1,1);
            selectQuery.setCriteria(criteria);
            selectQuery.setRange(range);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject.size("PromptConfigurationTable") > 0) {
                Row row = dataObject.getRow("PromptConfigurationTable");

                return row.getInt("VERSION_ID"); //returning the matching version id, or the latest one if none was given
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while check prompt key :: {0} ", ex);
            throw ex;
        }
        return -1;
    }

    @Override
    public JSONObject deletePrompt(String key, int versionId) throws Exception {
        JSONObject jsonObject=new JSONObject();
        String message = "Not Exists";
        try {
            // With versionId 0 or below this passes whenever the key has rows, but the
            // exact-version select below then finds none, row stays null and the message remains
            // "Not Exists".
            if(isKeyExists(key,versionId)>0) {
                // Counts every version of the key; getAllPrompt lowercases the key, so this count
                // can differ from the rows matched by the unlowercased key elsewhere in this
                // method.
                int size=getAllPrompt(key).getJSONArray("data").length();
                Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
                SelectQuery selectQuery=new SelectQueryImpl(new Table("PromptConfigurationTable"));
                selectQuery.addSelectColumn(new Column("PromptConfigurationTable","*"));
                Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
                criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable","VERSION_ID"),versionId,0));
                selectQuery.setCriteria(criteria);
                DataObject dataObject=persistence.get(selectQuery);
                Row row=null;
                if (dataObject.size("PromptConfigurationTable") > 0) {
                    row = (Row) dataObject.getFirstRow("PromptConfigurationTable");
                    // The default row is refused only while other versions exist. For example,
                    // with versions 1 (default), 2 and 3, deleting 1 returns here and deleting 2
                    // succeeds. When the default is the only row, size is 1, it is deleted and the
                    // key disappears.
                    if(size>1&row.getBoolean("IS_DEFAULT"))//one of key should exist and set as default always
                    {
                        message="Default Key Cannot be Deleted";
                        jsonObject.put("message",message);
                        return jsonObject;
                    }
                }
                // Null here means the exact version was not found, so nothing is deleted.
                if(row!=null)
                {
                    persistence.delete(row);
                    message="Deleted";
                }
            }
            jsonObject.put("message",message);
            // Runs one more full read of the key after every call, including refused and not-found
            // ones, only to log the result.
            LOGGER.log(Level.INFO, "after delete {0}", getDefaultPromptAndVersionsListForKey(key));
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while delete prompt key :: {0} ", ex);
            throw ex;
        }
        return jsonObject;
    }

    @Override
    public JSONObject deleteAllPrompt(String key) throws Exception {
        JSONObject jsonObject=new JSONObject();
        String message = "Key Not Exists";
        try {
            // The existence probe only decides the message; the delete below removes every version
            // of the key, default included.
            if(isKeyExists(key,-1)>0) {
                Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
                DeleteQuery deleteQuery=new DeleteQueryImpl("PromptConfigurationTable");
                Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
                deleteQuery.setCriteria(criteria);
                persistence.delete(deleteQuery);//to delete the whole set of prompts of particular key
                message="key deleted";
            }
            jsonObject.put("message",message);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while delete prompt key :: {0} ", ex);
            throw ex;
        }
        return jsonObject;
    }

    @Override
    public JSONObject setAsDefault(String key, int versionId) throws Exception
    {
        JSONObject jsonObject=new JSONObject();
        try {
            // Captured before the new flag is set; read afterwards, there could be two flagged
            // rows to choose from.
            long defaultVersionId=getDefaultVersionId(key);
        // For versionId 0 or below this passes whenever the key has rows, and the update below
        // then matches nothing, which is why a second "Not Exists" branch follows it.
        if(isKeyExists(key,versionId)>0) {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            UpdateQuery updateQuery = new UpdateQueryImpl("PromptConfigurationTable");
            updateQuery.setUpdateColumn("IS_DEFAULT", true);
            Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
            criteria = criteria.and(new Criteria(new Column("PromptConfigurationTable", "VERSION_ID"), versionId, 0));
            updateQuery.setCriteria(criteria);
            int updatedRowCount=persistence.update(updateQuery);
            // The old default is cleared only after the new flag is confirmed written, so a failed
            // update never leaves the key without a default.
            if(updatedRowCount>0)
            {
                if(defaultVersionId!=versionId)//the new default must not be reset when it already was the default
                {
                updateQuery=new UpdateQueryImpl("PromptConfigurationTable");
                updateQuery.setUpdateColumn("IS_DEFAULT", false);
                criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
                // When the key had no default, defaultVersionId is -1 and this update matches no
                // row.
                criteria = criteria.and(new Criteria(new Column("PromptConfigurationTable", "VERSION_ID"), defaultVersionId, 0));
                updateQuery.setCriteria(criteria);
                persistence.update(updateQuery);//updating previous default to non-default
                }
                jsonObject.put("message", "Default Updated");
                jsonObject.put("versionId",versionId);
            }
            else jsonObject.put("message", "Key with Version id is Not Exists");
        }
        else jsonObject.put("message", "Key with Version id is Not Exists");
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while set as default prompt key :: {0} ", ex);
            throw ex;
        }
        return jsonObject;
    }

    @Override
    public JSONObject getKeyVsDefaultVersionMapping(String key, int startIndex) throws Exception {
        JSONObject defaultVersions = new JSONObject();
        JSONArray array=new JSONArray();
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));

            Criteria criteria = new Criteria(
                    new Column("PromptConfigurationTable", "IS_DEFAULT"),
                    true,
                    0
            );
            // A blank search string skips the key filter and lists every default row; otherwise
            // PROMPT_KEY is matched against the key wrapped in asterisks. A null key throws here,
            // inside the try, so it is logged.
            if(!key.trim().isEmpty())criteria=criteria.and(new Criteria(Column.getColumn("PromptConfigurationTable","PROMPT_KEY"),"*"+key+"*",2,false));
            // startIndex is passed straight to Range with a page size of 10; getRowCount applies
            // the same filter without a Range to give the total, e.g. 23 matches make three pages.
            Range range=new Range(startIndex,10);
            selectQuery.setRange(range);
            selectQuery.addSortColumn(new SortColumn("PromptConfigurationTable", "PROMPT_KEY", true));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject.size("PromptConfigurationTable") > 0) {
                for (Iterator rows = dataObject.getRows("PromptConfigurationTable"); rows.hasNext(); ) {
                    Row row = (Row) rows.next();
                    // Repeats the IS_DEFAULT criterion of the query, so every row fetched passes.
                    if(row.getBoolean("IS_DEFAULT")==true) {
                        array.put(row.getString("PROMPT_KEY"));
                        defaultVersions.put(row.getString("PROMPT_KEY"), ""+row.getInt("VERSION_ID") );
                    }
                }
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while get as default Version for all keys :: {0} ", ex);
            throw ex;
        }
        // defaultVersions maps each key to its default version as a string, and orderedKeys keeps
        // the ascending key order that the JSONObject map does not preserve.
        JSONObject resObj = new JSONObject();
        resObj.put("defaultVersions",defaultVersions);
        resObj.put("orderedKeys",array);
        return resObj;
    }

    @Override
    public JSONObject getDefaultPromptAndVersionsListForKey(String key) throws Exception {
        JSONObject finalResObj=new JSONObject();
        JSONArray versionsAvailable=new JSONArray();
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));

            Criteria criteria = new Criteria(
                    new Column("PromptConfigurationTable", "PROMPT_KEY"),
                    key,
                    0
            );
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject.size("PromptConfigurationTable") > 0) {
                for (Iterator rows = dataObject.getRows("PromptConfigurationTable"); rows.hasNext(); ) {
                    Row row = (Row) rows.next();
                        versionsAvailable.put(row.getInt("VERSION_ID"));
                        // Every version is listed, but prompt and defaultVersion come only from a
                        // flagged row; a key with rows but no flagged row returns versions and key
                        // without them.
                        if(row.getBoolean("IS_DEFAULT")==true)
                        {
                            finalResObj.put("prompt",row.getString("PROMPT"));
                            finalResObj.put("defaultVersion",""+row.getInt("VERSION_ID"));
                        }
                }
                finalResObj.put("versionsAvailable",versionsAvailable);
                finalResObj.put("key",key);
            }
            else
            {
                // With no rows, "versionsAvailable" and "key" are absent and only this message is
                // set.
                finalResObj.put("message","Configuration not available");
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while get Default PromptAndVersionsList For Key :: {0} ", ex);
            throw ex;
        }
        return finalResObj;
    }

    @Override
    public JSONObject getPromptConfigurationForKey(String key, int versionId) throws Exception {
        JSONObject resObj = new JSONObject();
        String prompt = null;
        boolean isDefault = false;
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
            selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));
            // Unlike getPrompt there is no default fallback: versionId must match exactly, so 0 or
            // a negative value finds nothing for keys whose versions start at 1.
            Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
            criteria=criteria.and(new Criteria(new Column("PromptConfigurationTable","VERSION_ID"),versionId,0));
            Range range = new Range(1, 1);
            selectQuery.setRange(range);
            selectQuery.addSortColumn(new SortColumn("PromptConfigurationTable", "PROMPT_KEY", true));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject.size("PromptConfigurationTable") > 0) {
                Row row = dataObject.getFirstRow("PromptConfigurationTable");
                prompt = (String) row.getString("PROMPT");
                isDefault = (boolean) row.getBoolean("IS_DEFAULT");
                // "version" echoes the requested versionId, which equals the stored one because
                // the criteria matched it exactly.
                resObj.put("prompt", prompt);
                resObj.put("isDefault",isDefault);
                resObj.put("version",versionId);
                resObj.put("key",key);
            }
            else
            {
                resObj.put("message","Configuration not available");
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while get prompt key :: {0} ", ex);
            throw ex;
        }
        return resObj;
    }

    @Override
    public JSONObject editPromptConfiguration(String key,int versionId,String prompt, boolean isDefault) throws Exception {
        JSONObject jsonObject = new JSONObject();
        String message = "";
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
            UpdateQuery updateQuery = new UpdateQueryImpl("PromptConfigurationTable");
            // Unlike updatePrompt, this rewrites the default version too.
            updateQuery.setUpdateColumn("PROMPT", prompt);
            Criteria criteria = new Criteria(new Column("PromptConfigurationTable", "PROMPT_KEY"), key, 0);
            criteria = criteria.and(new Criteria(new Column("PromptConfigurationTable", "VERSION_ID"), versionId, 0));
            updateQuery.setCriteria(criteria);
            // The row count is ignored, so "Saved" is set even when key and version match no row.
            persistence.update(updateQuery);
            message = "Saved";
            if (isDefault) {
                // The result object is replaced by setAsDefault's, which keeps its versionId when
                // the flag was set.
                jsonObject = setAsDefault(key, versionId);
                message = "prompt saved and marked as default";
            }
                // Overwrites whatever message setAsDefault put, so the caller sees "prompt saved
                // and marked as default" whenever isDefault was true.
                jsonObject.put("message", message);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while edit prompt key :: {0} ", ex);
            throw ex;
        }
        return jsonObject;
    }

    @Override
    public long getRowCount(String key) throws Exception
    {
        // Outside any try, so failures here propagate without being logged.
        int rowCount=0;
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedPromptConfigPersistence", "searchdb");
        SelectQuery selectQuery = new SelectQueryImpl(new Table("PromptConfigurationTable"));
        selectQuery.addSelectColumn(new Column("PromptConfigurationTable", "*"));
        Criteria criteria = new Criteria(
                new Column("PromptConfigurationTable", "IS_DEFAULT"),
                true,
                0
        );
        // Same filter as getKeyVsDefaultVersionMapping, so the count matches the rows that method
        // pages through; a null key throws NullPointerException here.
        if(!key.trim().isEmpty())criteria=criteria.and(new Criteria(Column.getColumn("PromptConfigurationTable","PROMPT_KEY"),"*"+key+"*",2,false));
        selectQuery.setCriteria(criteria);
        // Counting fetches all matching rows and measures their number; the int is widened to the
        // long return type.
        DataObject dataObject=persistence.get(selectQuery);
        rowCount=dataObject.size("PromptConfigurationTable");
        return rowCount;
    }

}
