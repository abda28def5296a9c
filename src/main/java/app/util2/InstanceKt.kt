package app.util2

import com.google.firebase.Firebase as c_2
import com.google.firebase.FirebaseApp as g_2

/**
 * Ignores its receiver and returns g_2.getInstance() on every call.
 */
fun c_2.a(): g_2 = g_2.getInstance()
