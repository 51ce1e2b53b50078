/*
 * Packs a caller-owned list of paged promotion items into rows of four slots for a list view; a
 * banner item of full-row style takes a whole row by itself. buildRows places items incrementally
 * from nextIndex, first filling gaps in earlier rows, so setSource must be called after the caller
 * appends items. getView reuses ItemView, which shows either one ratio-sized banner with a close
 * button or up to four square GIF slots. bindItem loads each image, records an open-tracking
 * label, and wires clicks to the listener and the event log. Rows closed by the user stay in the
 * count but collapse to zero height.
 */
package com.valnezo.sdk.widget.video.ratio;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.sdk.widget.video.AssetDrawable;
import com.valnezo.sdk.widget.video.AssociationInfo;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PromotionListAdapter extends BaseAdapter {

  /**
   * Number of entries from promotions already placed into rows. buildRows resumes here and
   * clearRows resets it to 0.
   */
  private int nextIndex = 0;
  /**
   * Held by reference; buildRows picks up any entries the caller has appended since the last
   * build.
   */
  private final ArrayList<PagedLoader.PageItem> promotions;
  private final ArrayList<Row> rows = new ArrayList<>();

  private final AssetDrawable closeDrawable;
  private AssetDrawable loadingDrawable;
  private final int padding;

  private OnItemClickListener itemClickListener;

  private boolean trending;
  private String keyword;

  public PromotionListAdapter(Context context, ArrayList<PagedLoader.PageItem> promotions) {
    this.promotions = promotions;
    AssetDrawable drawable = null;
    try {
      drawable = new AssetDrawable(context.getResources(), "dt_promotion_close.png");
      loadingDrawable = new AssetDrawable(context.getResources(), "dt_loading.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    closeDrawable = drawable;
    padding = DisplayUtils.dpToPx(context, 8);
  }

  /**
   * Each full-row item costs 4 slots and any other item 1. Example: two small items leave 2 and
   * one full-row item leaves 0. A null row counts as 0.
   */
  private int remainingSlots(List<Item> row) {
    if (row == null) {
      return 0;
    }
    int slots = 4;
    for (Item item : row) {
      if (needsFullRow(item.page)) {
        slots -= 4;
      } else {
        slots -= 1;
      }
    }
    return slots;
  }

  private void buildRows() {
    // Earlier rows that still have room are reopened so new items fill their gaps before new rows
    // are made.
    ArrayDeque<Row> openRows = new ArrayDeque<>();
    if (rows.size() > 0) {
      for (Row row : rows) {
        if (remainingSlots(row) > 0) {
          openRows.addLast(row);
        }
      }
    }
    // Guarantees at least one open row before placing items.
    if (openRows.size() < 1) {
      Row row = new Row();
      openRows.addLast(row);
      rows.add(row);
    }
    while (nextIndex < promotions.size()) {
      PagedLoader.PageItem pageItem = promotions.get(nextIndex);
      int required;
      if (needsFullRow(pageItem)) {
        required = 4;
      } else {
        required = 1;
      }
      Row match = null;
      // The loop does not break, so the last fitting open row wins. With open rows having 2 and 3
      // free slots, a small item goes to the second. A full-row item needs 4 free slots, so only
      // an empty row takes it.
      for (Row row : openRows) {
        if (remainingSlots(row) >= required) {
          match = row;
        }
      }
      if (match == null) {
        match = new Row();
        openRows.addLast(match);
        rows.add(match);
      }
      match.add(new Item(pageItem));
      // A filled row leaves the open set so later items skip it.
      if (remainingSlots(match) < 1) {
        openRows.remove(match);
      }
      nextIndex++;
    }
  }

  /**
   * Leaves the promotions list untouched; the next setSource rebuilds rows from index 0.
   */
  public void clearRows() {
    nextIndex = 0;
    rows.clear();
    notifyDataSetChanged();
  }

  public void setSource(boolean trending, String keyword) {
    // Rows are built before trending and keyword change. Those fields are read only in getView and
    // bindItem, so the order does not affect placement.
    buildRows();
    this.trending = trending;
    this.keyword = keyword;
  }

  @Override
  public int getCount() {
    return rows.size();
  }

  @Override
  public Object getItem(int i) {
    return rows.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // Reuses convertView only when it is an ItemView.
    ItemView itemView = view instanceof ItemView ? (ItemView) view : new ItemView(viewGroup.getContext(), closeDrawable);
    final Row row = rows.get(i);
    // Hidden rows still count, but ItemView.onMeasure gives them height 0.
    if (row.hidden) {
      itemView.setVisibility(View.GONE);
    } else {
      itemView.setVisibility(View.VISIBLE);
      final int count = row.size();
      if (count == 1 && needsFullRow(row.get(0).page)) {
        Item rowItem = row.get(0);
        // A banner without ad data keeps -1, and a non-positive ratio makes the frame measure
        // normally.
        int aspectRatioWidth = -1, aspectRatioHeight = -1;
        if (rowItem.page.item.ad != null) {
          aspectRatioWidth = rowItem.page.item.ad.width;
          aspectRatioHeight = rowItem.page.item.ad.height;
        }
        itemView.showRatio(aspectRatioWidth, aspectRatioHeight);
        bindItem(itemView.slot1, row.get(0));
      } else {
        itemView.showSlots();
        bindItem(itemView.slot1, count > 0 ? row.get(0) : null);
        bindItem(itemView.slot2, count > 1 ? row.get(1) : null);
        bindItem(itemView.slot3, count > 2 ? row.get(2) : null);
        bindItem(itemView.slot4, count > 3 ? row.get(3) : null);
      }
      // The close button is visible only in ratio mode, because showSlots hides it. count is
      // captured as it was at bind time.
      itemView.closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          row.hide();
          itemView.setVisibility(View.GONE);
          itemView.requestLayout();
          // The close event is logged only for a single-item row whose type is 2 and that has a
          // promotion, using the label set in bindItem.
          if (count == 1) {
            Item rowItem = row.get(0);
            if (rowItem.page.item.type == 2 && rowItem.page.item.promotion != null) {
              ValnezoCore.logAdEvent(rowItem.page.item.promotion.guid, "close", trending ? "trending_click_close" : "search_click_close", trending ? "trending" : keyword, rowItem.label);
            }
          }
        }
      });
    }
    return itemView;
  }

  @SuppressWarnings("deprecation")
  public void bindItem(final GifView view, final Item item) {
    if (item != null) {
      GifInfo info = item.page.item;
      // Source is the string "trending" or the current keyword.
      final String source = trending ? "trending" : keyword;
      String gifUrl = null;
      final String targetId, tag, eventName;
      // types other than 0, 1 and 3 are shown through their banner
      if (info.type == 0 || info.type == 1 || info.type == 3) {
        // Prefers gifThumb, then thumb, then main.
        if (!TextUtils.isEmpty(info.gifThumb)) {
          gifUrl = info.gifThumb;
        } else if (!TextUtils.isEmpty(info.thumb)) {
          gifUrl = info.thumb;
        } else {
          gifUrl = info.main;
        }
        // Type 0 gets no tag or event name, so it has no association info, no click logging, and
        // no new label.
        targetId = info.guid;
        if (info.type == 1) {
          tag = trending ? "trending_1" : "search_1";
          eventName = tag + "_send";
          // trackOpen's return value becomes the item's label, which click and close logging reuse
          // later.
          item.label = Navigator.trackOpen(targetId, tag, source, null);
        } else if (info.type == 3) {
           tag = trending ? "trending_3" : "search_3";
           eventName = tag + "_send";
           item.label = Navigator.trackOpen(targetId, tag, source, null);
        } else {
          eventName = tag = null;
        }
      } else {
        // Banner items log no "uaction" event on click.
        eventName = null;
        gifUrl = info.ad != null ? info.ad.url : null;
        if (info.promotion != null) {
          targetId = info.promotion.guid;
          tag = trending ? "trending" : "search";
          item.label = Navigator.trackOpen(targetId, tag, source, null);
        } else {
          targetId = null;
          tag = null;
        }
      }

      if (gifUrl != null) {
        // Association info is attached only when a tag was chosen.
        AssociationInfo associationInfo = tag != null ? new AssociationInfo(targetId, item.label, tag, source) : null;
        view.load(gifUrl, -1, -1, padding, true, associationInfo);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemClickListener != null) {
              if (eventName != null) {
                ValnezoCore.logAdEvent(targetId, "uaction", eventName, source, item.label);
              }
              itemClickListener.onItemClick(view, item.label, item.page.request, item.page.item);
            }
          }
        });
      } else {
        // With no URL the slot is cleared and stops reacting to clicks.
        view.load(null, -1, -1, null);
        view.setOnClickListener(null);
      }
    } else {
      view.setVisibility(View.INVISIBLE);
    }
  }

  public void setItemClickListener(OnItemClickListener listener) {
    itemClickListener = listener;
  }

  // a promotion whose banner takes a whole row
  private boolean needsFullRow(PagedLoader.PageItem pageItem) {
    // Only ad style "0" spans the row.
    return pageItem.item.type == 2
        && pageItem.item.ad != null
        && TextUtils.equals(pageItem.item.ad.style, "0");
  }

  public interface OnItemClickListener {
    void onItemClick(GifView view, String label, EncodedText encodedText, GifInfo info);
  }

  /**
   * label is filled during binding and read later by click and close handlers.
   */
  private static class Item {
    private String label;
    private final PagedLoader.PageItem page;
    private Item(PagedLoader.PageItem page) {
      this.page = page;
    }
  }

  /**
   * Items sharing one row. The hidden flag set by the close button lasts until clearRows discards
   * the row.
   */
  private static class Row extends ArrayList<Item> {

    private boolean hidden = false;

    private void hide() {
      hidden = true;
    }
  }

  /**
   * A frame holding a horizontal strip of four weighted AspectRatioFrameLayouts, with a close
   * button overlaid at the top end.
   */
  private class ItemView extends FrameLayout {

    private final LinearLayout adContainer;
    private final View closeButton;
    private final GifView slot1;
    private final GifView slot2;
    private final GifView slot3;
    private final GifView slot4;
    private final AspectRatioFrameLayout frame1;
    private final AspectRatioFrameLayout frame2;
    private final AspectRatioFrameLayout frame3;
    private final AspectRatioFrameLayout frame4;

    @SuppressWarnings("NullableProblems")
    private ItemView(Context context, AssetDrawable closeDrawable) {
      super(context);
      adContainer = new LinearLayout(context);
      addView(adContainer);
      closeButton = new View(context);

      addView(closeButton);
      int iconSize = DisplayUtils.dpToPx(context, 28);
      // The cast works because addView gave the button default FrameLayout params.
      LayoutParams closeParams = (LayoutParams) closeButton.getLayoutParams();
      closeParams.height = iconSize;
      closeParams.width = iconSize;
      closeParams.gravity = Gravity.TOP | Gravity.END;
      closeParams.topMargin = iconSize / 2;
      closeParams.rightMargin = DisplayUtils.dpToPx(context, 16);
      //noinspection deprecation
      closeButton.setBackgroundDrawable(closeDrawable);

      slot1 = new GifView(context);
      slot2 = new GifView(context);
      slot3 = new GifView(context);
      slot4 = new GifView(context);

      frame1 = createSlot(context, slot1);
      frame2 = createSlot(context, slot2);
      frame3 = createSlot(context, slot3);
      frame4 = createSlot(context, slot4);
    }

    private AspectRatioFrameLayout createSlot(Context context, GifView view) {
      view.setPlaceholder(loadingDrawable);
      view.setErrorDrawable(loadingDrawable);

      AspectRatioFrameLayout frame = new AspectRatioFrameLayout(context);
      frame.addView(view);
      adContainer.addView(frame);
      //noinspection RedundantCast
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();
      // Equal weights make the visible frames share the width equally; when the other three are
      // GONE, frame1 takes all of it.
      params.weight = 1;
      return frame;
    }

    private void showRatio(int aspectRatioWidth, int aspectRatioHeight) {
      closeButton.setVisibility(View.VISIBLE);
      // Sizes the single banner frame to the ad's proportions.
      frame1.setAspectRatio(aspectRatioWidth, aspectRatioHeight);
      frame2.setVisibility(View.GONE);
      frame3.setVisibility(View.GONE);
      frame4.setVisibility(View.GONE);
    }

    private void showSlots() {
      closeButton.setVisibility(View.GONE);
      // Resets to square, since a reused view may have shown a banner before.
      frame1.setAspectRatio(1, 1);
      slot1.setVisibility(View.VISIBLE);
      frame2.setVisibility(View.VISIBLE);
      slot2.setVisibility(View.VISIBLE);
      frame3.setVisibility(View.VISIBLE);
      slot3.setVisibility(View.VISIBLE);
      frame4.setVisibility(View.VISIBLE);
      slot4.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // One percent of the width, rounded: 1080 px gives 10.8 + 0.5, truncated to 11. It serves as
      // the left and top padding and as each frame's right margin, giving even gutters.
      int segment = (int) (MeasureSpec.getSize(widthMeasureSpec) / 100. + 0.5);
      setPadding(segment, segment, 0, 0);
      //noinspection RedundantCast
      LinearLayout.LayoutParams slot1Params = (LinearLayout.LayoutParams) frame1.getLayoutParams();
      slot1Params.rightMargin = segment;
      //noinspection RedundantCast
      LinearLayout.LayoutParams slot2Params = (LinearLayout.LayoutParams) frame2.getLayoutParams();
      slot2Params.rightMargin = segment;
      //noinspection RedundantCast
      LinearLayout.LayoutParams slot3Params = (LinearLayout.LayoutParams) frame3.getLayoutParams();
      slot3Params.rightMargin = segment;
      //noinspection RedundantCast
      LinearLayout.LayoutParams slot4Params = (LinearLayout.LayoutParams) frame4.getLayoutParams();
      slot4Params.rightMargin = segment;

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (getVisibility() != View.GONE) {
        // Height follows frame1 alone plus the top padding; the square frames share one width, so
        // they share one height.
        setMeasuredDimension(getMeasuredWidth(), frame1.getMeasuredHeight() + segment);
      } else {
        // A closed row takes no vertical space in the list.
        setMeasuredDimension(getMeasuredWidth(), 0);
      }
    }
  }
}
