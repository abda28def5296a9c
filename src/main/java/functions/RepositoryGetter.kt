package functions

/** Gives the current instance of a repository of the core services (null before they start). */
typealias RepositoryGetter<T> = () -> T
