// Stand-in for Firebase's Kotlin entry object com.google.firebase.Firebase (firebase-common), which
// Maven Central does not serve. Firebase.app is the default FirebaseApp.
package com.google.firebase

object Firebase

val Firebase.app: FirebaseApp
    get() = FirebaseApp.getInstance()
