/*
 * Reads a DX XML document from a cache file, or from an asset when the cache file is missing or
 * empty, and feeds its bytes in 1024-byte chunks to a BdDXXmlParser. The parser reports back to
 * this object, which registers itself as the listener. When parsing completes with flag 0 and a
 * non-null element list, the subclass gets parseToModel with the elements and then
 * afterParseModel. The other parser callbacks do nothing here.
 */
package com.baidu.browser.core.net;

import android.content.Context;

import com.baidu.browser.core.data.BdDXXmlParser;
import com.baidu.browser.core.data.BdDXXmlParser.BdDxXmlElement;
import com.baidu.browser.core.util.BdFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class BdCommonDXXmlCacheLoader implements BdDXXmlParser.IDxXmlParserListener {
    
    protected BdDXXmlParser mParser;
    
    protected String mCachePath;
    protected String mAssertFile;
    
    /**
     * Size in bytes of the read buffer used by load.
     */
    private static final int K_LENGTH              = 1024;
    
    public BdCommonDXXmlCacheLoader(String cachePath, String assertFile) {        
        mParser = new BdDXXmlParser();
        // Without this registration onParseCompleted would never be called, so load would parse
        // but never reach parseToModel.
        mParser.setEventListener(this);
        
        mCachePath = cachePath;
        mAssertFile = assertFile;
    }
    
    public void load(Context context) {
        InputStream input = null;
        try {
            File file = new File(mCachePath);
            // A zero-length cache file counts as absent, so an empty cache falls back to the asset
            // instead of feeding the parser nothing.
            if (file.exists() && file.length() > 0) {
                input = new FileInputStream(mCachePath);
            } else if (mAssertFile != null) {
                input = BdFileUtils.openAssets(context, mAssertFile);
            }
            
            // With no cache file and a null asset name, input stays null: nothing is parsed and no
            // callback runs.
            if (input != null) {
                byte[] data = new byte[K_LENGTH];
                int readSize = -1;
                while ((readSize = input.read(data)) != -1) {
                    // readSize is passed because the last read may fill only part of the buffer; a
                    // 2500-byte file arrives as chunks of 1024, 1024 and 452.
                    mParser.addChunkData(data, readSize);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onStartParseElement(BdDxXmlElement element, int nIndex, int nLevel) {
    }

    @Override
    public void onEndParseElement(BdDxXmlElement element, int nIndex, int nLevel) {
    }

    @Override
    public boolean isJumpContent(BdDxXmlElement element) {
        return false;
    }

    @Override
    public boolean onUnCompressCompleted(byte[] data, int len, byte version) {
        return false;
    }

    @Override
    public void onParseCompleted(BdDXXmlParser obj, int flag) {
        // Only flag 0 leads to the model callbacks; any other flag is ignored.
        if (flag == 0) {
            List<BdDxXmlElement> elements = mParser.getResultList();
            if (elements != null) {
                parseToModel(elements);
                
                // Runs only after parseToModel has returned, so it can rely on the model built
                // there.
                afterParseModel();
            }
        }
    }

    @Override
    public void onDxXmlCompleted(byte[] xmlData) {
    }
    
    public abstract void afterParseModel();
    
    public abstract void parseToModel(List<BdDxXmlElement> elements);
}
