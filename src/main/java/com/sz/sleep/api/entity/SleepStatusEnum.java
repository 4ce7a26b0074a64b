package com.sz.sleep.api.entity;

/**
 * 睡眠状态枚举
 */
public enum SleepStatusEnum {
    // 深眠
    DEEP(1),
    // 浅眠
    LIGHT(2),
    // 清醒
    WAKE(5),
    // 中断
    INTERRUPT(6),
    // 静默
    SILENT(7),
    // 移动手机
    MOVE_PHONE(8),
    // 快速眼动
    REM_SLEEP(9);
    private final int value;

    SleepStatusEnum(int value) {
        this.value = value;
    }

    /**
     * Codes skip 3 and 4, so convert by getValue(), never by ordinal().
     */
    public int getValue() {
        return value;
    }
}
