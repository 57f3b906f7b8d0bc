/*
 * Creates a ViewModel by finding the registered initializer whose class equals the requested one
 * and running it with the given extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Factory which allows creating a [ViewModel] with an initializer
 */
public class InitializerViewModelFactory(
    private vararg val initializers: Initializer<*>
) : ViewModelProvider.Factory {

    public override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // Every entry is checked without breaking, so if a class is registered twice, each match
        // runs and the last one's result is returned.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras)
            }
        }
        @Suppress("UNCHECKED_CAST")
        return viewModel as T?
            ?: throw IllegalArgumentException(
                "No initializer set for given class ${modelClass.name}"
            )
    }
}
