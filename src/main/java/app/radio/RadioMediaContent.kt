/*
 * Adapts a radio id and name to MediaContent, exposing the id through getId and the name through
 * getTitle.
 */
package app.radio

import com.dalrera.android.tv.v2.model.MediaContent

class RadioMediaContent(private val radioId: String, private val name: String): MediaContent {

    private val contentId = radioId

    override fun getId(): String = contentId

    private val title = name

    override fun getTitle(): String = title

    /**
     * Equality and hashCode use both id and name, while isSameMediaContentAs matches on id alone,
     * so a renamed radio counts as the same content but is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadioMediaContent) return false

        if (radioId != other.radioId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = radioId.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return another.id == id
    }

    override fun toString(): String {
        return "RadioMediaContent(radioId=$radioId, name=$name)"
    }


}
