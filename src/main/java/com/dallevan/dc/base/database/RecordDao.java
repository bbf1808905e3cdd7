/*
 * Contract for storing and reading trade records by account, with tag updates and deletion by
 * record id.
 */
package com.dallevan.dc.base.database;

import com.dallevan.dc.base.model.MeasureRecord;

import java.util.List;

public interface RecordDao {
    List<MeasureRecord> findByAccountId(String AccountId);
    void insert(MeasureRecord record);
    void updateTag(MeasureRecord record);
    void deleteById(String recordId);
}
