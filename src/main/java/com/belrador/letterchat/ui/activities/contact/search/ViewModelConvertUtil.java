/*
 * Turns search-result models into ContactItemViewModel rows for the contact search list. The list
 * overload dispatches each element by runtime type to one of three single-item overloads, which
 * all follow one recipe. The display name is run through the pinyin resource, and its upper-cased
 * form becomes the search key. The source object is kept on the row in its model field. Rows are
 * tagged 0 for CMContact, 1 for CMContactGroup and 2 for PhoneContact.
 */
package com.belrador.letterchat.ui.activities.contact.search;

import com.common.lib.international.laungage.pinyin.ChineseToPinyinResource;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.model.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class ViewModelConvertUtil {
    /**
     * Output keeps input order. An element of any other ISearchModel type adds a null row. An
     * element whose conversion throws is logged and dropped, so the result can be shorter than the
     * input.
     */
    public static List<ContactItemViewModel> convert(List<? extends ISearchModel> sourceList) {
        List<ContactItemViewModel> searchModelList = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            ISearchModel model = sourceList.get(i);

            try {
                ContactItemViewModel viewModel = null;
                if (model instanceof CMContact) {
                    CMContact contact = (CMContact) model;
                    viewModel = convert(contact);
                }
                else if (model instanceof CMContactGroup) {
                    CMContactGroup group = (CMContactGroup) model;
                    viewModel = convert(group);
                }
                else if (model instanceof PhoneContact) {
                    PhoneContact phoneContact = (PhoneContact) model;
                    viewModel = convert(phoneContact);
                }
                searchModelList.add(viewModel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return searchModelList;
    }

    public static ContactItemViewModel convert(CMContact contact) {

        String displayName = contact.name;

        String pinyin = ChineseToPinyinResource.getInstance().getPinYin(displayName);
        String searchPin = pinyin.toUpperCase();

        // model type 0: contact
        ContactItemViewModel model = new ContactItemViewModel(contact.id, displayName, contact.email, pinyin, searchPin, 0);
        model.model = contact;

        return model;
    }

    public static ContactItemViewModel convert(CMContactGroup group) {

        String displayName = group.name;

        String pinyin = ChineseToPinyinResource.getInstance().getPinYin(displayName);
        String searchPin = pinyin.toUpperCase();
        // model type 1: group
        ContactItemViewModel model = new ContactItemViewModel(group.id, displayName, null, pinyin, searchPin, 1);
        model.model = group;
        return model;
    }

    public static ContactItemViewModel convert(PhoneContact phoneContact) {

        String displayName = phoneContact.name;

        String pinyin = ChineseToPinyinResource.getInstance().getPinYin(displayName);
        String searchPin = pinyin.toUpperCase();
        // model type 2: phone contact
        ContactItemViewModel model = new ContactItemViewModel(String.valueOf(phoneContact.id), displayName, null, pinyin, searchPin, 2);
        model.model = phoneContact;
        return model;
    }

    /**
     * Builds a shallow copy field by field. The wrapped model object is shared with the original
     * rather than duplicated, so changes to it show through both rows. Fields not assigned here
     * keep the values set by the no-arg constructor.
     */
    public static ContactItemViewModel copyNewViewModel(ContactItemViewModel model) {
        ContactItemViewModel searchModel = new ContactItemViewModel();
        searchModel.email = model.email;
        searchModel.name = model.name;
        searchModel.pyname = model.pyname;
        searchModel.modelType = model.modelType;
        searchModel.showPYName = model.showPYName;
        searchModel.modelType = model.modelType;
        searchModel.id = model.id;
        searchModel.model = model.model;
        return searchModel;
    }
}
