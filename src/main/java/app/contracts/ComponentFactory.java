package app.contracts;

/**
 * Builds one Component from the state a RuleView exposes.
 */
public interface ComponentFactory {

    Component create(RuleView ruleView);
}
