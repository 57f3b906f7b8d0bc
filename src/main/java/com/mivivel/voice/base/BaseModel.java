/*
 * Empty abstract base that makes its subclasses Serializable.
 */
package com.mivivel.voice.base;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
