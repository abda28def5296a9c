package auth.result

import errors.ErrorDescriptor

/**
 * No message or cause is set; error may hold any type.
 */
class CheckIfAuthorizedError(val error: Any) : Exception() {
  // Only an ErrorDescriptor contributes text; anything else prints empty.
  override fun toString() = "CheckIfAuthorizedError(${(error as? ErrorDescriptor)?.toErrorValue() ?: ""})"
}
