package com.adventnet.zohosearch;

/**
 * Columns of MimeTypeConfiguration, counted from 1: FILE_EXTENSION at 1, MIME_TYPE at 2.
 */
public final class MIMETYPECONFIGURATION
{
private MIMETYPECONFIGURATION()
{
}

public static final String TABLE = "MimeTypeConfiguration";

            public static final String FILE_EXTENSION = "FILE_EXTENSION";

    /**
     *Index position of the column FILE_EXTENSION .
     **/
    public static final int FILE_EXTENSION_IDX = 1;

            public static final String MIME_TYPE = "MIME_TYPE";

    /**
     *Index position of the column MIME_TYPE .
     **/
    public static final int MIME_TYPE_IDX = 2;

}
