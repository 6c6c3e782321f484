/*
 * Mutable holder of a DFS block id, its encryption flag and an optional subdirectory. The
 * subdirectory takes no part in either comparison or in toString.
 */
package com.adventnet.zoho.search.index;

public class FileObject {


    private String dfsBlockId;
    private boolean isEncrypted;
    private String subDir;

    public void setDfsBlockId(String dfsBlockId) {
        this.dfsBlockId = dfsBlockId;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public String getDfsBlockId() {
        return dfsBlockId;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public FileObject(String dfsBlockId, boolean isEncrypted) {
        this.dfsBlockId = dfsBlockId;
        this.isEncrypted = isEncrypted;

    }

    public void setSubDir(String dir){
        subDir=dir;
    }

    public String getSubDir(){
        return subDir;
    }

    /**
     * Block ids are compared ignoring case, so "AB12" and "ab12" match when both encryption flags
     * are equal.
     */
    public boolean equals(FileObject fileObject)
    {
        return this.isEncrypted==fileObject.isEncrypted && this.dfsBlockId.equalsIgnoreCase(fileObject.getDfsBlockId());
    }

    @Override
    public String toString() {
        // Prints the block id and the flag, for example "AB12 : true".
        return dfsBlockId+" : "+isEncrypted;
    }

    /**
     * Matches on block id alone, ignoring case; for example "AB12" encrypted and "ab12"
     * unencrypted count as equal.
     */
    public boolean equalsIgnoreEncryptionStatus(FileObject fileObject)
    {
        return this.dfsBlockId.equalsIgnoreCase(fileObject.dfsBlockId);
    }
}
