// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity, which Maven Central does not
// serve: a plain screen that shows the title the caller passes in the "title" extra.
package com.google.android.gms.oss.licenses

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class OssLicensesMenuActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("title")?.let { title = it }
        setContentView(TextView(this).apply { text = title })
    }
}
