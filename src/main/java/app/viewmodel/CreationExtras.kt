/*
 * Typed key-value extras backed by a shared map; Empty answers null for every key.
 */
package app.viewmodel

abstract class CreationExtras internal constructor() {
    internal val elements: MutableMap<Key<*>, Any?> = mutableMapOf()

    interface Key<T>

    abstract fun <T> get(key: Key<T>): T?

    object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }
}
