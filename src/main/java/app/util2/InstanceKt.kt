package app.util2

/**
 * Ignores its receiver and returns g_2.m() on every call.
 */
fun c_2.a(): g_2 = g_2.m()
