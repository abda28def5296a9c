package catalog

import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory

/**
 * Used to display the catalog on ui
 */
data class Catalog(
    val rails: List<Rail>
) {
    /**
     * A rail can be a [SubCategoryRail] or a [MetaOptionRail]
     */
    sealed interface Rail {
        /**
         * For a SubCategoryRail this is the category's code; for a MetaOptionRail it is the code
         * of the sub category the rail was built from. One category can therefore yield several
         * rails.
         */
        val code: String
        val label: String

        /**
         * A [SubCategoryRail] is a category rail which contains sub category
         * @property subCategories List<TviSubCategory> the sub category list
         */
        data class SubCategoryRail(
            override val code: String,
            override val label: String,
            val subCategories: List<TviSubCategory>
        ) : Rail

        /**
         * A [MetaOptionRail] is a sub category rail which contains meta option
         * @property metaOptions List<TviSubCategory> the sub category list
         */
        data class MetaOptionRail(
            override val code: String,
            override val label: String,
            val metaOptions: List<TviMetaOption>
        ) : Rail
    }
}
