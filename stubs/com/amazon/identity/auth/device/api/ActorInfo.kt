// Stand-in for the device's sign-in library: the actor (profile) to switch a program to.
package com.amazon.identity.auth.device.api

class ActorInfo(val programName: String, val customerId: String, val actorId: String, val actorType: String)
