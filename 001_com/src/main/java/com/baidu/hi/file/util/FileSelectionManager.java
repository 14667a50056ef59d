/*
 * Shared file-selection state: a stack of browsed folder paths, a list of selected ids that
 * containsFolder treats as filesystem paths, photos keyed by photoPath, and a running byte total.
 * One lazily created instance is returned by getInstance. Path and id methods synchronize on the
 * list they touch. totalSize moves only through addTotalSize and subtractTotalSize, so callers
 * pair those with their own selection changes, and clear() resets all four parts together.
 */
package com.baidu.hi.file.util;

import com.baidu.hi.entity.Photo;

import java.io.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSelectionManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile FileSelectionManager instance = null;

    /**
     * Used as a stack: pushPath appends, the last element is the top, and the first element is the
     * oldest path pushed since the last clear.
     */
    private final List<String> pathStack;
    /**
     * A list, so duplicates are kept: adding "x" twice makes getSelectedCount return 2, and one
     * removeSelectedId("x") removes only the first occurrence.
     */
    private final List<String> selectedIds;
    /**
     * Keyed by photoPath, so adding a second Photo with the same path replaces the first.
     */
    private final Map<String, Photo> photoMap;

    private long totalSize = 0;

    private FileSelectionManager() {
        pathStack = new ArrayList<String>();
        selectedIds = new ArrayList<String>();
        photoMap = new HashMap<String, Photo>();
    }

    public static FileSelectionManager getInstance() {
        if (instance == null) {
            synchronized (FileSelectionManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new FileSelectionManager();
                }
            }
        }
        return instance;
    }

    public void pushPath(String path) {
        synchronized (pathStack) {
            pathStack.add(path);
        }
    }

    /**
     * Returns def on an empty stack, whereas getLastPath returns null.
     */
    public String getLastPathOr(String def) {
        synchronized (pathStack) {
            if (pathStack.size() != 0) {
                return pathStack.get(pathStack.size() - 1);
            }
        }
        return def;
    }

    public String getFirstPathOr(String def) {
        synchronized (pathStack) {
            if (pathStack.size() != 0) {
                return pathStack.get(0);
            }
        }
        return def;
    }

    /**
     * A no-op on an empty stack, so extra back steps cannot throw.
     */
    public void removeLastPath() {
        synchronized (pathStack) {
            if (pathStack.isEmpty() == false) {
                pathStack.remove(pathStack.size() - 1);
            }
        }
    }

    public String getLastPath() {
        synchronized (pathStack) {
            if (pathStack.isEmpty() == false) {
                return pathStack.get(pathStack.size() - 1);
            }
        }
        return null;
    }

    public String getFirstPath() {
        synchronized (pathStack) {
            if (pathStack.isEmpty() == false) {
                return pathStack.get(0);
            }
        }
        return null;
    }

    public boolean isPathStackEmpty() {
        synchronized (pathStack) {
            return pathStack.isEmpty();
        }
    }

    public void addSelectedId(String fid) {
        synchronized (selectedIds) {
            selectedIds.add(fid);
        }
    }

    public boolean containsSelectedId(String fid) {
        synchronized (selectedIds) {
            return selectedIds.contains(fid);
        }
    }

    public boolean removeSelectedId(String fid) {
        synchronized (selectedIds) {
            return selectedIds.remove(fid);
        }
    }

    /**
     * Returns a snapshot copy; changing it does not affect the selection.
     */
    public List<String> getSelectedIds() {
        return new ArrayList<String>(selectedIds);
    }

    /**
     * True when any selected path is a directory on the device.
     */
    public boolean containsFolder() {
        // Null entries are skipped, and ids that are not existing directories count as
        // non-folders; each entry costs a filesystem check.
        synchronized (selectedIds) {
            for (String path : selectedIds) {
                if (path != null && new File(path).isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSelectedCount() {
        synchronized (selectedIds) {
            return selectedIds.size();
        }
    }

    public boolean isSelectedEmpty() {
        synchronized (selectedIds) {
            return selectedIds.isEmpty();
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<Photo> getPhotos() {
        // Order follows the HashMap, not the order in which photos were added.
        return new ArrayList<Photo>(photoMap.values());
    }

    public int getPhotoCount() {
        return photoMap.size();
    }

    public void clearPhotos() {
        photoMap.clear();
    }

    public void addPhoto(Photo item) {
        photoMap.put(item.photoPath, item);

    }

    /**
     * Removal is by photoPath, so a different Photo object with the same path removes the stored
     * one.
     */
    public void removePhoto(Photo item) {
        if (item == null) {
            return;
        }
        photoMap.remove(item.photoPath);
    }

    public void clear() {
        pathStack.clear();
        selectedIds.clear();
        photoMap.clear();
        totalSize = 0;
    }

    /**
     * Plain running sum with no floor: add 100, add 50, subtract 100 leaves 50, and subtracting
     * more than was added goes negative.
     */
    public void addTotalSize(long size) {
        totalSize += size;
    }

    public void subtractTotalSize(long size) {
        totalSize -= size;
    }

}
