/*
 * fastjson binding of a search server answer whose "data" arrives as text. The annotated setter
 * parses that text once into a SearchDataJsonEntity and also keeps the raw text for kind-specific
 * parsing.
 */
package com.baidu.hi.search.entity.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.utils.StringUtil2;

/**
 * A search server response: code 0 for success (else an error code), the query it answers, and
 * its "data", kept as raw text and, parsed, in dataEntity.
 */
public class SearchResultJsonEntity extends BaseEntity {

    private int code;
    private String query;
    @JSONField(name = "data")
    private String data;
    private SearchDataJsonEntity dataEntity;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getData() {
        return data;
    }

    /**
     * Keeps the raw text and parses it into dataEntity when it is not empty.
     */
    @JSONField(name = "data")
    public void setData(String data) {
        // Empty or null text skips parsing and leaves dataEntity as it was, which is null on a new
        // object.
        if (StringUtil2.isNotEmpty(data)) {
            // Parsing happens before data is stored, so if it throws, data is left unset as well.
            this.dataEntity = JSON.parseObject(data, SearchDataJsonEntity.class);
        }
        this.data = data;
    }

    /**
     * Excluded from JSON in both directions, so writing this object emits only the raw data, and
     * reading fills dataEntity only through setData.
     */
    @JSONField(serialize = false, deserialize = false)
    public SearchDataJsonEntity getDataEntity() {
        return dataEntity;
    }
}
