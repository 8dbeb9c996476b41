/*
 * Holds one shared static configuration for the local database "cm.db" at schema version 7. When a
 * database is opened, the open listener turns on write-ahead logging. When an existing database is
 * upgraded, the upgrade listener adds the columns that each later version introduced. The upgrade
 * steps are threshold checks on the old version, run in ascending order, so a database several
 * versions behind gets every missing column in one pass.
 */
package com.belrador.letterchat.common;

import com.common.lib.database.DbManager;
import com.common.lib.database.exception.DbException;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.manager.tracker.Event;
import com.belrador.letterchat.model.PhoneContact;

public class DBConfig {

    /**
     * Being public and static, this one configuration object is built once at class initialisation
     * and is the same object for every caller that reads it.
     */
    public static DbManager.DaoConfig daoConfig =

            new DbManager.DaoConfig()
            .setDbName("cm.db")
            .setDbVersion(7)
            .setDbOpenListener(new DbManager.DbOpenListener() {

                @Override
                public void onDbOpened(DbManager db) {

                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // Each block tests only oldVersion, so the blocks are not alternatives. An upgrade
                // from 4 runs the blocks for below 5, 6 and 7, adding nine columns. An upgrade
                // from 1 runs all six blocks, adding thirteen.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    if(oldVersion < 2) {
                        // Every addColumn call has its own try, so a DbException on one column is
                        // only printed. The remaining columns and versions are still attempted,
                        // and no failure reaches the caller.
                        try {
                            db.addColumn(CMThread.class, "avatarids");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    if(oldVersion < 3) {
                        try {
                            db.addColumn(PhoneContact.class, "account_type");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(PhoneContact.class, "account_name");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    if(oldVersion < 4) {
                        try {
                            db.addColumn(Event.class, "event_value");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    if(oldVersion < 5) {
                        try {
                            db.addColumn(CMThread.class, "hide_snippet");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(CMMessage.class, "hide_snippet");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // The five attachment columns for version 6 are added independently, so if one
                    // fails the others are still added.
                    if(oldVersion < 6) {
                        try {
                            db.addColumn(CMAttachment.class, "send_ts");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(CMAttachment.class, "subject");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(CMAttachment.class, "snippet");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(CMAttachment.class, "from_id");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(CMAttachment.class, "msg_id");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // This is the current version's step, adding the two unsubscribe columns to
                    // messages, and it runs for every database older than 7.
                    if(oldVersion < 7) {
                        try {
                            db.addColumn(CMMessage.class, "unsubscribe_email");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            db.addColumn(CMMessage.class, "unsubscribe_url");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
    
}
