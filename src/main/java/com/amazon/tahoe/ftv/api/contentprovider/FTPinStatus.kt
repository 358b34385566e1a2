package com.amazon.tahoe.ftv.api.contentprovider

/**
 * The PIN status the pin provider reports and accepts, by [name] under FTPin.KEY_PIN.
 */
enum class FTPinStatus {
    TRUE,
    FALSE
}
