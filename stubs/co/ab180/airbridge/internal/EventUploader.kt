// Stand-in for the Airbridge SDK (see Airbridge.kt): on start, flushes what earlier runs left
// stored.
package co.ab180.airbridge.internal

import android.content.Context

class EventUploader(context: Context, listener: UploadListener) {

    interface UploadListener {
        fun flush()
    }

    init {
        listener.flush()
    }
}
