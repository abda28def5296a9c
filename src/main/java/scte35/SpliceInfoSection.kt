/*
 * Holds the decoded fields of one SCTE-35 splice info section, from the header through the
 * descriptor loop to the CRC values. Every property has a default, so an instance can be created
 * empty and filled field by field; only ptsAdjustment, the command and loop lengths and
 * spliceDescriptors start as non-null values.
 */
package scte35

data class SpliceInfoSection(
     var tableId: Int? = null
    ,
     var sectionSyntaxIndicator: Boolean? = null

    ,
     var privateIndicator: Boolean? = null

    ,
     var sapType: Int? = null

    ,
     var sectionLength: Int? = null

    ,
     var protocolVersion: Int? = null

    ,
     var encryptedPacket: Boolean? = null

    ,
     var encryptionAlgorithm: Int? = null

    ,
     var ptsAdjustment: Long = 0

    ,
     var cwIndex: Int? = null

    ,
     var tier: Int? = null

    ,
     var spliceCommandLength: Int = 0

    ,
    var  spliceCommandType: Int? = null

    ,
     var timeSignal: TimeSignal? = null

    ,
     var spliceInsert: SpliceInsert? = null

    ,
     var descriptorLoopLength: Int = 0

    ,
     var spliceDescriptors: MutableList<SpliceDescriptor> = mutableListOf<SpliceDescriptor>()


    ,
     var alignmentStuffing: Int? = null

    ,


     var eCRC32: Long? = null

    ,
     var cRC32: Long? = null

    ,
     var scte35Point: Long? = null

)
