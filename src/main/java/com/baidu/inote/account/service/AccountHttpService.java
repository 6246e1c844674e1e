package com.baidu.inote.account.service;

import com.baidu.inote.account.bean.UserInfo;
import com.baidu.inote.mob.bean.HttpResult;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 账户信息的网络请求服务
 *
 */
public interface AccountHttpService {

    /**
     * 获取用户信息
     */
    @GET("api.do?ac=userInfo")
    Observable<HttpResult<UserInfo>> getUserInfo();
}
