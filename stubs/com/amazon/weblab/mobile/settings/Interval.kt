// Stand-in for the experiments client: a length of time.
package com.amazon.weblab.mobile.settings

import java.util.concurrent.TimeUnit

class Interval(duration: Long, unit: TimeUnit)
