package scte35

/**
 * A null field was never read. The parser leaves most fields null when the event is cancelled, and
 * leaves the restriction flags null when delivery is not restricted. segmentationDuration and
 * segmentationUpidLength default to 0 instead, so an absent value and a real zero look the same.
 */
class SegmentationDescriptor constructor(
         var spliceDescriptorTag: Int? = null,
         var descriptorLength: Int? = null,
         //  32-bit unsigned integer that permits the identification of a specific provider
         var identifier: Int? = null,
         //  32-bit unsigned integer uniquely identifying this segmentation event. This value shall be unique for
         //  each segmentation event.
         var segmentationEventId: Int? = null,
         //  A one-bit field that when set to '1' indicates that this segmentation event has been cancelled and that
         //  previous announcements of this segmentation event should be ignored.
         var segmentationEventCancelIndicator: Boolean? = null,
         //  A one-bit field indicating the status of the segmentation_event_id with respect to the
         //  segmentation_event_id compliance. One use of this field is when a segmentation_event_id is reused for
         //  multiple events not associated with each other. When set, this bit indicates that this
         //  segmentation_event_id is compliant with this document. When cleared, this field indicates that this
         //  segmentation_event_id is known to be non-compliant with this document.
         var segmentationEventIdComplianceIndicator: Boolean? = null,
         //  A one-bit field that indicates the message will refer to the entire program (when set) or to individual
         //  program components (when cleared) Component mode is deprecated and should not occur.
         var programSegmentationFlag: Boolean? = null,
         //  A one-bit field indicates the presence of the segmentation_duration field
         var segmentationDurationFlag: Boolean? = null,
         //  A one-bit flag; when cleared, the web delivery, regional blackout, archive and device restriction
         //  fields follow.
         var deliveryNotRestricted: Boolean? = null,
         //  A one-bit flag indicating that the named segment may be delivered in an over-the-top/IPTV delivery system or
         //  streaming method available via the world wide web. Absence of this message could either mean that this
         //  distributor has chosen to not implement this field or that the program shall not be delivered via the web.
         var webDeliveryAllowedFlag: Boolean? = null,
         //  A one-bit flag indicating that the named segment contains no restrictions on any region of the world.
         //  When the distribution of the segment is restricted, the noRegionalBlackoutFlag shall be cleared to '0'.
         //  This does not infer whether or not exclusive viewing rights have been secured. It only indicates that
         //  no specific regions in the world are restricted.
         var noRegionalBlackoutFlag: Boolean? = null,
         //  A one-bit flag indicating that the named segment may be delivered for re-distributor managed storage (such
         //  as a Digital Video Recorder (DVR)) and later played-out from storage.
         var archiveAllowed: Boolean? = null,
         //  A two-bit field codes playback devices or platforms to restrict content based on specified criteria
         //  as defined by the device restrictions enumeration table.
         var deviceRestrictions: Int? = null,
         //  Present only when segmentationDurationFlag is set; stored in milliseconds.
         var segmentationDuration: Long = 0,
         //  An 8-bit unsigned integer defining the type of UPID used in this descriptor.
         var segmentationUpidType: Int? = null,
         //  An 8-bit unsigned integer defining the length of the segmentation_upid( ).
         var segmentationUpidLength: Int = 0,
         //  An 8-bit enumerated type defining signal types as defined in the Segmentation Descriptor Segmentation Type ID Table.
         var segmentationTypeId: Int? = null,
         //  An 8-bit unsigned integer that can be used in conjunction with segments_expected to identify particular segments within a collection of segments that share the same segmentation_event_id.
         var segmentNum: Int? = null,
         //  An 8-bit unsigned integer that can be used in conjunction with segment_num to identify particular segments within a collection of segments that share the same segmentation_event_id.
         var segmentsExpected: Int? = null,

         var dataBase64Encoded: String? = null,
         //  The segmentation_upid text of an XML descriptor.
         var segmentationUpid: String? = null
) : SpliceDescriptor() {

         /**
          * This compares every constructor property, in the same set hashCode uses. A field added
          * to the class must go into equals, hashCode and toString together, or equal descriptors
          * may hash differently.
          */
         override fun equals(other: Any?): Boolean {
            when {
                this === other -> return true

                // This is an exact type check. Another SpliceDescriptor subtype is never equal to
                // this one, even with matching values.
                other !is SegmentationDescriptor -> return false

                spliceDescriptorTag != other.spliceDescriptorTag -> return false
                descriptorLength != other.descriptorLength -> return false
                identifier != other.identifier -> return false
                segmentationEventId != other.segmentationEventId -> return false
                segmentationEventCancelIndicator != other.segmentationEventCancelIndicator -> return false
                segmentationEventIdComplianceIndicator != other.segmentationEventIdComplianceIndicator -> return false
                programSegmentationFlag != other.programSegmentationFlag -> return false
                segmentationDurationFlag != other.segmentationDurationFlag -> return false
                deliveryNotRestricted != other.deliveryNotRestricted -> return false
                webDeliveryAllowedFlag != other.webDeliveryAllowedFlag -> return false
                noRegionalBlackoutFlag != other.noRegionalBlackoutFlag -> return false
                archiveAllowed != other.archiveAllowed -> return false
                deviceRestrictions != other.deviceRestrictions -> return false
                // segmentationDuration is in milliseconds after parsing, so two descriptors whose
                // raw tick counts differ by less than 90 compare equal.
                segmentationDuration != other.segmentationDuration -> return false
                segmentationUpidType != other.segmentationUpidType -> return false
                segmentationUpidLength != other.segmentationUpidLength -> return false
                segmentationTypeId != other.segmentationTypeId -> return false
                segmentNum != other.segmentNum -> return false
                segmentsExpected != other.segmentsExpected -> return false
                dataBase64Encoded != other.dataBase64Encoded -> return false
                segmentationUpid != other.segmentationUpid -> return false
                else -> return true
            }
         }

         /**
          * All properties are mutable vars. Changing one after the object is put into a hash set
          * or used as a map key changes this hash, and the entry can no longer be found.
          */
         override fun hashCode(): Int {
            var result = 0
            // A null field hashes as 0. The running value is multiplied by 31 after each field
            // except the last. For a descriptor with every field null or 0, the result is 0.
            result = (result + spliceDescriptorTag.hashCode()) * 31
            result = (result + descriptorLength.hashCode()) * 31
            result = (result + identifier.hashCode()) * 31
            result = (result + segmentationEventId.hashCode()) * 31
            result = (result + segmentationEventCancelIndicator.hashCode()) * 31
            result = (result + segmentationEventIdComplianceIndicator.hashCode()) * 31
            result = (result + programSegmentationFlag.hashCode()) * 31
            result = (result + segmentationDurationFlag.hashCode()) * 31
            result = (result + deliveryNotRestricted.hashCode()) * 31
            result = (result + webDeliveryAllowedFlag.hashCode()) * 31
            result = (result + noRegionalBlackoutFlag.hashCode()) * 31
            result = (result + archiveAllowed.hashCode()) * 31
            result = (result + deviceRestrictions.hashCode()) * 31
            result = (result + segmentationDuration.hashCode()) * 31
            result = (result + segmentationUpidType.hashCode()) * 31
            result = (result + segmentationUpidLength.hashCode()) * 31
            result = (result + segmentationTypeId.hashCode()) * 31
            result = (result + segmentNum.hashCode()) * 31
            result = (result + segmentsExpected.hashCode()) * 31
            result = (result + segmentationUpid.hashCode()) * 31
            // dataBase64Encoded is added without the final multiply, so it affects only the low
            // end of the sum.
            return result + dataBase64Encoded.hashCode()
        }

        /**
         * The labels for the UPID type and length are spelled segmentationUPIDtype and
         * segmentationUPIDlength, not the property names. dataBase64Encoded is printed in full.
         */
        override fun toString(): String {
        return ("SegmentationDescriptor(" + "spliceDescriptorTag=" + spliceDescriptorTag + ", " + "descriptorLength=" + descriptorLength + ", " + "identifier=" + identifier + ", " + "segmentationEventId=" + segmentationEventId + ", " + "segmentationEventCancelIndicator=" + segmentationEventCancelIndicator + ", " + "segmentationEventIdComplianceIndicator=" + segmentationEventIdComplianceIndicator + ", " + "programSegmentationFlag=" + programSegmentationFlag + ", " + "segmentationDurationFlag=" + segmentationDurationFlag + ", " + "deliveryNotRestricted=" + deliveryNotRestricted + ", " + "webDeliveryAllowedFlag=" + webDeliveryAllowedFlag + ", " + "noRegionalBlackoutFlag=" + noRegionalBlackoutFlag + ", " + "archiveAllowed=" + archiveAllowed + ", " + "deviceRestrictions=" + deviceRestrictions + ", " + "segmentationDuration=" + segmentationDuration + ", " + "segmentationUPIDtype=" + segmentationUpidType + ", " + "segmentationUPIDlength=" + segmentationUpidLength + ", " + "segmentationTypeId=" + segmentationTypeId + ", " + "segmentNum=" + segmentNum + ", " + "segmentsExpected=" + segmentsExpected + ", " + "dataBase64Encoded=" + dataBase64Encoded + ", " + "segmentationUpid=" + segmentationUpid + ")")
    }
}
