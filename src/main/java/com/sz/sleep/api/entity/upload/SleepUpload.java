package com.sz.sleep.api.entity.upload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传格式的睡眠数据
 */
public abstract class SleepUpload {
    /**
     * 睡眠得分
     */
    @SerializedName("score")
    public int score;

    /**
     * 开始时间 yyyy-MM-dd HH:mm:ss
     */
    @SerializedName("startTime")
    public String startTime;

    /**
     * 结束时间 yyyy-MM-dd HH:mm:ss
     */
    @SerializedName("endTime")
    public String endTime;

    /**
     * 睡眠效率（百分比）
     */
    @SerializedName("sleepEfficiency")
    public int sleepEfficiency;

    /**
     * 睡眠阶段
     */
    @SerializedName("sleepList")
    public List<SleepStage> sleepList = new ArrayList<>();

    /**
     * 噪音
     */
    @SerializedName("noiseList")
    public List<SleepNoise> noiseList = new ArrayList<>();
}
