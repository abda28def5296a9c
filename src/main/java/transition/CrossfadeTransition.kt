/*
 * Decides how Coil swaps an image into its target. Factory gives no animation for failed loads and
 * memory-cache hits and a CrossfadeTransition otherwise. That transition builds a
 * CrossfadeDrawable from the target's current drawable to the result's drawable and passes it to
 * the target.
 */
package transition

import coil.decode.DataSource
import coil.drawable.CrossfadeDrawable
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.transition.Transition
import coil.transition.TransitionTarget

class CrossfadeTransition(
  private val target: TransitionTarget,
  private val result: ImageResult,
  val durationMillis: Int,
  val preferExact: Boolean
) : Transition {

  init {
    require(durationMillis > 0) { "durationMillis must be > 0." }
  }

  override fun transition() {
    // The start drawable fades out unless the result is a success whose placeholder was cached.
    val drawable =
      CrossfadeDrawable(
        target.drawable,
        result.drawable,
        result.request.scale,
        durationMillis,
        result !is SuccessResult || !result.isPlaceholderCached,
        preferExact
      )
    when (result) {
      is SuccessResult -> target.onSuccess(drawable)
      is ErrorResult -> target.onError(drawable)
    }
  }

  class Factory(
    private val durationMillis: Int = 100,
    private val preferExact: Boolean = false
  ) : Transition.Factory {

    init {
      require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun create(target: TransitionTarget, result: ImageResult): Transition {
      return when {
        result !is SuccessResult -> Transition.Factory.NONE.create(target, result)
        result.dataSource == DataSource.MEMORY_CACHE -> Transition.Factory.NONE.create(target, result)
        else -> CrossfadeTransition(target, result, durationMillis, preferExact)
      }
    }

    override fun equals(other: Any?) =
      this === other || other is Factory &&
        durationMillis == other.durationMillis &&
        preferExact == other.preferExact

    /**
     * With the defaults, 31 * 100 + false.hashCode() (1237) gives 4337, and factories with equal
     * settings get equal hashes, as equals requires.
     */
    override fun hashCode() = 31 * durationMillis + preferExact.hashCode()
  }
}
