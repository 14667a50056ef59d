/*
 * Event that carries one EmployeeEntity, set by the poster through setEmployee.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.eapp.entity.EmployeeEntity;

/**
 * 获取到员工信息: posted when an employee's data has been loaded or updated.
 */
public class GetEmployeeEvent extends BaseEvent {
    private EmployeeEntity employee;

    public EmployeeEntity getEmployee() {
        return employee;
    }

    public void setEmployee(final EmployeeEntity employee) {
        this.employee = employee;
    }

    /** The employee's uid, 0 when the event carries none. */
    public long getUid() {
        // Guards against a null employee, so a subscriber can read the uid without checking
        // getEmployee first.
        return employee == null ? 0 : employee.getUid();
    }
}
