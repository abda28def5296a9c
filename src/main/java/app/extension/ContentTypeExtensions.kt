package app.extension

import app.content.ContentType

/**
 * Whether the episodes of a content of this context are listed latest first (by diffusion date):
 * replay episodes are; the others are listed by their sequence.
 */
fun ContentType?.hasDescendingOrder(): Boolean = this == ContentType.REPLAY
