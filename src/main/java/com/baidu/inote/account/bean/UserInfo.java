package com.baidu.inote.account.bean;

/**
 * Data of the userInfo request (AccountHttpService.getUserInfo); no field of it is read yet.
 */
public class UserInfo {
}
