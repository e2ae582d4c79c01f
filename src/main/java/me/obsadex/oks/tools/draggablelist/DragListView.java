/*
 * ListView that lets rows be dragged into a new order. A press on a row's drag button copies that
 * row into a bitmap and shows it in a floating window that follows the finger. On release the
 * source row is removed from the DragItemAdapter, reinserted at the drop position and rebound.
 * Near the top or bottom of the list the list scrolls while the drag goes on. Row 0 is never a
 * drop target.
 */
package me.obsadex.oks.tools.draggablelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import me.obsadex.oks.R;

public class DragListView extends ListView {
	/**
	 * ARGB colour painted behind the row only while its bitmap is captured.
	 */
	private int dragBackgroundColor = 0xff0073f1;
	/**
	 * Used in onInterceptTouchEvent to widen the scroll bounds around the first touch.
	 */
	private int touchSlop;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取最小滚动像素，以此计算是否是一项拖拽
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;

	/**
	 * A y value above upperBound scrolls the list up, and a y value below lowerBound scrolls it
	 * down. Both are set on each drag start.
	 */
	private int upperBound;
	private int lowerBound;

	/**
	 * sourcePosition is the adapter position of the pressed row, and targetPosition is the
	 * position where a drop would land.
	 */
	private int sourcePosition;
	private int targetPosition;

	/**
	 * touchOffsetY is the finger's distance below the row top. rawOffsetY converts a y value in
	 * list coordinates to a y value in screen coordinates.
	 */
	private int touchOffsetY;
	private int rawOffsetY;

	// 拖拽点的View，在拖拽中会移动和窗体一起的View
	private ImageView dragImage;

	private void removeDragView() {
		try {
			// The null check makes repeated calls harmless. An exception from the window manager
			// is printed and not rethrown.
			if (dragImage != null) {
				windowManager.removeView(dragImage);
				dragImage = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断是否点击在拖拽点上，点击在拖拽点上才拖拽
	@Override
	// 拦截事件就意味着接下来所有的事件流都会只传递给onTouchEvent
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercepted;

		// Drag setup happens only on ACTION_DOWN, and later events are left to the base class.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			int x = (int) ev.getX();
			int y = (int) ev.getY();

			// 得到点击项Layout对应的位置
			sourcePosition = pointToPosition(x, y);
			// The target starts as the source, so a release with no movement puts the row back
			// where it was.
			targetPosition = sourcePosition;

			// 点击位置无效
			if (sourcePosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// 获取触点对应项
			ViewGroup itemView = (ViewGroup) getChildAt(sourcePosition
					- getFirstVisiblePosition());

			// 触点Y相对于点击项的距离
			touchOffsetY = y - itemView.getTop();
			// 触点到屏幕顶部的距离 和 触点y的距离 的差距
			rawOffsetY = (int) (ev.getRawY() - y);

			// The press counts as a drag from 20 px left of the button's left edge to the right
			// edge of the row.
			View dragBtn = itemView.findViewById(R.id.listviewitem_drag_btn);
			// 点击了拖拽点才拖拽
			if (dragBtn != null && x > dragBtn.getLeft() - 20) {

				// 解决：由于屏幕3等分，如果每项高度超过了1/3，会拉不到最后一项和最前一项
				upperBound = Math.min(y - touchSlop, getHeight() / 3);
				lowerBound = Math.max(y + touchSlop, getHeight() * 2 / 3);

				itemView.setDrawingCacheEnabled(true);

				// 先保存原来的背景
				Drawable background = itemView.getBackground();

				// 设置背景
				itemView.setBackgroundColor(dragBackgroundColor);

				// 转换得到Bitmap
				Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());

				// 还原
				itemView.setBackgroundDrawable(background);

				try {
					// remove DragView
					removeDragView();

					layoutParams = new WindowManager.LayoutParams();

					// 吸在屏幕顶端
					layoutParams.gravity = Gravity.TOP;
					layoutParams.x = 0;
					// This is the row top in screen coordinates. With y=450 and a row top of 420,
					// touchOffsetY is 30; with rawY=650, rawOffsetY is 200, so the window is
					// placed at 450-30+200=620.
					layoutParams.y = y - touchOffsetY + rawOffsetY;
					layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

					// 不独占，可以围绕此窗体（允许外部窗体点击等）
					layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

					// 设置透明
					layoutParams.format = PixelFormat.TRANSLUCENT;

					// 防止闪烁
					layoutParams.windowAnimations = 0;

					ImageView imageView = new ImageView(getContext());
					imageView.setImageBitmap(bitmap);

					// 加载窗体
					windowManager = (WindowManager) getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					// dragImage is set only after addView succeeds. If addView throws, dragImage
					// stays null and onTouchEvent falls back to normal scrolling.
					windowManager.addView(imageView, layoutParams);

					// 新增加部件
					dragImage = imageView;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// 让onTouchEvent来处理它
			intercepted = false;
		} else {
			// 用基类判断一下，避免错误
			intercepted = super.onInterceptTouchEvent(ev);
		}

		return intercepted;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// All drag handling depends on a floating image being present, and otherwise the ListView
		// behaves normally.
		if (dragImage != null && targetPosition != INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				// 触点y相对于Listview
				int upY = (int) ev.getY();
				// 去除dragView
				removeDragView();
				try {
					// getChildAt(1) is read below, so at least two visible children are needed.
					if (getChildCount() > 1) {
						// 根据触点位置寻找对应项
						int newTargetPosition = pointToPosition(0, upY);

						if (newTargetPosition != INVALID_POSITION) {
							targetPosition = newTargetPosition;
						}

						// 头项
						if (getFirstVisiblePosition() == 0 && upY < getChildAt(1).getTop()) {
							// 总是在0的DragItem不动
							targetPosition = 1;
						} else if (upY > getChildAt(getChildCount() - 1)
								.getBottom()) {
							// 不能比最后一个大
							targetPosition = getAdapter().getCount() - 1;
						}

						// A target of 0 is rejected, so row 0 is never displaced.
						if (targetPosition > 0
								&& targetPosition < getAdapter().getCount()) {

							DragItemAdapter adapter = (DragItemAdapter) getAdapter();

							// 源DragItem数据
							HashMap<String, Object> itemData = (HashMap<String, Object>) adapter
									.getItem(sourcePosition);

							if (adapter.getCount() > 1) {
								// The row is inserted after the source has been removed. Moving C
								// from 2 to 5 in A..G gives A,B,D,E,F,C,G, so C ends at index 5.
								adapter.removeItem(sourcePosition);
								adapter.insertItem(targetPosition, itemData);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				try {
					if (dragImage != null) {
						int moveY = (int) y;
						// Only moves set the alpha, so the image is fully opaque until the first
						// move.
						layoutParams.alpha = 0.8f;
						layoutParams.y = moveY - touchOffsetY + rawOffsetY;
						windowManager.updateViewLayout(dragImage, layoutParams);
						// x=0 is used because only the row under the finger's height matters.
						int dragPosition = pointToPosition(0, moveY);

						if (dragPosition != INVALID_POSITION
								&& dragPosition != targetPosition) {
							targetPosition = dragPosition;
						}

						// 边界处理
						int offset = 0;
						if (moveY < upperBound) {
							// 超过上边界往上滚
							offset = +8;
						} else if (moveY > lowerBound) {
							offset = -8;
						}

						if (offset != 0) {
							setSelectionFromTop(
									targetPosition,
									getChildAt(
											targetPosition
													- getFirstVisiblePosition())
											.getTop() + offset);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel drops the image without reordering any rows.
				removeDragView();
				break;
			default:
				break;
			}
			// Every event is consumed while a drag is active, so the base ListView does not scroll
			// as well.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
