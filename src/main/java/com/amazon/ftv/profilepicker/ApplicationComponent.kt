/*
 * Dagger component for @ApplicationScope that builds the graph from ApplicationModule and fills
 * injected fields of the application and the four activities; each object must call its inject
 * method before reading those fields.
 */
package com.amazon.ftv.profilepicker

import com.amazon.ftv.profilepicker.ui.PickerActivity
import com.amazon.ftv.profilepicker.ui.ProfileAdderActivity
import com.amazon.ftv.profilepicker.ui.ProfileManagerActivity
import com.amazon.ftv.profilepicker.ui.TransitionActivity
import dagger.Component

@ApplicationScope
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun inject(app: ProfilePickerApplication)
    fun inject(pickerActivity: PickerActivity)
    fun inject(adderActivity: ProfileAdderActivity)
    fun inject(managerActivity: ProfileManagerActivity)
    fun inject(transitionActivity: TransitionActivity)
}
