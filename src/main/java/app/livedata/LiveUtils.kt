package app.livedata

import androidx.lifecycle.MutableLiveData
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("LiveUtils")

/**
 * Posts [t] unless it equals the current value; null is always posted.
 */
fun <T> MutableLiveData<T>.setIfChanged(t: T) {
    // value excludes pending posts, so rapid repeats may both post.
    if (value != t || t == null) {
        postValue(t)
    }
}
