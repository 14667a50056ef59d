/*
 * A ParamList whose only addition is setParam, a plain alias for addParam.
 */
package com.baidu.hi.bean.parser;

/**
 * 升级请求的参数表：参数按 setParam 的调用顺序排列，由 getParam(序号) 取出。
 */
public class UpgradeRequest extends ParamList {

    public void setParam(Object param) {
        addParam(param);
    }
}
