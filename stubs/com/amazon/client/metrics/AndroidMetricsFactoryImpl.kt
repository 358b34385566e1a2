// Stand-in for the device's metrics client: logs what is recorded.
package com.amazon.client.metrics

import android.content.Context
import android.util.Log

class AndroidMetricsFactoryImpl private constructor() : MetricsFactory {
    override fun createConcurrentMetricEvent(program: String, source: String, type: MetricEventType) = MetricEvent(program, source)

    override fun record(event: MetricEvent) {
        Log.i("Metrics", "record $event")
    }

    companion object {
        private val INSTANCE = AndroidMetricsFactoryImpl()

        fun getInstance(context: Context): MetricsFactory = INSTANCE
    }
}
