package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.eapp.entity.EmployeeEntity;

/**
 * 获取企业员工信息的回调
 */
public interface EmployeeCallback {
    /**
     * 回调入口
     * @param empEntity
     */
    void onEmployee(EmployeeEntity empEntity);
}
