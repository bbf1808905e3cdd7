/*
 * Exercises the three DAO singletons on the app's real database after AppStart.reset. User rows
 * keep their ride state, and a second insert for the same account changes nothing. Stations are
 * inserted, checked, updated, marked collected and found by the end of their MAC. Measure records
 * are deduplicated on trade number and type, read back with tag "0" when stored with an empty tag,
 * and can be retagged and deleted by id.
 */
package com.dallevan.dc.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import com.dallevan.dc.base.model.MeasureRecord;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.base.model.UserModel;
import com.dallevan.dc.start.AppStart;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The three DAOs on the real DatabaseHelper file (db_user, db_station, db_record). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The DAO singletons outlive a test's application; each test here opens its own file. */
    @Before
    public void freshDaos() throws Exception {
        AppStart.reset();
    }

    @Test
    public void userRowKeepsRideStateAndInsertNeverOverwrites() {
        UserDao dao = UserDaoImpl.getInstance(context);
        UserModel user = new UserModel("13800000001");
        user.bType = 1;
        user.bikeCode = "100000001";
        user.lockNo = "L-7";
        dao.insert(user);

        // A second insert for the same account with a different bikeCode leaves the first row's
        // values, as the reads below show.
        UserModel again = new UserModel("13800000001");
        again.bikeCode = "other";
        dao.insert(again);
        UserModel read = dao.findByAccountId("13800000001");
        assertEquals("100000001", read.bikeCode);
        assertEquals("L-7", read.lockNo);
        assertEquals(1, read.bType);

        // update is the way to change a stored row's ride fields.
        read.oType = 1;
        read.beginTime = "1700000000000";
        dao.update(read);
        UserModel updated = dao.findByAccountId("13800000001");
        assertEquals(1, updated.oType);
        assertEquals("1700000000000", updated.beginTime);
        // An unknown account reads back as null rather than as an empty model.
        assertNull(dao.findByAccountId("nobody"));
    }

    @Test
    public void stationsAreInsertedUpdatedCollectedAndFoundByMacSuffix() {
        StationDao dao = StationDaoImpl.getInstance(context);
        dao.insert(new StationBean("S1", "东站", "AA:BB:CC:01", "5", "120.1", "30.2", false));
        // A second insert with code S1 and different values is ignored, which is why getAll below
        // still holds a single station.
        dao.insert(new StationBean("S1", "重复", "x", "0", "0", "0", true));
        assertTrue(dao.exists("S1"));
        assertFalse(dao.exists("S2"));

        dao.update(new StationBean("S1", "新东站", "AA:BB:CC:01", "6", "120.1", "30.2", false));
        dao.setCollected("S1", true);
        List<StationBean> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals("新东站", all.get(0).getName());
        assertTrue(all.get(0).isCollect());
        // findByMac matches the end of the stored MAC, so "CC:01" finds "AA:BB:CC:01", while
        // "FF:FF" matches nothing and returns null.
        assertEquals("S1", dao.findByMac("CC:01").getCode());
        assertNull(dao.findByMac("FF:FF"));
    }

    @Test
    public void recordsDedupeOnTradeAndTypeAndKeepTheirTag() {
        RecordDao dao = RecordDaoImpl.getInstance(context);
        // r1 and r2 share trade T1 and type "2", so r2 is dropped, while r3 with T2 is kept,
        // giving two rows. The empty tag reads back as "0".
        MeasureRecord record = record("r1", "T1", "", "2");
        dao.insert(record);
        dao.insert(record("r2", "T1", "", "2"));
        dao.insert(record("r3", "T2", "", "2"));
        List<MeasureRecord> list = dao.findByAccountId("13800000001");
        assertEquals(2, list.size());
        assertEquals("0", list.get(0).getTag());

        record.setTag("2");
        // Retagging r1 and deleting r3 leaves only r1, now with tag "2".
        dao.updateTag(record);
        dao.deleteById("r3");
        list = dao.findByAccountId("13800000001");
        assertEquals(1, list.size());
        assertEquals("r1", list.get(0).getRecordId());
        assertEquals("2", list.get(0).getTag());
    }

    private static MeasureRecord record(String id, String tradeNo, String tag, String transType) {
        // Every record shares one account so findByAccountId sees them all. The trade number is
        // the third argument, the type the fifth and the tag the last.
        MeasureRecord r = new MeasureRecord("13800000001", "", tradeNo, "1700000000", transType,
                "", "", "100000001", "", "", "30.2", "120.1", tag);
        r.setRecordId(id);
        r.setAccountId("13800000001");
        return r;
    }
}
