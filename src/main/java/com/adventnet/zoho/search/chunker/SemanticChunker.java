/*
 * Splits a document into chunks by asking an LLM to return heading and content sections, with one
 * request per window of text and the requests run in parallel on a shared thread pool. getChunks
 * stores the prompt, the model settings and the cleaned text in instance fields, then
 * validateInputs sizes the windows and each ChunkingParallelExecutor calls chunking for its
 * window. chunking builds a vendor-specific request through getPlatformAIUrl,
 * getPlatformAIRequestBody and getAIVendor, which all switch on llmType.
 * postProcessChunkerResponse turns each reply into "heading :\ncontent" strings and splits long
 * ones with divideChunk. Each worker writes only its own slot of a shared array and counts down a
 * latch, so getChunks waits for every window and then joins the slots in window order.
 */
package com.adventnet.zoho.search.chunker;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.thread.ZSRunnable;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SemanticChunker extends PlatformAIBackendEngine implements ChunkerInterface {
    /**
     * Window length in characters for one LLM request; validateInputs uses it to decide how many
     * parallel requests to make.
     */
    public static final int MAXIMUM_INPUT_SIZE_TO_LLM = 12*1000; //12,000 characters;
    /**
     * Upper bound on the configured chunk length, applied in validateInputs; content longer than
     * the resulting chunkSize is split by divideChunk.
     */
    public static final int MAXIMUM_CHUNK_SIZE = 2500; //2500 characters
    /**
     * Caps both the requested number of chunks and the number of windows.
     */
    public static final int MAXIMUM_NUM_OF_CHUNKS = 100;
    /**
     * Compared with String.length, so the limit counts characters (1,048,576), not bytes.
     */
    public static final int MAXIMUM_FILE_SIZE = 1024*1024;//1MB

    private static final String COMMON_PROMPT_KEY = "semantic-chunker-common-prompt";
    private static final String SERVICE_SPECIFIC_PROMPT_KEY = "-semantic-chunker-prompt";

    /**
     * Read once when the class loads; used when llmType is 0 or 2.
     */
    private static final String LLM_CHUNKING_URL = SearchGridUtil.getSearchSystemProperty("ZLABS_CHUNKER_URL");
    /**
     * Base URL and endpoint joined once at class load; used when llmType is 1.
     */
    private static final String OPENAI_CHAT_URL = SearchGridUtil.getSearchSystemProperty("OPENAI_CHUNKER_BASE_URL") + SearchGridUtil.getSearchSystemProperty("OPENAI_CHAT_ENDPOINT");
    public static final String QWEN_MODEL_NAME = "zlabs-qwen3-4B-v1";
    /**
     * Shared by every instance; the windows of one getChunks call run on it concurrently.
     */
    private static final ZSThreadPool THREADPOOL = ExecutorsManager.subscribe("SemanticChunkerThread");
    private static final Logger LOGGER = Logger.getLogger(SemanticChunker.class.getName());

    private int chunkerOutputTokens;
    private String modelName;
    private int readTimeOut;
    /**
     * Truncated, cleaned input; getChunks sets it before any worker is submitted, and the workers
     * only read it.
     */
    private String parsedContent;
    private int chunkSize;
    private int numOfChunks;
    private String prompt;
    /**
     * Window length chosen by validateInputs: the whole text for one window, otherwise
     * MAXIMUM_INPUT_SIZE_TO_LLM.
     */
    private int llmInputSize;
    private int llmType;
    private String storeName;
    private String serviceName;
    private String documentId;
    private String moduleId;
    public String openAIModelName = SearchGridUtil.getConfValue("openai-model-name", "gpt-3.5-turbo-1106");
    /**
     * Used only when a reply is not valid JSON: group 3 is the heading text and group 5 the
     * content text.
     */
    String regex = "(.*?)heading(.*?):(.*?)content(.*?):(.*?)(?=heading|$)";
    Pattern pattern = Pattern.compile(regex);

    public SemanticChunker(String serviceName, String storeName,String moduleId,String documentId){
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.moduleId = moduleId;
        this.documentId = documentId;
    }

    /**
     * Empty text gives an empty list, and text no longer than the chunk length comes back as its
     * only chunk, so neither case looks up a prompt or calls the LLM. Otherwise the result is cut
     * to numOfChunks, and if no window produced a chunk it throws instead of returning an empty
     * list.
     */
    @Override
    public List<String> getChunks(String text, ChunkerConfig chunkerConfig) throws Exception {
        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} , docId : {2}, Semantic chunker - Input text size is : {3}", new Object[]{serviceName, storeName, documentId, text.length()});
        if(text.isEmpty()){
            LOGGER.log(Level.WARNING, "Service name : {0}, StoreName : {1} , docId : {2}, Semantic chunker - Empty file received", new Object[]{serviceName, storeName, documentId});
            return new ArrayList<>();
        }

        if (text.length() <= chunkerConfig.getChunkLength()) {
            return List.of(text);
        }

        // The prompt and model settings must be in fields before workers start, because chunking
        // reads prompt, modelName, chunkerOutputTokens and readTimeOut from them.
        setPrompt();
        initChunkerConfigurations(chunkerConfig);
        if (text.length() > MAXIMUM_FILE_SIZE) {
            parsedContent = text.substring(0, MAXIMUM_FILE_SIZE); //parse only the first 1MB
            LOGGER.log(Level.INFO, "ServiceName : {0}, StoreName : {1} , docId : {2} , Semantic chunker - File is greater than 1MB, so getting only first 1MB content.", new Object[]{serviceName, storeName, documentId});
        } else {
            parsedContent = text;
        }

        /* Removing new line character and tab character from the input. If given in input it is not giving output in correct format. So removing it from input.
         * */
        parsedContent = parsedContent.replaceAll("\\\\t", "").replaceAll("\\\\n", "").replaceAll("\n+", " ").strip();

        // validateInputs also sets numOfChunks, chunkSize and llmInputSize, so it must run before
        // the loop. Example: 30,000 cleaned characters give three windows.
        int latchCount = Math.min(validateInputs(chunkerConfig.getChunkLength(), chunkerConfig.getNoOfChunks()), MAXIMUM_NUM_OF_CHUNKS);
        CountDownLatch latch = new CountDownLatch(latchCount);
        ArrayList<String>[] resultList = new ArrayList[latchCount];
        int fromIndex = 0;
        int toIndex = llmInputSize;
        for (int i = 0; i < latchCount; i++) {
            ChunkingParallelExecutor pe = new ChunkingParallelExecutor(i, fromIndex, toIndex, latch, resultList);
            THREADPOOL.submit(pe);
            fromIndex = toIndex;
            // The last window is clamped to the text end: for 30,000 characters toIndex goes
            // 12,000, 24,000, 30,000, giving windows of 12,000, 12,000 and 6,000 characters.
            toIndex = Math.min(toIndex + llmInputSize, parsedContent.length());
        }
        try {
            // Returns once every worker has counted down, which happens even when a worker fails
            // because countDown sits in a finally block.
            latch.await();
        } catch (InterruptedException e) {
            String errorMessage = "Semantic chunker - Service name : " + serviceName + ", store name : " + storeName + ", docId: " + documentId + "Exception in parallel execution : ";
            LOGGER.log(Level.SEVERE, errorMessage, e);
            String sw = getExceptionMessage(e);
            IndexEngineUtil.addToUnknownErrorDetails("UnknownErrorDetails", serviceName, storeName, errorMessage+sw, "", System.currentTimeMillis(), e.getMessage());
        }

        List<String> updatedResultList = new ArrayList<>();
        // Slots are read in window order, so chunks keep document order. A null slot means that
        // window failed, or its reply had neither valid JSON nor both words heading and content,
        // and it is skipped.
        for(ArrayList<String> res: resultList) {
            if(res!=null) {
                updatedResultList.addAll(res);
            }
        }

        int generatedNumOfChunks = Math.min(numOfChunks, updatedResultList.size());
        if(generatedNumOfChunks == 0){
            String errorMsg = "Semantic chunking - 0 chunks generated for Service name : " + serviceName + ", StoreName : " + storeName + ", docId : " + documentId + ", input file length : " + text.length();
            throw new Exception(errorMsg);
        }
        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} ,docId : {2}, docLength : {3}, Semantic chunking completed, number of chunks generated : {4} ",
                    new Object[]{serviceName, storeName, documentId, text.length() , generatedNumOfChunks});
        // subList returns a view backed by updatedResultList, not a separate list.
        return updatedResultList.subList(0, generatedNumOfChunks);
    }

    /**
     * Only llmType 0, 1 and 2 set the model, token count and timeout, with 2 sharing the settings
     * of 0. Any other value keeps whatever an earlier call left, or null/0. A non-numeric config value throws
     * NumberFormatException out of getChunks.
     */
    private void initChunkerConfigurations(ChunkerConfig chunkerConfig){
        llmType = chunkerConfig.getLLMType();
        if(llmType == 0 || llmType == 2){ // Qwen
            modelName = QWEN_MODEL_NAME;
            chunkerOutputTokens = Integer.parseInt(SearchGridUtil.getConfValue("chunker-qwen-output-tokens","4000"));
            readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("chunker-qwen-read-time-out","420000"));
        }else if(llmType == 1){ // OpenAI
            modelName = openAIModelName;
            chunkerOutputTokens = Integer.parseInt(SearchGridUtil.getConfValue("chunker-openai-output-tokens","4050"));
            readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("chunker-openai-read-time-out","60000"));
        }
        LOGGER.log(Level.FINER, "Servicename : {0}, storename : {1}, docId : {2}, Semantic chunker - Setting model to : {3} and number of output tokens to : {4} ",
                new Object[]{serviceName, storeName, documentId, getModelName(), chunkerOutputTokens});
    }

    /**
     * Looks up serviceName + "-semantic-chunker-prompt-" + moduleId; for example, service mail and
     * module 7 give mail-semantic-chunker-prompt-7. Only an exception triggers the common-prompt
     * fallback, and an exception from that second lookup propagates out of getChunks.
     */
    public void setPrompt() throws Exception {

        // service and module specific prompt, falling back to the common prompt
        try {
            prompt = getPromptFromDB(serviceName+SERVICE_SPECIFIC_PROMPT_KEY+"-"+moduleId);
        }catch (Exception e){
            String errorMessage = "Semantic chunker - Service name : " + serviceName + ", store name : " + storeName + " docId : " + documentId + " Exception in getting prompt from DB.";
            LOGGER.log(Level.SEVERE, errorMessage, e);
            prompt = getPromptFromDB(COMMON_PROMPT_KEY);
        }
    }

    /**
     * getChunks calls setPrompt on every run that reaches the LLM, so a prompt set here is
     * replaced by the database prompt on that run.
     */
    public void setCustomPrompt(String customPrompt){
        prompt = customPrompt;
    }

    /**
     * Worker for one window; latchId is also the index of the resultList slot it fills.
     */
    private class ChunkingParallelExecutor extends ZSRunnable {
        private int fromIndex;
        private int toIndex;
        private int latchId;
        private CountDownLatch latch;
        private ArrayList<String>[] resultList;


        ChunkingParallelExecutor(int latchId, int fromIndex, int toIndex, CountDownLatch latch, ArrayList<String>[] resultList) {
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            this.latchId = latchId;
            this.latch = latch;
            this.resultList = resultList;
        }

        /**
         * Errors are only logged here; the countDown in finally is what lets latch.await in
         * getChunks return.
         */
        public void execute() {
            try {
                chunking(latchId, fromIndex, toIndex, resultList);
            } catch (Exception e) {
                String errorMessage = "Semantic chunker - Service name : " + serviceName + ", store name : " + storeName + ", docId : " + documentId;
                LOGGER.log(Level.SEVERE, errorMessage, e);
            } finally {
                latch.countDown();
            }
        }
    }

    private String getModelName() {
        return modelName;
    }

    /**
     * Sends parsedContent from fromIndex to a period just past toIndex and stores the parsed
     * chunks in resultList[latchId]. Any failure is logged, recorded with code 400 and not
     * rethrown, which leaves the slot null.
     */
    private void chunking(int latchId, int fromIndex, int toIndex, ArrayList<String>[] resultList) throws Exception {
        try {
            Map<String, String> requestHeaders = getPlatformAIRequestHeader();

            /*
             * Getting the substring such that the end part of the substring always ends with a fullstop.
             * */
            int nextDotIndex = parsedContent.indexOf(".", toIndex);
            // Example: with toIndex 12,000 and the next period at 12,060, the window ends at
            // 12,060; a period at 12,150, or none at all, leaves the end at 12,000. The next
            // window still starts at toIndex, so the characters in between go into both windows.
            if ((nextDotIndex == -1) || (nextDotIndex - toIndex > 100)) { //if there is no period at the end of toIndex or the closest period is somewhere far away, we should still chunk the content and send it to LLM
                nextDotIndex = toIndex;
            }

            String requestBody = this.getPlatformAIRequestBody(parsedContent.substring(fromIndex, nextDotIndex) , prompt, getModelName(), String.valueOf(chunkerOutputTokens), "", "", "");
            // The URL depends on llmType through getPlatformAIUrl, and each request carries a
            // fresh signature from SecurityUtil.sign.
            String url = this.getPlatformAIUrl()+"?iscsignature="+SecurityUtil.sign();
            HttpURLConnection httpURLConnection = this.doOperationInService(url, "", "POST", null, null, false, requestHeaders, requestBody,15000, readTimeOut);
            // Timing starts after doOperationInService returns, so the logged time covers only
            // getResponse.
            long startTime = System.currentTimeMillis();
            String info = this.getResponse(httpURLConnection);
            LOGGER.log(Level.INFO, "Semantic chunker - ServiceName : {0}, StoreName : {1}, DocId : {2}, DocLength : {3}, LLM response length : {4}, Time taken to get LLM Response (ms) : {5} ",
                    new Object[]{serviceName, storeName, documentId, toIndex - fromIndex, info.length(), System.currentTimeMillis() - startTime});
            postProcessChunkerResponse(latchId, info, resultList);
        } catch (Exception e) {
            String errorMessage = "Semantic chunker - Service name : " + serviceName + ", store name : " + storeName + ", docId: " + documentId + " Exception for model : " + getModelName();
            LOGGER.log(Level.SEVERE, errorMessage, e);
            String sw = getExceptionMessage(e);
            IndexEngineUtil.addToUnknownErrorDetails("UnknownErrorDetails", serviceName, storeName, errorMessage+sw, "400", System.currentTimeMillis(), e.getMessage());
        }
    }
    /**
     * Builds a chat request with three messages: the prompt as a user turn, a fixed assistant
     * reply "ok", and the window text as a second user turn. max_tokens is sent as the string
     * passed in, and the vendor comes from getAIVendor.
     */
    private String getOpenAIRequestBody(String text, String prompt, String modelName, String outputTokens, String temperature, String top_p, String top_k){

        JSONObject headerJson = new JSONObject();
        JSONArray arr = new JSONArray();
        JSONObject userJson = new JSONObject();
        userJson.put("role","user");
        userJson.put("content",prompt);

        JSONObject assitantJson = new JSONObject();
        assitantJson.put("role","assistant");
        assitantJson.put("content","ok");

        JSONObject user1 = new JSONObject();
        user1.put("role","user");
        user1.put("content",text);

        arr.put(userJson);
        arr.put(assitantJson);
        arr.put(user1);

        headerJson.put("messages", arr);
        headerJson.put("model", modelName);
        headerJson.put("ai_vendor",this.getAIVendor());
        headerJson.put("max_tokens", outputTokens);

        return String.valueOf(headerJson);
    }

    /**
     * Sends prompt and text in one content string and adds a json_schema constraint describing
     * chunks objects with string heading and content, with content limited by maximum chunkSize.
     * The resulting shape is {ai_vendor, model, constraints:{json_schema:{chunks:{type,
     * properties}}}, content, max_tokens}.
     */
    private String getZlabsAPIRequestBody(String text, String prompt, String modelName, String outputTokens, String temperature, String top_p, String top_k){
        String content = prompt+"\n Sentence :"+text;
        JSONObject heading= new JSONObject();
        heading.put("type", "String");
        JSONObject contentObject= new JSONObject();
        contentObject.put("type","String");
        contentObject.put("maximum",this.chunkSize);
        JSONObject properties = new JSONObject();
        properties.put("heading",heading);
        properties.put("content",contentObject);
        JSONObject chunks = new JSONObject();
        chunks.put("type","object");
        chunks.put("properties",properties);
        JSONObject jsonSchema = new JSONObject();
        jsonSchema.put("chunks",chunks);
        JSONObject constraints = new JSONObject();
        constraints.put("json_schema",jsonSchema);

        JSONObject headerJson = new JSONObject();
        headerJson.put("ai_vendor",this.getAIVendor());
        headerJson.put("model", modelName);
        headerJson.put("constraints",constraints);
        headerJson.put("content",content);
        headerJson.put("max_tokens", outputTokens);

        return String.valueOf(headerJson);
    }

    /**
     * Cuts content into pieces of about chunkSize characters, each prefixed with the heading, and
     * appends them to chunkList. A piece is extended to just past the next period when that period
     * lies fewer than 100 characters beyond the cut; otherwise it is cut at the size and a period
     * is appended.
     */
    private void divideChunk(String heading, String content, ArrayList<String> chunkList) {
        try {
            int beginIndex = 0;
            int endIndex = this.chunkSize;
            while (beginIndex < content.length()) {
                int delimiterIndex = content.indexOf(".", endIndex);
                // Example: chunkSize 2,500, content of 6,000 characters, period at 2,550. The
                // first piece is [0, 2,551); if no period lies within 100 of 5,051, the next is
                // [2,551, 5,051) plus "."; the last is [5,051, 6,000) plus ".".
                if ((delimiterIndex > 0) && ((delimiterIndex - endIndex) < 100)) {
                    endIndex = delimiterIndex + 1;
                    chunkList.add(heading + " :\n" + content.substring(beginIndex, endIndex));
                } else {
                    chunkList.add(heading + " :\n" + content.substring(beginIndex, endIndex) + ".");
                }

                beginIndex = endIndex;
                // Only the cut is clamped to the content length; once it reaches the end, indexOf
                // finds no period and the remainder gets a trailing period.
                endIndex = Math.min(endIndex + this.chunkSize, content.length());
            }
        }catch (Exception e){
            String errorMessage = "Semantic chunker - Service name : " + serviceName + ", store name : " + storeName + "docId: " + documentId + " Exception in divide chunk : ";
            LOGGER.log(Level.SEVERE, errorMessage, e);
        }
    }
    /**
     * Expects {data:{results:[...]}} whose first element is a string holding JSON with a chunks
     * array of {heading, content} objects; only that first element is read. Entries missing
     * heading or content are skipped, and each kept entry becomes heading + " :\n" + content.
     */
    private void postProcessChunkerResponse(int latchId, String info, ArrayList<String>[] resultList){
        ArrayList<String> chunkList = new ArrayList<>();
        try{
            JSONObject chunkerResponse = new JSONObject(info);
            JSONArray results = chunkerResponse.getJSONObject("data").getJSONArray("results");
            if(results!=null) {
                String chunkStr = results.getString(0);
                JSONObject chunkObj = new JSONObject(chunkStr);
                JSONArray resultsArray = chunkObj.getJSONArray("chunks");
                for (int i = 0; i < resultsArray.length(); i++){
                    JSONObject chunkJson = resultsArray.getJSONObject(i);
                    if(chunkJson.has("heading") && chunkJson.has("content")) {
                        String heading = chunkJson.getString("heading");
                        String content = chunkJson.getString("content");

                        // Each piece divideChunk produces holds at most chunkSize + 100 characters
                        // of content.
                        if (content.length() > this.chunkSize) {
                            divideChunk(heading, content, chunkList);
                        } else {
                            String chunk = heading + " :\n" + content;
                            chunkList.add(chunk);
                        }
                    }
                }

                resultList[latchId] = chunkList;
            }
        }catch (Exception exception){
            // Any failure in the JSON path, including a missing key, lands here and the raw reply
            // is parsed with pattern instead. Chunks already added by the JSON path stay in
            // chunkList.
            LOGGER.log(Level.INFO, "ServiceName : {0}, StoreName : {1}, docId : {2}, Semantic chunker - Using regex to get chunks as Exception in converting PlatformAI response to JSON : {3} ", new Object[]{serviceName, storeName, documentId, exception});
            long regexStartTime = System.currentTimeMillis();
            // Without both words the slot stays null and getChunks skips this window.
            if(info.contains("heading") && info.contains("content")) {
                // Group 3 runs from the colon after heading up to the word content, and group 5
                // from the next colon up to the next heading or the end, so JSON quotes and commas
                // stay in the chunk. Because . does not match line breaks, each match must lie on
                // a single line.
                Matcher matcher = pattern.matcher(info);
                while (matcher.find()) {
                    String heading = matcher.group(3);
                    String content = matcher.group(5);
                    if(heading == null || content == null){
                        break;
                    }
                    
                    if (content.length() > this.chunkSize) {
                        divideChunk(heading, content, chunkList);
                    } else {
                        String chunk = heading + " :\n" + content;
                        chunkList.add(chunk);
                    }
                }
                resultList[latchId] = chunkList;
            }
            LOGGER.log(Level.INFO, "Semantic chunker - ServiceName : {0}, StoreName : {1}, DocId : {2}, LLM response length : {3}, Time taken to postProcess LLM response using Regex (ms) : {4} ",
                    new Object[]{serviceName, storeName, documentId, info.length(), System.currentTimeMillis() - regexStartTime});
        }

    }

    /**
     * Clamps the requested chunk size and count into fields and returns how many windows are
     * needed: one when the cleaned text fits in MAXIMUM_INPUT_SIZE_TO_LLM, otherwise the length
     * divided by it and rounded up. Example: 24,000 characters give 2 windows and 24,001 give 3.
     */
    private int validateInputs(int chunkSize, int numOfChunks) {
        int totalLength = parsedContent.length();
        this.numOfChunks = Math.min(numOfChunks, this.MAXIMUM_NUM_OF_CHUNKS);
        this.chunkSize = Math.min(chunkSize, this.MAXIMUM_CHUNK_SIZE);

        int latchCount;
        if (totalLength <= this.MAXIMUM_INPUT_SIZE_TO_LLM) {
            llmInputSize = totalLength;
            latchCount = 1;
        } else {
            latchCount = totalLength / this.MAXIMUM_INPUT_SIZE_TO_LLM;
            if (totalLength % this.MAXIMUM_INPUT_SIZE_TO_LLM > 0) {
                latchCount++;
            }
            llmInputSize = this.MAXIMUM_INPUT_SIZE_TO_LLM;
        }
        return latchCount;
    }

    /**
     * The URL, the request body and the vendor all switch on llmType the same way: 0 and 2 use
     * LLM_CHUNKING_URL and the getZlabsAPIRequestBody format, 1 uses OpenAI, and any other value
     * gives null.
     */
    @Override
    protected String getPlatformAIUrl() {
        if(llmType == 0 || llmType == 2){
            return LLM_CHUNKING_URL;
        }else if(llmType == 1){
            return OPENAI_CHAT_URL;
        }
        return null;
    }

    @Override
    protected Map<String, String> getPlatformAIRequestHeader() {
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json; charset=UTF-8");
        requestHeaders.put("Accept", "application/json");
        requestHeaders.put("portal_id","ZohoSearch");
        return requestHeaders;
    }

    @Override
    protected String getPlatformAIRequestBody(String text, String prompt, String modelName, String outputTokens, String temperature, String top_p, String top_k) {
        if(llmType == 0 || llmType == 2){
            return getZlabsAPIRequestBody(text, prompt, modelName, outputTokens, temperature, top_p, top_k);
        }else if(llmType == 1){
            return getOpenAIRequestBody(text, prompt, modelName, outputTokens, temperature, top_p, top_k);
        }
        return null;
    }

    @Override
    protected String getAIVendor() {
        if(llmType == 0 || llmType == 2){
            return "zia";
        }else if(llmType == 1){
            return "openai";
        }
        return null;
    }

    /**
     * Returns the full stack trace as text; callers append it to the recorded error details.
     */
    public String getExceptionMessage(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return String.valueOf(sw);
    }
}
