package modification

/**
 * The body of a successful rescue e-mail or rescue mobile modification. Nothing reads its content;
 * the call's success is its status.
 */
class ModificationResponse
