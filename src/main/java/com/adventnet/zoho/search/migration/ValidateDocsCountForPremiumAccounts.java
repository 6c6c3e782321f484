/*
 * Re-validates document counts for a batch of premium accounts whose last validation is older than
 * a configured interval. validateDocsCountForPremiumAccounts reads a capped number of
 * PremiumAccountsValidateDocsInfo rows, wraps each row in a PremiumAccountsValidateDocsCallable
 * and submits them to the shared named pool, holding back while the pool queue is full. Each task
 * returns a JSON object with a main entry and a dr entry. The collected results are mailed and
 * then written back as the accounts' last-validated status. The pool size is checked against
 * configuration at the start of every run.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AdminGridHealthMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.util.AuditMailUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidateDocsCountForPremiumAccounts
{
    private static final Logger LOGGER = Logger.getLogger(ValidateDocsCountForPremiumAccounts.class.getName());
    
    /**
     * Named pool taken from ExecutorsManager at class load; checkAndAlterThreadCount resizes it by
     * the same name.
     */
    private static ZSThreadPool threadPool = ExecutorsManager.subscribe("ValidateDocsCountForPremiumAccounts");
    /**
     * Core pool size read once at class load; checkAndAlterThreadCount compares the configured
     * count against this value.
     */
    private static int premiumAccountValidationThreadCount = threadPool.getCorePoolSize(); 

    /**
     * Reads the configured thread count (default 10) and asks ExecutorsManager to resize the pool
     * only when it differs from the captured size; a non-numeric setting throws
     * NumberFormatException to the caller.
     */
    public static void checkAndAlterThreadCount() throws Exception
    {
        int threadCount = Integer.parseInt(SearchMigrationUtil.getConfValue("premium-accounts-validate-docs-count-thread-count", "10"));
        if(threadCount != premiumAccountValidationThreadCount)
        {
            ExecutorsManager.changeThreadCount("ValidateDocsCountForPremiumAccounts",threadCount);
        }
    }

    public static void validateDocsCountForPremiumAccounts() throws Exception
    {
        try
        {
            checkAndAlterThreadCount();
            // Age cutoff passed to getPremiumAccountsForValidation; e.g. at a current time of
            // 100,000,000 ms with the default interval the cutoff is 78,400,000.
            long beforeTimeToValidate = System.currentTimeMillis() - Long.parseLong(SearchMigrationUtil.getConfValue("premium-accounts-validate-docs-count-time-interval", String.valueOf(21600000))); //6hrs before by default
            int noOfAccountsToFetchForValidation = Integer.parseInt(SearchMigrationUtil.getConfValue("no-of-premium-accounts-to-validate-per-fetch", "500"));
            // The batch size is capped at 1000 whatever the setting: 1500 becomes 1000, while the
            // default 500 stays 500.
            noOfAccountsToFetchForValidation = Math.min(noOfAccountsToFetchForValidation,1000);
            long startTime = System.currentTimeMillis();
            AdminGridHealthMgmtBean adminGridHealthMgmtBean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
            DataObject dataObject = adminGridHealthMgmtBean.getPremiumAccountsForValidation(beforeTimeToValidate,noOfAccountsToFetchForValidation);

            JSONArray resArray = new JSONArray();
            List<Future<JSONObject>> futureList = new ArrayList<>();
            Iterator rowIter = dataObject.getRows("PremiumAccountsValidateDocsInfo");

            // Every task is built before any is submitted, so the row iterator is fully read
            // first.
            List<Callable> callables = new ArrayList<>();
            LOGGER.log(Level.INFO, "validateDocsCountForPremiumAccounts --> validation started");
            while(rowIter.hasNext())
            {
                Row row = (Row) rowIter.next();
                String storename = (String) row.get("STORE_NAME");
                String servicename = (String) row.get("SERVICE_NAME");

                callables.add(new PremiumAccountsValidateDocsCallable(storename,servicename));
            }

            for(Callable callable : callables)
            {
                // While ExecutorsManager reports the queue at its limit, wait in 500 ms steps
                // instead of submitting, so a large batch does not overrun the queue.
                while (ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(), threadPool.getQueue().remainingCapacity())) {
                    Thread.sleep(500);
                }
                futureList.add(threadPool.submit(callable));
            }

            // Futures are awaited in submission order and get() blocks, so this loop ends only
            // after every task has finished; an ExecutionException from get() goes to the catch
            // below.
            for(Future<JSONObject> future : futureList)
            {
                Object resObj = future.get();
                if(resObj != null) {
                    resArray.put(resObj);
                }
            }

            // The mail is sent before the status update, so if mailing throws, the update is
            // skipped and the exception propagates.
            if(!resArray.isEmpty()) {
                AuditMailUtil.sendValidateDocsCountAlertMailForPremiumAccounts(resArray);
                adminGridHealthMgmtBean.updateLastValidatedStatusForPremiumAccount(resArray);
            }
            LOGGER.log(Level.INFO, "validateDocsCountForPremiumAccounts --> Premium accounts validation completed for {0} accounts in {1} ms", new Object[]{resArray.length(), (System.currentTimeMillis() - startTime)});
        }
        catch (Exception ex)
        {
            // The message is built only when the record is logged, and the exception is then
            // rethrown so the caller still sees the failure.
            Supplier<String> msgSupplier = () -> {
                return "validateDocsCountForPremiumAccounts --> Exception while validating docs count for premium accounts expMsg :: " + ex.getMessage();
            };
            LOGGER.log(Level.SEVERE, ex, msgSupplier);
            throw ex;
        }
    }

        /**
         * Per-account task that runs both status checks into one result object; it logs its own
         * exceptions instead of throwing, so one failing account does not stop the batch.
         */
        private static class PremiumAccountsValidateDocsCallable implements Callable
        {
            String storename;
            String servicename;
            public PremiumAccountsValidateDocsCallable(String storename, String servicename)
            {
                this.storename = storename;
                this.servicename = servicename;
            }

            @Override
            public JSONObject call() {
                JSONObject jsonResObj = new JSONObject();
                try
                {
                    long validationStartTime = System.currentTimeMillis();
                    // Both calls write into jsonResObj; if the first throws, the second does not
                    // run.
                    InconsistentBlockCopier.checkAndLoadInvalidStatus(servicename,storename,2,5,false,false,jsonResObj);
                    InconsistentBlockCopier.checkAndLoadInvalidStatus(servicename,storename,3,5,false,false,jsonResObj);
                    LOGGER.log(Level.INFO, "validateDocsCountForPremiumAccounts --> Docs count validated for premium account with storename :: {0} servicename :: {1} time taken :: {2}", new Object[]{storename, servicename, (System.currentTimeMillis() - validationStartTime)});
                }
                catch(Exception ex)
                {
                    Supplier<String> msgSupplier = () -> {
                        return "validateDocsCountForPremiumAccounts --> Exception while validating docs count for premium account with storename :: " + storename + " servicename :: " + servicename + " expMsg :: " + ex.getMessage();
                    };
                    LOGGER.log(Level.SEVERE, ex, msgSupplier);
                }

                // Ensures that both the main key and the dr key exist in every result: a side left
                // unset gets a ValidateDocsCountResObject with totalDocsCount -1 and empty block
                // info.
                if(!jsonResObj.has("main"))
                {
                    LOGGER.log(Level.INFO, "validateDocsCountForPremiumAccounts --> Unable to validate docs count in MAIN for storename :: {0} servicename :: {1}", new Object[]{storename, servicename});
                    jsonResObj.put("main", new ValidateDocsCountResObject(storename,servicename,-1,new JSONObject()));
                }

                if(!jsonResObj.has("dr"))
                {
                    LOGGER.log(Level.INFO, "validateDocsCountForPremiumAccounts --> Unable to validate docs count DR for storename :: {0} servicename :: {1}", new Object[]{storename, servicename});
                    jsonResObj.put("dr", new ValidateDocsCountResObject(storename,servicename,-1,new JSONObject()));
                }

                return jsonResObj;
            }
        }
    }
