/*
 * Collects class-and-lambda initializers in order and turns them into a factory. build copies the
 * current list into a new array, so initializers added later do not reach a factory that is
 * already built.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

@Suppress("RedundantModalityModifier")
public final class InitializerBuilder {

    private val initializers = mutableListOf<Initializer<*>>()

    public final fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: CreationExtras.() -> T
    ) {
        initializers.add(Initializer(clazz.java, initializer))
    }

    public final fun build(): ViewModelProvider.Factory = InitializerViewModelFactory(
            *initializers.toTypedArray()
    )
}
