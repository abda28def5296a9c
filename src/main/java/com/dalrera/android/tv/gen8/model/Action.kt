/*
 * Defines the navigation requests the app passes around as Parcelable values, each a nested
 * subtype of Action carrying zero, one or two string ids and, for two of them, a Universe
 * constant. A subtype with fields gets value equality, hashCode, toString and a parcel layout that
 * writes its fields in a fixed order. The matching creator reads them back in that same order. A
 * subtype with no fields is a singleton object that writes one int marker, and its creator returns
 * the same instance. Any change to a writeToParcel must be mirrored in the creator beside it, or
 * unparceling reads the wrong slots.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

import app.content.Universe

/**
 * Abstract, so the app adds its own actions beside these (core.model ActionDisplay*). Each
 * subtype supplies its own CREATOR, because Android rebuilds a Parcelable through the CREATOR of
 * the concrete class named in the parcel.
 */
abstract class Action : Parcelable {
    /**
     * Both fields are private, so outside code sees them only through equals, toString and the
     * parcel. The parcel holds two strings: the content id, then the Universe constant's name.
     */
    class DisplayPlayer(private val contentId: String, private val universe: Universe) : Action() {

        /**
         * The creator is a named nested class, not an anonymous object, so each subtype's creator
         * has a type of its own.
         */
        class DisplayPlayerCreator : Parcelable.Creator<DisplayPlayer> {
            override fun createFromParcel(parcel: Parcel): DisplayPlayer {
                // Reads in the order writeToParcel writes. The non-null assertion throws
                // NullPointerException if the slot holds null. Universe.valueOf throws
                // IllegalArgumentException when the string matches no constant name.
                return DisplayPlayer(parcel.readString()!!, Universe.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<DisplayPlayer?> {
                // The framework asks for a typed array of the given size and fills it itself, so
                // the slots start as null.
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayPlayerCreator()
        }

        override fun describeContents(): Int {
            // Returns 0 because the parcel holds only strings and no file descriptors.
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Kotlin classes are final unless marked open, so this check passes only for a
            // DisplayPlayer. A DisplayFip with the same id and universe is never equal.
            if (other !is DisplayPlayer) return false

            if (contentId != other.contentId) return false
            if (universe != other.universe) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the fields as 31 × hash(contentId) + hash(universe). An enum's hashCode is
            // its identity hash, which can change from one process run to the next, so this value
            // must not be stored or compared across runs.
            var result = contentId.hashCode()
            result = 31 * result + universe.hashCode()
            return result
        }

        override fun toString(): String {
            return "DisplayPlayer(contentId=$contentId, universe=$universe)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // This write order is the parcel layout. Swapping these two lines also requires
            // swapping the reads in createFromParcel.
            dest.writeString(contentId)
            // Writes the constant's name, not its ordinal. Reordering Universe constants therefore
            // keeps old parcels readable, while renaming one makes valueOf throw.
            dest.writeString(universe.name)
        }
    }

    /**
     * Both fields are public and are carried as raw strings; nothing here parses or checks the
     * ratio.
     */
    class DisplayTile(val tileId: String, val tileContentPreferredImageRatio: String) : Action() {

        class DisplayTileCreator : Parcelable.Creator<DisplayTile> {
            override fun createFromParcel(parcel: Parcel): DisplayTile {
                // The tile id is read first, then the ratio, matching writeToParcel. Either slot
                // being null throws.
                return DisplayTile(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayTile?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayTileCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayTile) return false

            if (tileId != other.tileId) return false
            // Both fields take part, so two tiles with the same id but different ratios are not
            // equal.
            if (tileContentPreferredImageRatio != other.tileContentPreferredImageRatio) return false

            return true
        }

        override fun hashCode(): Int {
            var result = tileId.hashCode()
            // For example, ids "a" and "b" give 31 × 97 + 98 = 3105, since "a".hashCode() is 97
            // and "b".hashCode() is 98.
            result = 31 * result + tileContentPreferredImageRatio.hashCode()
            return result
        }

        override fun toString(): String {
            return "DisplayTile(tileId=$tileId, tileContentPreferredImageRatio=$tileContentPreferredImageRatio)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The same two-string layout as DisplayCategoryWithSubCategories, but a parcel is
            // always read with the creator of the class it names, so the two are never confused.
            dest.writeString(tileId)
            dest.writeString(tileContentPreferredImageRatio)
        }
    }

    /**
     * Holds one private channel id. GotoTviChannel has the same shape but is a separate class, so
     * the two are never equal to each other.
     */
    class DisplayLive(private val channelId: String) : Action() {

        class DisplayLiveCreator : Parcelable.Creator<DisplayLive> {
            override fun createFromParcel(parcel: Parcel): DisplayLive {
                // A single non-null string read, matching the one write below.
                return DisplayLive(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayLive?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayLiveCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayLive) return false

            if (channelId != other.channelId) return false

            return true
        }

        override fun hashCode(): Int {
            // The string's own hash is used, consistent with equals comparing only channelId.
            return channelId.hashCode()
        }

        override fun toString(): String {
            return "DisplayLive(channelId=$channelId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(channelId)
        }
    }

    /**
     * A one-string value whose id is public.
     */
    class DisplaySpot(val id: String) : Action() {

        class DisplaySpotCreator : Parcelable.Creator<DisplaySpot> {
            override fun createFromParcel(parcel: Parcel): DisplaySpot {
                // The only slot is the id written by writeToParcel. A null there throws
                // NullPointerException.
                return DisplaySpot(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplaySpot?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplaySpotCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplaySpot) return false

            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            // Equal ids give equal hashes, which keeps the equals/hashCode contract.
            return id.hashCode()
        }

        override fun toString(): String {
            return "DisplaySpot(id=$id)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
        }
    }

    /**
     * Carries only a store id. The two category subtypes also carry a storeId, but they compare
     * and parcel it independently of this class.
     */
    class DisplayStore(val storeId: String) : Action() {

        class DisplayStoreCreator : Parcelable.Creator<DisplayStore> {
            override fun createFromParcel(parcel: Parcel): DisplayStore {
                // Reads the single string written below.
                return DisplayStore(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayStore?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayStoreCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayStore) return false

            // Equality depends only on storeId.
            if (storeId != other.storeId) return false

            return true
        }

        override fun hashCode(): Int {
            return storeId.hashCode()
        }

        override fun toString(): String {
            return "DisplayStore(storeId=$storeId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(storeId)
        }
    }

    /**
     * A field-free singleton. It overrides neither equals nor toString, so equality is identity
     * and toString is the default. Identity equality holds after unparceling because the creator
     * returns this same instance.
     */
    object DisplayPurchases : Action() {

        class DisplayPurchasesCreator : Parcelable.Creator<DisplayPurchases> {
            override fun createFromParcel(parcel: Parcel): DisplayPurchases {
                // The int is read and discarded so the read position moves by exactly what
                // writeToParcel wrote. Skipping this read would misalign every later value in a
                // parcel that holds more than this action.
                parcel.readInt()
                return DisplayPurchases
            }

            override fun newArray(size: Int): Array<DisplayPurchases?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR = DisplayPurchasesCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The value 1 is never checked on read; only the fact that one int occupies the slot
            // matters.
            dest.writeInt(1)
        }
    }

    /**
     * Another field-free singleton. Its parcel is a single ignored int, like DisplayPurchases.
     */
    object DisplayLorvetra : Action() {

        class DisplayLorvetraCreator : Parcelable.Creator<DisplayLorvetra> {
            override fun createFromParcel(parcel: Parcel): DisplayLorvetra {
                // Consumes the marker int before returning the shared instance.
                parcel.readInt()
                return DisplayLorvetra
            }

            override fun newArray(size: Int): Array<DisplayLorvetra?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Public static field that Parcel finds by reflection on DisplayLorvetra.
         */
        @JvmField
        val CREATOR = DisplayLorvetraCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Field-free singleton. Its creator returns this same instance, so reference equality holds
     * after a parcel round trip.
     */
    object DisplayFavorites : Action() {

        class DisplayFavoritesCreator : Parcelable.Creator<DisplayFavorites> {
            override fun createFromParcel(parcel: Parcel): DisplayFavorites {
                // Reading the marker keeps the parcel position in step with writeToParcel.
                parcel.readInt()
                return DisplayFavorites
            }

            override fun newArray(size: Int): Array<DisplayFavorites?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR = DisplayFavoritesCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Field-free singleton with the same one-int parcel layout as the other objects.
     */
    object DisplayDownloads : Action() {

        class DisplayDownloadsCreator : Parcelable.Creator<DisplayDownloads> {
            override fun createFromParcel(parcel: Parcel): DisplayDownloads {
                // Discards the marker, then returns the shared instance.
                parcel.readInt()
                return DisplayDownloads
            }

            override fun newArray(size: Int): Array<DisplayDownloads?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR = DisplayDownloadsCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * appId may be null and url may not. Only url is public.
     */
    class RedirectApp(private val appId: String?, val url: String) : Action(), Parcelable {

        class RedirectAppCreator : Parcelable.Creator<RedirectApp> {
            override fun createFromParcel(parcel: Parcel): RedirectApp {
                // The first read has no non-null assertion, so a null appId written below comes
                // back as null instead of throwing. The url read still throws on null.
                return RedirectApp(parcel.readString(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RedirectApp?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = RedirectAppCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RedirectApp) return false

            // Kotlin's != on nullable strings is null-safe, so two actions whose appIds are both
            // null compare equal here.
            if (appId != other.appId) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            // A null appId contributes 0. For example, (null, "x") hashes to 31 × 0 +
            // "x".hashCode() = 120.
            var result = appId?.hashCode() ?: 0
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "RedirectApp(appId=$appId, url=$url)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Parcel.writeString accepts null, which is what lets a null appId reach the
            // unasserted read in the creator.
            dest.writeString(appId)
            dest.writeString(url)
        }
    }

    /**
     * Holds only a private url, so outside code cannot read it except through toString.
     */
    class DeepLink(private val url: String) : Action(), Parcelable {

        class DeepLinkCreator : Parcelable.Creator<DeepLink> {
            override fun createFromParcel(parcel: Parcel): DeepLink {
                // A null url slot throws NullPointerException.
                return DeepLink(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DeepLink?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DeepLinkCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeepLink) return false

            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            // The url's own hash, matching the single-field equals.
            return url.hashCode()
        }

        override fun toString(): String {
            return "DeepLink(url=$url)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
        }
    }

    /**
     * Same fields and parcel layout as RedirectApp, but a distinct class. A RedirectApp and an
     * AppDeepLink with the same values are not equal, and each is rebuilt only by its own creator.
     */
    class AppDeepLink(private val appId: String?, private val url: String) : Action(), Parcelable {

        class AppDeepLinkCreator : Parcelable.Creator<AppDeepLink> {
            override fun createFromParcel(parcel: Parcel): AppDeepLink {
                // appId is read without assertion, so null survives the round trip. url must be
                // non-null.
                return AppDeepLink(parcel.readString(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AppDeepLink?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = AppDeepLinkCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AppDeepLink) return false

            if (appId != other.appId) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            // A null appId counts as 0, as in RedirectApp.
            var result = appId?.hashCode() ?: 0
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "AppDeepLink(appId=$appId, url=$url)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // appId goes first and may be null. The creator reads it first without an assertion.
            dest.writeString(appId)
            dest.writeString(url)
        }
    }

    /**
     * Identified by a store id and a category id together. DisplayLeafCategory has the same
     * fields, and only the class tells the two apart.
     */
    class DisplayCategoryWithSubCategories(val storeId: String, val categoryId: String) : Action() {

        class DisplayCategoryWithSubCategoriesCreator : Parcelable.Creator<DisplayCategoryWithSubCategories> {
            override fun createFromParcel(parcel: Parcel): DisplayCategoryWithSubCategories {
                // storeId is read first, then categoryId. Swapping the write order below without
                // changing this would silently exchange the two ids.
                return DisplayCategoryWithSubCategories(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayCategoryWithSubCategories?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayCategoryWithSubCategoriesCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayCategoryWithSubCategories) return false

            if (storeId != other.storeId) return false
            // Both ids must match; the same categoryId under another storeId is a different
            // action.
            if (categoryId != other.categoryId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = storeId.hashCode()
            // For example, storeId "a" and categoryId "b" give 31 × 97 + 98 = 3105.
            result = 31 * result + categoryId.hashCode()
            return result
        }

        override fun toString(): String {
            return "DisplayCategoryWithSubCategories(storeId=$storeId, categoryId=$categoryId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(storeId)
            dest.writeString(categoryId)
        }
    }

    /**
     * Same two ids as DisplayCategoryWithSubCategories, but never equal to it because equals
     * checks for this exact class.
     */
    class DisplayLeafCategory(val storeId: String, val categoryId: String) : Action() {

        class DisplayLeafCategoryCreator : Parcelable.Creator<DisplayLeafCategory> {
            override fun createFromParcel(parcel: Parcel): DisplayLeafCategory {
                // Reads storeId then categoryId, mirroring writeToParcel.
                return DisplayLeafCategory(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayLeafCategory?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayLeafCategoryCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayLeafCategory) return false

            if (storeId != other.storeId) return false
            if (categoryId != other.categoryId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = storeId.hashCode()
            result = 31 * result + categoryId.hashCode()
            // The same 31-based combination of the two id hashes as the other two-field types.
            return result
        }

        override fun toString(): String {
            return "DisplayLeafCategory(storeId=$storeId, categoryId=$categoryId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(storeId)
            dest.writeString(categoryId)
        }
    }

    /**
     * Same fields, layout and rules as DisplayPlayer, kept as a distinct class, so equal values
     * across the two types never compare equal.
     */
    class DisplayFip(private val contentId: String, private val universe: Universe) : Action() {

        class DisplayFipCreator : Parcelable.Creator<DisplayFip> {
            override fun createFromParcel(parcel: Parcel): DisplayFip {
                // Reads the content id, then resolves the Universe by name. valueOf throws if the
                // name matches no constant.
                return DisplayFip(parcel.readString()!!, Universe.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<DisplayFip?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayFipCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayFip) return false

            if (contentId != other.contentId) return false
            if (universe != other.universe) return false

            return true
        }

        override fun hashCode(): Int {
            var result = contentId.hashCode()
            // Includes the enum's identity hash, so the value is only stable within one process
            // run.
            result = 31 * result + universe.hashCode()
            return result
        }

        override fun toString(): String {
            return "DisplayFip(contentId=$contentId, universe=$universe)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(contentId)
            // Stores the constant's name so the creator can resolve it with valueOf.
            dest.writeString(universe.name)
        }
    }

    /**
     * Wraps one public recording id.
     */
    class DisplayRecord(val recordingId: String) : Action() {

        class DisplayRecordCreator : Parcelable.Creator<DisplayRecord> {
            override fun createFromParcel(parcel: Parcel): DisplayRecord {
                // Null in the slot throws NullPointerException.
                return DisplayRecord(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayRecord?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayRecordCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayRecord) return false

            if (recordingId != other.recordingId) return false

            return true
        }

        override fun hashCode(): Int {
            // The id's hash alone, consistent with equals.
            return recordingId.hashCode()
        }

        override fun toString(): String {
            return "DisplayRecord(recordingId=$recordingId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(recordingId)
        }
    }

    /**
     * Field-free singleton. Its creator returns the shared instance after consuming the marker
     * int.
     */
    object DisplayRecords : Action() {
        class DisplayRecordsCreator : Parcelable.Creator<DisplayRecords> {
            override fun createFromParcel(parcel: Parcel): DisplayRecords {
                parcel.readInt()
                return DisplayRecords
            }

            override fun newArray(size: Int): Array<DisplayRecords?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Unlike the other singletons, CREATOR is declared with the interface type, so callers see
         * only Parcelable.Creator<DisplayRecords>. Parcel still finds it as a public static field.
         */
        @JvmField val CREATOR: Parcelable.Creator<DisplayRecords> = DisplayRecordsCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Carries one public menu id.
     */
    class DisplayStructure(val menuId: String) : Action() {

        class DisplayStructureCreator : Parcelable.Creator<DisplayStructure> {
            override fun createFromParcel(parcel: Parcel): DisplayStructure {
                // One non-null string read, matching the single write.
                return DisplayStructure(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayStructure?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = DisplayStructureCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayStructure) return false

            if (menuId != other.menuId) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the menu id's own hash.
            return menuId.hashCode()
        }

        override fun toString(): String {
            return "DisplayStructure(menuId=$menuId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(menuId)
        }
    }

    /**
     * Field-free singleton with a one-int marker as its whole parcel layout.
     */
    object GotoTvi : Action() {
        class GotoTviCreator : Parcelable.Creator<GotoTvi> {
            override fun createFromParcel(parcel: Parcel): GotoTvi {
                // The marker is read and ignored so the parcel position matches what writeToParcel
                // advanced.
                parcel.readInt()
                return GotoTvi
            }

            override fun newArray(size: Int): Array<GotoTvi?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Typed as the interface, like DisplayRecords; exposed as a static field for reflection.
         */
        @JvmField val CREATOR: Parcelable.Creator<GotoTvi> = GotoTviCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the int's presence matters to the creator.
            dest.writeInt(1)
        }
    }

    /**
     * Holds a private channel id, parcelled as one string. It is a different class from
     * DisplayLive, so the two never compare equal.
     */
    class GotoTviChannel(private val channelId: String) : Action() {

        class GotoTviChannelCreator : Parcelable.Creator<GotoTviChannel> {
            override fun createFromParcel(parcel: Parcel): GotoTviChannel {
                // Throws NullPointerException if the slot is null.
                return GotoTviChannel(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GotoTviChannel?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = GotoTviChannelCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GotoTviChannel) return false

            if (channelId != other.channelId) return false

            return true
        }

        override fun hashCode(): Int {
            return channelId.hashCode()
        }

        override fun toString(): String {
            return "GotoTviChannel(channelId=$channelId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(channelId)
        }
    }

    /**
     * Holds one private metaOptionId string, compared and hashed on its own.
     */
    class GotoTviMetaOption(private val metaOptionId: String) : Action() {

        class GotoTviMetaOptionCreator : Parcelable.Creator<GotoTviMetaOption> {
            override fun createFromParcel(parcel: Parcel): GotoTviMetaOption {
                // A single non-null read, matching writeToParcel.
                return GotoTviMetaOption(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GotoTviMetaOption?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = GotoTviMetaOptionCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GotoTviMetaOption) return false

            if (metaOptionId != other.metaOptionId) return false

            return true
        }

        override fun hashCode(): Int {
            // The string's hash, consistent with equals.
            return metaOptionId.hashCode()
        }

        override fun toString(): String {
            return "GotoTviMetaOption(metaOptionId=$metaOptionId)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(metaOptionId)
        }
    }

    /**
     * Holds one private siCode string, with the same one-string layout as the other single-id
     * actions.
     */
    class GotoTviSiCode(private val siCode: String) : Action() {

        class GotoTviSiCodeCreator : Parcelable.Creator<GotoTviSiCode> {
            override fun createFromParcel(parcel: Parcel): GotoTviSiCode {
                // Reads the code written by writeToParcel and throws on null.
                return GotoTviSiCode(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GotoTviSiCode?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = GotoTviSiCodeCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GotoTviSiCode) return false

            // Equality depends only on siCode.
            if (siCode != other.siCode) return false

            return true
        }

        override fun hashCode(): Int {
            return siCode.hashCode()
        }

        override fun toString(): String {
            return "GotoTviSiCode(siCode=$siCode)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The only value written. Adding a field means appending a write here and a matching
            // read in the creator.
            dest.writeString(siCode)
        }
    }
}
