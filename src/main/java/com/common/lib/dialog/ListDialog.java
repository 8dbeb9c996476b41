/*
 * A modal Android dialog that lists strings and lets the user pick one item or toggle several,
 * then reports the choice through its own OnClickListener. Setters store values in fields and
 * touch views only once onCreate has looked them up, so they can be called before or after show;
 * onCreate then replays the stored title, button texts, items and preselection into the views and
 * the nested adapter. The adapter keeps its own copies of the items and selection and draws a
 * check mark on selected rows. Every close runs dismissWithAnimation, which fades the window and
 * plays the out animation, and only when that ends calls the base cancel or dismiss.
 */
package com.common.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalix.lib.dialog.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ListDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView mTitleTextView, mContentTextView;
	private String mTitleText;
	private boolean mShowCancel;
	private boolean mShowConfirm;
	private String mCancelText;
	private String mConfirmText;
	private OnClickListener mCancelClickListener;
	private OnClickListener mConfirmClickListener;

	private ListDialogAdapter mAdapter;
	private ListView mListView;
	/**
	 * The dialog's copy of the items; indexes passed to listeners are positions in this list.
	 */
	private List<String> mList = new ArrayList<String>();
	/**
	 * Holds the preselection until onCreate gives it to the adapter, whose own list is then the
	 * live selection.
	 */
	private List<String> mSelectionList = new ArrayList<String>();

	private View mDialogView;
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;
	private Animation mOverlayOutAnim;
	/**
	 * Written by dismissWithAnimation and read when the out animation ends, to choose between the
	 * base cancel, which fires the cancel listener, and a plain dismiss.
	 */
	private boolean mCloseFromCancel;

	private Button mCancelButton, mConfirmButton;
	/**
	 * Saved in onCreate and put back in onStart, because mOverlayOutAnim leaves the window alpha
	 * at 0 after a close and a reshown dialog would otherwise stay invisible.
	 */
	private float windowAlpha;

	public static final int TYPE_SINGLE = 0;
	public static final int TYPE_MUTIL = 1;
	/**
	 * Code tests only for TYPE_SINGLE, so any other value takes the multi-select branches, while
	 * onCreate passes type == 1 to the adapter.
	 */
	private int type = TYPE_SINGLE;

	public ListDialog(Context context, int type) {
		super(context, R.style.alert_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.type = type;

		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDialogView.setVisibility(View.GONE);
				// The real close is posted to a later loop turn instead of running inside the
				// animation callback.
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						if (mCloseFromCancel) {
							// ListDialog.super skips the overridden cancel, which would otherwise
							// start the out animation again.
							ListDialog.super.cancel();
						} else {
							ListDialog.super.dismiss();
						}
					}
				});
			}
		});

		// fades the whole window out while the dialog closes
		mOverlayOutAnim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				WindowManager.LayoutParams wlp = getWindow().getAttributes();
				// interpolatedTime runs from 0 to 1 over the 120 ms, so alpha falls from 1 to 0,
				// for example 0.5 halfway through.
				wlp.alpha = 1 - interpolatedTime;
				getWindow().setAttributes(wlp);
			}
		};
		mOverlayOutAnim.setDuration(120);

		// Runs after the out animation on back press or outside touch, passing -1 and an empty
		// item, the same values the cancel button sends; the button closes through dismiss, so the
		// listener is not called twice.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCancelClickListener != null) {
					mCancelClickListener.onClick(ListDialog.this, -1, "");
				}
			}
		});
	}

	/**
	 * The dialog only calls the three-argument form, which by default forwards to the two-argument
	 * form, which does nothing unless overridden.
	 */
	public static interface OnClickListener {
		default void onClick(ListDialog listDialog, int index, String item) { onClick(listDialog, index); }
		default void onClick(ListDialog listDialog, int index) { }
	}

	/**
	 * Before onCreate only mList changes; once the adapter exists it receives its own copy and
	 * redraws.
	 */
	public ListDialog setList(List<String> list) {
		mList.clear();
		mList.addAll(list);
		if(mAdapter != null) {
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}
		return this;
	}
	
	public List<String> getList() {
		return mList;
	}
	
	public ListDialog setArray(String[] array){
		// Resolves to the varargs setList overload.
		return setList(array);
	}
	
	public ListDialog setList(String... array){
		mList.clear();
		for(String i : array){
			mList.add(i);
		}
		if(mAdapter != null) {
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}
		return this;
	}
	
	public List<String> getSeletionList(){
		return mAdapter.getSeletion();
	}
	
	/**
	 * Because addSelection toggles, a string given twice cancels out: ["a","a"] leaves nothing
	 * selected.
	 */
	public ListDialog setSeletionList(String[] array){
		mSelectionList.clear();
		for(String i : array){
			mSelectionList.add(i);
		}
		if(mAdapter != null) {
			mAdapter.clearSelection();
			for(String s : mSelectionList){
				mAdapter.addSelection(s);
			}
			mAdapter.notifyDataSetChanged();
		}
		return this;
	}
	
	public ListDialog setSeletionList(List<String> array){
		mSelectionList.clear();
		mSelectionList.addAll(array);
		if(mAdapter != null) {
			mAdapter.clearSelection();
			for(String s : mSelectionList){
				mAdapter.addSelection(s);
			}
			mAdapter.notifyDataSetChanged();
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_dialog);

		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mListView = (ListView) findViewById(R.id.listview);
		mContentTextView = (TextView) findViewById(R.id.content_text);

		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		// In multi mode with no button texts set, default dismiss and confirm labels are filled in
		// so the choices can be submitted.
		if(type == TYPE_MUTIL && TextUtils.isEmpty(mCancelText) && TextUtils.isEmpty(mConfirmText)){
			mCancelText = mCancelButton.getResources().getString(R.string.dismiss);
			mConfirmText = mCancelButton.getResources().getString(R.string.confirm);
		}
		
		// Replays values set before show now that the views exist; a null button text hides that
		// button.
		setTitleText(mTitleText);
		setCancelText(mCancelText);
		setConfirmText(mConfirmText);

		// type == 1 equals TYPE_MUTIL, which makes the adapter show the check column on every row.
		mAdapter = new ListDialogAdapter(mListView.getContext(), type == 1);
		mListView.setAdapter(mAdapter);
		mAdapter.setList(mList);
		for(String i : mSelectionList){
			mAdapter.addSelection(i);
		}
		// In single mode a visible confirm button means a tap only stages the pick, so rows show
		// check marks too.
		if (isShowConfirmButton()) {
			mAdapter.showCheck(true);
		}

		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		windowAlpha = wlp.alpha;
	}

	private void restore() {
		mConfirmButton.setVisibility(View.VISIBLE);
		mConfirmButton.setBackgroundResource(R.drawable.blue_button_background);
	}

	public String getTitleText() {
		return mTitleText;
	}

	/**
	 * A null or empty title hides the title view.
	 */
	public ListDialog setTitleText(String text) {
		mTitleText = text;
		if (mTitleTextView != null) {
			mTitleTextView.setText(mTitleText);
			if (TextUtils.isEmpty(mTitleText)) {
				mTitleTextView.setVisibility(View.GONE);
			}else{
				mTitleTextView.setVisibility(View.VISIBLE);
			}
			
		}
		return this;
	}
	
	/**
	 * The text is not stored, so a call made before onCreate has no effect.
	 */
	public ListDialog setContentText(String text){
		if (mContentTextView != null) {
			mContentTextView.setText(text);
			if (TextUtils.isEmpty(text)) {
				mContentTextView.setVisibility(View.GONE);
			}else{
				mContentTextView.setVisibility(View.VISIBLE);
			}
			
		}
		return this;
	}

	public boolean isShowCancelButton() {
		return mShowCancel;
	}

	public boolean isShowConfirmButton() {
		return mShowConfirm;
	}

	public ListDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public String getCancelText() {
		return mCancelText;
	}

	/**
	 * Before onCreate mCancelButton is null, so this takes the else branch and marks the button
	 * hidden until onCreate applies the stored text again.
	 */
	public ListDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelButton != null && mCancelText != null) {
			showCancelButton(true);
			mCancelButton.setText(mCancelText);
		}else{
			showCancelButton(false);
		}
		return this;
	}

	public String getConfirmText() {
		return mConfirmText;
	}

	/**
	 * mShowConfirm changes only once the button exists; onItemClick reads it to decide whether a
	 * single tap closes the dialog or only stages the choice.
	 */
	public ListDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null && mConfirmText != null) {
			mShowConfirm = true;
			mConfirmButton.setText(mConfirmText);
			mConfirmButton.setVisibility(View.VISIBLE);
		}else if(mConfirmButton != null){
			mShowConfirm = false;
			 mConfirmButton.setVisibility(View.GONE);
		}
		return this;
	}

	public ListDialog setCanceledOnTouchOutsidePanel(boolean flag) {
		setCanceledOnTouchOutside(flag);
		return this;
	}

	public ListDialog setCancelClickListener(OnClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public ListDialog setConfirmClickListener(OnClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	protected void onStart() {
		// Restores the alpha saved in onCreate before the in animation plays.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.alpha = windowAlpha;
		getWindow().setAttributes(wlp);
		
		mDialogView.setVisibility(View.VISIBLE);
		mDialogView.startAnimation(mModalInAnim);
	}

	@Override
	public void cancel() {
		dismissWithAnimation(true);
	}

	public void dismissWithAnimation() {
		dismissWithAnimation(false);
	}

	private void dismissWithAnimation(boolean fromCancel) {
		mCloseFromCancel = fromCancel;
		// The confirm button only drives applyTransformation; the fade changes the alpha of the
		// whole window, not the button.
		mConfirmButton.startAnimation(mOverlayOutAnim);
		mDialogView.startAnimation(mModalOutAnim);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_button) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(ListDialog.this, -1, "");
			}
			dismissWithAnimation();

		} else if (v.getId() == R.id.confirm_button) {
			if ((type == TYPE_SINGLE) && isShowConfirmButton()) {
				// The staged pick is the row text stored in the confirm button's tag by
				// onItemClick; if there is none, the first preselected item is used. Items
				// ["a","b"], tap "b", then confirm gives index 1 and "b"; indexOf gives -1 for
				// text not in the list.
				String text = (String) v.getTag();
				if (TextUtils.isEmpty(text) && !mAdapter.getSeletion().isEmpty()) {
					text = mAdapter.getSeletion().get(0);
				}
				if (mConfirmClickListener != null) {
					mConfirmClickListener.onClick(ListDialog.this, mList.indexOf(text), text);
				}
			}else{
				// In multi mode, or single mode without confirm, the listener gets 0 and an empty
				// string and should read the choices from getSeletionList.
				if (mConfirmClickListener != null) {
					mConfirmClickListener.onClick(ListDialog.this, 0, "");
				}
			}
			dismissWithAnimation();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a confirm button a tap reports the position and item at once and closes; with
		// one, the selection is cleared and the row's tag, set by getView, is staged on the
		// confirm button.
		if (type == TYPE_SINGLE) {
			if (isShowConfirmButton()) {
				mAdapter.clearSelection();
				String tag = (String) view.getTag();
				mConfirmButton.setTag(tag);
				mAdapter.addSelection(tag);
				mAdapter.notifyDataSetChanged();
			}else{
				if (mConfirmClickListener != null) {
					mConfirmClickListener.onClick(ListDialog.this, position, mList.get(position));
				}
				dismissWithAnimation();
			}
		} else {
			// Multi mode toggles the tapped row's text in or out of the selection.
			mAdapter.addSelection((String) view.getTag());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Selection is tracked by string value, not position, so rows with equal text are checked or
	 * unchecked together.
	 */
	public static class ListDialogAdapter extends BaseAdapter {
		private List<String> mList = new ArrayList<String>();
		private List<String> mSeletionList = new ArrayList<String>();
		private Context context;
		private boolean mutil;
		private boolean showCheck;
		
		public ListDialogAdapter(Context context, boolean mutil){
			this.context = context;
			this.mutil = mutil;
		}
		
		public void setMutil(boolean mutil){
			this.mutil = mutil;
		}
		
		public void showCheck(boolean show){
			this.showCheck = show;
		}
		
		public void setList(List<String> list){
			mList.clear();
			mList.addAll(list);
		}
		
		public List<String> getList(){
			return mList;
		}
		
		public void setList(String[] array){
			mList.clear();
			for(String i : array){
				mList.add(i);
			}
		}

		// toggles the item in or out of the selection
		public void addSelection(String i) {
			if (mSeletionList.contains(i)) {
				mSeletionList.remove(i);
			} else {
				mSeletionList.add(i);
			}
		}

		public void clearSelection() {
			mSeletionList.clear();
		}

		public List<String> getSeletion(){
			return mSeletionList;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so tag, text and check state are reset on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_dialog_item, null);
			}
			String text = getItem(position);
			convertView.setTag(text);
			TextView textView = (TextView) convertView.findViewById(R.id.dialog_item_view);
			textView.setText(getItem(position));
			ImageView iv = (ImageView) convertView.findViewById(R.id.dialog_item_check);

			if (mutil || showCheck) {
				iv.setVisibility(View.VISIBLE);
				if (mSeletionList.contains(text)) {
					iv.setImageResource(R.drawable.icon_check_hook);
				} else {
					// Resource 0 clears the image but keeps the view visible, so row text stays
					// aligned.
					iv.setImageResource(0);
				}
			} else {
				iv.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
}
