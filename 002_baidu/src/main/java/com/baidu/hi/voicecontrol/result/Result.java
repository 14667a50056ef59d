/*
 * Status details of a recognition reply (error number, result type, sn, corpus number, index), set
 * field by field and read back only through toString.
 */
package com.baidu.hi.voicecontrol.result;

public class Result {
    private int errorNo;
    private int resType;
    private String sn;
    /**
     * Boxed Long, so it can stay null; toString then prints "null".
     */
    private Long corpusNo;
    private int idx;

    public void setCorpusNo(Long corpusNo) {
        this.corpusNo = corpusNo;
    }

    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "Result [corpusNo=" + corpusNo + ", errorNo=" + errorNo
                + ", idx=" + idx + ", resType=" + resType + ", sn=" + sn + "]";
    }

}
