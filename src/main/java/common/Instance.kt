package common

import app.util2.BaseDao2

/**
 * The receiver is never used; the result comes only from BaseDao2.getInstance().
 */
fun FirebaseApp.instance() = BaseDao2.getInstance()
