package com.adventnet.zoho.search.index;

import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.InverseOffloadIndexBean;

/**
 * Processes offloaded changes through the DR pipeline.
 */
public class InverseOffloadIndexBeanImpl extends InverseIndexBeanImpl implements InverseOffloadIndexBean {
    @Override
    protected int getClientID() {
    	//Offload processing uses the DR pipeline.
        return 3;
    }
    
    /**
     * This does nothing. Offloaded changes handled by this bean are never put into a special
     * queue.
     */
    @Override
    public void insertDataIntoSpecialQueue(String serviceName, DataObject dataObject) throws Exception {
    }
      
    @Override
    public void removeEOC(String serviceName,String storeName,long changeID,long idxOperRowID) throws Exception {
    	//No implementation required for DR pipeline.
    }
    
    @Override
    public void insertEOC(String serviceName, String indexLockName,long changeID) throws Exception {
    	//No implementation required for DR pipeline.
    }
}
