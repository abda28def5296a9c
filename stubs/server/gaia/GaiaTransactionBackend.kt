package gaia

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import gaia.GaiaCustomers.Companion.gaiaError
import gaia.GaiaCustomers.Companion.unauthenticated
import standin.Backend
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the catalogue's transaction back end (it can't be had here): the options of a
 * content (its VOD, pack and SVOD offers, with what the customer already has), the customer's SVOD
 * subscriptions and VOD purchases, renting and buying an offer (a VOD or a pack, with or without
 * its promotion), and the play rights. A rental or purchase is recorded in [GaiaCustomers] and
 * from then on allows playing the content until it ends; a content the customer has not paid for,
 * or an SVOD content without the subscription, is refused.
 */
class GaiaTransactionBackend(private val customers: GaiaCustomers) : Backend {

    private val offers: JsonObject = customers.data.getAsJsonObject("offers") ?: JsonObject()
    private val streams: JsonObject = customers.data.getAsJsonObject("streams") ?: JsonObject()
    private val started: Long = customers.clock()
    private lateinit var baseUrl: String

    override fun install(server: StandInServer) {
        baseUrl = server.baseUrl
        server.get("api/mobile/v2/svod/customer/subscriptions") { customerCall(it) { c -> subscriptions(c) } }
        server.get("api/mobile/v2/vod/customer/purchases") { customerCall(it) { c -> purchases(c) } }
        server.get("api/mobile/v4/content/{contentId}/options") { customerCall(it) { c -> Response.json(options(c, it.param("contentId"))) } }
        server.get("api/mobile/v4/contents/{contentIds}/options") { customerCall(it) { c -> contentsOptions(c, it.param("contentIds")) } }
        server.post("api/mobile/v2/vod/rent") { customerCall(it) { c -> buy(c, it, "VOD", rent = true) } }
        server.post("api/mobile/v2/vod/purchase") { customerCall(it) { c -> buy(c, it, "VOD", rent = false) } }
        server.post("api/mobile/v2/pack/rent") { customerCall(it) { c -> buy(c, it, "PACK", rent = true) } }
        server.post("api/mobile/v2/pack/purchase") { customerCall(it) { c -> buy(c, it, "PACK", rent = false) } }
        server.post("api/mobile/v2/vod/play") { customerCall(it) { c -> vodPlay(c, it) } }
        server.post("api/mobile/v2/pack/play") { customerCall(it) { c -> vodPlay(c, it) } }
        server.post("api/mobile/v2/svod/play") { customerCall(it) { c -> svodPlay(c, it) } }
        server.post("api/mobile/v2/vod/confirm") { customerCall(it) { c -> confirm(c, it) } }
    }

    /** A transaction call needs the session token and names its customer. */
    private fun customerCall(request: Request, call: (String) -> Response): Response {
        unauthenticated(request)?.let { return it }
        val customerId = request.query("selectedCustomerId")
        if (customers.customer(customerId) == null) return gaiaError(404, "GAIA_CUSTOMER_NOT_FOUND", "NOT_FOUND", "Client inconnu")
        return call(customerId!!)
    }

    private fun subscriptions(customerId: String) =
        Response.json(customers.subscriptions(customerId).map { mapOf("id" to it) })

    private fun purchases(customerId: String) = Response.json(customers.purchases(customerId).map { p ->
        mapOf(
            "productId" to p.contentId, "offerId" to p.offerId, "beginDate" to p.beginDate, "endDate" to p.endDate,
            "rentalDuration" to p.rentalDuration, "price" to p.price, "entitlementId" to p.entitlementId, "context" to p.context,
        )
    })

    private fun findOffer(contentId: String, offerId: String): Pair<JsonObject, JsonObject>? {
        for (option in offers.array(contentId).objects()) {
            option.array("offers").objects().firstOrNull { it.string("offerId") == offerId }?.let { return option to it }
        }
        return null
    }

    /** Whether the customer may still use the offer's promotion (its period and its uses per customer). */
    private fun promotionLeft(customerId: String, offer: JsonObject): JsonObject? {
        val promotion = offer.getAsJsonObject("promotion") ?: return null
        val now = customers.clock()
        if (now < promotion.get("beginDate").asLong || now >= promotion.get("endDate").asLong) return null
        val used = customers.purchases(customerId).count { it.promotionId == promotion.string("id") }
        val max = promotion.get("maxAllowedPerCustomer")?.asInt
        if (max != null && used >= max) return null
        return promotion
    }

    /** The options of a content as the customer sees them: what is rented, bought or subscribed, and the streams of what may be played. */
    private fun options(customerId: String, contentId: String): JsonArray {
        val now = customers.clock()
        val content = customers.contents[contentId]
        val subscriptions = customers.subscriptions(customerId)
        return JsonArray().apply {
            for (option in offers.array(contentId).objects()) {
                add(JsonObject().apply {
                    addProperty("productId", contentId)
                    addProperty("title", content?.string("title") ?: "")
                    addProperty("context", option.string("context"))
                    addProperty("storeId", option.string("storeId"))
                    option.get("channelId")?.let { add("channelId", it) }
                    // A broadcast's times count from the stand-in's start ("startInMinutes"; "duration" in minutes), as the guide's do.
                    option.getAsJsonArray("diffusionList")?.let { add("diffusionList", JsonArray().apply { it.objects().forEach { d -> add(d.deepCopy().apply { addProperty("startDate", started + remove("startInMinutes").asLong * 60_000L); addProperty("endDate", get("startDate").asLong + get("duration").asLong * 60_000L) }) } }) }
                    add("offers", JsonArray().apply {
                        for (offer in option.array("offers").objects()) {
                            val offerId = offer.string("offerId")!!
                            val type = offer.string("offerType")
                            val purchase = customers.entitlement(customerId, contentId, offerId)
                            val subscribed = when (type) {
                                "SVOD" -> offer.string("svodId") in subscriptions
                                // A replay is the channel's, whose access the app checks.
                                "REPLAY" -> true
                                else -> purchase != null
                            }
                            add(JsonObject().apply {
                                offer.entrySet().filter { it.key != "promotion" }.forEach { (k, v) -> add(k, v) }
                                // The data file says "rent" for a rental; the app reads a rental as "simple" (and "est" to own).
                                if (offer.string("rentingType").equals("rent", ignoreCase = true)) addProperty("rentingType", "simple")
                                addProperty("startDate", now - 86_400_000L)
                                addProperty("endDate", 4_102_444_800_000L)
                                addProperty("inRent", type != "SVOD" && purchase != null)
                                addProperty("inPack", offer.string("packId") != null)
                                addProperty("inPackRented", type == "PACK" && purchase != null)
                                addProperty("subscribed", subscribed)
                                addProperty("inSVod", type == "SVOD")
                                addProperty("inSVodSubscribed", type == "SVOD" && subscribed)
                                purchase?.endDate?.let { addProperty("rentingEndDate", it) }
                                promotionLeft(customerId, offer)?.let { p ->
                                    add("promotionInfos", JsonObject().apply {
                                        p.entrySet().forEach { (k, v) -> add(k, v) }
                                        val max = p.get("maxAllowedPerCustomer")?.asInt
                                        if (max != null) addProperty("availabilityPerCustomer", max - customers.purchases(customerId).count { it.promotionId == p.string("id") })
                                    })
                                }
                                // A stream given as a path is the media stand-in's, on this server.
                                if (subscribed) streams.getAsJsonArray(contentId)?.let { add("streams", JsonArray().apply { it.objects().forEach { s -> add(s.deepCopy().apply { string("url")?.takeUnless { u -> "://" in u }?.let { u -> addProperty("url", "$baseUrl/$u") } }) } }) }
                            })
                        }
                    })
                })
            }
        }
    }

    private fun contentsOptions(customerId: String, ids: String) = Response.json(
        JsonArray().apply {
            ids.split(',').filter { it.isNotBlank() }.forEach { id ->
                add(JsonObject().apply { addProperty("productId", id); add("options", options(customerId, id)) })
            }
        }
    )

    /**
     * Rents or buys an offer: it must be an offer of the content, of the kind asked (a VOD or a
     * pack; a rental or a purchase to own), still buyable and not already held; a promotion must be
     * the offer's, at its price, and still left to the customer. The purchase is then recorded.
     */
    private fun buy(customerId: String, request: Request, kind: String, rent: Boolean): Response {
        val body = request.json().asJsonObject
        // The app sends the offer first ("offerContentId") and the content second ("productId").
        val offerId = body.string("offerContentId") ?: return Response.error(400, "offerContentId")
        val contentId = body.string("productId") ?: return Response.error(400, "productId")
        val (option, offer) = findOffer(contentId, offerId) ?: return gaiaError(404, "GAIA_OFFER_NOT_FOUND", "NOT_FOUND", "Offre introuvable")
        val isRental = offer.string("rentingType").equals("rent", ignoreCase = true)
        if (offer.string("offerType") != kind || isRental != rent || offer.get("buyable")?.asBoolean != true) {
            return gaiaError(400, "GAIA_OFFER_NOT_BUYABLE", "BAD_REQUEST", "Cette offre ne peut pas etre achetee ainsi")
        }
        if (customers.entitlement(customerId, contentId, offerId) != null) {
            return gaiaError(409, "GAIA_ALREADY_PURCHASED", "CONFLICT", "Deja loue ou achete")
        }
        var price = offer.get("currentPrice").asDouble
        val promotionId = body.string("promotionId")
        if (promotionId != null) {
            val promotion = promotionLeft(customerId, offer)
            if (promotion == null || promotion.string("id") != promotionId || promotion.get("currentPrice").asDouble != body.get("currentPrice")?.asDouble) {
                return gaiaError(400, "GAIA_INVALID_PROMOTION", "BAD_REQUEST", "Cette promotion n'est plus valable")
            }
            price = promotion.get("currentPrice").asDouble
        }
        val purchase = customers.record(
            customerId, contentId, offerId, offer.string("packId"), offer.get("rentalDuration")?.asLong ?: 0L, price,
            option.string("context") ?: "tvod", promotionId,
        )
        return Response.json(mapOf("entitlementId" to purchase.entitlementId))
    }

    /**
     * Playing a rented or bought VOD (the offer then the content), or a movie of a rented pack (the
     * pack, the offer, then the content): refused unless paid for.
     */
    private fun vodPlay(customerId: String, request: Request): Response {
        val body = request.json().asJsonObject
        val offerId = body.string("offerContentId") ?: body.string("providerOptionId") ?: return Response.error(400, "offer")
        val contentId = body.string("productId") ?: body.string("confirmationTransId") ?: return Response.error(400, "content")
        val purchase = customers.entitlement(customerId, contentId, offerId)
            ?: return gaiaError(403, "GAIA_NOT_ENTITLED", "NOT_ENTITLED", "Ce programme n'a pas ete loue ou achete")
        return Response.json(mapOf("entitlementId" to purchase.entitlementId))
    }

    /** Playing an SVOD content (the subscription, the offer, then the content): refused without the subscription of its offer. */
    private fun svodPlay(customerId: String, request: Request): Response {
        val body = request.json().asJsonObject
        val offerId = body.string("providerOptionId") ?: return Response.error(400, "providerOptionId")
        val contentId = body.string("confirmationTransId") ?: return Response.error(400, "confirmationTransId")
        val (_, offer) = findOffer(contentId, offerId) ?: return gaiaError(404, "GAIA_OFFER_NOT_FOUND", "NOT_FOUND", "Offre introuvable")
        if (offer.string("offerType") != "SVOD" || offer.string("svodId") !in customers.subscriptions(customerId)) {
            return gaiaError(403, "GAIA_NOT_SUBSCRIBED", "NOT_ENTITLED", "Ce programme est reserve aux abonnes")
        }
        return Response.json(mapOf("entitlementId" to "svod-${offer.string("svodId")}-$contentId"))
    }

    private fun confirm(customerId: String, request: Request): Response {
        val body = request.json().asJsonObject
        val purchase = customers.entitlement(customerId, body.string("productId") ?: "", body.string("offerContentId") ?: "")
        return Response.json(mapOf("success" to (purchase != null && purchase.entitlementId == body.string("entitlementId"))))
    }
}
