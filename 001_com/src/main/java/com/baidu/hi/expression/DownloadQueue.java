/*
 * Tracks active download tasks in a list and in a map keyed by URL, and refuses a second task for
 * a URL already listed. Removing, clearing and finishing change both structures together, so the
 * map mirrors the list. Finishing cancels and drops a task below 100 percent; a finished task only
 * reports completion and stays listed.
 */
package com.baidu.hi.expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadQueue {
	
	

	
	private final CopyOnWriteArrayList<DownloadTask> tasks;
	private final HashMap<String,Object> taskMap = new HashMap<String, Object>();
	private final ArrayList<DownloadTask> pendingTasks;
	
	DownloadQueue(DownloadManager DownloadManager) {
		this.tasks = new CopyOnWriteArrayList<DownloadTask>();
		this.pendingTasks = new ArrayList<DownloadTask>();
	}

	

	public void removeTask(DownloadTask task) {
		tasks.remove(task);
		taskMap.remove(task.getUrl());
		
	}

	public boolean addTask(DownloadTask task) {
		// A task whose own URL is null never matches a listed URL, so it is always added.
		for(DownloadTask t:tasks) {
			if(t!=null&&t.getUrl()!=null) {
				if(t.getUrl().equals(task.getUrl())) {
					return false;
				}
			}
		}
		tasks.add(task);
		taskMap.put(task.getUrl(),task);
		return true;
	}

	void finishTask(DownloadTask task) {
		if (task.getProgress() < 100) {
			task.cancel();
			tasks.remove(task);
			taskMap.remove(task.getUrl());
		} else {
			task.notifyComplete();
		}

	}


	public void removeAllDownload() {
		tasks.clear();
		taskMap.clear();
		
	}



	public HashMap<String, Object> getTaskMap() {
		return taskMap;
	}

	
}
