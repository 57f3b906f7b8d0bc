/*
 * A checked exception with an optional message, built through the two super constructors.
 */
package com.mivivel.voice.net.bean;

/**
 * 直接传递给客户端的异常
 */

public class PassException extends Exception
{

    public PassException()
    {
        super();
    }

    public PassException(String message)
    {
        super(message);
    }

}
