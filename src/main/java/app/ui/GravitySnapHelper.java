/*
 * Extends LinearSnapHelper so that scrolling settles with an item aligned to one edge chosen at
 * construction: START or END on the horizontal axis, TOP or BOTTOM on the vertical. findSnapView
 * picks the edge item if it is more than half visible, otherwise its neighbour, and
 * calculateDistanceToFinalSnap measures how far that item sits from the edge, swapping start and
 * end in right-to-left layouts. The layout direction is read on attach, and the orientation
 * helpers are created on first use and then kept.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public class GravitySnapHelper extends LinearSnapHelper {

    private int gravity;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private boolean isRtl;
    /**
     * Set by each findSnapView call to whether it found a target.
     */
    private boolean snapPending;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Settling clears the flag that findSnapView sets when it finds a target, so the lookup below runs
            // only on an idle state that arrives with the flag still set.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                snapPending = false;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending) {
                // No snap listener is kept, so this lookup has no further effect
                getSnapListener();
            }
        }
    };

    public GravitySnapHelper(int gravity) {
        this(gravity, null);
    }

    /**
     * Accepts only the four exact edge constants; Gravity.LEFT, CENTER or a combination such as
     * START | TOP throws.
     */
    public GravitySnapHelper(int gravity, SnapListener callback) {
        if (gravity != Gravity.START && gravity != Gravity.END
                && gravity != Gravity.BOTTOM && gravity != Gravity.TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }
        this.gravity = gravity;
    }

    private SnapListener getSnapListener() {
        return null;
    }

    /**
     * Created from the first layout manager passed in and returned on every later call;
     * getVerticalHelper works the same way.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Signed gap between the view's decorated end and the padded end: a view ending at 520 with a
     * padded end at 500 gives 20. In RTL the call is redirected once to distanceToStart with the
     * flag set, and that flag stops the two methods from redirecting back and forth.
     */
    private int distanceToEnd(View targetView, OrientationHelper helper, boolean fromStart) {
        if (isRtl && !fromStart) {
            return distanceToStart(targetView, helper, true);
        }
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * Mirror of distanceToEnd measured from the start: a decorated start of 30 against a padded
     * start of 16 gives 14.
     */
    private int distanceToStart(View targetView, OrientationHelper helper, boolean fromEnd) {
        if (isRtl && !fromEnd) {
            return distanceToEnd(targetView, helper, true);
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View findEndView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int lastChild = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // -1 means no item is visible, as with an empty list, so there is nothing to snap to.
            if (lastChild == -1) {
                return null;
            }
            View child = layoutManager.findViewByPosition(lastChild);
            float visibleness;
            // Visible fraction of the last child: in RTL its decorated end, otherwise total space
            // minus its decorated start, over its size; total 1000, start 940 and size 100 gives
            // 0.6.
            if (isRtl) {
                visibleness = helper.getDecoratedEnd(child) / (float) helper.getDecoratedMeasurement(child);
            } else {
                visibleness = (helper.getTotalSpace() - helper.getDecoratedStart(child)) / (float) helper.getDecoratedMeasurement(child);
            }
            // The visible part is taken as a fraction of the child's size: 30 of 100 gives 0.3,
            // which fails the 0.5 test, so the neighbour at lastChild - 1 is used.
            boolean halfVisible = visibleness > 0.5f;
            // When findFirstCompletelyVisibleItemPosition returns 0, no view is returned at all, however visible the child is.
            boolean lastView = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;

            if (halfVisible && !lastView) {
                return child;
            } else if (lastView) {
                return null;
            } else {
                return layoutManager.findViewByPosition(lastChild - 1);
            }
        }
        return null;
    }

    /**
     * Mirror of findEndView for START or TOP: it uses the first visible position and falls back to
     * firstChild + 1.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (firstChild == -1) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstChild);

            float visibleness;
            if (isRtl) {
                visibleness = (helper.getTotalSpace() - helper.getDecoratedStart(child)) / (float) helper.getDecoratedMeasurement(child);
            } else {
                // Example: a decorated end of 40 on an 80-pixel item gives exactly 0.5, which is
                // not above 0.5, so the next item is picked.
                visibleness = helper.getDecoratedEnd(child) / (float) helper.getDecoratedMeasurement(child);
            }
            boolean halfVisible = visibleness > 0.5f;
            // When findLastCompletelyVisibleItemPosition equals the item count minus one, no view is returned, whatever the
            // visibleness.
            boolean lastView = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

            if (halfVisible && !lastView) {
                return child;
            } else if (lastView) {
                return null;
            } else {
                return layoutManager.findViewByPosition(firstChild + 1);
            }
        }
        return null;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // The layout direction is read only for START and END, and only here, so isRtl keeps its
        // value until attachToRecyclerView runs again.
        if (recyclerView != null && (gravity == Gravity.START || gravity == Gravity.END)) {
            isRtl = recyclerView.getContext()
                    .getResources()
                    .getConfiguration()
                    .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        // An axis the layout manager reports as not scrollable gets 0. START measures with
        // distanceToStart and TOP does the same on the vertical axis; every other gravity uses
        // distanceToEnd.
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                // Passing false lets distanceToStart switch to the end measure in RTL layouts.
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            } else {
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Dispatches on gravity to findStartView or findEndView with the matching axis helper; a
     * layout manager that is not a LinearLayoutManager gets null, so no snap happens.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View targetView = null;

        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                targetView = findStartView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                targetView = findEndView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                targetView = findStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                targetView = findEndView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }

        snapPending = targetView != null;
        return targetView;

    }

    public interface SnapListener {
    }
}
