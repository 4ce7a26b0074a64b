/*
 * Immutable holder for temporary access credentials: key pair, security token, assumed-role
 * identifiers and an expiration string.
 */
package com.dortemex.squirrelsleep.home.model

data class OssGetToken(
    val accessKeyId: String,
    val accessKeySecret: String,
    val assumedRoleId: String,
    val assumedRoleUserArn: String,
    val expiration: String,
    val securityToken: String
)
