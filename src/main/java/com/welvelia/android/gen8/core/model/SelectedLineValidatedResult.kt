package com.welvelia.android.gen8.core.model

import androidx.annotation.Keep
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import kotlinx.serialization.Serializable

/**
 * Data class représentant le résultat d'une sélection / validation de line
 */
@Serializable
@Keep
data class SelectedLineValidatedResult(
    val userProfiles: VinciUserProfiles,
    val selectedLine: VinciLine // La [VinciLine] sélectionnée par l'utilisateur
)
