package com.belrador.letterchat.center;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.SignatureModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's signatures, kept in commonSetting. Each signature lists the mailboxes it is used for;
 * a mailbox belongs to at most one signature.
 */
public class SignatureManager {
    private static SignatureManager instance;
    private final List<SignatureModel> list = new ArrayList<>();

    private SignatureManager() {
        list.addAll(AppContext.getInstance().commonSetting.getSignatureList());
    }

    public static synchronized SignatureManager getInstance() {
        if (instance == null) {
            instance = new SignatureManager();
        }
        return instance;
    }

    /**
     * A copy in stored order.
     */
    public synchronized List<SignatureModel> getAll() {
        return new ArrayList<>(list);
    }

    /**
     * The signature used for the mailbox, or null when none lists it.
     */
    public synchronized SignatureModel getSignature(String email) {
        if (email == null) {
            return null;
        }
        for (SignatureModel model : list) {
            if (model.emails != null && model.emails.contains(email)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Adds the signature or replaces the one with the same id. Its mailboxes are taken off every
     * other signature.
     */
    public synchronized void put(SignatureModel model) {
        int index = list.indexOf(model);
        if (index >= 0) {
            list.set(index, model);
        } else {
            list.add(model);
        }
        for (SignatureModel other : list) {
            if (other != model && other.emails != null && model.emails != null) {
                other.emails.removeAll(model.emails);
            }
        }
        save();
    }

    public synchronized void remove(List<SignatureModel> models) {
        if (models != null && !models.isEmpty()) {
            list.removeAll(models);
            save();
        }
    }

    /**
     * Stores the list and tells the signature list screen to reload.
     */
    private void save() {
        AppContext.getInstance().commonSetting.setSignatureList(new ArrayList<>(list));
        AppContext.getBroadcast().sendBroadcast("ACTION_SIGNATURE", 1048580);
    }
}
