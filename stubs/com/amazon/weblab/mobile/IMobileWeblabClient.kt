// Stand-in for the experiments client: the weblabs it knows and their treatments.
package com.amazon.weblab.mobile

import java.util.concurrent.Future

interface IMobileWeblabClient {
    fun addWeblab(name: String, defaultTreatment: String)
    fun updateAsync(): Future<*>
    fun getWeblab(name: String): IMobileWeblab
}
