/*
 * Single callback that hands a CreateRecordDto to the implementer.
 */
package app.recordcreate;

import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto;

public interface CreateRecordListener {
    void onCreateRecord(CreateRecordDto configuration);
}
