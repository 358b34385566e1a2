// Stand-in for the device's analytics client: an event's properties.
package com.amazon.ceviche

class EventProps {
    private val props = LinkedHashMap<String, Any>()

    fun put(key: String, value: Any) = apply { props[key] = value }

    override fun toString() = props.toString()
}
