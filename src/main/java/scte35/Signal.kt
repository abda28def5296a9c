/*
 * Wraps one parsed SpliceInfoSection, which may be null.
 */
package scte35

data class Signal(var spliceInfoSection: SpliceInfoSection?)
