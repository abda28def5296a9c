package app.util2

import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp

/**
 * Ignores its receiver and returns FirebaseApp.getInstance() on every call.
 */
fun Firebase.a(): FirebaseApp = FirebaseApp.getInstance()
