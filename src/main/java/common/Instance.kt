package common

import com.google.firebase.Firebase as FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as BaseDao2

/**
 * The receiver is never used; the result comes only from BaseDao2.getInstance().
 */
fun FirebaseApp.instance() = BaseDao2.getInstance()
