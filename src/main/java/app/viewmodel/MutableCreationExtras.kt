/*
 * Writable extras seeded by copying another instance's entries; set overwrites any value under the
 * same key.
 */
package app.viewmodel

public class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {

    init {
        elements.putAll(initialExtras.elements)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return elements[key] as? T
    }

    public operator fun <T> set(key: Key<T>, t: T) {
        elements[key] = t
    }
}
