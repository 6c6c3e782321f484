package com.adventnet.zohosearch;

/**
 * Two columns of NodeInfoTable with 1-based positions: DATA_NODE at 1, RACK_NAME at 2.
 */
public final class NODEINFOTABLE
{
private NODEINFOTABLE()
{
}

public static final String TABLE = "NodeInfoTable";

/**
              *Data Node
              **/
            public static final String DATA_NODE = "DATA_NODE";

    /**
     *Index position of the column DATA_NODE .
     **/
    public static final int DATA_NODE_IDX = 1;

/**
              *Rack Name
              **/
            public static final String RACK_NAME = "RACK_NAME";

    /**
     *Index position of the column RACK_NAME .
     **/
    public static final int RACK_NAME_IDX = 2;

}
