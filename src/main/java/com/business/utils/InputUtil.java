/*
 * Reads one Java-serialized object from a file in the external storage root and hands it back cast
 * to the requested type.
 */
package com.business.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * 从SD卡根目录读取OutputUtil保存的序列化对象或列表
 */
public class InputUtil<T> {

    /**
     * 读取对象，文件不存在或读取失败返回null
     */
    @SuppressWarnings("unchecked")
    public T readObjectFromSdCard(String fileName) {
        // The cast is unchecked because of erasure, so a wrong type surfaces as a
        // ClassCastException only where the caller uses the result.
        return (T) read(fileName);
    }

    /**
     * 读取列表，文件不存在或读取失败返回null
     */
    @SuppressWarnings("unchecked")
    public List<T> readListFromSdCard(String fileName) {
        return (List<T>) read(fileName);
    }

    private Object read(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Covers missing classes and serialVersionUID mismatches as well as I/O errors, and
            // reports all of them as null.
            e.printStackTrace();
            return null;
        }
    }
}
