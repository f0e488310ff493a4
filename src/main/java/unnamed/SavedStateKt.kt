/*
 * createSavedState builds a SavedStateHandle from a restore bundle, or failing that from a
 * persistent bundle, or empty. The restore bundle holds two parallel lists, "keys" and "values",
 * paired by index. A missing list or a size mismatch throws IllegalStateException.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle as SavedState

fun createSavedState(inState: Bundle?, persistentState: Bundle?): SavedState =
        if (inState == null) {
            if (persistentState == null)
                SavedState()
            else
                SavedState(persistentState.keySet().associateWithTo(HashMap()) { persistentState.get(it) })
        } else {
            // This loader lets the parcelable values unmarshal.
            inState.classLoader = SavedState::class.java.classLoader!!
            val keys = inState.getParcelableArrayList<Parcelable>("keys")
                    ?: throw IllegalStateException("Invalid bundle passed as restored state")

            val values = inState.getParcelableArrayList<Parcelable>("values")
                    ?: throw IllegalStateException("Invalid bundle passed as restored state")

            check(keys.size == values.size) {
                "Invalid bundle passed as restored state"
            }
            val result = LinkedHashMap<String, Any?>()

            for (index in keys.indices) {
                // Each key is cast to String; a non-String key throws ClassCastException.
                result[keys[index] as String] = values[index]
            }

            SavedState(result)
        }
