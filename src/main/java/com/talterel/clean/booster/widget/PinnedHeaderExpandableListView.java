/*
 * Adds a pinned group row on top of an expandable list. After each normal draw pass, the list asks
 * the HeaderAdapter for the state of the first visible position, rebuilds the group view for it,
 * places it (shifted up while the next group's row pushes it) and draws it over the children.
 * Touch dispatch then sends gestures that start on this drawn row to a group toggle instead of the
 * rows beneath, and keeps the adapter's click status in step. mHeaderView, mHeaderVisible and
 * mHeaderGroup are written by the draw pass and read by the touch handling.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the row of the group being read pinned at its top. The pinned
 * row is the adapter's own group view; the adapter, when it is a HeaderAdapter, says when it
 * shows and fills it. A tap on the pinned row opens or closes its group. Other adapters get a
 * plain ExpandableListView.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface HeaderAdapter {
        /**
         * 0: no header at this position; 1: header shown at the top; 2: last row of a group, where
         * the next group's row pushes the header up.
         *
         * @param childPosition -1 for the group's own row
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * alpha runs from 0 to 255 and falls as the header is pushed off. The view passed in is
         * the pinned row itself.
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    /**
     * Only states 0 and 2 get special handling. Any other value, such as 1, shows the header at
     * the top with full alpha.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    private HeaderAdapter mHeaderAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible;
    /**
     * The group shown in the pinned row at the last draw, which toggleHeaderGroup acts on. A touch
     * reaches it only after a draw pass has set it, because touches need mHeaderVisible.
     */
    private int mHeaderGroup = -1;
    /**
     * True from a down event inside the pinned row until its up or cancel, so the whole gesture
     * stays with the header.
     */
    private boolean mHeaderTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // A plain adapter leaves mHeaderAdapter null, which stops configureHeaderView at its first
        // check. The old header view is dropped so that the next one comes from the new adapter's
        // getGroupView.
        mHeaderAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
        mHeaderView = null;
        mHeaderVisible = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every row, as NoScrollListView does, so the list takes its full height in a ScrollView.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the pinned row paints over them.
        super.dispatchDraw(canvas);
        configureHeaderView();
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * Fills, measures and places the pinned row for the first visible position.
     */
    private void configureHeaderView() {
        // Reset on each pass, so a header that is hidden now also stops taking touches.
        mHeaderVisible = false;
        if (mHeaderAdapter == null || getChildCount() == 0) {
            return;
        }
        // The flat first visible position is turned into a packed group/child position. A null
        // type means no item is there, and no header is shown.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        int state = mHeaderAdapter.getHeaderState(group, child);
        if (state == PINNED_HEADER_GONE) {
            return;
        }
        // mHeaderView is passed back as convertView, so the adapter can reuse the same view on
        // every draw pass.
        mHeaderView = getExpandableListAdapter().getGroupView(group, isGroupExpanded(group), mHeaderView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is fixed to the list's inner width, and the height is whatever the row asks
        // for.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mHeaderView.getMeasuredHeight();
        int top = getPaddingTop();
        int alpha = MAX_ALPHA;
        // The header is pushed only when a second child exists to push against.
        if (state == PINNED_HEADER_PUSHED_UP && getChildCount() > 1) {
            // The row after the group's last row is the next group's row; the header sits on it.
            int nextTop = getChildAt(1).getTop();
            if (nextTop < top + height) {
                top = nextTop - height;
                // Example: a 100 px header with the next row 40 px below the top padding sits at
                // top -60 and gets alpha 255 * 40 / 100 = 102. When the next row reaches the
                // padding, the alpha is 0.
                alpha = MAX_ALPHA * Math.max(0, nextTop - getPaddingTop()) / height;
            }
        }
        // The adapter fills the row before layout, so its content matches the current group and
        // alpha.
        mHeaderAdapter.configureHeader(mHeaderView, group, child, alpha);
        // The row is laid out in list coordinates, so its top and bottom are what
        // dispatchTouchEvent compares ev.getY() against.
        mHeaderView.layout(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
        mHeaderGroup = group;
        mHeaderVisible = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hit test uses only the vertical span, since the header covers the full inner width.
        boolean inHeader = mHeaderVisible && ev.getY() >= mHeaderView.getTop() && ev.getY() < mHeaderView.getBottom();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event decides who owns the whole gesture. Returning true keeps the list
                // from seeing it, so no row underneath gets pressed.
                mHeaderTouched = inHeader;
                if (inHeader) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderTouched) {
                    mHeaderTouched = false;
                    // A release that has slid off the pinned row ends the gesture without
                    // toggling.
                    if (inHeader) {
                        toggleHeaderGroup();
                    }
                    return true;
                }
                break;
            default:
                // Moves within a header gesture are swallowed, and a cancel also ends the gesture.
                if (mHeaderTouched) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        mHeaderTouched = false;
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the pinned row's group and brings its row to the top, or opens it if closed, and
     * records the new state as the group's click status (1 open, 0 closed).
     */
    private void toggleHeaderGroup() {
        int group = mHeaderGroup;
        // The choice follows the list's own expanded state, not the click status recorded in the
        // adapter.
        if (isGroupExpanded(group)) {
            collapseGroup(group);
            mHeaderAdapter.setGroupClickStatus(group, 0);
            setSelectedGroup(group);
        } else {
            expandGroup(group);
            mHeaderAdapter.setGroupClickStatus(group, 1);
        }
    }
}
