// Stand-in for the app's backend: a MockWebServer that serves the app's API (XXTEA-encoded JSON
// envelopes), the agreement pages and a small OSS, all from in-memory state.
package server

import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** What one request sees: its body, its user (by the `token` header) and URL signing for replies. */
class Ctx(val req: RecordedRequest, val base: String, val state: State, val cat: Catalogue, private val codec: Codec) {
    val url = req.requestUrl!!
    val token: String? = req.getHeader("token")
    val user: User? = state.userByToken(token)
    lateinit var match: MatchResult
    val body: JsonObject by lazy {
        codec.decodeBody(req.body.clone().readUtf8(), req.getHeader("Encrypt-Type").equals("xxtea", ignoreCase = true))
    }

    fun me(): User = user ?: throw ApiError(401, "登录已失效")
    fun arg(i: Int): String = match.groupValues[i]
    fun sign(path: String): String = codec.signUrl(base, path)
    fun device(): String = body.obj("platformInfo").let { it.optStr("markId") ?: it.optStr("androidId") }
        ?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "缺少设备信息 markId/androidId")
}

private const val BUCKET = "sleep-stub"

private class Html(val text: String)
private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)
private class Route(val method: String, val path: Regex, val handler: Ctx.() -> Any?)

class StubBackend(key: String) {
    private val codec = Codec(key)
    private val cat = Catalogue.load()
    private val state = State().apply { objects += cat.objects() }
    private var server = MockWebServer()
    private val routes = mutableListOf<Route>()

    /** Request lines served so far, oldest first. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** Starts listening; after shutdown it can start again, on the same port, with its state kept. */
    fun start(port: Int = 0): String {
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(state) { handle(request) }
        }
        server.start(InetAddress.getByName("localhost"), port)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    /** The last SMS code sent to [mobile] and not yet used, or null (for tests). */
    fun lastSmsCode(mobile: String): String? = synchronized(state) { state.lastCode(mobile) }

    /** A redemption code worth days of VIP, for a test's own call; the backend ships none. */
    fun addRedeemCode(code: String, days: Long) = synchronized(state) { state.redeemCodes[code] = days }

    /** Makes /api/app/checkUpgrade report this version, e.g. "v1.0.1" (for tests). */
    fun setUpgradeVersion(version: String) = synchronized(state) { cat["upgrade"].asJsonObject.addProperty("version", version) }

    private fun handle(req: RecordedRequest): MockResponse {
        server.takeRequest(0, TimeUnit.MILLISECONDS) // MockWebServer keeps every request otherwise
        println(req.requestLine)
        requests += req.requestLine
        val base = req.getHeader("Host")?.let { "http://$it/" } ?: server.url("/").toString()
        val ctx = Ctx(req, base, state, cat, codec)
        val path = ctx.url.encodedPath
        if (path.startsWith("/oss/")) return oss(ctx)
        if (path.startsWith("/$BUCKET/")) return bucket(ctx)
        val route = routes.firstOrNull { it.method == req.method && it.path.matches(path) }
            ?: return MockResponse().setResponseCode(404)
        ctx.match = route.path.matchEntire(path)!!
        val json = try {
            when (val data = route.handler(ctx)) {
                is Html -> return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(data.text)
                is Unit -> codec.envelope(0, null, "success")
                else -> codec.envelope(0, data, "success")
            }
        } catch (e: ApiError) {
            codec.envelope(e.code, null, e.message ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) { // Gson's conversions throw these on a mistyped field
                is IllegalStateException, is UnsupportedOperationException, is NumberFormatException ->
                    codec.envelope(400, null, "请求参数格式错误")
                else -> codec.envelope(500, null, "服务器繁忙，请稍后再试")
            }
        }
        return MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
            .setHeader("Encrypt-Type", "xxtea").setBody(codec.encode(json))
    }

    /** GET serves an object, PUT stores one; both need a valid, unexpired signature. */
    private fun oss(ctx: Ctx): MockResponse {
        val path = ctx.url.pathSegments.drop(1).joinToString("/")
        if (!codec.signatureOk(path, ctx.url.queryParameter("Expires"), ctx.url.queryParameter("Signature")))
            return MockResponse().setResponseCode(403)
        return when (ctx.req.method) {
            "GET" -> state.objects[path]?.let {
                MockResponse().setHeader("Content-Type", it.contentType).setBody(Buffer().write(it.bytes))
            } ?: MockResponse().setResponseCode(404)
            "PUT" -> {
                ctx.storeBody(path)
                MockResponse()
            }
            else -> MockResponse().setResponseCode(405)
        }
    }

    /**
     * The bucket as the OSS SDK reaches it (path style, /bucket/object): HEAD tells whether an
     * object exists, PUT stores one; both need a security token that /api/oss/getToken issued.
     */
    private fun bucket(ctx: Ctx): MockResponse {
        val sts = ctx.req.getHeader("x-oss-security-token")
        // Only the security token header is checked here. The Authorization signature, which
        // Alibaba Cloud OSS verifies with the access key secret, is never read. The stated
        // expiration is not enforced either, so the token stays valid for as long as the login
        // token it was derived from.
        if (state.tokens.keys.none { sha1(it + "sts") == sts }) return MockResponse().setResponseCode(403)
        val path = ctx.url.pathSegments.drop(1).joinToString("/")
        return when (ctx.req.method) {
            "HEAD" -> MockResponse().setResponseCode(if (path in state.objects) 200 else 404)
            "PUT" -> {
                ctx.storeBody(path)
                MockResponse().setHeader("ETag", "\"${sha1(path)}\"")
            }
            else -> MockResponse().setResponseCode(405)
        }
    }

    private fun Ctx.storeBody(path: String) {
        state.objects[path] = OssObject(req.body.readByteArray(), req.getHeader("Content-Type") ?: "application/octet-stream")
    }

    private fun route(method: String, path: String, handler: Ctx.() -> Any?) {
        routes += Route(method, Regex(path), handler)
    }

    private fun get(path: String, handler: Ctx.() -> Any?) = route("GET", path, handler)
    private fun post(path: String, handler: Ctx.() -> Any?) = route("POST", path, handler)

    private fun Ctx.parts(): List<Part> {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
            ?: throw ApiError(400, "请使用 multipart/form-data 上传")
        return MultipartReader(req.body.clone(), boundary).use { reader ->
            generateSequence { reader.nextPart() }.map { p ->
                val disposition = p.headers["Content-Disposition"] ?: ""
                Part(Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "",
                    Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                    p.headers["Content-Type"], p.body.readByteArray())
            }.toList()
        }
    }

    /** Stores the multipart `file` (or first file) part under [folder]; replies UploadFileResponse. */
    private fun Ctx.storeUpload(folder: String, ps: List<Part>, type: String): Map<String, Any?> {
        val file = ps.firstOrNull { it.name == "file" } ?: ps.firstOrNull { it.fileName != null }
            ?: throw ApiError(400, "缺少上传文件")
        val id = state.nextId()
        val ext = file.fileName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            ?: file.contentType?.substringAfter('/')?.substringBefore(';') ?: "bin"
        val path = "$folder/$id.$ext"
        state.objects[path] = OssObject(file.bytes, file.contentType ?: "application/octet-stream")
        return mapOf("filed" to id.toInt(), "name" to (file.fileName ?: "$id.$ext"), "objectPath" to path,
            "size" to file.bytes.size, "type" to type, "duration" to 0, "authAccessUrl" to sign(path))
    }

    private fun Ctx.loginData(u: User, token: String) = mapOf(
        "auditMode" to 0, "avatar" to avatarUrl(u), "cityId" to 0, "contactUsUrl" to "", "firstGuideStyle" to 0,
        "fromChannel" to 1, "hasPassword" to (if (u.password != null) 1 else 0), "interceptAuth" to 0,
        "nickName" to u.nickName, "phoneAuth" to (if (u.mobile != null) 1 else 0), "phoneNumber" to (u.mobile ?: ""),
        "preTrack" to 0, "productStrategy" to emptyList<String>(), "provinceId" to 0, "showAd" to 0,
        "showAdLocalList" to emptyList<String>(), "surveyUrl" to "", "token" to token,
        "tokenExpired" to dateTime(System.currentTimeMillis() + 30L * 86_400_000), "unInstallShortCut" to 0,
        "userId" to u.id, "userStatus" to (if (u.registered) 2 else 1), "vipLevel" to (if (u.vip) 1 else 0),
        "registerDays" to u.registerDays)

    private fun Ctx.avatarUrl(u: User) = if (u.avatar.startsWith("http")) u.avatar else sign(u.avatar)

    private fun Ctx.login(u: User) = loginData(u, state.issueToken(u))

    private fun Ctx.loginByMobile(mobile: String) = login(state.userByMobile(mobile) ?: state.newRegistered(mobile))

    private fun Ctx.guestLogin(device: String = device()) = state.guest(device).let { loginData(it, state.tokenOf(it)) }

    /** Third-party login: the identity is derived from the auth code, so one code is one account. */
    private fun Ctx.thirdLogin(type: Int): Map<String, Any?> {
        val openId = authOpenId(type, body.str("authCode"))
        return login(state.userByAuth(type, openId) ?: state.newRegistered(null).also {
            val auth = authOf(type, openId); it.auths[type] = auth; it.nickName = auth.nickName
        })
    }

    private fun authOpenId(type: Int, code: String) = (if (type == 1) "wx_" else "ali_") + sha1(code).take(16)
    private fun authOf(type: Int, openId: String) =
        Auth(openId, (if (type == 1) "微信用户" else "支付宝用户") + openId.takeLast(4), "")

    private fun Ctx.bind(type: Int): Pair<User, Auth> {
        val u = me()
        val openId = authOpenId(type, body.str("authCode"))
        state.userByAuth(type, openId)?.takeIf { it !== u }
            ?.let { throw ApiError(1008, if (type == 1) "该微信已绑定其他账号" else "该支付宝已绑定其他账号") }
        return u to authOf(type, openId).also { u.auths[type] = it }
    }

    private fun Ctx.userInfo(u: User) = mapOf(
        "avatar" to avatarUrl(u), "birthday" to u.birthday, "city" to "", "fromChannel" to 1, "gender" to u.gender,
        "hasPassword" to (if (u.password != null) 1 else 0), "height" to u.height, "interceptPhone" to 0,
        "newUser" to (if (u.registerDays <= 1) 1 else 0), "nickName" to u.nickName,
        "phoneAuth" to (if (u.mobile != null) 1 else 0), "phoneNumber" to (u.mobile ?: ""), "province" to "",
        "showAd" to 0, "userId" to u.id, "userStatus" to (if (u.registered) 2 else 1),
        "vipContent" to (if (u.vip) "会员有效期至 ${dateTime(u.vipExpire).take(10)}" else "开通会员，畅听全部助眠音频"),
        "vipDays" to remainDays(u).toString(), "vipLevel" to (if (u.vip) 1 else 0),
        "vipTitle" to (if (u.vip) "睡眠会员" else "普通用户"), "weight" to u.weight)

    private fun remainDays(u: User) =
        if (u.vip) ((u.vipExpire - System.currentTimeMillis() + 86_399_999) / 86_400_000).toInt() else 0

    private fun limit(u: User, type: Int) = if (u.vip) 100 else mapOf(1 to 20, 2 to 5, 3 to 10, 4 to 10)[type] ?: 0
    private fun count(u: User, type: Int) = when (type) {
        4 -> u.sleepSounds.size
        2 -> u.mixes.size + u.favs[2].orEmpty().size
        else -> u.favs[type].orEmpty().size
    }

    /** One addOrUpdate form; the reply message ends in true/false as the app's sync expects. */
    private fun Ctx.addOrUpdate(u: User, f: JsonObject): String {
        val id = f.long("collectionId")
        if (f.optInt("action") != 1) {
            val removed = u.favs.values.any { it.remove(id) } or u.sleepSounds.removeIf { it.collectionId == id }
            return if (removed) "取消收藏成功:true" else "收藏记录不存在"
        }
        val type = f.optInt("collectionType") ?: return "收藏类型错误:false"
        if (type == 4 && u.sleepSounds.any { it.collectionId == id } || u.favs[type]?.contains(id) == true)
            return "已收藏:true"
        if (count(u, type) >= limit(u, type)) return "收藏数量已达上限:false"
        when (type) {
            1, 2 -> if (cat.audios[id] == null) return "音频不存在:false"
            3 -> if (cat.groups[id]?.playlist != true) return "歌单不存在:false"
            4 -> u.sleepSounds += SleepSound(state.nextId(), id, f.optLong("sleepSoundDuration") ?: 0,
                f.optStr("sleepSoundOssPath") ?: "", f.optStr("sleepSoundWavePath") ?: "", f.optLong("sleepSoundTime") ?: 0)
            else -> return "收藏类型错误:false"
        }
        if (type != 4) u.favs.getOrPut(type) { linkedSetOf() } += id
        return "收藏成功:true"
    }

    private fun vipStamp(u: User) = mapOf("currentTimeStamp" to System.currentTimeMillis(),
        "expireTimeStamp" to (if (u.vip) u.vipExpire else 0L), "remainDays" to remainDays(u), "userId" to u.id,
        "status" to (if (u.vip) 1 else 0))

    init {
        // Splash
        post("/api/user/readAgreement") { body.obj("platformInfo"); null }
        post("/api/user/firstStart") { body.obj("platformInfo"); null }
        post("/api/user/initUser") { user?.takeIf { it.registered }?.let { loginData(it, token!!) } ?: guestLogin() }
        post("/api/app/initAppConfig") { body; cat["appConfig"] }
        post("/api/user/updateOaid") { me().oaid = body.str("oaid"); null }

        // Login (login.service.LoginService and login_core's services)
        post("/api/login/getLoginParams") { body; cat["loginParams"] }
        post("/api/login/sendCode") { state.sendCode(body.str("mobile")); null }
        post("/api/login/verifyCode") {
            val mobile = body.str("mobile"); state.checkMobile(mobile); state.checkCode(mobile, body.str("smsCode"))
            loginByMobile(mobile)
        }
        post("/api/login/loginPassword") {
            val u = state.userByMobile(body.str("mobile")) ?: throw ApiError(1005, "该手机号未注册，请先注册")
            if (u.password == null) throw ApiError(1006, "该账号未设置密码，请使用验证码登录")
            if (u.password != body.str("password")) throw ApiError(1006, "手机号或密码错误")
            login(u)
        }
        post("/api/login/registerLogin") {
            val mobile = body.str("mobile"); val password = body.str("password")
            state.checkMobile(mobile); state.checkPassword(password)
            if (state.userByMobile(mobile) != null) throw ApiError(1007, "该手机号已注册，请直接登录")
            state.checkCode(mobile, body.str("smsCode"))
            login(state.newRegistered(mobile).also { it.password = password })
        }
        post("/api/login/verifyAuthMobile") { body.str("mobile").let { state.checkMobile(it); state.userByMobile(it) != null } }
        post("/api/login/changePassword") {
            val mobile = body.str("mobile"); val password = body.str("password")
            val u = state.userByMobile(mobile) ?: throw ApiError(1005, "该手机号未注册，请先注册")
            state.checkPassword(password); state.checkCode(mobile, body.str("verifyCode"))
            u.password = password; null
        }
        post("/api/login/wechatLogin") { thirdLogin(1) }
        post("/api/login/aliLogin") { thirdLogin(2) }
        post("/api/login/oneKeyLogin") { loginByMobile("139" + sha1(body.str("spToken")).filter { it.isDigit() }.padEnd(8, '0').take(8)) }

        // User info
        get("/api/user/getUserInfo") { userInfo(me()) }
        post("/api/user/setUserInfo") {
            val u = me()
            body.optStr("nickName")?.let { if (it.isBlank()) throw ApiError(400, "昵称不能为空"); u.nickName = it.trim() }
            body.optStr("avatar")?.let { u.avatar = Regex("/oss/([^?]+)").find(it)?.groupValues?.get(1) ?: it }
            body.optInt("gender")?.let { u.gender = it }
            body.optStr("birthday")?.let { u.birthday = it }
            body.optInt("height")?.let { u.height = it }
            body.optInt("weight")?.let { u.weight = it }
            null
        }
        post("/api/user/logout") { me(); val device = device(); state.tokens.remove(token); guestLogin(device) }
        post("/api/user/closeAccount") {
            val u = me(); val device = device(); body.str("closeReason")
            state.delete(u); guestLogin(device)
        }

        // Account binding
        get("/api/auth/getUserAuth") {
            val u = me()
            mapOf("userId" to u.id, "authItems" to listOf(1, 2, 3).map { t ->
                val a = u.auths[t]
                mapOf("authType" to t, "openId" to (a?.openId ?: ""), "nickName" to (a?.nickName ?: ""),
                    "authStatus" to (if (a != null) 1 else 0))
            })
        }
        post("/api/auth/bindWechat") {
            val (_, a) = bind(1)
            mapOf("city" to "", "country" to "CN", "headimgurl" to a.avatar, "language" to "zh_CN", "nickname" to a.nickName,
                "openid" to a.openId, "privilege" to emptyList<String>(), "province" to "", "sex" to 0, "unionid" to "u_" + a.openId)
        }
        post("/api/auth/bindAli") {
            val (u, a) = bind(2)
            mapOf("avatar" to a.avatar, "nickName" to a.nickName, "openId" to a.openId, "userId" to u.id.toString())
        }
        post("/api/auth/bindMobile") {
            val u = me(); val mobile = body.str("mobile"); state.checkMobile(mobile)
            state.userByMobile(mobile)?.takeIf { it !== u }?.let { throw ApiError(1009, "该手机号已绑定其他账号") }
            state.checkCode(mobile, body.str("verifyCode"))
            u.mobile = mobile; null
        }
        post("/api/auth/setNewPasswordByOldPassword") {
            val u = me()
            if (u.mobile != body.str("mobile")) throw ApiError(1010, "手机号与当前账号不符")
            if (u.password != null && u.password != body.optStr("oldPassword")) throw ApiError(1006, "原密码错误")
            body.str("newPassword").let { state.checkPassword(it); u.password = it }; null
        }
        post("/api/auth/setNewPasswordBySmsCode") {
            val u = me(); val mobile = body.str("mobile"); val password = body.str("password")
            if (u.mobile != mobile) throw ApiError(1010, "手机号与当前账号不符")
            state.checkPassword(password); state.checkCode(mobile, body.str("verifyCode"))
            u.password = password; null
        }
        post("/api/auth/unbindAuth") {
            val u = me(); val type = body.str("authTypeCode").toIntOrNull() ?: throw ApiError(400, "参数 authTypeCode 格式错误")
            if (type !in u.auths) throw ApiError(1011, "尚未绑定该账号")
            if (u.mobile == null && u.auths.size == 1) throw ApiError(1012, "请先绑定手机号，至少保留一种登录方式")
            u.auths.remove(type); null
        }
        post("/api/auth/unbindAll") {
            val u = me(); if (u.mobile == null) throw ApiError(1012, "请先绑定手机号，至少保留一种登录方式")
            u.auths.clear(); null
        }

        // Help and feedback
        get("/api/help/topics") {
            val name = url.queryParameter("topicName")?.trim().orEmpty()
            cat["helpTopics"].asJsonArray.map { it.asJsonObject }.filter { it.str("topicName").contains(name) }
                .map { mapOf("topicId" to it.long("topicId"), "topicName" to it.str("topicName")) }
                .paged(url.queryParameter("pageNum")?.toIntOrNull(), url.queryParameter("pageSize")?.toIntOrNull())
        }
        get("/api/help/topicDesc/(\\d+)") {
            cat["helpTopics"].asJsonArray.map { it.asJsonObject }.firstOrNull { it.long("topicId") == arg(1).toLong() }
                ?.let { mapOf("topicName" to it.str("topicName"), "topicDesc" to it.str("topicDesc")) }
                ?: throw ApiError(1030, "问题不存在")
        }
        post("/api/feedback/submit") {
            val u = me(); val content = body.optStr("content").orEmpty()
            if (content.isBlank()) throw ApiError(400, "请填写反馈内容")
            state.feedback += mapOf("userId" to u.id, "feedbackType" to body.optStr("feedbackType"), "content" to content,
                "contactInfo" to body.optStr("contactInfo"), "images" to body.optStr("images"), "time" to System.currentTimeMillis())
            null
        }

        // OSS
        get("/api/oss/getToken") {
            me()
            mapOf("accessKeyId" to "STS.stub", "accessKeySecret" to sha1(token + "secret").take(30),
                "assumedRoleId" to "stub-role", "assumedRoleUserArn" to "acs:ram::0:role/stub",
                "expiration" to dateTime(System.currentTimeMillis() + 3_600_000), "securityToken" to sha1(token + "sts"))
        }
        post("/api/oss/getUploadParams") {
            me()
            val id = state.nextId(); val name = body.str("originFileName")
            val path = body.optStr("pathPrefix").orEmpty().trim('/').ifEmpty { "upload" } + "/$id.${name.substringAfterLast('.', "bin")}"
            mapOf("bucketName" to BUCKET, "fileId" to id, "fileName" to name, "fileOssPath" to path,
                "ossEndpoint" to "${base}oss", "region" to "local", "callbackUrl" to "", "callbackBody" to "")
        }
        post("/api/audio/getOssFileUrl") { sign(body.str("ossFilePath").trimStart('/').ifEmpty { throw ApiError(400, "文件路径不能为空") }) }
        post("/api/oss/upload") {
            me(); val ps = parts()
            storeUpload("upload", ps, ps.firstOrNull { it.name == "contentType" }?.bytes?.decodeToString() ?: "")
        }
        post("/api/user/upSleepReport") { me(); storeUpload("report", parts(), "text/plain") }

        // App config
        get("/api/app/getSpecialDateList/(\\d+)") { cat["specialDates"].asJsonArray.filter { it.asJsonObject.long("year") == arg(1).toLong() } }
        post("/api/app/appStateChange") { body.str("appState"); null }
        post("/api/push/reportUserPushDevice") { body.str("pushToken"); null }
        get("/api/app/banner/([^/]+)") {
            cat["banners"].asJsonObject.entrySet().filter { arg(1) == "all" || it.key == arg(1) }.map { (code, list) ->
                mapOf("pageCode" to code, "bannerList" to list.asJsonArray.mapIndexed { i, b -> banner(code, i, b.asJsonObject) })
            }
        }
        get("/api/app/checkUpgrade") {
            cat["upgrade"].asJsonObject.deepCopy().apply { addProperty("downloadUrl", sign(get("downloadPath").asString)) }
        }
        get("/api/agreement/(private|user|underage|vip)/([^/]+)\\.html") {
            val a = cat["agreements"].asJsonObject.obj(arg(1))
            val title = a.str("title")
            Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
                "<title>$title</title></head><body><h1>$title</h1>" +
                a["paragraphs"].asJsonArray.joinToString("") { "<p>${it.asString}</p>" } + "</body></html>")
        }

        // Audio catalogue
        get("/api/audioGroup/functionPage/([^/]+)/?") {
            audioEffectPage(url.queryParameter("groupId")?.toLongOrNull()?.let { cat.group(it) } ?: cat.page(arg(1)))
        }
        get("/api/audio/groupFile/(\\d+)") { playlistDesc(cat.group(arg(1).toLong())) }
        get("/api/audio/getAudioUrl/(\\d+)") { sign(cat.audio(arg(1).toLong()).path) }
        get("/api/audio/functionPage/([^/]+)") { audioPageData(cat.page(arg(1))) }
        get("/api/audio/ring/page") {
            cat.rings.map { ringItem(it) }
                .paged(url.queryParameter("pageNum")?.toIntOrNull(), url.queryParameter("pageSize")?.toIntOrNull())
        }
        post("/api/audioGroup/auidioList/page") {
            cat.audiosUnder(cat.group(body.long("groupId"))).map { audioConfig(it) }.paged(body.optInt("pageNum"), body.optInt("pageSize"))
        }
        post("/api/audioGroup/auidioGroupList/page") {
            cat.playlistsUnder(cat.group(body.long("groupId"))).map { audioPageData(it) }.paged(body.optInt("pageNum"), body.optInt("pageSize"))
        }

        // Collections
        get("/api/collection/getCount") {
            val u = me()
            listOf(1 to "音乐", 2 to "混音", 3 to "歌单", 4 to "睡眠录音").map { (t, name) ->
                mapOf("collectionCount" to count(u, t), "collectionType" to t, "limit" to limit(u, t), "typeName" to name, "userId" to u.id)
            }
        }
        get("/api/collection/sound") { val u = me(); u.mixes.map { mix(u, it) } }
        get("/api/collection/sleepSound") {
            val u = me()
            if (u.sleepSounds.isEmpty()) throw ApiError(-5, "暂无收藏")
            u.sleepSounds.map { sleepSound(u, it) }
        }
        get("/api/collection/music") { val u = me(); (u.favs[1].orEmpty() + u.favs[2].orEmpty()).mapNotNull { cat.audios[it] }.map { audioConfig(it) } }
        get("/api/collection/audioGroup") { me().favs[3].orEmpty().mapNotNull { cat.groups[it] }.map { collectedGroup(it) } }
        post("/api/collection/addOrUpdate") {
            val u = me()
            body.objList("userCollectionForms").associate { it.long("collectionId").toString() to addOrUpdate(u, it) }
        }
        post("/api/collection/addSound") {
            val u = me(); val form = body.obj("userCollectionSoundForm")
            val name = form.optStr("collectionSoundName")?.trim().orEmpty().ifEmpty { throw ApiError(400, "请输入混音名称") }
            val sounds = form.objList("soundCollections").map { it.long("audioId").also { id -> cat.audio(id) } to (it.optInt("volumn") ?: 50) }
            if (sounds.isEmpty()) throw ApiError(400, "混音中没有音效")
            if (count(u, 2) >= limit(u, 2)) throw ApiError(1040, "混音收藏已达上限，开通会员可收藏更多")
            mix(u, Mix(state.nextId(), name, sounds).also { u.mixes += it })
        }
        post("/api/collection/cancelSound") {
            val u = me(); val ids = body["collectionIds"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
                ?: throw ApiError(400, "缺少参数 collectionIds")
            u.mixes.removeIf { it.id in ids }; null
        }

        // Pay and VIP
        get("/api/commodity/list") { cat["commodities"] }
        post("/api/order/preCreate") {
            val u = me(); val commodityId = body.long("commodityId"); val payType = body.optInt("payType") ?: 0
            cat["commodities"].asJsonObject["commodityList"].asJsonArray.firstOrNull { it.asJsonObject.long("commodityId") == commodityId }
                ?: throw ApiError(1050, "商品不存在")
            if (payType !in 1..2) throw ApiError(1051, "不支持的支付方式")
            val orderId = "SO${System.currentTimeMillis()}${state.nextId()}"
            state.orders += mapOf("orderId" to orderId, "userId" to u.id, "commodityId" to commodityId, "payType" to payType,
                "payFrom" to body.optInt("payFrom"), "paid" to false, "createTime" to System.currentTimeMillis())
            val nonce = sha1(orderId).take(16)
            // The signatures in this reply are SHA-1 hex digests built from the order id. Alipay
            // expects an RSA2 signature in orderInfo, and WeChat Pay checks an MD5, HMAC-SHA256 or
            // RSA signature. The payment SDKs therefore cannot complete a real payment with these
            // parameters.
            mapOf("appid" to if (payType == 2) "wx0000000000000001" else "2021000000000001", "developerPayload" to "",
                "nonceStr" to nonce, "orderId" to orderId,
                "orderInfo" to if (payType == 1) "app_id=2021000000000001&biz_content={\"out_trade_no\":\"$orderId\"}&sign=${sha1(orderId + "ali")}" else "",
                "packageVal" to "Sign=WXPay", "partnerId" to "1900000001", "payType" to payType, "prepayId" to "wx_prepay_$nonce",
                "sign" to sha1(orderId + nonce), "timestamp" to (System.currentTimeMillis() / 1000).toString())
        }
        post("/api/asset/redeemVip") {
            val u = me(); val code = body.str("redeemCode").trim().uppercase()
            val days = state.redeemCodes[code] ?: throw ApiError(1060, "兑换码无效")
            if (!state.usedRedeemCodes.add(code)) throw ApiError(1061, "兑换码已被使用")
            u.vipExpire = maxOf(u.vipExpire, System.currentTimeMillis()) + days * 86_400_000
            mapOf("assetId" to days, "assetName" to "${days}天会员", "assetType" to "vip", "count" to days, "userId" to u.id)
        }
        get("/api/asset/getVipExpiredTimeStamp") { vipStamp(me()) }
    }
}

/** `--port N` (default 8080), `--key K` (default: xxtea_key from src/main/res/values/config.xml). */
fun main(args: Array<String>) {
    fun opt(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
    val key = opt("--key") ?: run {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File("src/main/res/values/config.xml"))
        val strings = doc.getElementsByTagName("string")
        (0 until strings.length).map { strings.item(it) as org.w3c.dom.Element }
            .first { it.getAttribute("name") == "xxtea_key" }.textContent.trim()
    }
    Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
    println(StubBackend(key).start(opt("--port")?.toInt() ?: 8080))
    CountDownLatch(1).await()
}
