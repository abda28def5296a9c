package app.data2

/** The configuration of the recordings back end, under the name its users give it. */
typealias DataServiceConfig = RecordDataServiceConfig
