// Stand-in for the profile service client's error: a message, a status code and the service's sub-error code (e.g. "P-1014").
package com.amazon.prism.management.exceptions

class ProfileOperationException(message: String?, val errorCode: Int?, val subErrorCode: String?) : Exception(message)
