package com.amazon.ftv.profilepickersharedlib.metrics

import android.content.Context
import android.util.Log
import com.amazon.client.metrics.MetricEvent
import com.amazon.client.metrics.MetricEventType
import com.amazon.client.metrics.MetricsFactory
import com.amazon.ftv.profilepickersharedlib.domain.ProfilePickerOperationException
import com.amazon.ftv.profilepickersharedlib.utils.MetadataUtils
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import java.util.concurrent.Executor

/**
 * A wrapper around [MetricsFactory]
 */
class MetricsRecorder(private val context: Context,
                      private val metricsFactory: MetricsFactory,
                      private val executor: Executor) {

  /**
   * Record the count of the specific event
   *
   * @param metricClass The metric class for the event
   * @param metricName The metric name for the event
   */
  fun recordCount(metricClass: String, metricName: String ) {
    // Each call builds a new event, with version metadata and a single count of 1.0.
    val metricEvent = createMetricEvent(metricClass)
    metricEvent.addCounter(metricName, 1.0)

    Log.d(TAG, "MetricsRecorder.recordCount: $metricEvent")
    // The executor records the event, so this call does not wait for it. The log line runs first,
    // on the caller's thread.
    executor.execute { metricsFactory.record(metricEvent) }
  }

  /**
   * Record an error event
   *
   * @param metricClass The metric class for the event
   * @param metricName The metric name for the event
   * @param exception The [Exception]
   */
  fun recordError(metricClass: String, metricName: String, exception: Exception?) {
    val metricEvent = createMetricEvent(metricClass)
    // This counter is added even when exception is null. Then only the prefixed name is counted.
    metricEvent.addCounter(ERROR_FORMAT + metricName, 1.0)

    exception?.let {
      recordErrorDetails(metricEvent, it)
    }

    Log.e(TAG, "MetricsRecorder.recordError: $metricEvent")
    executor.execute { metricsFactory.record(metricEvent) }
  }

  /**
   * Start the timer of the specific event,
   * note this function requires caller to trigger stopTimer
   */
  fun startTimer(event: MetricEvent, metricName: String) {
    // Nothing is recorded here. The same event must reach stopTimer, which records it.
    event.startTimer(metricName)
  }

  /**
   * Stop the timer of the specific event and record the event.
   */
  fun stopTimer(event: MetricEvent, metricName: String) {
    event.stopTimer(metricName)
    // Records the whole event, including anything added to it before the timer stopped.
    executor.execute { metricsFactory.record(event) }
  }

  /**
   * Record timer event with duration
   */
  fun recordTimer (metricClass: String, metricName: String, duration: Long) {
    val metricEvent = createMetricEvent(metricClass)
    metricEvent.addTimer(metricName, duration.toDouble())
    executor.execute { metricsFactory.record(metricEvent) }
  }

  /**
   * Create the metric event type
   * @param metricClass The metric class for the event
   *
   * @return an aggregating [MetricEvent] with the app version metadata added
   */
  fun createMetricEvent (metricClass: String) : MetricEvent {
    val metricEvent = metricsFactory.createConcurrentMetricEvent(APP_NAME, metricClass, MetricEventType.AGGREGATING)
    recordMetricsMetadata(metricEvent)
    return metricEvent
  }

  /**
   * Add metadata to the metric event
   */
  private fun recordMetricsMetadata(metricEvent: MetricEvent) {
    // Failures are logged and swallowed, so the event is still returned, without version fields.
    try {
      metricEvent.addString(VERSION_NAME, MetadataUtils.getVersionName(context))
      metricEvent.addString(VERSION_CODE, MetadataUtils.getVersionNum(context).toString())
    } catch (e: Exception) {
      Log.i(TAG, "Error adding metric metadata $e")
    }
  }

  /**
   * Record the error metrics details
   *
   * @param metricEvent The metric event to extract details from
   * @param exception The [Exception] caught during the event
   */
  private fun recordErrorDetails(metricEvent: MetricEvent, exception: Exception) {
    if (exception is ProfilePickerOperationException) {
      // Codes are joined as text. Error code 401 gives "Error.401", and a null code gives
      // "Error.null". These keys share the "Error." prefix with the per-metric error counters.
      metricEvent.addCounter(ERROR_FORMAT + exception.errorCode, 1.0)
      metricEvent.addCounter(SUB_ERROR_FORMAT + exception.subErrorCode, 1.0)
    }
  }

  companion object {
    val TAG = safeTag(MetricsRecorder::class.java.simpleName)
    private const val APP_NAME = "ProfilePicker"
    private const val ERROR_FORMAT = "Error."
    private const val SUB_ERROR_FORMAT = "SubError."
    private const val VERSION_NAME = "VersionName"
    private const val VERSION_CODE = "VersionCode"
  }
}
