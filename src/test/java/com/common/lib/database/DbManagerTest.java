/*
 * Runs DbManager, from DbManagerImpl.getInstance, against Robolectric's SQLite. It covers saving,
 * saveOrUpdate, selector filters, ordering and counts, bracketed WhereBuilder terms, update and
 * delete, boolean columns with int id assignment, and the upgrade listener on a version change.
 * setUp opens test.db at version 1 for every test and tearDown closes whatever mDb holds then. The
 * column names in where strings (accid, msgid, size) are those CMMessageDetail maps its fields to.
 */
package com.common.lib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.CMThreadCursor;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.util.KeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * The id field starts at 0, so a nonzero id after save shows that the store assigned one.
     */
    @Table(name = "flags")
    public static class Flag {
        @Column(name = "id", isId = true)
        public int id;
        @Column(name = "on")
        public boolean on;
    }

    /**
     * The version test reassigns this field, so tearDown closes the upgraded database rather than
     * the one from setUp.
     */
    private DbManager mDb;

    @Before
    public void setUp() {
        mDb = open("test.db", 1, null);
    }

    @After
    public void tearDown() {
        mDb.getDatabase().close();
    }

    /**
     * The listener may be null; it is only run when the stored version differs from the requested
     * one.
     */
    private static DbManager open(String name, int version, DbManager.DbUpgradeListener listener) {
        return DbManagerImpl.getInstance(new DbManager.DaoConfig().setDbName(name).setDbVersion(version)
                .setDbUpgradeListener(listener), RuntimeEnvironment.getApplication());
    }

    /**
     * Only the key, account and size are set; content fields stay at their defaults.
     */
    private static CMMessageDetail detail(String msgId, String account, long size) {
        CMMessageDetail detail = new CMMessageDetail();
        detail.msgId = msgId;
        detail.account = account;
        detail.size = size;
        return detail;
    }

    /**
     * Keeps the query's order, so the asserts also check sorting.
     */
    private static List<String> ids(List<CMMessageDetail> details) {
        List<String> ids = new ArrayList<>();
        for (CMMessageDetail detail : details) ids.add(detail.msgId);
        return ids;
    }

    @Test
    public void queryFiltersOrdersAndCounts() throws DbException {
        mDb.save(detail("m1", "a", 10));
        // Rows stored: account a has m1 with size 10, m2 with 30 and m4 with 20; account b has m3
        // with 20.
        mDb.saveOrUpdate(Arrays.asList(detail("m2", "a", 30), detail("m3", "b", 20), detail("m4", "a", 20)));

        Selector<CMMessageDetail> selector = mDb.selector(CMMessageDetail.class).where("accid", "=", "a").orderBy("size", true);
        // With true, orderBy sorts descending: sizes 30, 20, 10 give m2, m4, m1.
        assertEquals(Arrays.asList("m2", "m4", "m1"), ids(selector.findAll()));
        assertEquals("m2", selector.findFirst().msgId);
        // The count spans both accounts: m2 (30), m3 (20) and m4 (20) make 3.
        assertEquals(3, mDb.selector(CMMessageDetail.class).where("size", ">=", 20).count());
    }

    @Test
    public void andKeepsTheOrTermsOfABuilderInBrackets() throws DbException {
        mDb.saveOrUpdate(Arrays.asList(detail("m1", "a", 1), detail("m2", "a", 2), detail("m3", "b", 3)));

        // accid = a AND (msgid = m1 OR msgid = m3): m3 is b's and must stay out
        Selector<CMMessageDetail> selector = mDb.selector(CMMessageDetail.class).where("accid", "=", "a");
        selector.and(WhereBuilder.b("msgid", "=", "m1").or("msgid", "=", "m3"));
        assertEquals(Arrays.asList("m1"), ids(selector.findAll()));
    }

    @Test
    public void saveOrUpdateReplacesTheRowOfTheKeyTheGetterBuilds() throws DbException {
        CMThreadCursor cursor = new CMThreadCursor();
        cursor.accountID = "a";
        cursor.folderTag = "INBOX";
        cursor.threadID = "t1";
        cursor.cursor = "1";
        // The second saveOrUpdate has the same key fields and a new cursor value, so it must
        // overwrite the row instead of adding one.
        mDb.saveOrUpdate(cursor);
        cursor.cursor = "2";
        mDb.saveOrUpdate(cursor);

        List<CMThreadCursor> stored = mDb.selector(CMThreadCursor.class).findAll();
        assertEquals(1, stored.size());
        assertEquals("2", stored.get(0).cursor);
        try {
            // A plain save of a key already stored must throw DbException rather than replace the
            // row.
            mDb.save(cursor);
            fail("save of a stored key must fail");
        } catch (DbException expected) {
        }
    }

    @Test
    public void updateAndDeleteTouchOnlyMatchingRows() throws DbException {
        mDb.saveOrUpdate(Arrays.asList(detail("m1", "a", 10), detail("m2", "a", 20), detail("m3", "b", 30)));

        // update returns the number of rows changed: m1 and m2 of account a, both set to size 5.
        assertEquals(2, mDb.update(CMMessageDetail.class, WhereBuilder.b("accid", "=", "a"), new KeyValue("size", 5L)));
        mDb.deleteById(CMMessageDetail.class, "m1");
        // The entity passed carries size 0 against the stored 30, yet m3 is removed.
        mDb.delete(detail("m3", "b", 0));
        List<CMMessageDetail> left = mDb.selector(CMMessageDetail.class).findAll();
        assertEquals(Arrays.asList("m2"), ids(left));
        assertEquals(5, left.get(0).size);

        // Without a where clause, delete empties the whole table.
        mDb.delete(CMMessageDetail.class);
        assertEquals(0, mDb.selector(CMMessageDetail.class).count());
    }

    @Test
    public void booleansMatchAndIntIdsAreAssigned() throws DbException {
        Flag on = new Flag();
        on.on = true;
        Flag off = new Flag();
        mDb.save(Arrays.asList(on, off));

        assertNotEquals(0, on.id);
        assertNotEquals(on.id, off.id);
        // A boolean compared with true matches only the row saved with on set.
        Flag found = mDb.selector(Flag.class).where("on", "=", true).findFirst();
        assertEquals(on.id, found.id);
        assertEquals(true, found.on);
    }

    @Test
    public void versionChangeRunsTheUpgradeListener() throws DbException {
        // The setUp database is closed before another file is opened.
        mDb.getDatabase().close();
        // version 1 stored message_detail without the size column
        DbManager v1 = open("old.db", 1, null);
        v1.getDatabase().execSQL("CREATE TABLE message_detail (msgid TEXT PRIMARY KEY, accid TEXT, content TEXT, contenttype TEXT)");
        v1.getDatabase().close();

        final List<String> calls = new ArrayList<>();
        // Reopening old.db at version 2 runs the listener once with 1 and 2. The listener adds the
        // size column; a DbException is rethrown as an AssertionError so a failed addColumn fails
        // the test.
        mDb = open("old.db", 2, (db, oldVersion, newVersion) -> {
            calls.add(oldVersion + "->" + newVersion);
            try {
                db.addColumn(CMMessageDetail.class, "size");
            } catch (DbException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList("1->2"), calls);
        assertEquals(2, mDb.getDatabase().getVersion());

        // Saving and reading size back only works once the upgrade has added the column.
        mDb.save(detail("m1", "a", 7));
        assertEquals(7, mDb.selector(CMMessageDetail.class).findFirst().size);
    }
}
