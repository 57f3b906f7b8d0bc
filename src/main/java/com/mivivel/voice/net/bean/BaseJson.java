/*
 * Common Serializable parent for the JSON data beans, with no members.
 */
package com.mivivel.voice.net.bean;

import java.io.Serializable;

public abstract class BaseJson implements Serializable
{

}
