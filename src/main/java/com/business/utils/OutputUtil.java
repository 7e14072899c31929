/*
 * Serializes an object, or a copy of a list, to a named file in the external storage root. It
 * writes to a temp file in the same directory and renames that file into place only after the
 * stream has closed. Both public methods return whether the final file was produced.
 */
package com.business.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把序列化对象或列表保存到SD卡根目录（如 ".uInfo" 用户资料、".info" 名片夹），由InputUtil读取
 */
public class OutputUtil<T> {

    public boolean writObjectIntoSDcard(String fileName, T object) {
        return write(fileName, object);
    }

    public boolean writeListIntoSDcard(String fileName, List<T> list) {
        // The list is copied into an ArrayList, which is Serializable, so the stream gets that
        // type whatever List implementation the caller passed.
        return write(fileName, new ArrayList<T>(list));
    }

    /**
     * 先写临时文件再改名，读取时不会读到写了一半的文件
     */
    private boolean write(String fileName, Object object) {
        File dir = Environment.getExternalStorageDirectory();
        File tmp = null;
        try {
            tmp = File.createTempFile(fileName, ".tmp", dir);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            // A failed rename or any exception falls through to deleting the temp file and
            // returning false.
            if (tmp.renameTo(new File(dir, fileName))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tmp != null) {
            tmp.delete();
        }
        return false;
    }
}
