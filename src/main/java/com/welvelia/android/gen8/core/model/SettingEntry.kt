package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Classe définissant un élément de réglage.
 * Chaque élément est défini par :
 *  - un [entryId], identifiant de l'élément
 *  - un [labelResId], identifiant de la ressource de la chaîne de caractères associée au label
 */
class SettingEntry(val entryId: Int, val labelResId: Int) : Parcelable {

    /**
     * Méthode responsable de décrire le contenu spécial d'un objet
     * @return valeur binaire décrivant cet objet
     */
    override fun describeContents(): Int {
        // No file descriptors are written to the parcel, so no special content flags are reported.
        return 0
    }

    /**
     * Vérifie si l'objet passé en paramètre est égal à cet objet
     * @param other l'objet à testé
     * @return vrai si les objets sont égaux, faux sinon
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingEntry) return false
        if (entryId != other.entryId) return false
        if (labelResId != other.labelResId) return false
        return true
    }

    /**
     * @return le hashcode de cet objet
     */
    override fun hashCode(): Int {
        var result = entryId.hashCode()
        // Combines the same two fields equals compares, so equal entries hash equally; for example
        // entryId 1 and labelResId 2 give 31 * 1 + 2 = 33.
        result = 31 * result + labelResId.hashCode()
        return result
    }

    /**
     * @return la version String de la classe
     */
    override fun toString(): String {
        return "SettingEntry(entryId=$entryId, labelResId=$labelResId)"
    }

    /**
     * Méthode responsable d'écrire l'état de cet objet dans un [Parcel]
     * @param dest parcel dans lequel effectué l'écriture
     * @param flags flags relatif à l'écriture
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(entryId)
        dest.writeInt(labelResId)
    }

    /**
     * Companion object de la classe
     */
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how the Parcelable machinery finds
         * the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SettingEntry> = ParcelCreator()
    }

    /**
     * Creator de la classe, permettant de re-créer en mémoire un objet préalablement écris dans un [Parcel]
     * @see writeToParcel
     * @see Parcel
     */
    @Suppress("unused")
    class ParcelCreator : Parcelable.Creator<SettingEntry> {
        //region Parcel Management
        /**
         * Méthode responsable de re-créer un objet [SettingEntry] à partir d'un [Parcel]
         * @param parcel parcel contenant les informations relatives à l'objet à re-créer
         * @return objet de type [SettingEntry] créé à partir d'un [Parcel]
         */
        override fun createFromParcel(parcel: Parcel): SettingEntry {
            // Arguments are evaluated left to right, so the reads follow the write order in
            // writeToParcel: entryId first, then labelResId.
            return SettingEntry(parcel.readInt(), parcel.readInt())
        }

        /**
         * Méthode responsable de re-créer un tableau d'objet de type [SettingEntry]
         * @param size taille du tableau à re-créer
         * @return tableau d'objet de type [SettingEntry]
         */
        override fun newArray(size: Int): Array<out SettingEntry?> {
            return arrayOfNulls(size)
        }
        //endregion
    }
}
