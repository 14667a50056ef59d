/*
 * Mutable result carrier with no explicit constructor: the sender assigns whichever lists, path
 * and type codes apply, and fields it leaves unassigned stay null or zero.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.Album;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.util.FileEntry;

import java.util.List;

public class FileDataRetEvent extends BaseEvent{
    public String path;
    public int dataType;
    public List<Album> folderList;
    public List<FileEntry> fileList;
    public List<Photo> photoList;
    public FILE_TYPE fileType;
    public int loadType;
}
