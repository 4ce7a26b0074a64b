/*
 * Holds one sleep session's results as public fields that Gson writes under the names given. These
 * cover timestamps and counts, lists of SleepAudio clips grouped by sound category, a parallel set
 * of featured lists, and per-hour EnvironmentSound aggregates. The audio lists are marked nullable
 * but start as empty ArrayLists. A fresh instance therefore has no null list until code or
 * deserialization assigns one.
 */
package com.sz.sleep.api.entity.upload;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.sz.sleep.api.entity.SleepAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠信息
 */
public class SleepAllInfo extends SleepUpload {
    /**
     * 开始时间戳
     */
    @SerializedName("startTimeMillis")
    public long startTimeMillis;

    /**
     * 结束时间戳
     */
    @SerializedName("endTimeMillis")
    public long endTimeMillis;

    /**
     * 准备入睡的时间
     */
    @SerializedName("gotoSleepTime")
    public long gotoSleepTime;

    /**
     * 体动数量
     */
    @SerializedName("moveSoundNum")
    public int moveSoundNum;

    /**
     * 睡眠年龄
     */
    @SerializedName("sleepAge")
    public int sleepAge;

    /**
     * 磨牙
     */
    @SerializedName("grindTeethAudioList")
    @Nullable
    public List<SleepAudio> grindTeethAudioList = new ArrayList<>();
    /**
     * 呼吸暂停
     */
    @SerializedName("apneaAudioList")
    @Nullable
    public List<SleepAudio> apneaAudioList = new ArrayList<>();
    /**
     * 打鼾
     */
    @SerializedName("snoreAudioList")
    @Nullable
    public List<SleepAudio> snoreAudioList = new ArrayList<>();
    /**
     * 咳嗽
     */
    @SerializedName("coughAudioList")
    @Nullable
    public List<SleepAudio> coughAudioList = new ArrayList<>();

    /**
     * 梦语
     */
    @SerializedName("dreamAudioList")
    @Nullable
    public List<SleepAudio> dreamAudioList = new ArrayList<>();
    /**
     * 环境音
     */
    @SerializedName("environmentAudioList")
    @Nullable
    public List<SleepAudio> environmentAudioList = new ArrayList<>();

    /**
     * The featured lists mirror the category lists above, except that there is no featured list
     * for apnea. Each one starts empty and is filled independently of its category list.
     */
    @SerializedName("featuredGrindTeethAudioList")
    @Nullable
    public List<SleepAudio> featuredGrindTeethAudioList = new ArrayList<>();

    @SerializedName("featuredSnoreAudioList")
    @Nullable
    public List<SleepAudio> featuredSnoreAudioList = new ArrayList<>();

    @SerializedName("featuredCoughAudioList")
    @Nullable
    public List<SleepAudio> featuredCoughAudioList = new ArrayList<>();

    @SerializedName("featuredDreamAudioList")
    @Nullable
    public List<SleepAudio> featuredDreamAudioList = new ArrayList<>();

    @SerializedName("featuredEnvironmentAudioList")
    @Nullable
    public List<SleepAudio> featuredEnvironmentAudioList = new ArrayList<>();

    /**
     * 环境音量
     */
    @SerializedName("environmentSounds")
    public List<EnvironmentSound> environmentSounds = new ArrayList<>();
}
