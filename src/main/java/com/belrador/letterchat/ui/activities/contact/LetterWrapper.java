/*
 * Derives alphabetical index data from a contact list: each position's letter, whether a position
 * starts a new letter section, the first position of each letter, and the letters in order of
 * appearance. countLetterByRecyclerItem filters the items and rebuilds all four structures; the
 * getters only read them. Positions count within the filtered list, so they match adapter
 * positions only when nothing was filtered out.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.text.TextUtils;

import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.common.CommonComparator;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetterWrapper {
    private List<Boolean> letterValidList = new ArrayList<>();
    private Map<String, Integer> indexMap = new HashMap<>();
    private List<String> letterPositionList = new ArrayList<>();
    private List<String> letterAvailableList = new ArrayList<>();


    public synchronized void countLetterByRecyclerItem(List<IRecyclerItem> items) {
        List<ContactItemViewModel> contacts = new ArrayList<>();
        for (IRecyclerItem item : items) {
            // Only items of type 3 or 10 that really are ContactItemViewModel, and whose modelType
            // is not 1, take part.
            if (item != null && (item.getRecyclerItemType() == 3 || item.getRecyclerItemType() == 10) && item instanceof ContactItemViewModel) {
                ContactItemViewModel model = (ContactItemViewModel) item;
                if (model.modelType != 1) {
                    contacts.add(model);
                }
            }
        }
        countLetter(contacts);
    }

    private void countLetter(List<ContactItemViewModel> contacts) {
        // All four structures are rebuilt from scratch, so an empty input leaves every getter
        // reporting nothing.
        letterValidList.clear();
        indexMap.clear();
        letterPositionList.clear();
        letterAvailableList.clear();
        for (int i = 0; i < contacts.size(); i++) {
            ContactItemViewModel curContact = contacts.get(i);
            ContactItemViewModel preContact = null;
            if (i != 0) {
                preContact = contacts.get(i - 1);
            }
            String preLetter = null;
            if (preContact != null) {
                preLetter = getLetter(preContact);
            }
            String letter = getLetter(curContact);

            // Each item is compared only with the one before it, so input should be grouped by
            // letter. Example: if the letters come out A, A, B, the header flags are true, false,
            // true, the first positions are A→0 and B→2, and the available letters are A, B.
            if (letter.equals(preLetter)) {
                letterValidList.add(false);
            } else {
                letterValidList.add(true);
                indexMap.put(letter, i);
                letterAvailableList.add(letter);
            }
            letterPositionList.add(letter);
        }
    }

    public List<String> getAvailableList() {
        return letterAvailableList;
    }

    public boolean shownLetter(int index) {
        if (index >= letterValidList.size() || index < 0) {
            return false;
        }
        return letterValidList.get(index);
    }

    /**
     * 获取字母的位置，字母可能不在
     */
    public int getPosition(String letter) {
        // Missing letters give -1, so callers must check before scrolling to the result.
        int position = -1;
        if (indexMap.containsKey(letter)) {
            position = indexMap.get(letter);
        }
        return position;
    }

    public String getLetter(int position) {
        String result = "";
        if (position >= 0 && position < letterPositionList.size()) {
            result = letterPositionList.get(position);
        }
        return result;
    }

    public int getSize() {
        return letterPositionList.size();
    }

    /**
     * modelType 0 reads a CMContact and 2 a PhoneContact; any other type, an empty value or one
     * not starting with a letter gives "#". The whole nameLetter string is upper-cased, not just
     * its first character.
     */
    private String getLetter(ContactItemViewModel viewModel) {
        String nameLetter = null;
        if (viewModel.modelType == 0) {
            CMContact contact = (CMContact) viewModel.model;
            nameLetter = contact.nameLetter;
        } else if (viewModel.modelType == 2) {
            PhoneContact phoneContact = (PhoneContact) viewModel.model;
            nameLetter = phoneContact.nameLetter;
        }
        if (!TextUtils.isEmpty(nameLetter) && CommonComparator.isLetter(nameLetter.charAt(0))) {
            return nameLetter.toUpperCase();
        }

        return "#";
    }
}
