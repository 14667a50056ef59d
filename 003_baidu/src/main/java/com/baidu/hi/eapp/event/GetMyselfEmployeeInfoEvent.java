/*
 * Event that wraps the user's own EmployeeEntity; getEmployee returns the object the constructor
 * was given.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.eapp.entity.EmployeeEntity;

/**
 * 获取到自己的员工信息: the signed-in user's own employee data has changed.
 */
public class GetMyselfEmployeeInfoEvent extends BaseEvent {
    private final EmployeeEntity employee;

    public GetMyselfEmployeeInfoEvent(final EmployeeEntity employee) {
        this.employee = employee;
    }

    public EmployeeEntity getEmployee() {
        return employee;
    }
}
