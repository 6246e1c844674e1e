/*
 * Lays out a note's content preview as a vertical stack of rows, each one plain text, a checked
 * item, an unchecked item or a numbered item, and caps the whole stack at a total budget of text
 * lines (five unless changed). setData turns the item list into LineItem rows and child views.
 * onMeasure then walks the rows in order, giving each text view only the lines still left in the
 * budget, recording every row's height in lineHeights and stopping at the first row that has no
 * budget left. onLayout stacks just those measured rows using the same heights and gaps, so
 * measure must run before layout.
 */
package com.baidu.inote.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.inote.R;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.CheckTextItemInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本行数有限的CheckTextView
 */

public class LimitLineCheckTextView extends ViewGroup {
	/**
	 * Total number of text lines all rows together may show; it also caps how many items setData
	 * turns into rows.
	 */
	private int maxLines;
	/**
	 * Number of rows that fit within maxLines in the last measure pass; onLayout places only
	 * these.
	 */
	private int itemCount;
	/**
	 * Vertical gap used only between two consecutive plain text rows; every other pair of rows
	 * uses checkItemSpace.
	 */
	private int textItemSpace;
	private int checkItemSpace;
	private int textSize;
	private int lineSpacing;
	private int imagePadding;
	private int imageTopPadding;

	/**
	 * Rows built by setData, in item order; each row's index points back into checkItems.
	 */
	private List<LineItem> lines;
	private List<CheckTextItemInfo> checkItems;

	private NoteListItemInfo itemInfo;
	/**
	 * Height of each measured row, indexed like lines; onMeasure fills it and onLayout reads it to
	 * find each row's top.
	 */
	List<Integer> lineHeights = new ArrayList<>();

	public LimitLineCheckTextView(Context context) {
		super(context);
		init();
	}

	public LimitLineCheckTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		maxLines = 5;
		textItemSpace = (int) getResources().getDimensionPixelOffset(
				R.dimen.note_item_content_text_item_space);
		checkItemSpace = (int) getResources().getDimensionPixelOffset(
				R.dimen.note_item_content_check_item_space);
		lineSpacing = (int) getResources().getDimensionPixelOffset(
				R.dimen.note_item_content_line_space);
		// setTextSize with a bare number uses scaled pixels, so this is 15sp, while
		// imageTopPadding below is in raw pixels for setPadding.
		textSize = 15;
		imagePadding = (int) getResources().getDimensionPixelOffset(R.dimen.note_item_content_image_padding);
		imageTopPadding = 8;
		lines = new ArrayList<>();
		checkItems = new ArrayList<>();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int top = 0;
		for (int i = 0; i < itemCount; i++) {
			LineItem item = lines.get(i);
			// Each row after the first starts below the previous row's height plus the gap chosen
			// by the same type rule onMeasure used, so both passes agree on positions.
			if (i != 0) {
				top += (lines.get(i - 1).type == 0
						&& item.type == 0) ?
						textItemSpace : checkItemSpace;
				top += lineHeights.get(i - 1);
				left = 0;
			}
			// The views of a row (icon or number, then text) sit side by side from the left edge.
			for (View v : item.views) {
				v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
				left += v.getWidth();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass call fixes the measured width from the spec, and that width is the space
		// the text views may wrap into; the height is computed here and ignores heightMeasureSpec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		itemCount = lines.size();
		lineHeights.clear();
		// Slot for the first row; every later row adds its own slot below, so lineHeights keeps
		// one entry per visited row.
		lineHeights.add(0);
		int surplusLines = maxLines;
		for (int i = 0, count = lines.size(); i < count; i++) {
			// Example: with a budget of 5, a text row that wraps to 3 lines leaves 2; a check row
			// then capped at 2 lines leaves 0, and the next iteration stops here with itemCount 2,
			// adding neither a gap nor a height for the third row.
			if (surplusLines == 0) {
				itemCount = i;
				break;
			}
			LineItem item = lines.get(i);
			int itemWidth = 0;
			int rowHeight = 0;
			int lineSpace = 0;
			if (i != 0) {
				lineSpace = lines.get(i - 1).type == 0
						&& item.type == 0 ?
						textItemSpace : checkItemSpace;
				height += lineSpace;
				lineHeights.add(0);
			}
			switch (item.type) {
				case 0:
					TextView tv = (TextView) item.views.get(0);
					// The row may use only the lines still in the budget; the very large AT_MOST
					// height lets that line limit, not the spec, decide its height.
					tv.setMaxLines(surplusLines);
					tv.measure(
							MeasureSpec.makeMeasureSpec(getMeasuredWidth() - itemWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST)
					);
					rowHeight = Math.max(rowHeight, tv.getMeasuredHeight());
					lineHeights.set(i, rowHeight);
					// The line count is capped at the remaining budget, so surplusLines never
					// drops below zero.
					surplusLines -= Math.min(tv.getLineCount(), surplusLines);
					// When this row used up the budget while more items follow it in checkItems,
					// its text is replaced by the item's content plus "..." to show that more
					// content was cut; with a non-empty search key the keyword highlight is
					// applied to the new text.
					if (surplusLines == 0 && checkItems.size() > item.index + 1) {
						String text = checkItems.get(item.index).getContentText() + "...";
						if (itemInfo instanceof NoteSearchItemInfo
                                && !StringUtils.isEmpty(((NoteSearchItemInfo) itemInfo).userSearchKey)) {
							NoteUtil.highlightSearchKeyword(((NoteSearchItemInfo) itemInfo), tv, text, ((NoteSearchItemInfo) itemInfo).userSearchKey);
						} else {
							tv.setText(text);
						}
					}
					break;
				case 1:
				case 2:
				case 3:
					View checkIcon = item.views.get(0);
					// The icon or number is measured against the parent's own specs, and its width
					// is then taken out of the width left for the text beside it.
					measureChild(checkIcon, widthMeasureSpec, heightMeasureSpec);
					itemWidth += checkIcon.getMeasuredWidth();
					int childHeight = Math.max(rowHeight, checkIcon.getMeasuredHeight());
					lineHeights.set(i, childHeight);
					TextView cTv = (TextView) item.views.get(1);
					cTv.setMaxLines(surplusLines);
					cTv.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - itemWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
					// The row is as tall as the taller of the icon or number and the text.
					rowHeight = Math.max(childHeight, cTv.getMeasuredHeight());
					lineHeights.set(i, rowHeight);
					surplusLines -= Math.min(cTv.getLineCount(), surplusLines);
					if (surplusLines == 0 && checkItems.size() > item.index + 1) {
						String text = checkItems.get(item.index).getContentText() + "...";
                        if (itemInfo instanceof NoteSearchItemInfo
                                && !StringUtils.isEmpty(((NoteSearchItemInfo) itemInfo).userSearchKey)) {
                            NoteUtil.highlightSearchKeyword(((NoteSearchItemInfo) itemInfo), cTv, text, ((NoteSearchItemInfo) itemInfo).userSearchKey);
                        } else {
                            cTv.setText(text);
                        }
					}
					break;
				default:
					break;
			}
		}
		// The final height is the gaps added in the loop plus every recorded row height.
		for (int h : lineHeights) {
			height += h;
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	/**
	 * Rebuilds all child views. Null or empty items leave the view empty. The caller's list itself
	 * is kept for the "..." text and is read by each row's item index.
	 */
	public void setData(NoteListItemInfo itemInfo, List<CheckTextItemInfo> items) {
		// Old child views, rows and items are all dropped first, so a call with null or empty
		// items leaves no rows.
		removeAllViews();
		lines.clear();
		checkItems.clear();
		this.itemInfo = itemInfo;
		if (items == null || items.size() <= 0) {
			return;
		}
		checkItems = items;
		// Each item takes at least one text line, so no more than maxLines items can ever show;
		// setMaxLines must be called before setData to change this cap.
		int itemCount = Math.min(items.size(), maxLines);
		for (int i = 0; i < itemCount; i++) {
			CheckTextItemInfo checkItem = items.get(i);
			switch (checkItem.type) {
				case 0:
					TextView textView = createTextView(checkItem.text,
							R.color.note_item_content_text_color);
					addView(textView);
					LineItem contentLine = new LineItem();
					contentLine.type = 0;
					contentLine.views.add(textView);
					lines.add(contentLine);
					break;
				// Checked items use the check icon and their own text color; unchecked items (2)
				// use the uncheck icon and the normal text color.
				case 1:
					ImageView checkIcon = createCheckIcon(true);
					addView(checkIcon);
					TextView checkText = createTextView(checkItem.text,
							R.color.note_item_content_check_text_color);
					addView(checkText);
					LineItem checkLine = new LineItem();
					checkLine.type = 1;
					checkLine.views.add(checkIcon);
					checkLine.views.add(checkText);
					lines.add(checkLine);
					break;
				case 2:
					ImageView uncheckIcon = createCheckIcon(false);
					addView(uncheckIcon);
					TextView uncheckText = createTextView(checkItem.text,
							R.color.note_item_content_text_color);
					addView(uncheckText);
					LineItem uncheckLine = new LineItem();
					uncheckLine.type = 2;
					uncheckLine.views.add(uncheckIcon);
					uncheckLine.views.add(uncheckText);
					lines.add(uncheckLine);
					break;
				// Numbered items show the item's number followed by ". " in its own view, then the
				// content text.
				case 3:
					TextView numField = createNumberedText(checkItem.getOLNum());
					addView(numField);
					TextView olText = createTextView(checkItem.getContentText(),
							R.color.note_item_content_text_color);
					addView(olText);
					LineItem orderedLine = new LineItem();
					orderedLine.type = 3;
					orderedLine.views.add(numField);
					orderedLine.views.add(olText);
					lines.add(orderedLine);
					break;
				default:
					break;
			}
			// Ties the row just added to item i; an unknown type adds no row, so the last row
			// already has an index and keeps it.
			if (!lines.isEmpty() && lines.get(lines.size() - 1).index < 0) {
				lines.get(lines.size() - 1).index = i;
			}
		}
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	private TextView createTextView(String text, int colorId) {
		TextView textView = new TextView(getContext());
		textView.setTextSize(textSize);
		textView.setTextColor(getResources().getColor(colorId));
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setLineSpacing(lineSpacing, 1.0f);
		textView.setText(text);
		return textView;
	}

	/**
	 * Top padding shifts the icon down within its bounds, and right padding keeps a gap before the
	 * text laid out next to it.
	 */
	private ImageView createCheckIcon(boolean checked) {
		ImageView checkIcon = new ImageView(getContext());
		int iconId = checked
				? com.baidu.inote.R.drawable.note_item_check
				: com.baidu.inote.R.drawable.note_item_uncheck;
		checkIcon.setImageDrawable(getResources().getDrawable(iconId));
		checkIcon.setPadding(0, imageTopPadding, imagePadding, 0);
		return checkIcon;
	}

	private TextView createNumberedText(String number) {
		TextView tv = new TextView(getContext());
		tv.setText(number + ". ");
		tv.setTextSize(textSize);
		tv.setTextColor(getResources().getColor(R.color.note_item_content_text_color));
		return tv;
	}

	/**
	 * One row of the preview: type copies the item's type (0 text, 1 checked, 2 unchecked, 3
	 * numbered), index is the item's position in the list passed to setData (-1 until set), and
	 * views holds either a single text view or an icon or number view followed by a text view.
	 */
	private class LineItem {
		int type;
		int index = -1;
		List<View> views = new ArrayList<>();
	}
}
