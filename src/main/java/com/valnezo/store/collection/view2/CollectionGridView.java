package com.valnezo.store.collection.view2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sticker.model.StickerInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.codec.Codec;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.LinkOpenTracker;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.StoreManager;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.emoji.model.GifEmoji;
import com.valnezo.store.emoji.model.StaticEmoji;
import com.valnezo.store.collection.CollectionEntryView;
import com.valnezo.store.overlay.FloatingOverlay;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.adapter.EmojiPagerAdapter.PagerItem;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.emoji.banner.BannerView;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiSender;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment.Item;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;

/**
 * Shows either a fixed 4x2 grid of eight cells with labels, or a full-size banner when the bound
 * page carries a tracker. A tap sends an item, a long press opens a preview popup, and dragging
 * moves the preview to other cells.
 */
public class CollectionGridView extends ViewGroup {
  public interface OnCloseListener {
    void onClose(PagerItem page);
  }

  private final float cellSize;
  private final float labelGap;
  /**
   * The length 8 matches the 4x2 layout hard-coded in indexAt, popupLocation and onLayout.
   */
  private final CollectionEntryView[] itemViews = new CollectionEntryView[8];
  private final TextView[] labelViews = new TextView[8];
  private final BannerView footerView;

  private final PopupWindow popupWindow;
  private final PreviewView previewView;
  private final int popupSize;
  /**
   * -1 means no preview is showing. onTouchEvent only dismisses the popup or follows drags while
   * this is 0 or more.
   */
  private int pressedIndex = -1;
  private final GestureDetector gestureDetector;

  private OnCloseListener listener;
  private PagerItem currentPage;

  private int pageIndex = 0;
  private PromotionInfo promotion;


  public CollectionGridView(Context context) {
    super(context);
    setClickable(true);

    this.cellSize = DisplayUtils.toPxFloat(context, 55);
    this.labelGap = DisplayUtils.toPxFloat(context, 2);
    this.popupSize = DisplayUtils.toPx(context, 120);

    // setup item views
    for (int i = 0; i < itemViews.length; i++) {
      CollectionEntryView view = new CollectionEntryView(context);
      itemViews[i] = view;
      addView(view);

      TextView textView = new TextView(context);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
      textView.setTextColor(0xffbcbcbc);
      textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
      addView(textView);
      labelViews[i] = textView;
    }

    // setup promotion view
    footerView = new BannerView(context);
    footerView.setVisibility(GONE);
    int padding = DisplayUtils.toPx(context, 14);
    footerView.setPadding(padding, padding, padding, padding);
    footerView.closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only a page with a tracker reports the close. The listener gets the page so the caller
        // can act on it.
        LinkOpenTracker tracker = currentPage.emoji;
        if (tracker != null) {
          if (listener != null) {
            listener.onClose(currentPage);
          }

          ValnezoCore.logAdEvent(
            tracker.target.promotionInfo.guid, "close", "keyboard_collection", null, tracker.getStartTime());
        }
      }
    });
    addView(footerView);

    // setup gesture detector
    gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // must return true to receive further motion events
        return true;
      }

      @Override
      public void onShowPress(MotionEvent e) {
        // do nothing
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // Cell taps only happen in grid mode. With a promotion bound, a tap anywhere opens its
        // link.
        if (promotion == null) {
          int index = indexAt(e.getX(), e.getY());
          // A point on or past the bottom edge maps to row 2, giving index 8 or more.
          if (index < 8) {
            CollectionEntryView view = itemViews[index];
            Item item = view.getItem();
            if (item != null) {
              // A header cell opens the settings overlay instead of sending. The cast requires the
              // view's context to be an Activity.
              if (item.header) {
                StoreManager.logEvent(EmojiEvent.Action.clickSettingButtonOnCollectionKeyboard.toString());
                ValnezoCore.showOverlay(new FloatingOverlay((Activity) context));
              } else {
                // animation
                view.playPressAnimation();

                // gesture
                EmojiItem emoticonItem = item.sticker;
                if (emoticonItem != null) {
                  if (TextUtils.equals(emoticonItem.emojiType, "emoji")) {
                    try {
                      final StaticEmoji emoji = (StaticEmoji) emoticonItem.emoji;
                      DTStoreKeyboard keyboardView = EmojiCache.getInstance().getKeyboard();
                      Emoji data = new Emoji();
                      data.setEmoCode(emoji.code);
                      data.setGuid(emoji.guid);
                      data.setEmoText(emoji.text);
                      data.setThumbail(emoji.thumb);
                      data.setMainImage(emoji.main);
                      data.setPackageId(emoji.packageId);

                      // The same time-based id goes to the log event and to sendEmoji, so both can
                      // be matched.
                      String messageId = String.valueOf(System.currentTimeMillis());
                      BQMMEventParam event = new BQMMEventParam();
                      event.setPackageId(data.getPackageId());
                      event.setEmojiId(data.getGuid());
                      event.setSessionId(messageId);
                      StoreManager.logEventWithParams(EmojiEvent.Action.clickBigEmojiOnCollectionKeyboard.toString(), event);

                      // The click is logged even when no keyboard or sender is available to
                      // send.
                      if (keyboardView != null) {
                        EmojiSender sender = keyboardView.getListener();
                        if (sender != null) {
                          sender.sendEmoji(data, messageId);
                        }
                      }
                    } catch (Exception e1) {
                      e1.printStackTrace();
                    }
                  } else if (TextUtils.equals(emoticonItem.emojiType, "gif")) {
                    try {
                      final GifEmoji gif = (GifEmoji) emoticonItem.emoji;
                      StickerInfo sticker = new StickerInfo();
                      // The generated id is both the sticker's extra and the event's session id.
                      String messageId = Codec.generateId(false, null);
                      sticker.setExtra(messageId);
                      sticker.setGuid(gif.guid);
                      sticker.setThumb(gif.thumb);
                      sticker.setMain(gif.main);
                      sticker.setWidth(gif.width);
                      sticker.setHeight(gif.height);
                      sticker.setClassify(gif.classify);
                      sticker.setGifThumb(gif.gifThumb);
                      sticker.setMd5(gif.md5);
                      // animated arrives as a string; only "1" counts as animated.
                      sticker.setAnimated(TextUtils.equals(gif.animated, "1"));
                      ValnezoCore.sendGifEvent(false, null, -1, -1, sticker);

                      BQMMEventParam event = new BQMMEventParam();
                      event.setGifId(gif.guid);
                      event.setSessionId(messageId);
                      StoreManager.logEventWithParams(EmojiEvent.Action.clickGifOnCollectionKeyboard.toString(), event);
                    } catch (Exception e1) {
                      e1.printStackTrace();
                    }
                  }
                }
              }
            }
          }
        } else {
          // A promotion tap opens its link only if the page has a tracker and the promotion has an
          // open target.
          LinkOpenTracker tracker = currentPage.emoji;
          if (tracker != null) {
            if (promotion.open != null) {
              Navigator.openAction((Activity) getContext(), promotion.open, promotion.guid, "keyboard_collection_adclick", null, tracker.getStartTime());
            }
          }
        }
        // The tap is always consumed, including taps on empty cells.
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        // No previews are shown over a promotion banner.
        if (promotion == null) {
          int index = indexAt(e.getX(), e.getY());
          showPreview(index);
        }
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
      }
    });

    // setup popup
    LinearLayout popupView = new LinearLayout(context);
    popupView.setGravity(Gravity.CENTER);
    popupView.setBackgroundDrawable(
      BqmmDrawables.getDrawable("bqmm_pop_1.9.png", context));
    popupView.setPadding(DensityUtil.dpToPx(5),
      DensityUtil.dpToPx(5),
      DensityUtil.dpToPx(5), DensityUtil.dpToPx(15));
    previewView = new PreviewView(context);
    // Passes 90dp as the preview position.
    previewView.setPosition(DisplayUtils.toPx(context, 90));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    previewView.setLayoutParams(params);
    popupView.addView(previewView);

    // A non-focusable popup leaves touch handling with this view, which moves and dismisses the
    // popup from onTouchEvent.
    popupWindow = new PopupWindow(popupView, popupSize, popupSize);
    popupWindow.setFocusable(false);
    popupWindow.setOutsideTouchable(true);

  }

  /**
   * Stores the index before binding, because bindPage reads the field.
   */
  public void setPage(ArrayList<Item> items,
                      ArrayList<PagerItem> pages,
                      int pageIndex) {
    this.pageIndex = pageIndex;

    bindPage(items, pages);
  }

  public void bindPage(
    ArrayList<Item> items,
    ArrayList<PagerItem> pages) {
    // An index past the list keeps the previously bound page.
    if (pageIndex < pages.size()) {
      currentPage = pages.get(pageIndex);
    }

    // Promotion page: every cell and label is hidden and the banner covers the view. The banner's
    // load outcome is reported to the tracker.
    if (currentPage.emoji != null) {
      final LinkOpenTracker tracker = currentPage.emoji;

      for (int i = 0; i < 8; i++) {
        itemViews[i].setVisibility(GONE);
        labelViews[i].setVisibility(GONE);
      }

      footerView.setVisibility(VISIBLE);
      if (tracker.target.imageInfo != null) {
        footerView.load(
          tracker.target.imageInfo.image,
          tracker.target.imageInfo.width, tracker.target.imageInfo.height, new DTOutcomeListener() {
            @Override
            public void onSuccess() {
              tracker.succeed();
            }

            @Override
            public void onFailure(int errCode, String msg) {
              tracker.fail();
            }
          });

      }

      // A non-null promotion switches taps to the link and turns off long-press previews.
      promotion = tracker.target.promotionInfo;
    } else if (currentPage.startIndex != null) {
      int start = currentPage.startIndex;

      for (int i = 0; i < 8; i++) {
        itemViews[i].setVisibility(VISIBLE);
        labelViews[i].setVisibility(VISIBLE);
      }

      footerView.setVisibility(GONE);
      promotion = null;

      // With a null list, the cells keep whatever they showed before.
      if (items != null) {
        for (int i = 0; i < 8; i++) {
          int index = start + i;
          // Cells past the end of the list are cleared. For example, 10 items with start 8 fill
          // cells 0 and 1 and clear cells 2 to 7.
          if (index < items.size()) {
            Item item = items.get(index);
            if (item != null) {
              itemViews[i].setItem(item);

              // Only static emoji get a label. Gifs, other types and failed casts get empty text.
              if (item.sticker != null && TextUtils.equals(item.sticker.emojiType, "emoji")) {
                try {
                  StaticEmoji emoji = (StaticEmoji) item.sticker.emoji;
                  labelViews[i].setText(emoji.text);
                  continue;
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              labelViews[i].setText(null);
              continue;
            }
          }

          labelViews[i].setText(null);

          itemViews[i].setItem(null);
        }
      }

    }
  }

  // maps a touch point to a cell of the 4x2 grid
  private int indexAt(float x, float y) {
    // Column is x over a quarter of the width, row is y over half the height. For example, 400x200
    // with a touch at (250, 150) gives column 2, row 1, index 6.
    return (int) (x / (getWidth() / 4f)) + 4 * (int) (y / (getHeight() / 2f));
  }

  // screen position of a popup centered above the given cell
  private int[] popupLocation(int index, int popupSize) {
    final float itemWidth = getWidth() / 4f;
    final float itemHeight = getHeight() / 2f;
    final float popupOffset = popupSize / 2f;

    float x, y;
    // x is the cell's horizontal centre and y the top of its row. The popup sits popupSize above
    // that and is centred on x.
    if (index < 4) {
      x = (index + 0.5f) * itemWidth;
      y = 0;
    } else {
      x = (index - 4 + 0.5f) * itemWidth;
      y = itemHeight;
    }

    int[] loc = new int[2];
    getLocationOnScreen(loc);

    // Example: width 400 gives itemWidth 100. Index 5 gives x = 150, and a 120px popup then starts
    // 90px right of the view's screen x.
    loc[0] += Math.round(x - popupOffset);
    loc[1] += Math.round(y) - popupSize;

    return loc;
  }

  private void showPreview(int index) {
    // Out-of-range, empty and header cells change nothing, so the popup stays on the last
    // previewed cell.
    if (index >= 0 && index < 8) {
      Item item = itemViews[index].getItem();
      if (item != null && !item.header) {
        int[] loc = popupLocation(index, popupSize);

        // The first preview opens the popup; later ones only move it.
        if (!popupWindow.isShowing()) {
          popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, loc[0], loc[1]);
        } else {
          popupWindow.update(loc[0], loc[1], popupWindow.getWidth(), popupWindow.getHeight());
        }

        previewView.setItem(item);
        pressedIndex = index;
        // Stops ancestors from taking over the gesture, so dragging moves the preview between
        // cells.
        requestDisallowInterceptTouchEvent(true);
      }
    }
  }

  public void setOnCloseListener(OnCloseListener listener) {
    this.listener = listener;
  }

  public PagerItem getCurrentPage() {
    return currentPage;
  }

  /**
   * Only stores the index; it takes effect at the next bindPage.
   */
  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    // MOVE is handled here, passed to the detector and always consumed. UP and CANCEL break out
    // and are also passed on.
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (pressedIndex >= 0) {
          popupWindow.dismiss();
          pressedIndex = -1;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (pressedIndex >= 0) {
          int index = indexAt(ev.getX(), ev.getY());
          if (index != pressedIndex) {
            showPreview(index);
          }
        }
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    return gestureDetector.onTouchEvent(ev);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Each image is centred in its quarter-width, half-height slot. The label spans the full slot
    // width below it. For example, width 400 and a 55px cell give perWidth 100 and leftOffset
    // 22.5.
    final int width = r - l;
    final float perWidth = width / 4f;
    final float leftOffset = (perWidth - cellSize) / 2f;

    final int height = b - t;
    final float perHeight = height / 2f;
    final float topOffset = (perHeight - cellSize) / 2f;

    for (int j = 0; j < 2; j++) {
      float y = j * perHeight;

      for (int i = 0; i < 4; i++) {
        float x = i * perWidth;

        float imgx = x + leftOffset;
        float imgy = y + topOffset;

        int idx = j * 4 + i;
        itemViews[idx].layout(
          Math.round(imgx), Math.round(imgy),
          Math.round(imgx + cellSize), Math.round(imgy + cellSize));

        labelViews[idx].layout(
          Math.round(x), Math.round(imgy + cellSize + labelGap),
          Math.round(x + perWidth), Math.round(y + perHeight));
      }
    }

    // The banner always covers the whole view; bindPage decides whether it or the cells are
    // visible.
    footerView.layout(0, 0, width, height);
  }
}
