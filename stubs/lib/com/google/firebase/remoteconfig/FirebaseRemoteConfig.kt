// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config), which Maven
// Central does not serve. One instance per process.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
