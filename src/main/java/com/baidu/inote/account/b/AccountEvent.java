/*
 * Event posted on the EventBus for login and logout, pairing a type with a reason. A login from a
 * silent share reuses LogoutReason, with SHARE_LOGIN.
 */
package com.baidu.inote.account.b;

public class AccountEvent {
    public enum EventType {
        LOGIN,
        LOGOUT
    }

    public enum LogoutReason {
        MANUAL,         // 主动退出
        SESSION_INVALID, // sessionId 失效
        WEAK_LOGIN,
        SHARE_LOGIN     // 来自分享的静默登录
    }

    public EventType type = EventType.LOGOUT;

    public LogoutReason reason = LogoutReason.MANUAL;

    public AccountEvent(final EventType type, final LogoutReason reason) {
        this.type = type;
        this.reason = reason;
    }
}
