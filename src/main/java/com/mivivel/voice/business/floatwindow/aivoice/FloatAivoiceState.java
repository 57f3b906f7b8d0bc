/*
 * Lists the stages of the floating AI voice window; isPersistent marks three of the six states,
 * PROCESSING, RESULT and ERROR.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

public enum FloatAivoiceState {
    SELECT,        // 显示选择控制器
    PRE_RECORD,    // 录音前
    RECORDING,     // 录音中
    PROCESSING,    // 接口已发出，等待后端生成
    RESULT,         // 显示返回结果
    ERROR;           //错误状态

    // 判断当前状态是否属于"持久化状态"（即图标应持续显示）
    public boolean isPersistent() {
        return this == PROCESSING || this == RESULT || this == ERROR;
    }
}
