/*
 * Thread that loads the emotion package list into the database from a JSON config file. run can
 * try the stored file first. Otherwise, if the network is up, it GETs the config URL, saves the
 * reply over the file and loads it again. loadLocalConfig parses the file's emotions array into
 * packages. It keeps size, status and order from existing records, flags ids in checkedIds as
 * recommended, then replaces the stored list. Outcomes reach the optional handler as success or
 * failure messages.
 */
package com.baidu.hi.expression;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.hi.db.EmotionPackageDBUtil;
import com.baidu.hi.entity.EmotionPackage;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmotionListFetcher extends Thread {
	private static final String TAG = EmotionListFetcher.class.getSimpleName();
    /**
     * Static flag set to true when a network fetch begins.
     */
    public static boolean syncing = false;
    final EmotionListCallback handler;
    private final String mUrl;
    private final boolean loadLocalFirst;
    private final Set<Long> checkedIds;

    public EmotionListFetcher(Context context, boolean loadLocalFirst, EmotionListCallback handler,String url,boolean quit,Set<Long> checkedIds) {
        this.handler = handler;
        this.mUrl = url;
        this.loadLocalFirst = loadLocalFirst;
        this.checkedIds = checkedIds;
    }

    /**
     * Reads as many bytes as available() reports in a single read and decodes them as UTF-8;
     * returns "" on any exception.
     */
    private String readStream(InputStream stream) {
        String retString = "";
        try {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            retString = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retString;
    }

    /**
     * Overwrites the config file with the UTF-8 text. It returns false on any IOException, so run
     * reports failure instead of loading the old file.
     */
    Boolean saveConfigFile(String value) {
        File file = new File("/data/data/com.baidu.hi/files/", "emojconfig.json");
        OutputStream stream;

        try {
            stream = new FileOutputStream(file);
            stream.write(value.getBytes("UTF-8"));
            stream.flush();
            stream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    @Override
    public void run() {
    	// When the stored file loads, the network is skipped entirely; when it does not, control
    	// falls through to a server fetch.
    	if(loadLocalFirst) {
    		//首先去尝试使用本地表情拉取
            if(loadLocalConfig()) {
	            if(handler!=null) {
	            	handler.sendSuccess();
	            }
            	//本地配置没有成功则去拉去服务器配置
            	return;
            } 
    	}
    	// With no connection, failure is reported at once, even when loadLocalFirst was false and
    	// no local load was tried.
    	if (!NetworkUtil2.isConnected()) {
            if (handler != null) {
                handler.sendFailure();
            }
            return;
        }
        LogUtil.i(TAG, "Express::Connecting..." + mUrl);
    	syncing = true;
    	
    	HttpClientMgr.getInstance().get(mUrl, null, null, new MessageListener() {
        	

			@Override
			public void receive(String message) {
        		if (message ==null) {
	            	if (handler != null) {
	                    handler.sendFailure();
	                }
                } else if (saveConfigFile(message) && loadLocalConfig()) {//先保存配置文件然后重新加载配置文件
	            	if(handler!=null) {
	                    handler.sendSuccess();
	            	}
                } else {
                    if (handler != null) {
                        handler.sendFailure();
                    }
                }
	            
        	}
        	
			@Override
        	public void fail(int code, String errMsg) {
        		if (handler != null) {
                    handler.sendFailure();
                }
        	}
    	});
    	
        
    }

    /**
     * Returns false if the file is missing or any read, parse or field lookup throws. Otherwise it
     * returns true, including for an empty emotions array, which leaves the database unchanged.
     */
    Boolean loadLocalConfig() {
        JSONObject jsonObject;
        JSONArray jsonArray;
        String sContent = "";
        List<EmotionPackage> mList = new ArrayList<EmotionPackage>();
        try {
            File f = new File("/data/data/com.baidu.hi/files/",
                    "emojconfig.json");
            if (!f.exists()) {
                return false;
            }
            InputStream stream = new FileInputStream(f);
            sContent = readStream(stream);
            stream.close();
            jsonObject = new JSONObject(sContent);
            // optString gives "" for a missing key, and parsing "" as a JSONArray throws, so a
            // missing emotions field yields false.
            String emotions = jsonObject.optString("emotions");
            if(emotions!=null) {
            	jsonArray = new JSONArray(emotions);
            	if (jsonArray.length() > 0) {
                   
                    SparseArray<EmotionPackage> dbRecord = ExpressionLogic.getInstance()
                            .getEmotionPackageSparseArray();
                    LogUtil.i(TAG, "Express::parseJsonToDB size: " + jsonArray.length());
                    // Every item needs emo_id, name, desc, storepath, subimgpath, price and rank.
                    // getInt and getString throw on a missing key, which aborts the whole load
                    // before replaceAll runs.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        EmotionPackage emotionPackage = new EmotionPackage();
                        emotionPackage.setEmotionId(item.getInt("emo_id"));
                        emotionPackage.setName(item.getString("name"));
                        emotionPackage.setDescription(item.getString("desc"));
                        emotionPackage.setUrl(item.getString("storepath"));
                        emotionPackage.setThumbnail(item.getString("subimgpath"));
                        emotionPackage.setPrice(item.getString("price"));
                        emotionPackage.setRank(item.getInt("rank"));

                        //save exist index info
                        if (dbRecord != null && dbRecord.size() > 0) {
                            EmotionPackage restore = dbRecord.get(item.getInt("emo_id"));
                            if (restore != null) {
                                emotionPackage.setSize(restore.getSize());
                                emotionPackage.setStatus(restore.getStatus());
                                emotionPackage.setOrder(restore.getOrder());
                            }
                        }

                        // emotionId is widened to long to match the Set<Long>. Without the cast it
                        // would box to an Integer, which never equals a Long entry.
                        if (checkedIds != null && checkedIds.contains((long) emotionPackage.emotionId)) {
                            emotionPackage.setRecommendation(1);
                        }
                        mList.add(emotionPackage);
                    }

                    if (mList.size() > 0) {
                        // replaceAll runs once with the complete list, only after every item has
                        // parsed.
                        EmotionPackageDBUtil.getInstance().replaceAll(mList);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
