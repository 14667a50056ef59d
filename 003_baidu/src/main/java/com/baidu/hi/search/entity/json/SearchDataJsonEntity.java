package com.baidu.hi.search.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * The "data" object of a search response, parsed; each search reads the kind-specific fields
 * from the raw text instead (see SearchResultJsonEntity.getData).
 */
public class SearchDataJsonEntity extends BaseEntity {
}
