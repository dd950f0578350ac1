/*
 * Plain holder for one file entry: URI, document handle, name, path, modification time, size, type
 * and parent document.
 */
package com.hc.dt5x.utils;

import android.net.Uri;
import android.support.v4.provider.DocumentFile;

public class FileItem {
    public Uri uri;
    public DocumentFile file;
    public String fileName;
    public String filePath;
    public long lastModified;
    public long size;
    public String type;

    public DocumentFile parentFile;
}
