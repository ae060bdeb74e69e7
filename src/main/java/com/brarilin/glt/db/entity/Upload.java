package com.brarilin.glt.db.entity;

/**
 * Named in the @Database entity list only; the upload queue itself is the UploadTask table.
 */
public class Upload {
}
