/*
 * Keeps a running total, count, maximum and minimum of decibel samples for one hour key, so the
 * average and range can be derived without storing each sample. Every method except getHourKey is
 * synchronized on the instance, so totals added on one thread read consistently on another.
 */
package com.sz.sleep.api.entity.upload;

import com.google.gson.annotations.SerializedName;

/**
 * 环境音量
 */
public class EnvironmentSound {

    @SerializedName("totalDecibel")
    private double totalDecibel = 0;
    @SerializedName("dataCount")
    private int dataCount = 0;
    /**
     * Starts at 0, so the maximum never drops below 0 even if every sample is negative.
     */
    @SerializedName("maxDecibel")
    private double maxDecibel = 0;
    /**
     * Starts at Double.MAX_VALUE so that the first sample always becomes the minimum. While no
     * sample exists, getMinDecibel maps this start value to 0.
     */
    @SerializedName("minDecibel")
    private double minDecibel = Double.MAX_VALUE;
    @SerializedName("hourKey")
    private final String hourKey;

    public EnvironmentSound(String hourKey) {
        this.hourKey = hourKey;
    }

    public synchronized void addSample(double decibel) {
        totalDecibel += decibel;
        dataCount++;
        maxDecibel = Math.max(maxDecibel, decibel);
        minDecibel = Math.min(minDecibel, decibel);
    }

    public synchronized double getAverageDecibel() {
        return dataCount > 0 ? totalDecibel / dataCount : 0;
    }

    public synchronized int getDataCount() {
        return dataCount;
    }

    public String getHourKey() {
        return hourKey;
    }

    public synchronized double getMaxDecibel() {
        return maxDecibel;
    }

    public synchronized double getMinDecibel() {
        return minDecibel == Double.MAX_VALUE ? 0 : minDecibel;
    }
}
