package common

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The receiver is never used; the result comes only from FirebaseRemoteConfig.getInstance().
 */
fun Firebase.instance() = FirebaseRemoteConfig.getInstance()
