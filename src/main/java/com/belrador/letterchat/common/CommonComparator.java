/*
 * Sorting rules for contacts, groups, phone contacts and plain strings, each kept as one shared
 * static instance. The three name comparators use the same order: an empty or null name goes last,
 * a name starting with an ASCII letter goes before one that doesn't, and remaining ties compare
 * the uppercased names. The string comparator changes several of these rules, and the recency
 * comparator looks only at timestamps. The instances hold no state, so one object serves every
 * sort.
 */
package com.belrador.letterchat.common;

import android.text.TextUtils;

import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.model.PhoneContact;

import java.util.Comparator;

public class CommonComparator {
    /**
     * Outside code can get these five comparators only through these fields, because each one's
     * constructor or class is private.
     */
    public static ContactENComparator contactENComparator = new ContactENComparator();
    public static GroupENComparator groupENComparator = new GroupENComparator();
    public static PhoneContactENComparator phoneContactENComparator = new PhoneContactENComparator();
    public static ContactRecentComparator contactRecentComparator = new ContactRecentComparator();
    public static ENComparator englishComparator = new ENComparator();
    /**
     * Returns the default contact order, typed as the public interface because ContactENComparator
     * itself is private.
     */
    public static BaseContactComparator getContactComparator(){
        return contactENComparator;
    }

    /**
     * True only for ASCII A–Z and a–z. Digits, symbols, and accented or non-Latin letters all
     * count as non-letters, so 'Émile' sorts after 'Zoe'.
     */
    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public interface BaseContactComparator extends Comparator<CMContact> {
    }

    private interface BaseGroupComparator extends Comparator<CMContactGroup> {
    }

    private interface BasePhoneContactComparator extends Comparator<PhoneContact> {
    }

    public static class PhoneContactENComparator implements BasePhoneContactComparator {
        private PhoneContactENComparator() {
        }

        @Override
        public int compare(PhoneContact lhs, PhoneContact rhs) {
            // TextUtils.isEmpty treats null and zero length alike. Only when both names are empty
            // do the two compare equal.
            if (!TextUtils.isEmpty(lhs.name) || !TextUtils.isEmpty(rhs.name)) {
                // An empty name on the left returns 1, which moves phone contacts without a name
                // to the end.
                if (TextUtils.isEmpty(lhs.name)) {
                    return 1;
                } else if (TextUtils.isEmpty(rhs.name)) {
                    return -1;
                } else {
                    // For example, 'bob' against '#tag' gives 'B', a letter, against '#', which is
                    // not, so the result is -1 and bob comes first. 'alice' against 'Bob' reaches
                    // the last branch and compares 'ALICE' with 'BOB', giving a negative value.
                    char cLHS = lhs.name.toUpperCase().charAt(0);
                    char cRHS = rhs.name.toUpperCase().charAt(0);
                    if (isLetter(cLHS) && !isLetter(cRHS)) {
                        return -1;
                    } else if (!isLetter(cLHS) && isLetter(cRHS)) {
                        return 1;
                    } else {
                        return lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Applies the same name order as PhoneContactENComparator to CMContact.name.
     */
    private static class ContactENComparator implements BaseContactComparator {
        @Override
        public int compare(CMContact lhs, CMContact rhs) {
            if (!TextUtils.isEmpty(lhs.name) || !TextUtils.isEmpty(rhs.name)) {
                if (TextUtils.isEmpty(lhs.name)) {
                    return 1;
                } else if (TextUtils.isEmpty(rhs.name)) {
                    return -1;
                } else {
                    char cLHS = lhs.name.toUpperCase().charAt(0);
                    char cRHS = rhs.name.toUpperCase().charAt(0);
                    if (isLetter(cLHS) && !isLetter(cRHS)) {
                        return -1;
                    } else if (!isLetter(cLHS) && isLetter(cRHS)) {
                        return 1;
                    } else {
                        return lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Unlike the name comparators, empty strings sort first, a leading '!' goes ahead of every
     * other non-empty string, and the final tie-break is case-sensitive.
     */
    private static class ENComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            if (!TextUtils.isEmpty(lhs) || !TextUtils.isEmpty(rhs)) {
                if (TextUtils.isEmpty(lhs)) {
                    return -1;
                } else if (TextUtils.isEmpty(rhs)) {
                    return 1;
                } else {
                    char cLHS = lhs.toUpperCase().charAt(0);
                    char cRHS = rhs.toUpperCase().charAt(0);
                    // For example, sorting 'b', '1', '!x' and '' yields '', '!x', 'b', '1'.
                    if (cLHS == '!' && cRHS != '!') {
                        return -1;
                    } else if (cLHS != '!' && cRHS == '!') {
                        return 1;
                    } else if (isLetter(cLHS) && !isLetter(cRHS)) {
                        return -1;
                    } else if (!isLetter(cLHS) && isLetter(cRHS)) {
                        return 1;
                    } else {
                        // This compares the original strings, not uppercased ones, so 'B' (66)
                        // comes before 'a' (97) even though the letter test used uppercase.
                        return lhs.compareTo(rhs);
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Applies the same name order as PhoneContactENComparator to CMContactGroup.name.
     */
    public static class GroupENComparator implements BaseGroupComparator {
        private GroupENComparator() {
        }

        @Override
        public int compare(CMContactGroup lhs, CMContactGroup rhs) {
            if (!TextUtils.isEmpty(lhs.name) || !TextUtils.isEmpty(rhs.name)) {
                if (TextUtils.isEmpty(lhs.name)) {
                    return 1;
                } else if (TextUtils.isEmpty(rhs.name)) {
                    return -1;
                } else {
                    char cLHS = lhs.name.toUpperCase().charAt(0);
                    char cRHS = rhs.name.toUpperCase().charAt(0);
                    if (isLetter(cLHS) && !isLetter(cRHS)) {
                        return -1;
                    } else if (!isLetter(cLHS) && isLetter(cRHS)) {
                        return 1;
                    } else {
                        return lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Natural String order with no null or empty handling: a null on either side throws
     * NullPointerException.
     */
    public static class StringComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Compares last_contact_ts only. Stamps 200 and 100 give -1, so the larger value sorts first.
     * Equal stamps return 0 with no secondary key, so a stable sort such as Collections.sort keeps
     * tied contacts in their input order.
     */
    public static class ContactRecentComparator implements Comparator<CMContact> {
        private ContactRecentComparator() {
        }

        @Override
        public int compare(CMContact lhs, CMContact rhs) {
            if (lhs.last_contact_ts != rhs.last_contact_ts) {
                //根据时间最新的来排序
                if (lhs.last_contact_ts > rhs.last_contact_ts) {
                    return -1;
                } else if (lhs.last_contact_ts < rhs.last_contact_ts) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }
}
