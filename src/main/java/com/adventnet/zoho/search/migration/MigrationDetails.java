/*
 * Holds the options for one migration operation as public fields, in an object passed to
 * MigrationInterface.run. Each setter fills the fields that one kind of operation uses, and some
 * groups overlap: isZipTransfer, extraQuery, maxSegments, forceMerge and enableLiveIndexing are
 * each written by more than one setter, so the last setter called decides their value. Fields no
 * setter touched keep the Java defaults of false, zero or null.
 */
package com.adventnet.zoho.search.migration;

import java.util.HashMap;

import org.json.JSONObject;

public class MigrationDetails {

     public boolean isDeleteOldData;
     public String [] moduleIdArray;
     public  boolean isRefreshParallel;
     public  boolean isZipTransfer;
     public  String extraQuery;
     public  boolean forceMerge;
     public  boolean isNewDirectory;
     public boolean enableLiveIndexing;
     public  JSONObject numericFields;
     public int maxSegments;
     public boolean deleteCommonDFSFiles;
     /**
      * Filled only by setInactiveBalancerData, which stores the caller's map reference, so later
      * changes the caller makes to that map are visible here.
      */
     public HashMap<String, Long> targetDetails;
     public  boolean deleteInstantly;
     public int overAllDataToBeDeletedInThisMigration;
     public boolean validateLoadData;
     public boolean isWriteDataToFile;
     public int maxChildBlockSizeInGB ;
     public int maxBlockSizeForIndexSplit;

    public int maxBlockSizeForChildIndex;

    public boolean isSegmentWiseSplit;


    /**
     * Overwrites extraQuery, isZipTransfer, forceMerge and enableLiveIndexing, any of which
     * another setter may already have set.
     */
    public void setRefreshIndexFlags(String [] moduleIdArray, boolean isRefreshParallel, boolean isZipTransfer, String extraQuery, JSONObject numericFileds, boolean forceMerge, boolean isNewDirectory, boolean enableLiveIndexing)
     {
         this.moduleIdArray = moduleIdArray;
         this.isRefreshParallel = isRefreshParallel;
         this.isZipTransfer = isZipTransfer;
         this.extraQuery = extraQuery;
         this.numericFields = numericFileds;
         this.forceMerge = forceMerge;
         this.isNewDirectory = isNewDirectory;
         this.enableLiveIndexing = enableLiveIndexing;
     }

     public int getMaxChildBlockSizeInGB()
     {
         return maxChildBlockSizeInGB;
     }

     public void  setSplitIndexFlags(int maxChildBlockSizeInGB, boolean isSegmentWiseSplit)
     {
         this.maxChildBlockSizeInGB = maxChildBlockSizeInGB;
         this.isSegmentWiseSplit = isSegmentWiseSplit;
     }

     public boolean isSegmentWiseSplit()
     {
         return isSegmentWiseSplit;
     }

     public void setOptimiseIndexFlags(int maxSegments)
     {
         this.maxSegments = maxSegments;

     }

     public void setDeleteIndexFlags(int overAllDataToBeDeletedInThisMigration, boolean deleteInstantly, boolean deleteCommonDFSFiles)
     {
         this.deleteInstantly = deleteInstantly;
         this.deleteCommonDFSFiles = deleteCommonDFSFiles;
         this.overAllDataToBeDeletedInThisMigration = overAllDataToBeDeletedInThisMigration;

     }

     /**
      * The first argument goes to maxBlockSizeForIndexSplit and the second to
      * maxBlockSizeForChildIndex, the reverse of the assignment order below.
      */
     public void setIndexSplitRelatedFlags(int maxBlockSizeFoRIndexSplit, int maxBlockSizeForChildIndex)
     {
         this.maxBlockSizeForChildIndex = maxBlockSizeForChildIndex;
         this.maxBlockSizeForIndexSplit = maxBlockSizeFoRIndexSplit;

     }


    public void setMigrateIndexFlags(boolean isDeleteOldData, boolean isZipTransfer)
    {
        this.isDeleteOldData = isDeleteOldData;
        this.isZipTransfer = isZipTransfer;
    }

    public void setValidateDRIndexFlags(String extraQuery)
    {
        this.extraQuery = extraQuery;
    }

    public void setValidateBlockCountFlags(String extraQuery, boolean validateLoadData)
    {
        this.extraQuery = extraQuery;
        this.validateLoadData = validateLoadData;
    }

    public void setInactiveBalancerData(HashMap<String, Long> targetDetails)
    {
        this.targetDetails = targetDetails;
    }


    /**
     * Writes the same maxSegments field as setOptimiseIndexFlags, so whichever of the two is
     * called last decides the value.
     */
    public void setMergeIndexFlags(int maxSegmentsForOptimize)
    {
        this.maxSegments = maxSegmentsForOptimize;
    }


    public void setUpgradeIndexFlags(boolean isZipTransfer, boolean forceMerge, boolean enableLiveIndexing, boolean isWriteDataToFile)
    {
        this.enableLiveIndexing = enableLiveIndexing;
        this.isZipTransfer = isZipTransfer;
        this.forceMerge = forceMerge;
        // isWriteDataToFile is taken only when live indexing is on; otherwise it keeps any earlier
        // value (false if never set), so passing true with live indexing off has no effect.
        if(enableLiveIndexing)
        {
            this.isWriteDataToFile = isWriteDataToFile;
        }
    }



}
