package com.baidu.inote.account.service;

import com.baidu.inote.account.bean.UserInfo;
import com.baidu.inote.mob.bean.HttpResult;

import d.c.f;

import e.e_2;

/**
 * 账户信息的网络请求服务
 *
 */
public interface AccountHttpService {

    /**
     * 获取用户信息
     */
    @f(a = "api.do?ac=userInfo")
    e_2<HttpResult<UserInfo>> getUserInfo();
}
