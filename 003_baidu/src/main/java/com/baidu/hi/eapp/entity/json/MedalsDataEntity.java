/*
 * Holds one user's medal lookup. medalsEntityList does not match the "medals" key, so it stays
 * null until the caller fills it.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

import java.util.List;

/**
 * The medals of one user in the server's "data" array: the user's uid, the code of the lookup
 * (200 has medals, 403 clears them) and the medals, which the caller parses from "medals".
 */
public class MedalsDataEntity extends BaseEntity {
    private long uid;
    /**
     * data_code is an int here, while EmployeeJsonEntity keeps its data_code as a long.
     */
    private int data_code;
    private List<MedalsEntity> medalsEntityList;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getData_code() {
        return data_code;
    }

    public void setData_code(int data_code) {
        this.data_code = data_code;
    }

    public List<MedalsEntity> getMedalsEntityList() {
        return medalsEntityList;
    }

    public void setMedalsEntityList(List<MedalsEntity> medalsEntityList) {
        this.medalsEntityList = medalsEntityList;
    }
}
