package com.adventnet.zoho.search.vector;

/**
 * Accumulates metrics for one vector batch index call. The collect* methods add to running totals,
 * so reusing an instance across batches mixes their numbers.
 */
public class VectorLogTypeObject {

    // general data involved in the vector batch index call
    String serviceName;
    String storeName;
    int parentDocChangesCount = 0;
    int chunkDocChangesCount = 0;

    // various params for time measurement involved in the vector batch index call
    long fileFieldContentReadTime = 0;
    long vectorPreProcessingTime = 0;
    long vectorizerTime = 0;
    long vectorContentWriteTime = 0;

    // params for storage utilization measurement
    long totalBytesWritten = 0;

    // start time and time taken by the overall vector batch index call
    long batchStartTime = -1;
    long overallTimeTaken = 0;
    long chunkingTime = 0;

    /* Method to store the store name and service name in the vectorLogObject */
    public void collectStoreNameServiceAndChangesCount(String storeName, String serviceName)
    {
        this.storeName = storeName;
        this.serviceName = serviceName;
    }

    /* Method to store the parent doc changes count in the vector batch index call*/
    public void collectParentDocChangesCount(int parentDocChangesCount)
    {
        this.parentDocChangesCount += parentDocChangesCount;
    }

    /* Method to store the chunk doc changes count in the vector batch index call*/
    public void collectChunkDocChangesCount(int chunkDocChangesCount)
    {
        this.chunkDocChangesCount += chunkDocChangesCount;
    }

    /* Method to store the file field content read time in the vector batch index call*/
    public void collectFileFieldContentReadTime(long startTime, long endTime) {
        // Durations are end minus start in whatever unit callers pass (milliseconds from
        // VectorizerAPI). Repeated calls add up, e.g. three calls of 40 ms give 120.
        this.fileFieldContentReadTime += endTime - startTime;
    }

    /* Method to store the vector pre-processing time in the vector batch index call*/
    public void collectVectorPreProcessingTime(long startTime, long endTime) {
        this.vectorPreProcessingTime += endTime - startTime;
    }

    /* Method to store the vectorizer API call time in the vector batch index call*/
    public void collectVectorizerTime(long startTime, long endTime) {
        this.vectorizerTime += endTime - startTime;
    }

    /* Method to store the chunking time in the vector batch index call*/
    public void collectChunkingTime(long startTime, long endTime) {
        this.chunkingTime += endTime - startTime;
    }

    /* Method to store the time taken by the write method in the batch index call*/
    public void collectVectorContentWriteTime(long startTime, long endTime) {
        this.vectorContentWriteTime += endTime - startTime;
    }

    /* Method to store the start time of the batch index call*/
    public void collectBatchStartTime(long startTime) {
        // -1 marks "not yet set". Only the first call records a start, so later calls in the same
        // batch cannot move it.
        if (batchStartTime == -1) {
            batchStartTime = startTime;
        }
    }

    /* Method to store the bytes written in the vector batch index call*/
    public void collectBytesWritten(long bytesWritten) {
        this.totalBytesWritten += bytesWritten;
    }

    /* Method to store the total time taken for the vector batch index call*/
    public void collectOverallTimeTaken(long endTime) {
        // This overwrites rather than adds. If no start was recorded, batchStartTime is still -1
        // and the result is endTime + 1.
        overallTimeTaken = endTime - batchStartTime;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public int getParentDocChangesCount() {
        return this.parentDocChangesCount;
    }

    public int getChunkDocChangesCount() {
        return this.chunkDocChangesCount;
    }

    /**
     * Derived on read, never stored.
     */
    public int getOverallChangesCount() {
        return this.parentDocChangesCount + this.chunkDocChangesCount;
    }

    public int getAvgChunkDocPerParentDoc() {
        if (this.parentDocChangesCount == 0) {
            return 0;
        }
        // Integer division truncates, e.g. 7 chunks over 2 parents gives 3. Zero parents returns 0
        // instead of dividing by zero.
        return this.chunkDocChangesCount / this.parentDocChangesCount;
    }

    public long getFileFieldContentReadTime() {
        return this.fileFieldContentReadTime;
    }

    public long getVectorPreProcessingTime() {
        return this.vectorPreProcessingTime;
    }

    public long getVectorizerTime() {
        return this.vectorizerTime;
    }

    public long getChunkingTime() {
        return this.chunkingTime;
    }

    public long getVectorContentWriteTime() {
        return this.vectorContentWriteTime;
    }

    public long getOverallTimeTaken() {
        return this.overallTimeTaken;
    }

    public long getTotalBytesWritten() {
        return this.totalBytesWritten;
    }

}
