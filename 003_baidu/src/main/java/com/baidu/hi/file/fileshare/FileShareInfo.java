/*
 * Holds one file's id, name, path, hash, status, load type and file type as public mutable fields
 * that callers fill in directly. Equality and hashing look only at id, load type, hash and file
 * type, so two records that differ only in name, path, extra text or status compare equal and hash
 * alike.
 */
package com.baidu.hi.file.fileshare;

import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;

/**
 * 功能: 记录文件信息
 *
 */
public class FileShareInfo{

    public long fileId;  //文件ID
    public FILE_STATUS fileStatus = FILE_STATUS.UNKNOWN; //文件的状态
    public String fileName;  //文件名称
    public String fileExtra;
    public String filePath;  //文件路径
    public String fileHash;
    public FILE_LOAD_TYPE loadType = FILE_LOAD_TYPE.UNKNOWN; //文件的加载类型
    public FILE_TYPE fileType = FILE_TYPE.UNKNOWN; //文件类型

    /**
     * Package-private, so only code in this package can create instances; every field keeps its
     * default until set.
     */
    FileShareInfo() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileShareInfo info = (FileShareInfo) obj;
        // These are the same four fields that hashCode mixes, which keeps equal objects producing
        // equal hashes.
        if (fileId == info.fileId && loadType == info.loadType) {
            // A null hash matches only another null hash; a non-null hash is compared by string
            // content.
            if (fileHash == null) {
                if (info.fileHash != null) {
                    return false;
                }
            } else if (!fileHash.equals(info.fileHash)) {
                return false;
            }
            return fileType == info.fileType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the long into an int by XOR-ing its high and low halves, e.g. fileId 0x100000002
        // gives 1 ^ 2 = 3.
        result = prime * result + (int) (fileId ^ (fileId >>> 32));
        // The enum fields start as UNKNOWN but are public and can be set to null, so each is
        // guarded before hashing.
        result = prime * result + ((loadType == null) ? 0 : loadType.hashCode());
        result = prime * result + ((fileHash == null) ? 0 : fileHash.hashCode());
        result = prime * result + ((fileType == null) ? 0 : fileType.hashCode());
        return result;
    }


}
