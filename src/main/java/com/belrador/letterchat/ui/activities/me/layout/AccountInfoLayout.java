/*
 * Profile header view that shows a person's name, portrait, an edit control and a vertical list of
 * detail rows (email and phone numbers). It is filled from one of three sources: a CMContact, a
 * signed-in CMAccount or a device PhoneContact. Each of the three setters works in the same way.
 * It decides which name parts to show, clears infoContainer through resetContainer, and rebuilds
 * one row per detail with getItemView. It also stores its source object as the tag of editView, so
 * the listener given to setOnClickMoreListener can read that object back from the clicked view.
 */
package com.belrador.letterchat.ui.activities.me.layout;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.ui.layout.PortraitView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AccountInfoLayout extends FrameLayout {

    TextView nameView;
    TextView lastNameView;
    TextView editTextView;
    View editView;
    PortraitView letterView;
    LinearLayout infoContainer;

    public AccountInfoLayout(Context context) {
        super(context);
        init();
    }

    public AccountInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccountInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates layout_account_info with this view as root, so its children become children of this
     * FrameLayout. It then caches them for the setters; every constructor calls it, so the fields
     * are set before any setter runs.
     */
    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_account_info, this);
        nameView = (TextView) findViewById(R.id.layout_account_info_name);
        lastNameView = (TextView) findViewById(R.id.layout_account_info_last_name);
        editTextView = (TextView) findViewById(R.id.layout_account_info_edit_text);
        editView = findViewById(R.id.layout_account_info_edit);
        letterView = (PortraitView) findViewById(R.id.layout_account_info_icon_letter);
        infoContainer = (LinearLayout) findViewById(R.id.layout_account_info_container);
    }

    /**
     * The listener fires on editView. The clicked view's tag holds whatever the last setter
     * stored: a CMContact from setContact or setAccount, or a PhoneContact from setPhoneContacts.
     */
    public void setOnClickMoreListener(View.OnClickListener listener){
        editView.setOnClickListener(listener);
    }

    public void setContact(CMContact cmContact){
        // When the contact has separate name parts, first and last name each get their own view,
        // and each is hidden when empty. Otherwise the single name field goes into nameView, and
        // the last-name view is cleared and hidden.
        if(cmContact.hasName()){
            if(TextUtils.isEmpty(cmContact.firstName)){
                nameView.setVisibility(View.GONE);
            }else{
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(cmContact.firstName);
            }
            if(TextUtils.isEmpty(cmContact.lastName)){
                lastNameView.setVisibility(View.GONE);
            }else{
                lastNameView.setVisibility(View.VISIBLE);
                lastNameView.setText(cmContact.lastName);
            }
        }else{
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(cmContact.name);
            lastNameView.setText(null);
            lastNameView.setVisibility(View.GONE);
        }
        // Strangers get no edit control; every other contact shows it.
        if(cmContact.isStranger()){
            editView.setVisibility(View.GONE);
        }else{
            editView.setVisibility(View.VISIBLE);
        }
        letterView.setContact(cmContact);
        // Clears rows left from an earlier bind, so repeated calls do not stack rows. The email
        // row comes first, then one row per phone number in list order; a null or empty phone list
        // adds no rows.
        resetContainer();
        infoContainer.addView(getItemView(R.mipmap.icon_email_address, cmContact.email));
        if(cmContact.phoneList != null && !cmContact.phoneList.isEmpty()){
            for(String phone : cmContact.phoneList){
                infoContainer.addView(getItemView(R.mipmap.icon_phone_number, phone));
            }
        }
        editView.setTag(cmContact);
    }

    public void setEditViewVisibility(int visibility){
        editView.setVisibility(visibility);
    }

    public void setAccount(CMAccount account){
        // The portrait and the edit tag both use the contact that ContactCenter maps to this
        // mailbox, not the account object itself.
        CMContact cmContact = ContactCenter.getInstance().getAccountContact(account.mailbox);
        letterView.setContact(cmContact);
        editTextView.setHint(R.string.account_edit);
        if(!TextUtils.isEmpty(account.name)){
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(account.name);
            lastNameView.setText(null);
            lastNameView.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(account.first_name) && TextUtils.isEmpty(account.last_name)){
            String clearName = account.mailbox;
            int pos = clearName.indexOf("@");
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(clearName.substring(0, pos));
            lastNameView.setVisibility(View.GONE);
        }else{
            if(TextUtils.isEmpty(account.first_name)){
                nameView.setVisibility(View.GONE);
            }else{
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(account.first_name);
            }
            if(TextUtils.isEmpty(account.last_name)){
                lastNameView.setVisibility(View.GONE);
            }else{
                lastNameView.setVisibility(View.VISIBLE);
                lastNameView.setText(account.last_name);
            }
        }
        resetContainer();
        // An account lists a single row, its mailbox.
        infoContainer.addView(getItemView(R.mipmap.icon_email_address, account.mailbox));
        editView.setTag(cmContact);
    }

    public void setPhoneContacts(PhoneContact phoneContact){
        // A device contact never gets the edit control, and its name is always shown whole in
        // nameView.
        editView.setVisibility(View.GONE);
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(phoneContact.name);
        lastNameView.setText(null);
        lastNameView.setVisibility(View.GONE);
        // uri stays null when the contact has no photoId. The launcher icon is the placeholder
        // while Glide loads, and the image is cropped to a circle before it goes into the portrait
        // view.
        Uri uri = null;
        if(phoneContact.photoId != null) uri = Uri.parse(phoneContact.photoId);
        // getContext() must be an Activity here; any other Context makes the cast throw
        // ClassCastException.
        Glide.with((Activity)getContext())
                .load(uri)
                .placeholder(R.mipmap.ic_launcher)
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(letterView);
        editView.setTag(phoneContact);
        resetContainer();

        // Email rows come before phone rows; null or empty lists add nothing.
        if(phoneContact.emailList != null && !phoneContact.emailList.isEmpty()){
            for(String email : phoneContact.emailList){
                infoContainer.addView(getItemView(R.mipmap.icon_email_address, email));
            }
        }
        if(phoneContact.phoneList != null && !phoneContact.phoneList.isEmpty()){
            for(String phone : phoneContact.phoneList){
                infoContainer.addView(getItemView(R.mipmap.icon_phone_number, phone));
            }
        }
    }

    public void resetContainer(){
        infoContainer.removeAllViews();
    }

    /**
     * Builds one detail row: resId is the icon drawable and text is shown as given. Inflating with
     * a null root ignores the root layout params in the item XML, so infoContainer.addView gives
     * the row the container's default LayoutParams.
     */
    public View getItemView(int resId, String text){
        View itemView =  LayoutInflater.from(getContext()).inflate(R.layout.layout_account_info_item, null);
        ImageView iconView = (ImageView)itemView.findViewById(R.id.layout_account_info_item_icon);
        TextView textView = (TextView)itemView.findViewById(R.id.layout_account_info_item_text);
        textView.setText(text);
        iconView.setImageResource(resId);
        return itemView;
    }
}
