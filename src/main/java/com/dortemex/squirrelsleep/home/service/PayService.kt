package com.dortemex.squirrelsleep.home.service

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.dortemex.squirrelsleep.home.model.CommodityBean
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import com.dortemex.squirrelsleep.home.model.PayPreCreateRequest
import com.dortemex.squirrelsleep.home.model.PayPreCreateResponse
import com.dortemex.squirrelsleep.home.model.RedeemVipRequest
import com.dortemex.squirrelsleep.home.model.RedeemVipResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 支付服务API接口
 */
interface PayService {
    
    /**
     * 创建预支付订单
     */
    @POST("/api/order/preCreate")
    suspend fun preCreateOrder(
        @Body request: PayPreCreateRequest
    ): BaseResponse<PayPreCreateResponse>
    
    /**
     * 获取所有商品
     */
    @GET("/api/commodity/list")
    suspend fun getCommodityList(): BaseResponse<CommodityBean>
    
    /**
     * 接收会员兑换码
     */
    @POST("/api/asset/redeemVip")
    suspend fun redeemVip(
        @Body request: RedeemVipRequest
    ): BaseResponse<RedeemVipResponse>

    /**
     * 获取会员过期时间戳
     */
    @GET("/api/asset/getVipExpiredTimeStamp")
    suspend fun getVipExpiredTimeStamp(): BaseResponse<GetVipExpiredTimeStampResponse>
}
