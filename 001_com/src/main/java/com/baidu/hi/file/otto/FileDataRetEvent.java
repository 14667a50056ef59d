package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.FolderItem;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.entry.FileEntry;

import java.util.List;

/**
 * Mutable result holder. Which of the three lists is filled is up to the sender, so any of them
 * may be null.
 */
public class FileDataRetEvent extends BaseEvent{
    public String path;
    public int dataType;
    public List<FolderItem> folderList;
    public List<FileEntry> fileList;
    public List<Photo> photoList;
    public FILE_TYPE fileType;
    public int loadType;
}
