package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.eapp.viewtype.EappViewType;

/**
 * A row of the eapp center that stands for no app: the placeholder of an empty common category,
 * which gives way to a header once an app is added (EappCenterAdapter.insertItem).
 */
public abstract class BaseEappJsonEntity extends EappViewType {
}
