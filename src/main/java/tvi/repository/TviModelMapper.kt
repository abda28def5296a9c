/*
 * Turns web service response models into the models handed to clients, dropping anything that
 * fails validation or ends up empty. A catalog is mapped top down, from sur-categories to
 * categories, options, choices and prices. Each level uses mapNotNull, so a null from a child
 * removes that child, and a parent with no remaining children becomes null as well. The one
 * exception is a sub-category that has an action. The allowAdultContent flag is passed down
 * unchanged to option validation. Picture URLs go through ensureScheme, and subscribed options
 * (the parc) are flattened into a single list.
 */
package tvi.repository

import app.tvi.model.TviCatalog
import app.tvi.model.TviCategory
import app.tvi.model.TviChannel
import app.tvi.model.TviOtpCheck
import app.tvi.model.TviSubscribedOption
import com.dalrera.android.tv.tvi.model.TviImpact
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviOptionSiCode
import com.dalrera.android.tv.tvi.model.TviPrice
import com.dalrera.android.tv.tvi.model.TviSiCodeContent
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.dalrera.android.tv.tvi.ws.model.CatalogCategoryWsModel
import com.dalrera.android.tv.tvi.ws.model.CatalogSurCategoryWsModel
import com.dalrera.android.tv.tvi.ws.model.CatalogWsModel
import com.dalrera.android.tv.tvi.ws.model.CheckUrlResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetOptionsResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetParcResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.OptionChannelWsModel
import com.dalrera.android.tv.tvi.ws.model.OptionImpactWsModel
import com.dalrera.android.tv.tvi.ws.model.OptionPriceWsModel
import com.dalrera.android.tv.tvi.ws.model.OptionWsModel
import com.dalrera.android.tv.tvi.ws.model.ParcOptionWsModel
import com.dalrera.android.tv.tvi.ws.model.SiCodeContentWsModel

/*
 * Mapping of the web service models to the models handed to the clients,
 * such as [TviCatalog], [TviMetaOption] and [TviSubscribedOption].
 */

/**
 * Map a [CatalogWsModel] into a [TviCatalog], or null when it has no valid category
 */
@Suppress("KotlinConstantConditions")
fun CatalogWsModel.mapCatalog(
    allowAdultContent: Boolean
): TviCatalog? {
    // The !! on surCategories and code below depend on this check passing; if either were null,
    // they would throw NullPointerException.
    if (isValid()) {
        // A sur-category whose mapping returns null is dropped here, so the catalog keeps only the
        // categories that survived.
        val categories = surCategories!!.mapNotNull { it.mapSurCategory(allowAdultContent) }
        // A catalog whose categories were all rejected yields null rather than an empty catalog.
        return if (categories.isNotEmpty()) {
            TviCatalog(
                code = code!!,
                categories = categories
            )
        } else {
            null
        }
    }
    return null
}

/**
 * Map a [CatalogSurCategoryWsModel] into [TviCategory]
 */
fun CatalogSurCategoryWsModel.mapSurCategory(
    allowAdultContent: Boolean
): TviCategory? {
    if (isValid()) {
        // Same pattern one level down: sub-categories that map to null are removed, and the label
        // falls back to the code when it is missing.
        val subCategories = categories!!.mapNotNull { it.mapCategory(allowAdultContent) }
        return if (subCategories.isNotEmpty()) {
            TviCategory(
                code = code!!,
                label = label ?: code,
                subCategories = subCategories,
                adultContent = adultContent,
                picUrl = ensureScheme(picUrl)
            )
        } else {
            null
        }
    }
    return null
}

/**
 * Map a [OptionChannelWsModel] to a [TviChannel]
 */
fun OptionChannelWsModel.mapChannel() = TviChannel(
    name ?: "",
    channelNumber ?: "",
    epgId ?: "",
    logoUrl
)

/**
 * Map a [OptionImpactWsModel] to a [TviImpact]
 */
@Suppress("KotlinConstantConditions")
fun OptionImpactWsModel.mapImpact(): TviImpact? {
    if (isValid()) {
        // Only these two type strings produce an impact. Any other value, including null, falls
        // through to the null return, and mapImpact's caller then drops it with mapNotNull.
        when (type) {
            "DETACHEMENT" -> return TviImpact.AutoTerminate(
                code = code!!,
                label = label!!
            )
            "RATTACHEMENT" -> return TviImpact.AutoSubscribe(
                code = code!!,
                label = label!!
            )
        }
    }
    return null
}

/**
 * Map a [OptionWsModel] to a [TviMetaOption].
 */
@Suppress("KotlinConstantConditions")
fun OptionWsModel.mapOption(
    allowAdultContent: Boolean
): TviMetaOption? {
    if (isValid(allowAdultContent)) {

        // Characteristics keep the order 1 to 4 and skip nulls. For example, if only
        // characteristic1 and characteristic3 are set, the list is those two.
        val characteristics = ArrayList<String>()
        characteristic1?.let { characteristics.add(it) }
        characteristic2?.let { characteristics.add(it) }
        characteristic3?.let { characteristics.add(it) }
        characteristic4?.let { characteristics.add(it) }

        val options = ArrayList<TviOption>()
        val choices = optionChoices
        // Choices take precedence when the list is present. An empty but non-null list gives no
        // options and never reaches the single-code fallback below.
        if (choices != null) {
            choices.filter { it.isValid() }.forEach { choice ->
                val choicePrice = choice.price!!
                // A choice whose price cannot be mapped, for example because of an unknown
                // frequency, is skipped without error.
                val price = choicePrice.mapPrice()
                if (price != null) {
                    // A duration of null or 0 gives NoCommitment. A value such as 12 gives
                    // WithCommitment carrying 12.
                    val commitmentDuration = choice.commitmentDuration
                    options.add(
                        if (commitmentDuration != null && commitmentDuration != 0) {
                            TviOption.WithCommitment(
                                code = choice.code!!,
                                label = choice.label!!,
                                price = price,
                                commitmentDuration = commitmentDuration,
                                adultContent = adultContent ?: false
                            )
                        } else {
                            TviOption.NoCommitment(
                                code = choice.code!!,
                                label = choice.label!!,
                                price = price,
                                adultContent = adultContent ?: false
                            )
                        }
                    )
                }
            }
        } else {
            // Fallback when optionChoices is null: only the first code and the option-level price
            // are used, under a fixed label. If either one is missing, no option is added.
            val code = codes?.firstOrNull()
            val price = this.price?.let { it.mapPrice() }
            if (code != null && price != null) {
                options.add(
                    TviOption.NoCommitment(
                        code = code,
                        label = "Sans engagement",
                        price = price,
                        adultContent = adultContent ?: false
                    )
                )
            }
        }

        // With no usable option the whole meta option becomes null, so mapCategory and mapOptions
        // drop it through mapNotNull.
        return if (options.isNotEmpty()) {
            TviMetaOption(
                id = id!!,
                name = name!!,
                shortDescription = shortDescription!!,
                smallPicUrl = ensureScheme(smallPicUrl),
                backgroundPicUrl = ensureScheme(backgroundPicUrl),
                cgvUrl = urlCgv,
                characteristics = characteristics,
                retainable = retainable ?: false,
                options = options,
                impacts = impacts?.mapNotNull { it.mapImpact() } ?: emptyList(),
                forceToCheckout = forceToCheckout ?: false,
                adultContent = adultContent ?: false
            )
        } else {
            null
        }
    }
    return null
}

/**
 * Map a [GetOptionsResponseWsModel] into a [TviOptionSiCode] holding the distinct valid options
 */
fun GetOptionsResponseWsModel.mapOptions(
    allowAdultContent: Boolean
): TviOptionSiCode {
    val options = ArrayList<TviMetaOption>()
    val bouquets = this.bouquets
    if (bouquets != null) {
        bouquets.mapNotNull {
            it.mapOption(
                allowAdultContent = allowAdultContent
            )
        }.forEach {
            // Duplicates are removed with equals on TviMetaOption, keeping the first occurrence
            // and the original order.
            if (!options.contains(it)) {
                options.add(it)
            }
        }
    }
    // siCodeContent is null when it is absent or when mapSiCodeContent rejects it for missing
    // fields.
    return TviOptionSiCode(
        options,
        siCodeContent?.let { it.mapSiCodeContent() }
    )
}

/**
 * Copies secured into isSecured and line into msisdn, with no validation.
 */
fun CheckUrlResponseWsModel.mapCheckUrl() = TviOtpCheck(
    isSecured = secured,
    msisdn = line
)

fun OptionPriceWsModel.mapPrice(): TviPrice? {
    if (isValid()) {

        // The first discount with a value, the temporary type and a duration wins. Later matches
        // are ignored, and so are temporary discounts without a duration.
        val temporaryDiscount = discounts?.firstOrNull {
            it.value != null && it.type == "TEMPORARY_DISCOUNT" && it.duration != null
        }
        val permanentDiscount = discounts?.firstOrNull {
            it.value != null && it.type == "PERMANENT_DISCOUNT"
        }
        // The frequency selects the price variant. Only Recurrent carries the duration and the
        // permanent discount, and the duration is 0 when there is no temporary discount. Any other
        // frequency returns null, which discards the choice or the fallback option.
        return when (frequency) {
            "PONCTUAL" -> TviPrice.Ponctual(
                value!!,
                temporaryDiscount?.value
            )
            "RECURRENT" -> TviPrice.Recurrent(
                value!!,
                temporaryDiscount?.value,
                temporaryDiscount?.duration ?: 0,
                permanentDiscount?.value
            )
            "IMMEDIATE" -> TviPrice.Immediate(
                value!!,
                temporaryDiscount?.value
            )
            else -> null
        }
    }
    return null
}

fun SiCodeContentWsModel.mapSiCodeContent(): TviSiCodeContent? {
    // Only siCode, title and toActivate are required; the remaining fields may be null.
    if (siCode != null && title != null && toActivate != null) {
        return TviSiCodeContent(
            siCode = siCode,
            title = title,
            description = description,
            logoUrl = logoUrl,
            image169url = image169url,
            toActivate = toActivate,
            activationUrl = activationUrl,
            activationQRCode = activationQRCode
        )
    }
    return null
}

/**
 * Map a [CatalogCategoryWsModel] to [TviSubCategory]
 */
fun CatalogCategoryWsModel.mapCategory(
    allowAdultContent: Boolean
): TviSubCategory? {
    if (isValid()) {
        val options = this.options?.mapNotNull {
            it.mapOption(allowAdultContent)
        } ?: emptyList()
        // A sub-category is kept if it has options or an action. For example, zero valid options
        // with a non-null action still gives a sub-category with an empty metaOptions list.
        return if (options.isNotEmpty() || action != null) {
            TviSubCategory(
                code = code!!,
                label = label ?: code,
                metaOptions = options,
                adultContent = adultContent,
                picUrl = ensureScheme(picUrl),
                action
            )
        } else {
            null
        }
    }
    return null
}

/**
 * Map a [ParcOptionWsModel] to [TviSubscribedOption]
 */
fun ParcOptionWsModel.mapParcOption(): TviSubscribedOption? {
    if (isValid()) {
        // A null status or activationStatus is treated as an empty string, so it maps to OTHER and
        // NA rather than failing.
        return TviSubscribedOption(
            code = code!!,
            name = name!!,
            smallPicUrl = ensureScheme(smallPicUrl ?: picUrl),
            status = when(status ?: "") {
                "SOUSCRIPTION_EN_COURS" -> TviSubscribedOption.SubscriptionStatus.SUBSCRIPTION_IN_PROGRESS
                "RESILIATION_EN_COURS" -> TviSubscribedOption.SubscriptionStatus.TERMINATION_IN_PROGRESS
                else -> TviSubscribedOption.SubscriptionStatus.OTHER
            },
            activationUrl = activationUrl,
            activationStatus = when(activationStatus ?: "") {
                "TO_BE_ACTIVATED" -> TviSubscribedOption.ActivationStatus.TO_BE_ACTIVATED
                "ACTIVATED" -> TviSubscribedOption.ActivationStatus.ACTIVATED
                else -> TviSubscribedOption.ActivationStatus.NA
            }
        )
    }
    return null
}

/**
 * Map a [GetParcResponseWsModel] to a list of [TviSubscribedOption]
 */
fun GetParcResponseWsModel.mapParc(): List<TviSubscribedOption> {
    val result = ArrayList<TviSubscribedOption>()
    val pillars = this.pillars
    if (pillars != null) {
        // Options are flattened pillar by pillar in order. Pillars with a null option list are
        // skipped, and invalid options are left out of the result.
        for (pillar in pillars) {
            val options = pillar.options
            if (options != null) {
                for (option in options) {
                    option.mapParcOption()?.let { result.add(it) }
                }
            }
        }
    }
    return result
}

/**
 * Prefix protocol-relative urls ("//...") with "https:"
 */
fun ensureScheme(url: String?) = url?.let {
    if (it.startsWith("//")) "https:$it" else url
}
