package com.dortemex.squirrelsleep.home.model

/**
 * Every field is a nullable var, so any of them may be left unset.
 */
data class SetUserInfoRequest(
//    nickName	Text	否	昵称
//    avatar	Text	否	头像文件的访问 URL
//    gender	Number	否	性别
//    birthday	Date	否	生日
//    height	Number	否	身高 cm
//    weight	Number	否	体重 斤
    var nickName: String?,
    var avatar: String?,
    var gender: Int?,
    var birthday: String?,
    var height: Int ?,
    var weight: Int?
)
