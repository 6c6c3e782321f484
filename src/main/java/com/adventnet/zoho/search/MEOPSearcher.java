/*
 * Validates raw search hits by sending them to the agent's search service API, which returns the
 * entity ids the user may not see. getValidatedResultsFromService then builds a JSON object with
 * an overall valid flag, the accepted ids under "user" and the rejected ids under "user_invalid".
 * Any exception is caught and turned into a ValidatedResults holding an empty object and an error
 * message.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.agent.OPAgentUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MEOPSearcher extends Searcher
{
    
    private static final Logger LOGGER = Logger.getLogger(MEOPSearcher.class.getName());

    /**
     * Expects resJsonObj to hold a "user" array whose entries are themselves arrays of JSON
     * objects.
     */
    @Override
    protected ValidatedResults getValidatedResultsFromService(JSONObject resJsonObj, String userName, String serviceName, String storeNameForSQASetup, ValidationObject validationObject)
    {
        try
        {
            JSONObject customValidationCallbackObj = validationObject.getCustomValidationCallbackObj();
            JSONArray resultsNeedToValidate = resJsonObj.getJSONArray("user");
            ArrayList<String> invalidResults = OPAgentUtil.getSearchServiceAPI().getInValidatedResults(resultsNeedToValidate, userName, customValidationCallbackObj);
            JSONObject validatedObject = new JSONObject();
            String validStr = "valid";
            
            // valid is false as soon as any id is rejected, even when other groups still supply
            // acceptable ids.
            if(invalidResults.size() > 0)
            {
                validatedObject.put(validStr, false);
            }
            else
            {
                validatedObject.put(validStr, true);
            }
            
            ArrayList<String> validResults = new ArrayList<>();
            
            // Keep the first valid entity id of each result group
            for(int i=resultsNeedToValidate.length()-1;i>=0;i--)
            {
                JSONArray resArray = resultsNeedToValidate.getJSONArray(i);
                for(Object obj :resArray)
                {
                    JSONObject resObj = (JSONObject) obj;
                    if(!resObj.has(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId)))
                    {
                        continue;
                    }

                    String entityId = resObj.getString(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId));
                    if(!invalidResults.contains(entityId))
                    {
                        validResults.add(entityId);
                        break;
                    }
                    
                }
            }

            for(int i=0; i<validResults.size();i++)
            {
                // org.json's accumulate stores a lone id as a plain value and turns the key into
                // an array once a second id arrives, so readers may see either shape; with no ids
                // the key is absent.
                validatedObject.accumulate("user",validResults.get(i).toString());
            }

            for(int i=0; i< invalidResults.size(); i++)
            {
                validatedObject.accumulate("user_invalid", invalidResults.get(i).toString());
            }

            return new ValidatedResults(serviceName, validatedObject);        
        }
        catch(Exception e)
        {
            // A failure is not rethrown: the caller gets an empty validated object plus the error
            // text, and the stack trace goes to the log.
            ValidatedResults validatedResultErrors = new ValidatedResults(serviceName, new JSONObject());
            validatedResultErrors.setError("Exception while validating results "+ e.getMessage());
            LOGGER.log(Level.SEVERE, "Exception while validating results for service :  "+ serviceName, e);
            return validatedResultErrors;
        }
    }
}
