package com.mivivel.voice.business.ad.event;

/**
 * 全局广告会话重置信号，经事件总线发送。
 */
public class AdSessionResetEvent {}
