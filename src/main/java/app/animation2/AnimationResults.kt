/*
 * Gives the animation calls' catalogue results shorter names; none adds a type of its own.
 */
package app.animation2

import app.gaia.params.StructureResult
import com.dalrera.android.tv.gen8.ws.animation.model.SpotContentsResponseWsModel
import com.dalrera.android.tv.gen8.ws.animation.model.StructureWsModel

/** Names the animation calls give to the catalogue's answers. */
typealias GaiaMenuStructureV2 = StructureResult<StructureWsModel>
/**
 * Same type as GaiaMenuStructureV2.
 */
typealias GaiaStructureDetails = StructureResult<StructureWsModel>
typealias GaiaSpotContents = StructureResult<SpotContentsResponseWsModel>
/**
 * Unlike the others, this is the bare response model, not a StructureResult.
 */
typealias GaiaTileContentsV3 = SpotContentsResponseWsModel
