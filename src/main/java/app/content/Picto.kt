package app.content

/**
 * Pictograms of a content's media: original version, subtitled, French, audio description,
 * subtitles for the deaf and hard of hearing.
 */
enum class Picto {
    VO,
    VOST,
    VF,
    AD,
    SME
}
