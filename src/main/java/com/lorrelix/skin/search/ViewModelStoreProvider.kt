/*
 * Returns the activity's ViewModelStore on each call, so the store is read only when invoked.
 */
package com.lorrelix.skin.search

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
