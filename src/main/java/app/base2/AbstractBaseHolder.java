/*
 * Abstract base for RuleView implementations; it declares no members of its own.
 */
package app.base2;

import app.contracts.RuleView;

public abstract class AbstractBaseHolder implements RuleView {
}
