package com.mivivel.voice.base;

/**
 * Marks a screen's presenter, and holds the callbacks presenters report through.
 */
public interface BasePresenter {

    /** A request finished; the presenter's data is updated. */
    interface OnUpdateDataCallback extends OnCompleteListener {
    }

    /** An action finished with a result code and message. */
    interface OnEventCallback extends OnResultListener {
    }
}
