// Stand-in for the device's metrics client: one event's counters, strings and timers (milliseconds).
package com.amazon.client.metrics

class MetricEvent internal constructor(private val program: String, private val source: String) {
    private val values = LinkedHashMap<String, Any>()
    private val timerStarts = HashMap<String, Long>()

    fun addCounter(name: String, value: Double) {
        values[name] = ((values[name] as? Double) ?: 0.0) + value
    }

    fun addString(name: String, value: String) {
        values[name] = value
    }

    fun addTimer(name: String, milliseconds: Double) {
        values[name] = milliseconds
    }

    fun startTimer(name: String) {
        timerStarts[name] = System.currentTimeMillis()
    }

    fun stopTimer(name: String) {
        timerStarts.remove(name)?.let { addTimer(name, (System.currentTimeMillis() - it).toDouble()) }
    }

    override fun toString() = "$program/$source $values"
}
