/*
 * Hosts the search screen: a search box, a clear button and a SearchFragment that shows results
 * and history. Every text change resets the fragment's session key and calls search with the
 * trimmed text and true. Pressing the keyboard's search action saves the keyword first and then
 * calls search with false. Picking a history word writes it into the box, and that text change
 * starts a search. Touching the fragment's list hides the keyboard. inputManager is obtained in
 * findViewById before initData or hideKeyboard use it.
 */
package com.belrador.letterchat.ui.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchActivity extends BaseActivity {


    private ImageView imgBack;
    private ImageView imgCleanEdit;
    private EditText editSearch;
    private SearchFragment searchFragment;
    public static final int SEARCH_TYPE_EMAIL = 1;
    public static final int SEARCH_TYPE_CONTACT = 0;
    /**
     * Lint-checked marker that limits annotated ints to the two search type constants; it has
     * source retention only.
     */
    @IntDef(value = {SEARCH_TYPE_CONTACT, SEARCH_TYPE_EMAIL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchTypeConst {
    }

    public static final int SEARCH_EMAIL_DELAY = 1000;
    public static final int SEARCH_EMAIL_CODE = 10;

    /**
     * Passes the address array and the load-more flag as the extras "emails" and
     * "support_loadmore"; a null context starts nothing.
     */
    public static void start(Context context, String[] emails, boolean supportLoadMore) {
        if (context != null) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("emails", emails);
            intent.putExtra("support_loadmore", supportLoadMore);
            context.startActivity(intent);
        }
    }

    public static void start(Context context) {
        start(context, null, false);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {

    }

    @Override
    protected void findViewById() {
        // The input manager is fetched first because the delayed keyboard request and hideKeyboard
        // depend on it.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imgBack = (ImageView) findViewById(R.id.activity_search_img_back);
        imgCleanEdit = (ImageView) findViewById(R.id.activity_search_img_cleanEdit);
        editSearch = (EditText) findViewById(R.id.activity_search_edit);

        imgBack.setOnClickListener(backClickListener);
        imgCleanEdit.setOnClickListener(imgCleanEditClickListener);

        // After the activity is recreated, the fragment manager may already hold the fragment in
        // the container, so it is looked up before a new one is made.
        if (searchFragment == null) {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.activity_search_fragmentContainer);
        }
        // restored records whether the fragment was found, so a recreated screen does not get a
        // second copy added.
        boolean restored = searchFragment != null;
        if (searchFragment == null) {
            searchFragment = SearchFragment.getInstance();
        }
        // The history listener is set in both cases, because it refers to this activity instance
        // and a restored fragment would otherwise keep none.
        searchFragment.setHistoryWordListener(mHistoryListener);
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_search_fragmentContainer, searchFragment).commitAllowingStateLoss();
        }


        editSearch.setOnEditorActionListener(searchEditActionListener);
        editSearch.addTextChangedListener(searchEditWatcher);


    }

    @Override
    protected void hideKeyboard() {
        // The keyboard is hidden only when the window's soft-input state is not already set to
        // hidden, and only when some view has focus to supply a window token.
        if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The keyboard request for the search box is posted to run 200 ms later rather than made
        // at once during setup.
        editSearch.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        inputManager.showSoftInput(editSearch, 0);
                    }
                }, 200);
    }

    protected InputMethodManager inputManager;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            finish();
        }
    };

    private View.OnClickListener imgCleanEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing blank text is skipped; clearing real text triggers the watcher, which hides
            // this button and runs an empty search.
            if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                editSearch.setText("");
            }
        }
    };

    private SearchFragment.onSearchHistoryListener mHistoryListener = new SearchFragment.onSearchHistoryListener() {
        @Override
        public void onHistoryClick(String word) {
            // Setting the text fires the text watcher, which starts the search; the cursor is then
            // moved to the end of the word.
            editSearch.setText(word);
            editSearch.setSelection(word.length());
        }

        @Override
        public void onTouchRecyclerView() {
            hideKeyboard();
        }
    };

    private TextView.OnEditorActionListener searchEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handled only for non-blank text and either the IME search action or the hardware
            // search key; returning false otherwise lets the system handle the action as usual.
            if (editSearch.getText().toString().trim().length() > 0 && (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
                String searchContext = editSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(searchContext)) {
                    // Only searches confirmed from the keyboard are saved as history words;
                    // searches from typing are not.
                    AppContext.getInstance().commonSetting.saveSearchKeyWord(searchContext);
                    searchFragment.resetSessionKey();
                    searchFragment.search(searchContext, false);
                }
                return true;
            } else {
                return false;
            }
        }
    };

    private TextWatcher searchEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The clear button appears only while the trimmed text is non-blank.
            if (s.toString().trim().length() == 0) {
                imgCleanEdit.setVisibility(View.GONE);
            } else {
                imgCleanEdit.setVisibility(View.VISIBLE);
            }
            // Runs after every edit, including when the text is emptied, always with the session
            // key reset first.
            searchFragment.resetSessionKey();
            searchFragment.search(s.toString().trim(), true);
        }
    };

}
