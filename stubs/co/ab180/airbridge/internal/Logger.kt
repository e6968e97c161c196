// Stand-in for the Airbridge SDK (see Airbridge.kt): logs under the tag "Airbridge".
package co.ab180.airbridge.internal

import android.util.Log

object Logger {
    private const val TAG = "Airbridge"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun warning(throwable: Throwable) {
        Log.w(TAG, throwable)
    }

    fun error(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
