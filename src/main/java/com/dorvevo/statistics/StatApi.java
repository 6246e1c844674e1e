package com.dorvevo.statistics;

import android.app.Application;
import android.content.Context;

import com.dorvevo.statistics.core.StatManager;
import com.dorvevo.statistics.util.StatUtil;

/**
 * 统计API
 */
public class StatApi {
    public static final String TAG = "StatApi";

    /**
     * 初始化统计信息，一般在应用启动最开始的地方，如Application的onCreate方法中
     * @param app Application对象
     */
    public static void init(Application app){
        // Must run before the other calls here. Until it runs, onResume, onPause and sendEvent do
        // nothing; with debug mode on they throw IllegalStateException instead.
        StatManager.init(app);
    }

    /**
     * 上报应用启动事件
     */
    public static void start(){
        // Requires init() to have run first.
        StatManager.reportStart();
    }

    /**
     * 上报应用启动事件
     * @param userId 用户ID
     */
    public static void start(String userId){
        StatManager.setUserId(userId);
        StatManager.reportStart();
    }

    /**
     * 获取cuid
     * @param app Application对象
     * @return 设备唯一识别码
     */
    public static String getCUID(Application app){
        return StatUtil.getCuid(app);
    }

    /**
     * 设置用户id
     * @param userId 用户ID
     */
    public static void setUserId(String userId){
        StatManager.setUserId(userId);
    }

    /**
     * 设置客户端的标识
     * @param clientMark
     */
    public static void setClientMark(int clientMark){
        StatManager.setClientMark(clientMark);
    }

    /**
     * 设置session时间间隔
     * @param sessionTimeout 单位毫秒
     */
    public static void setSessionTimeout(long sessionTimeout){
        // Value is in milliseconds, default 30000. A resume that comes longer than this after the
        // last pause starts a new session and reports a launch.
        StatManager.setSessionTimeout(sessionTimeout);
    }


    /**
     *
     * 恢复当前页面,需要在Activity的onResume()方法里调用
     */
    public static void onResume(Context context) {
        StatManager.onResume(context);
    }

    /**
     * 暂停当前页面,需要在Activity的onPause()方法里调用
     */
    public static void onPause(Context context) {
        StatManager.onPause(context);
    }

    /**
     * 设置渠道ID
     * @param channel
     */
    public static void setChannel(String channel){
        StatManager.setChannel(channel);
    }

    /**
     * 发送事件
     * @param context 如activity等上下文对象
     * @param actionId 事件ID
     * @param params 事件参数,如果为空则不写入事件参数
     */
    public static void sendEvent(Context context, int actionId, String...params){
        StatManager.sendEvent(context, actionId, params);
    }

    /**
     * 是否打开Log记录， 打印出的Log使用StatApi标签，默认关闭Log记录
     * @param debugMode 设置开关
     */
    public static void setDebugMode(boolean debugMode){
        // Turning this on also makes a call made before init() throw instead of only logging.
        StatManager.setDebugMode(debugMode);
    }
}
