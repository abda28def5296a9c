package app.browse

sealed class Section {
    /**
     * onfy is nullable, so a Feed may hold only rails.
     */
    data class Feed(val onfy: AnimationOnfy?, val rails: List<Rail>): Section()
    data class Grid(val contents: List<Content>): Section()
}
