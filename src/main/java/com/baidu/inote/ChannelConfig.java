package com.baidu.inote;

import com.baidu.inote.mob.config.ContextConfig;

/**
 * 笔记客户端运行配置
 * 
 */
public class ChannelConfig extends ContextConfig {
}
