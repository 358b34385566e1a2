package com.amazon.tahoe.ftv.api.constants

/**
 * What FTSetupChildIntent asks the Kids app to do with the profile; sent by [name].
 */
enum class FTAction {
    CREATE,
    IMPORT
}
