/*
 * Asks the Karma library which experience applies for the given cor value and narrows the answer
 * to one of four known experiences, with OFFLINE as the fallback both for any other value and when
 * the library throws UnsupportedExperienceException.
 */
package com.amazon.ftv.profilepicker.routing

import android.content.Context
import android.util.Log
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import com.amazon.tv.karma.Contract
import com.amazon.tv.karma.Contract.Experience.CALTRAIN
import com.amazon.tv.karma.Contract.Experience.DOZER
import com.amazon.tv.karma.Contract.Experience.LOADING
import com.amazon.tv.karma.Contract.Experience.OFFLINE
import com.amazon.tv.karma.Karma
import com.amazon.tv.karma.UnsupportedExperienceException

class KarmaWrapper(private val context: Context) {

    fun getExperience(cor: String?): Contract.Experience {
        val experience: Contract.Experience
        try {
            // Each of the four handled values maps to itself, and any other experience the library
            // reports becomes OFFLINE, so callers only ever get one of these four.
            experience = when (Karma.getInstance(context).getExperience(cor)) {
                CALTRAIN -> CALTRAIN
                DOZER -> DOZER
                LOADING -> LOADING
                OFFLINE -> OFFLINE
                else -> OFFLINE
            }
        } catch (e: UnsupportedExperienceException) {
            Log.e(TAG, "Got UnsupportedExperienceException: ", e)
            Log.e(TAG, "Returning default experience")
            // Returning here means a failed lookup yields DEFAULT_EXPERIENCE instead of passing
            // the exception on to the caller.
            return DEFAULT_EXPERIENCE
        }
        return experience
    }

    companion object {
        private val TAG = safeTag(KarmaWrapper::class.java.simpleName)
        private val DEFAULT_EXPERIENCE = OFFLINE
    }

}
