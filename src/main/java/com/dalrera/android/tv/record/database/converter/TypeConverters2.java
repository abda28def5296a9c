/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.dalrera.android.tv.record.database.converter;

public abstract class TypeConverters2 {
}
