// A stand-in for firebase-iid's InstanceIdResult, because the real firebase-iid needs a configured FirebaseApp and Google's servers.
package com.google.firebase.iid

/**
 * The device's instance id and the push token issued for it.
 */
interface InstanceIdResult {
    val id: String
    val token: String
}
