/*
 * Records the timing, retry count and IP of one transfer step and renders it as a single string
 * for the trace report.
 */
package com.baidu.hi.file.fileshare.report;

public class ProcessStep {
    private int step;
    private long startTime;
    private long endTime;
    private int retryCount;
    private String httpIp;

    public ProcessStep(int step, long startTime, long endTime, int retryCount, String httpIp) {
        this.step = step;
        this.startTime = startTime;
        this.endTime = endTime;
        this.retryCount = retryCount;
        this.httpIp = httpIp;
    }

    @Override
    public String toString() {

        // Joins the fields with colons in a fixed order, so 3, 1000, 1500, 0 and a null IP give
        // "3:1000:1500:0:null".
        StringBuilder builder = new StringBuilder();
        builder.append(step);builder.append(":");
        builder.append(startTime);builder.append(":");
        builder.append(endTime);builder.append(":");
        builder.append(retryCount);builder.append(":");
        builder.append(httpIp);

        return builder.toString();
    }
}
