/*
 * Builds a two-mode panel, stacked vertically, and switches between the modes by visibility alone.
 * Emoji mode is a ViewPager of emoji grids above a tab bar; page 0 is the recent emojis and each
 * later page is one CATEGORIES entry, and the tabs list keeps the same indexes as the pages. The
 * recent page is reloaded from RecentEmoji when emoji mode is shown and whenever page 0 is
 * selected, so emojis used meanwhile appear there. Attachment mode shows a three-cell grid whose
 * taps go to ChooseAttachmentTypeListener, with an ad container below it. The panel starts in
 * emoji mode.
 */
package com.example.emoji_library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.emoji_library.emoji.Emoji;
import com.example.emoji_library.listeners.OnEmojiBackspaceClickListener;
import com.example.emoji_library.listeners.OnEmojiClickedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel under the chat bar. In emoji mode it shows pages of emojis (recent ones first) with a
 * tab bar and a backspace key; in attachment mode it shows the photo / camera / file choices and
 * an optional ad below them.
 */
@SuppressLint("ViewConstructor")
public final class EmojiView extends LinearLayout implements ViewPager.OnPageChangeListener {

  /**
   * Code point ranges of each emoji page after the recent one: faces, people and things, animals
   * and plants, food, celebrations and sports, transport.
   */
  private static final int[][][] CATEGORIES = {
      {{0x1F600, 0x1F64F}},
      {{0x1F442, 0x1F4F7}},
      {{0x1F400, 0x1F43E}, {0x1F330, 0x1F335}, {0x1F337, 0x1F344}},
      {{0x1F345, 0x1F37C}},
      {{0x1F380, 0x1F393}, {0x1F3A0, 0x1F3C4}, {0x1F3C6, 0x1F3CA}},
      {{0x1F680, 0x1F6C5}}
  };
  private static final int RECENT_TAB_ICON = 0x1F558;
  private static final String BACKSPACE = "\u232B";
  private static final int TAB_SELECTED_COLOR = 0x1F000000;

  /**
   * Visible in emoji mode; callers read its visibility to know the mode.
   */
  public RelativeLayout rlEmoji;
  /**
   * Visible in attachment mode.
   */
  public GridView attachmentGrid;

  /**
   * Visible only in attachment mode; addADView keeps at most one child in it.
   */
  private final FrameLayout adContainer;
  private final ViewPager emojiPager;
  /**
   * Tab i scrolls to pager page i, and selectTab relies on that. The backspace key is never added
   * here, so it is never highlighted.
   */
  private final List<TextView> tabs = new ArrayList<>();
  private final EmojiArrayAdapter recentAdapter;
  /**
   * Read once in the constructor and again on each emoji-mode switch and each selection of page 0.
   */
  private final RecentEmoji recentEmoji;
  private OnEmojiBackspaceClickListener onEmojiBackspaceClickListener;

  public EmojiView(final Context context, final OnEmojiClickedListener onEmojiClickedListener,
      final ChooseAttachmentTypeListener chooseAttachmentTypeListener, final RecentEmoji recentEmoji) {
    super(context);
    this.recentEmoji = recentEmoji;
    setOrientation(VERTICAL);

    // emoji mode: pages above a tab bar
    rlEmoji = new RelativeLayout(context);
    // A zero height with weight 1 gives rlEmoji and attachmentGrid a share of the leftover height.
    // Only one of them is visible at a time, so that one gets all the height left after the
    // wrap_content ad container.
    addView(rlEmoji, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

    LinearLayout tabBar = new LinearLayout(context);
    // The id is needed so the pager can be placed ABOVE the tab bar.
    tabBar.setId(View.generateViewId());
    tabBar.setOrientation(HORIZONTAL);
    RelativeLayout.LayoutParams tabBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
    tabBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rlEmoji.addView(tabBar, tabBarParams);

    emojiPager = new ViewPager(context);
    RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    pagerParams.addRule(RelativeLayout.ABOVE, tabBar.getId());
    rlEmoji.addView(emojiPager, pagerParams);

    final List<EmojiGridView> pages = new ArrayList<>();
    // A snapshot of the recents at build time; updateEmojis replaces it later.
    recentAdapter = new EmojiArrayAdapter(context, recentEmoji.getRecentEmojis().toArray(new Emoji[0]));
    recentAdapter.setOnEmojiClickedListener(onEmojiClickedListener);
    pages.add(createPage(context, recentAdapter));
    addTab(tabBar, new String(Character.toChars(RECENT_TAB_ICON)), 0);
    // One page and one tab per category. The tab shows the category's first emoji, so for the
    // first range that is the emoji built from 0x1F600. Each range needs at least one code point,
    // or emojis[0] would throw.
    for (int i = 0; i < CATEGORIES.length; i++) {
      Emoji[] emojis = getEmojis(CATEGORIES[i]);
      EmojiArrayAdapter adapter = new EmojiArrayAdapter(context, emojis);
      adapter.setOnEmojiClickedListener(onEmojiClickedListener);
      pages.add(createPage(context, adapter));
      // Offset by one because page 0 is the recent page.
      addTab(tabBar, emojis[0].getEmoji(), i + 1);
    }

    TextView backspace = createKey(context, BACKSPACE);
    backspace.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        if (onEmojiBackspaceClickListener != null) {
          onEmojiBackspaceClickListener.onEmojiBackspaceClicked(v);
        }
      }
    });
    // Uses the same weight as the tabs, so the 7 tabs and this key split the bar into 8 equal
    // cells.
    tabBar.addView(backspace, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

    // Every page is built up front and kept in pages. instantiateItem only re-attaches the stored
    // view, and since that view is also the key object, the identity check in isViewFromObject is
    // enough.
    emojiPager.setAdapter(new PagerAdapter() {
      @Override public int getCount() {
        return pages.size();
      }

      @Override public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
      }

      @Override public Object instantiateItem(final ViewGroup container, final int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
      }

      @Override public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
      }
    });
    emojiPager.addOnPageChangeListener(this);
    // With nothing used yet, the panel opens on the faces instead of an empty page.
    int startPage = recentAdapter.getCount() > 0 ? 0 : 1;
    emojiPager.setCurrentItem(startPage, false);
    // Called directly so the highlight matches the start page, whether or not setCurrentItem
    // reports a page change.
    selectTab(startPage);

    // attachment mode: the three choices, then the ad
    attachmentGrid = new GridView(context);
    // Three columns, so the three choices fit in one row.
    attachmentGrid.setNumColumns(3);
    attachmentGrid.setGravity(Gravity.CENTER);
    attachmentGrid.setVerticalSpacing(dp(16));
    attachmentGrid.setPadding(dp(16), dp(16), dp(16), dp(16));
    attachmentGrid.setAdapter(new AttachmentTypeAdapter(context));
    attachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (chooseAttachmentTypeListener == null) {
          return;
        }
        // Positions are tied to the order of LABELS; any position other than IMAGE or CAMERA, here
        // 2, counts as the file choice.
        if (position == AttachmentTypeAdapter.IMAGE) {
          chooseAttachmentTypeListener.clickImage();
        } else if (position == AttachmentTypeAdapter.CAMERA) {
          chooseAttachmentTypeListener.clickCamera();
        } else {
          chooseAttachmentTypeListener.clickAttachment();
        }
      }
    });
    addView(attachmentGrid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

    adContainer = new FrameLayout(context);
    addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // The panel starts in emoji mode, so both attachment-mode views are hidden.
    attachmentGrid.setVisibility(GONE);
    adContainer.setVisibility(GONE);
  }

  /**
   * Converts density-independent pixels to whole pixels, rounding to nearest; for example, 44 dp
   * at density 2.0 gives 88 px.
   */
  private int dp(final float value) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
  }

  /**
   * Ranges are inclusive at both ends and joined in order. For example, {0x1F600, 0x1F64F} yields
   * 0x4F + 1 = 80 emojis.
   */
  private static Emoji[] getEmojis(final int[][] ranges) {
    List<Emoji> emojis = new ArrayList<>();
    for (int[] range : ranges) {
      for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
        emojis.add(Emoji.fromCodePoint(codePoint));
      }
    }
    return emojis.toArray(new Emoji[emojis.size()]);
  }

  private static EmojiGridView createPage(final Context context, final EmojiArrayAdapter adapter) {
    EmojiGridView page = new EmojiGridView(context);
    page.setAdapter(adapter);
    return page;
  }

  private TextView createKey(final Context context, final String text) {
    TextView key = new TextView(context);
    key.setGravity(Gravity.CENTER);
    key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    key.setText(text);
    return key;
  }

  /**
   * page is captured per tab. A tap scrolls the pager, and onPageSelected then moves the
   * highlight.
   */
  private void addTab(final LinearLayout tabBar, final String icon, final int page) {
    TextView tab = createKey(tabBar.getContext(), icon);
    tab.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        emojiPager.setCurrentItem(page);
      }
    });
    tabs.add(tab);
    tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
  }

  /**
   * Only the tab at page gets the selected color; every other tab gets color 0, which is
   * transparent.
   */
  private void selectTab(final int page) {
    for (int i = 0; i < tabs.size(); i++) {
      tabs.get(i).setBackgroundColor(i == page ? TAB_SELECTED_COLOR : 0);
    }
  }

  public void setOnEmojiBackspaceClickListener(final OnEmojiBackspaceClickListener listener) {
    this.onEmojiBackspaceClickListener = listener;
  }

  /**
   * Shows the emoji pages; the recent page is brought up to date first.
   */
  public void switchToEmojiMode() {
    // Refreshed before the panel shows, so the recent page never appears stale.
    recentAdapter.updateEmojis(recentEmoji.getRecentEmojis());
    rlEmoji.setVisibility(VISIBLE);
    attachmentGrid.setVisibility(GONE);
    adContainer.setVisibility(GONE);
  }

  /**
   * Shows the attachment choices; calling it again changes nothing.
   */
  public void switchToAttachmentMode() {
    rlEmoji.setVisibility(GONE);
    attachmentGrid.setVisibility(VISIBLE);
    adContainer.setVisibility(VISIBLE);
  }

  /**
   * Replaces the ad under the attachment choices; null just removes the old one.
   */
  public void addADView(final View adView) {
    adContainer.removeAllViews();
    if (adView != null) {
      // A view may have only one parent, and addView throws if adView is still attached elsewhere,
      // so it is detached first.
      ViewParent parent = adView.getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(adView);
      }
      adContainer.addView(adView);
    }
  }

  @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
  }

  /**
   * Keeps the highlight in step with swipes as well as tab taps.
   */
  @Override public void onPageSelected(final int position) {
    selectTab(position);
    if (position == 0) {
      // Reloaded on each visit to page 0, because emojis picked on other pages change the recents.
      recentAdapter.updateEmojis(recentEmoji.getRecentEmojis());
    }
  }

  @Override public void onPageScrollStateChanged(final int state) {
  }

  /**
   * Gets the three choices of attachment mode.
   */
  public interface ChooseAttachmentTypeListener {

    void clickImage();

    void clickCamera();

    void clickAttachment();
  }

  /**
   * The cells of the attachment grid, each an icon over a short label.
   */
  private static final class AttachmentTypeAdapter extends android.widget.BaseAdapter {

    static final int IMAGE = 0;
    static final int CAMERA = 1;

    /**
     * Parallel to LABELS by index. getCount uses LABELS' length, so both arrays must keep the same
     * size and the order that IMAGE and CAMERA assume.
     */
    private static final int[] ICONS = {0x1F304, 0x1F4F7, 0x1F4CE};
    private static final String[] LABELS = {"Photos", "Camera", "File"};

    private final Context context;

    AttachmentTypeAdapter(final Context context) {
      this.context = context;
    }

    @Override public int getCount() {
      return LABELS.length;
    }

    @Override public Object getItem(final int position) {
      return LABELS[position];
    }

    @Override public long getItemId(final int position) {
      return position;
    }

    @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
      // Reuses the recycled cell when it is a TextView; the properties below are reapplied each
      // time, so a reused cell shows this position's icon and label.
      TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
      cell.setGravity(Gravity.CENTER);
      // The icon code point becomes a string on the first line and the label goes on the second,
      // so one TextView draws the whole cell.
      cell.setText(new String(Character.toChars(ICONS[position])) + "\n" + LABELS[position]);
      cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      return cell;
    }
  }
}
