/*
 * Helpers for turning CMContact lists into recipient strings and for tidying a mixed recipient
 * list. contactToString and the join methods build comma-separated text. getList merges
 * duplicates, swaps plain entries for the stored contact with the same email, and drops compound
 * entries that overlap members already gathered.
 */
package com.belrador.letterchat.ui.activities.contact.util;

import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CompoundContact;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil
{
    public static final String SEPARATOR = ",";

    /**
     * Collects each distinct email in first-seen order, so emails a, b, a give [a, b]. A null
     * email is kept once, like any other value.
     */
    public static List<String> contactToString(List<CMContact> contactList)
    {
        List<String> emailList = new ArrayList<String>();

        for (CMContact contact : contactList) {
            if (!emailList.contains(contact.email))
                emailList.add(contact.email);
        }

        return emailList;
    }

    /**
     * Puts the joint only between items, so [a, b, c] with "," gives "a,b,c". A null or empty list
     * gives an empty string. A null item is appended as the text "null".
     */
    public static String emailList2String(List<String> array, String joint) {
        StringBuffer buffer = new StringBuffer();
        if (array != null) {
            for (int i = 0; i < array.size(); ++i) {

                String str = array.get(i);
                if (i != 0) {
                    buffer.append(joint);
                }
                buffer.append(str);
            }
        }
        return buffer.toString();
    }

    public static String emailList2String(List<String> array) {
        return emailList2String(array, SEPARATOR);
    }


    public static String contactList2NameString(List<CMContact> contactList) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i <contactList.size() ; i++) {
            CMContact contact = contactList.get(i);
            if (i != 0) {
                buffer.append(SEPARATOR);
            }
            buffer.append(contact.name);
        }

        return buffer.toString();
    }

    /**
     * Order matters here. An entry equal to one already gathered is removed and re-added, so it
     * ends up at its last position. A compound entry is kept only if it contains none of the
     * contacts gathered before it; later entries are not checked against it. The caller's
     * sourceList is cleared at the end, so only the returned list holds the result.
     */
    public static ArrayList<CMContact> getList(List<CMContact> sourceList) {
        ArrayList<CMContact> tempList = new ArrayList<>();
        for(CMContact contact : sourceList){
            if(contact.isContact() || contact.isSelfAccount()){
                tempList.remove(contact);
                tempList.add(contact);
                continue;
            }
            if(contact.isCompound()){
                CompoundContact compoundContact = (CompoundContact)contact;
                boolean contains = false;
                for(CMContact tempContact : tempList){
                    if(compoundContact.contains(tempContact)){
                        contains = true;
                        break;
                    }
                }
                if(!contains){
                    tempList.add(contact);
                }
                continue;
            }
            CMContact cmContact = ContactCenter.getInstance().getContactByEmail(contact.email);
            if(cmContact != null){
                tempList.remove(cmContact);
                tempList.add(cmContact);
                continue;
            }
            tempList.remove(contact);
            tempList.add(contact);
        }

        sourceList.clear();

        return tempList;
    }

}
