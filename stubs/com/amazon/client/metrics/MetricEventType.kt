// Stand-in for the device's metrics client: the kinds of metric events.
package com.amazon.client.metrics

enum class MetricEventType { AGGREGATING }
