/*
 * An empty final class that declares no fields, constructors or methods of its own.
 */
package com.mivivel.voice.business.mine;

public final class MineConstants {
}
