/*
 * Turns typed text into a row of recipient chips: each address typed into the edit field becomes a
 * contact chip inside a flex-wrapping container. emailList holds the contacts in the same order as
 * the container's children, so a list index is also a chip index. Text is committed as a chip on a
 * trailing space or separator, on focus loss, or by validityCheckEmail. Backspace on an empty
 * field first selects the last chip and then removes it. selectionView is the one shared selection
 * that the listeners, setSelected and setUnSelected read and clear, while showHint and showFlexBox
 * switch between the chips and a one-line summary.
 */
package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class FlexBoxInputEmailView extends LinearLayout {
    /**
     * Typed after an address, this character commits the text as a chip, just as a trailing space
     * does; makeItem strips it from the address.
     */
    public static final String separator = ";";

    /**
     * Kept index-aligned with the chips in containerLayout: entry i is the tag of child i. The
     * container's final child always stays after all chips, which is why insertions use
     * getChildCount() - 1.
     */
    private List<CMContact> emailList = new ArrayList<>();
    private FlexboxLayout containerLayout;
    /**
     * The chip currently highlighted, or null; setUnSelected and every text or focus change reset
     * it to null.
     */
    private EmailFlexBoxViewItem selectionView;
    private EditText editText;
    private TextView labelView;
    private TextView textLabelView;
    private TextView hintLabelView;
    private ImageView addView;
    private ImageView moreView;
    private View flexBoxArea;
    private View textArea;
    private boolean hint;

    public FlexBoxInputEmailView(Context context) {
        super(context);
        init();
    }

    public FlexBoxInputEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlexBoxInputEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flex_box_input_email_view, this);
        labelView = (TextView) findViewById(R.id.layout_email_flex_box_view_label);
        textLabelView = (TextView) findViewById(R.id.layout_email_flex_text_label);
        hintLabelView = (TextView) findViewById(R.id.layout_email_flex_text_hint);
        addView = (ImageView) findViewById(R.id.layout_group_create_add);
        moreView = (ImageView) findViewById(R.id.layout_group_create_more);
        containerLayout = (FlexboxLayout) findViewById(R.id.layout_email_flex_box_view_container);
        flexBoxArea = findViewById(R.id.layout_email_flex_box);
        textArea = findViewById(R.id.layout_email_flex_text);
        addView.setVisibility(GONE);

        // Enlarges the add button's touch area by 15 dp on every side.
        int padding = DipPixUtil.dip2px(getContext(), 15);
        UIUtils.expandViewTouchDelegate(addView, padding, padding, padding, padding);

        editText = (EditText) findViewById(R.id.edit_email);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (watcher != null) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().endsWith(" ") || s.toString().endsWith(separator)) {
                    makeItem();
                }
                if (watcher != null) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops the chip selection, so a later backspace starts again by
                // selecting the last chip.
                setUnSelected();
                selectionView = null;
                if (watcher != null) {
                    watcher.afterTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    addView.setVisibility(VISIBLE);
                } else {
                    // Losing focus commits whatever is still typed, so a half-entered address
                    // becomes a chip instead of staying as loose text.
                    addView.setVisibility(GONE);
                    makeItem();
                }
                setUnSelected();
                selectionView = null;
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Backspace on an empty field works in two presses: the first highlights the last
                // chip, the second removes the highlighted one.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String email = editText.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        if (selectionView != null) {
                            CMContact contact = (CMContact) selectionView.getTag();
                            removeItem(contact);
                            selectionView = null;
                            editText.requestFocus();
                        } else {
                            // The child just before the container's last child is the last chip;
                            // with no chips this index is -1 and nothing is selected.
                            int removeIndex = containerLayout.getChildCount() - 2;
                            if (removeIndex >= 0) {
                                selectionView = (EmailFlexBoxViewItem) containerLayout.getChildAt(removeIndex);
                                setSelected();
                            }
                        }
                    }
                }
                // Returning false lets the edit field still handle the key as usual.
                return false;
            }
        });

        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnSelected();
                editText.requestFocus();
                InputMethodUtil.showInputMethod(editText);
            }
        });

        // Tapping the summary text, the field or this view returns to chip mode and focuses the
        // field.
        textArea.setOnClickListener(editViewListener);
        editText.setOnClickListener(editViewListener);
        setOnClickListener(editViewListener);

        editText.clearFocus();
    }

    /**
     * Only one outside watcher is kept; addTextChangedListener replaces it rather than adding
     * another, and it is called after the internal handling.
     */
    TextWatcher watcher;

    public void addTextChangedListener(TextWatcher watcher) {
        this.watcher = watcher;
    }

    public void showFlexBox() {
        flexBoxArea.setVisibility(VISIBLE);
        textArea.setVisibility(GONE);
        textLabelView.setText("");
    }

    /**
     * Resolves the typed text to a known contact by email, or wraps it in a StrangerContact, then
     * turns it into a chip. A usable address already in the list removes its chip instead of
     * adding a duplicate, so entering it again toggles it off. An address that fails
     * availableEmail is still added as a chip after a toast, so validityCheckEmail and
     * getInvalidEmail can report it later; in both cases the field is cleared.
     */
    public void makeItem() {
        String name = editText.getText().toString().trim();
        if (name.endsWith(separator)) {
            name = name.replaceAll(separator, "");
        }

        if (!TextUtils.isEmpty(name)) {
            CMContact contact = ContactCenter.getInstance().getContactByEmail(name);
            if (contact == null) {
                contact = new StrangerContact(name);
            }

            if (contact.availableEmail()) {
                if (emailList.contains(contact)) {
                    // Uses the list index as the chip index, which relies on emailList and the
                    // container staying aligned.
                    containerLayout.removeViewAt(emailList.indexOf(contact));
                    emailList.remove(contact);
                } else {
                    addItemView(contact);
                }
                editText.setText("");
            } else {
                ToastUtils.showShortToast(getContext(), "\"" + name + "\" the email is not passed validation");
                if (!TextUtils.isEmpty(name) || !name.equals(separator)) {
                    addItemView(contact);
                }
                editText.setText(null);
            }
        }
    }

    OnClickListener editViewListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showFlexBox();
            setUnSelected();
            editText.requestFocus();
        }
    };

    /**
     * Gives the current chip the filled style, blue for a usable address and red otherwise;
     * setUnSelected applies the outlined version of the same colors.
     */
    public void setSelected() {
        if (selectionView != null) {
            CMContact contact = (CMContact) selectionView.getTag();
            selectionView.setItemText(contact.name);
            if (contact.availableEmail()) {
                selectionView.setItemBackground(R.drawable.shape_bg_flexbox_item_blue);
                selectionView.setItemTextColor(getResources().getColor(R.color.color_f1));
            } else {
                selectionView.setItemBackground
                        (R.drawable.shape_bg_flexbox_item_red);
                selectionView.setItemTextColor(getResources().getColor(R.color.color_w3));
            }
        }
    }

    OnClickListener itemListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            CMContact contact = (CMContact) view.getTag();
            editText.requestFocus();

            // A tap on the chip that is already selected opens the contact's detail page when its
            // address is usable, then deselects; a tap on any other chip moves the selection to
            // that chip.
            if (selectionView != null && selectionView.equals(view)) {
                if (contact.availableEmail()) {
                    ContactGuide.gotDetailPageOfContact(contact, getContext(), 0);
                }
                setUnSelected();
            } else {
                setUnSelected();
                selectionView = (EmailFlexBoxViewItem) view;
                setSelected();
                selectionView.setTag(contact);
            }

            editText.requestFocus();
        }
    };

    /**
     * Restores the outlined style on the selected chip and clears the selection; does nothing when
     * no chip is selected.
     */
    public void setUnSelected() {
        if (selectionView != null) {
            CMContact contact = (CMContact) selectionView.getTag();
            selectionView.setItemText(contact.name);
            if (contact.availableEmail()) {
                selectionView.setItemBackground(R.drawable.shape_bg_flexbox_item_stroke_blue);
                selectionView.setItemTextColor(getResources().getColor(R.color.color_b));
            } else {
                selectionView.setItemBackground(R.drawable.shape_bg_flexbox_item_stroke_red);
                selectionView.setItemTextColor(getResources().getColor(R.color.color_r));
            }
            selectionView = null;
        }
    }

    public void setEditViewEmpty() {
        editText.setText("");
    }

    public EditText getEditView() {
        return editText;
    }

    /**
     * Collapses the chips into a one-line summary of at most three names. Example: with five
     * contacts the label shows the first three joined by "; " and the hint reads " & 2 more"; with
     * three or fewer the hint is empty.
     */
    public void showHint() {
        textArea.setVisibility(VISIBLE);
        flexBoxArea.setVisibility(GONE);
        List<CMContact> contactCMList = new ArrayList<>();
        boolean tag = false;
        if (emailList.size() > 3) {
            contactCMList.addAll(emailList.subList(0, 3));
            tag = true;
        } else {
            contactCMList.addAll(emailList);
        }

        StringBuffer names = new StringBuffer();
        for (int i = 0; i < contactCMList.size(); i++) {
            CMContact contact = contactCMList.get(i);
            names.append(contact.name);
            if (i + 1 != contactCMList.size()) {
                names.append("; ");
            }
        }
        textLabelView.setText(names.toString());
        if (tag) {
            hintLabelView.setText(" & " + (emailList.size() - contactCMList.size()) + " more");
        } else {
            hintLabelView.setText("");
        }
        contactCMList.clear();
    }

    public void setHint(boolean hint) {
        this.hint = hint;
    }

    public void setLabel(String str) {
        labelView.setText(str);
        labelView.setVisibility(VISIBLE);
    }

    public void setAddButton(int res, OnClickListener listener) {
        addView.setImageResource(res);
        addView.setOnClickListener(listener);

        // The wrapper clears any chip selection before forwarding the click to the caller's
        // listener.
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnSelected();
                listener.onClick(v);
            }
        });
    }

    public void setAddButton(OnClickListener listener) {
        setAddButton(R.mipmap.icon_input_box_add, listener);
    }

    public void setMoreView(int res, OnClickListener listener) {
        moreView.setVisibility(VISIBLE);
        moreView.setImageResource(res);
        moreView.setOnClickListener(listener);

        // As with the add button, a click first clears the chip selection and then reaches the
        // caller's listener.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnSelected();
                listener.onClick(v);
            }
        });
    }

    public View getMoreView() {
        return moreView;
    }

    /**
     * Hides the more button and drops its click handler.
     */
    public void hideMoreView() {
        moreView.setVisibility(GONE);
        moreView.setOnClickListener(null);
    }

    public void setMoreView(OnClickListener listener) {
        setMoreView(R.mipmap.arrow_down, listener);
    }

    private boolean availableEmail(String email) {
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        return false;
    }

    public String getEmailName(String email) {
        CMContact contact = ContactCenter.getInstance().getContactByEmail(email);
        if (contact != null) {
            return contact.name;
        }
        return email.split("@")[0];
    }

    /**
     * Builds a chip tagged with its contact; the chip briefly becomes selectionView so
     * setUnSelected can apply the outlined style, which leaves selectionView null afterwards.
     */
    private EmailFlexBoxViewItem getEmailItemView(CMContact contact) {
        EmailFlexBoxViewItem itemView = new EmailFlexBoxViewItem(getContext());
        itemView.setTag(contact);
        itemView.setItemText(contact.name);
        itemView.setOnClickListener(itemListener);

        selectionView = itemView;
        setUnSelected();

        return itemView;
    }

    /**
     * Adds a chip for each contact not already listed, as judged by CMContact equality; a null
     * list adds nothing.
     */
    public void putItem(List<CMContact> emailList) {
        if (emailList != null) {
            for (CMContact contact : emailList) {
                if (!this.emailList.contains(contact)) {
                    addItemView(contact);
                }
            }
        }
    }

    /**
     * Like putItem, but each address is first resolved to a known contact or a StrangerContact;
     * the list itself must not be null.
     */
    public void putEmailItem(List<String> list) {
        for (String email : list) {
            CMContact contact = ContactCenter.getInstance().getContactByEmail(email);
            if (contact == null) {
                contact = new StrangerContact(email);
            }

            if (!emailList.contains(contact)) {
                addItemView(contact);
            }
        }
    }

    public void putItem(CMContact cm) {
        if (!this.emailList.contains(cm)) {
            addItemView(cm);
        }
    }

    /**
     * The index is read before removing, since the contact's list position is also its chip's
     * position; an absent contact gives -1 and leaves the chips alone.
     */
    public void removeItem(CMContact cm) {
        int idx = emailList.indexOf(cm);
        emailList.remove(cm);
        if (idx > -1) {
            containerLayout.removeViewAt(idx);
        }
    }

    /**
     * Appends to the list and inserts the chip just before the container's last child, keeping
     * both in the same order; null is ignored.
     */
    public void addItemView(CMContact cm) {
        if (cm != null) {
            emailList.add(cm);
            EmailFlexBoxViewItem itemView = getEmailItemView(cm);
            containerLayout.addView(itemView, containerLayout.getChildCount() - 1);
        }
    }

    /**
     * Removes every chip but keeps the container's last child.
     */
    public void removeAll() {
        emailList.clear();
        containerLayout.removeViews(0, containerLayout.getChildCount() - 1);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<CMContact> getContactList() {
        return emailList;
    }

    /**
     * Commits any pending text first, then fails only if some stranger contact has an unusable
     * address; known contacts pass whatever their address.
     */
    public boolean validityCheckEmail() {
        makeItem();
        boolean tag = true;
        for (CMContact cm : emailList) {
            if (cm.isStranger() && !cm.availableEmail()) {
                tag = false;
                break;
            }
        }
        return tag;
    }

    public int getSize() {
        return emailList.size();
    }

    /**
     * Returns the first stranger address that fails availableEmail, or null when all pass, using
     * the same rule as validityCheckEmail.
     */
    public String getInvalidEmail() {
        for (CMContact cm : emailList) {
            if (cm.isStranger() && !cm.availableEmail()) {
                return cm.email;
            }
        }
        return null;
    }
}
