/*
 * Small static file helpers that return null, false or 0 instead of throwing on I/O trouble,
 * always reading and writing text as UTF-8. deleteByDir and getFolderSize walk directories
 * recursively.
 */
package com.business.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写、删除、大小统计
 */
public class EsFileHelper {

    private static final String CHARSET = "UTF-8";

    /**
     * 读取文本文件，文件不存在或读取失败返回null
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // The whole file is buffered in memory before decoding, so a multi-byte character
                // split across two reads is still decoded correctly.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString(CHARSET);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入文本文件（覆盖），目录不存在时创建
     */
    public static boolean writeFile(File file, String content) {
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // stream throws and the method returns false. A null content throws
            // NullPointerException, which is not caught.
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes(CHARSET));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件；是目录时删除其中的全部文件和子目录，目录本身保留
     */
    public static void deleteByDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteByDir(child);
                    // The recursive call has already emptied the child directory, so delete can
                    // now remove it. A child left non-empty by a failed delete stays in place.
                    if (child.isDirectory()) {
                        child.delete();
                    }
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * 文件或目录的大小（字节），不存在时为0
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a directory that cannot be read, which then counts as 0
        // bytes.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static long getFolderSize(String path) {
        return getFolderSize(new File(path));
    }
}
