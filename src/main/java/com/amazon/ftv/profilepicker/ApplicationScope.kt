/*
 * Dagger scope marking bindings kept once per ApplicationComponent, retained at runtime.
 */
package com.amazon.ftv.profilepicker

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope
