/*
 * Bundles the identifiers of one purchase event: user, order, original order, subscription,
 * device, receipt, event name and the store SDK that produced it. Unlike most beans in the package
 * it does not extend BaseJson, so it does not get Serializable through that parent. It can be
 * built empty and filled by setters, or filled at once by the nine-argument constructor.
 */
package com.mivivel.voice.net.bean;

public class LoseTheBillBean
{
    /**
     * userId : string
     * orderId : string
     * originalOrderId : string
     * subscriptionId : string
     * deviceId : string
     * receipt : string
     * eventName : string
     * sdkType: number 0-Google 1-Samsung 2-seven
     * sdkDeviceId : string
     */

    private String userId;
    private String orderId;
    private String originalOrderId;
    private String subscriptionId;
    private String deviceId;
    private String receipt;
    private String eventName;
    private String sdkDeviceId;
    /**
     * Coded as in the block comment; an unset value is 0, which cannot be told apart from the
     * first listed code.
     */
    private int sdkType;

    /**
     * Declared explicitly because adding the full constructor removes Java's implicit no-argument
     * one, and setter-based construction still needs it.
     */
    public LoseTheBillBean()
    {
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getOriginalOrderId()
    {
        return originalOrderId;
    }

    public String getReceipt()
    {
        return receipt;
    }

    public String getSdkDeviceId()
    {
        return sdkDeviceId;
    }

    public int getSdkType()
    {
        return sdkType;
    }

    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public void setOriginalOrderId(String originalOrderId)
    {
        this.originalOrderId = originalOrderId;
    }

    public void setReceipt(String receipt)
    {
        this.receipt = receipt;
    }

    public void setSdkDeviceId(String sdkDeviceId)
    {
        this.sdkDeviceId = sdkDeviceId;
    }

    public void setSdkType(int sdkType)
    {
        this.sdkType = sdkType;
    }

    public void setSubscriptionId(String subscriptionId)
    {
        this.subscriptionId = subscriptionId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * Seven of the nine parameters are Strings in a row, so swapping two of them still compiles;
     * sdkType comes before sdkDeviceId here, the reverse of the field declaration order.
     */
    public LoseTheBillBean(String userId, String orderId, String originalOrderId, String subscriptionId, String deviceId, String receipt, String eventName, int sdkType, String sdkDeviceId)
    {
        this.userId = userId;
        this.orderId = orderId;
        this.originalOrderId = originalOrderId;
        this.subscriptionId = subscriptionId;
        this.deviceId = deviceId;
        this.receipt = receipt;
        this.eventName = eventName;
        this.sdkDeviceId = sdkDeviceId;
        this.sdkType = sdkType;
    }
}
