package prefs

/**
 * 睡眠观察者的偏好设置
 */
class Preferences
