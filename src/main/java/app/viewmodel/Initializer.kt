package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Pairs a ViewModel class with the lambda that creates it; the factory matches on clazz.
 */
class Initializer<T : ViewModel>(
    internal val clazz: Class<T>,
    internal val initializer: CreationExtras.() -> T
)
