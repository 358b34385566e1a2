// Stand-in for the device's metrics client: creates and records metric events.
package com.amazon.client.metrics

interface MetricsFactory {
    fun createConcurrentMetricEvent(program: String, source: String, type: MetricEventType): MetricEvent
    fun record(event: MetricEvent)
}
