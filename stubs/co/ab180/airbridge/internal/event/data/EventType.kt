// Stand-in for the Airbridge SDK (see Airbridge.kt).
package co.ab180.airbridge.internal.event.data

enum class EventType(val id: Int) {
    UNDEFINED(0);

    companion object {
        fun fromId(id: Int): EventType = values().firstOrNull { it.id == id } ?: UNDEFINED
    }
}
