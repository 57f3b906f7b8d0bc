/*
 * Marker annotation with one flag, defaulting to true, for main-thread execution.
 */
package com.mivivel.voice.common.task;

/**
 * 注解，表示是否需要在主线程执行
 */
public @interface RunOnMainThread
{
    boolean runInMainThread() default true;
}
