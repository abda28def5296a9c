/*
 * Each extension returns a new list that keeps, in their existing order, only the entries whose
 * role equals one Casting.Role value.
 */
package com.dalrera.android.tv.gen8.model

fun List<Casting>.filterActors() = this.filter { it.role == Casting.Role.ACTOR }

fun List<Casting>.filterDirectors() = this.filter { it.role == Casting.Role.DIRECTOR }

fun List<Casting>.filterWriters() = this.filter { it.role == Casting.Role.WRITER }

fun List<Casting>.filterSoundtracks() = this.filter { it.role == Casting.Role.SOUNDTRACK }
