package com.mivivel.voice.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A message a presenter or manager hands back to its screen (a LoadingMessageHandler): what says
 * which event, code/status/obj carry its result. It is delivered to the target on the main thread.
 */
public class Message {

    private static Handler mainHandler;

    public int what;
    public int code;
    public int status;
    public Object obj;

    private LoadingMessageHandler target;

    public Message() {
    }

    public Message(LoadingMessageHandler target) {
        this.target = target;
    }

    public static Message obtain(LoadingMessageHandler target) {
        return new Message(target);
    }

    public static Message createMessage(LoadingMessageHandler target) {
        return new Message(target);
    }

    public LoadingMessageHandler getTarget() {
        return target;
    }

    /** Delivers to the target now when on the main thread, else posts it there. */
    public void handleMessageToTarget() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver();
        } else {
            post();
        }
    }

    public void handleMessageToTargetUnrecycle() {
        handleMessageToTarget();
    }

    public void sendToTarget() {
        handleMessageToTarget();
    }

    public void send() {
        handleMessageToTarget();
    }

    /** Always posts to the main thread, so the target sees it after the current work ends. */
    public void post() {
        synchronized (Message.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(this::deliver);
    }

    /** Posts to the front of the main thread's queue. */
    public void postNow() {
        synchronized (Message.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.postAtFrontOfQueue(this::deliver);
    }

    private void deliver() {
        if (target != null) {
            target.handleMessage(this);
        }
    }
}
