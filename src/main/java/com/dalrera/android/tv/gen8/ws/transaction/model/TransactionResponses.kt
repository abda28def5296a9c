/*
 * Each alias gives one transaction call's answer its own name over a shared type: play and VOD
 * transaction answers are both TransactionResultWsModel, so changing that class changes both.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model

/** Names the transaction calls give to the web service's answers. */
typealias ContentOptionResponseWsModel = List<ContentOptionWsModel>
typealias SvodCustomerSubscriptionsResponseWsModel = List<SvodSubscriptionWsModel>
typealias VodCustomerPurchasesResponseWsModel = List<VodPurchasesWsModel>
typealias PlayTransactionResponseWsModel = TransactionResultWsModel
typealias VodTransactionResponseWsModel = TransactionResultWsModel
typealias ConfirmTransactionResponseWsModel = ConfirmTransactionResultWsModel
