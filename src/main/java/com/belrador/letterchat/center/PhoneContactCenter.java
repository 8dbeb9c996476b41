package com.belrador.letterchat.center;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.CommonComparator;
import com.belrador.letterchat.data.PhoneContactsDao;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts of the device address book, sorted by name. The stored copy is read at first use;
 * loadSysContacts reads the contacts provider again, replaces the stored copy and broadcasts
 * ACTION_PHONE_CONTACTS.
 */
public class PhoneContactCenter {
    private static PhoneContactCenter instance;
    private final List<PhoneContact> list = new ArrayList<>();

    private PhoneContactCenter() {
        List<PhoneContact> stored = PhoneContactsDao.getAll();
        Collections.sort(stored, CommonComparator.phoneContactENComparator);
        list.addAll(stored);
    }

    public static synchronized PhoneContactCenter getInstance() {
        if (instance == null) {
            instance = new PhoneContactCenter();
        }
        return instance;
    }

    public synchronized List<PhoneContact> getAll() {
        return new ArrayList<>(list);
    }

    public synchronized int count() {
        return list.size();
    }

    /**
     * Runs on ThreadPool.service; needs the READ_CONTACTS permission.
     */
    public void loadSysContacts() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                List<PhoneContact> contacts = PhoneContactsDao.loadPhoneContacts(AppContext.getInstance());
                Collections.sort(contacts, CommonComparator.phoneContactENComparator);
                synchronized (PhoneContactCenter.this) {
                    list.clear();
                    list.addAll(contacts);
                }
                PhoneContactsDao.deleteAll();
                if (!contacts.isEmpty()) {
                    PhoneContactsDao.saveOrUpdate(contacts);
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_PHONE_CONTACTS", 1048578);
            }
        });
    }
}
