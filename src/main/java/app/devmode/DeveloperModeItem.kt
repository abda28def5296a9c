/*
 * Models developer-mode rows as a closed set: a header, an editable text setting, a drop-down over
 * available configs, and a button. Only the config fields are mutable.
 */
package app.devmode

sealed class DeveloperModeItem {
    data class DeveloperModeTitle(val title: String, val subtitle: String?) : DeveloperModeItem()
    data class DeveloperModeEditText(val id: String, val label: String, var config: String) : DeveloperModeItem()
    data class DeveloperModeDropDown(val id: String, val label: String, var config: String, val availableConfigs: kotlin.collections.List<*>) : DeveloperModeItem()
    data class DeveloperModeButton(val id: String, val buttonLabel: String) : DeveloperModeItem()
}
