// Stand-in for the experiments client: one weblab's treatment.
package com.amazon.weblab.mobile

interface IMobileWeblab {
    val treatmentAssignment: String?
}
