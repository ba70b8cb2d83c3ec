/*
 * Shows a vertical list of floor buttons and passes taps to one OnFloorSelectionChangedListener.
 * The list order is the reverse of Floor's natural order. Callers ask to show or hide the control,
 * and zoomLevelChanged stores the map zoom; the control only appears at zoom 17 or more, and
 * zoomLevelChanged also requires at least one floor. Fades share animationListener, which reads
 * the shown flag to pick the final visibility. A global layout listener shows the edge gradients
 * whenever the rows are taller than the list.
 */
package com.quadarix.mapssdk;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MPDefaultFloorSelector extends FrameLayout implements FloorSelectorInterface
{
    private List<Floor>                              floors;
    private FloorButtonAdapter                       adapter;
    private ListView                                 listView;
    ImageView                                        topGradient;
    ImageView                                        bottomGradient;
    /**
     * Read by animationListener when a fade ends: false means the fade was a hide, so the view
     * ends INVISIBLE.
     */
    boolean                                          shown;
    OnFloorSelectionChangedListener                  floorSelectionListener;

    /**
     * Last zoom passed to zoomLevelChanged; it starts at 0, so the selector stays hidden until a
     * zoom of 17 or more arrives.
     */
    private float                                    zoomLevel=0;
    /**
     * Forwards selection events from the adapter; they are dropped while no listener is set.
     */
    private FloorSelectorAdapterListener             adapterListener = new FloorSelectorAdapterListener() {
        public final void onFloorSelectionChanged(Floor floor) {
            if (MPDefaultFloorSelector.this.floorSelectionListener != null) {
                MPDefaultFloorSelector.this.floorSelectionListener.onFloorSelectionChanged(floor);
            }

        }
    };
    /**
     * Runs after every layout pass of the list, when row heights are known, and shows both
     * gradients only while the rows overflow.
     */
    private ViewTreeObserver.OnGlobalLayoutListener  layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            MPDefaultFloorSelector.this.topGradient.setVisibility(MPDefaultFloorSelector.this.isListOverflowing() ? View.VISIBLE : View.INVISIBLE);
            MPDefaultFloorSelector.this.bottomGradient.setVisibility(!MPDefaultFloorSelector.this.isListOverflowing() ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private Animator.AnimatorListener                animationListener = new Animator.AnimatorListener() {
        // Makes the view VISIBLE before a fade-in, since the hidden state is INVISIBLE at alpha 0.
        public final void onAnimationStart(Animator animation) {
            if (MPDefaultFloorSelector.this.getVisibility() != VISIBLE) {
                MPDefaultFloorSelector.this.setVisibility(VISIBLE);
            }

        }

        public final void onAnimationEnd(Animator animation) {
            if (!MPDefaultFloorSelector.this.shown) {
                MPDefaultFloorSelector.this.setVisibility(INVISIBLE);
            }
        }

        public final void onAnimationCancel(Animator animation) {
        }

        public final void onAnimationRepeat(Animator animation) {
        }
    };


    MPDefaultFloorSelector(Context context) {
        super(context);
        // Inflates into this frame, so the list and gradient views looked up below are its
        // children.
        this.inflate(this.getContext(), R.layout.misdk_control_floor_selector, this);
        this.floors = new ArrayList();
        this.listView = (ListView)this.findViewById(R.id.misdk_floor_selector_list);
        this.bottomGradient = (ImageView)this.findViewById(R.id.misdk_bottom_gradient);
        this.topGradient = (ImageView)this.findViewById(R.id.misdk_top_gradient);
        this.adapter = new FloorButtonAdapter(this.getContext(), R.layout.misdk_control_floor_selector_button);
        this.adapter.listener = this.adapterListener;
        this.listView.setAdapter(this.adapter);
        this.listView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.listView.setOnItemClickListener(itemClickListener);
        // Starts hidden and fully transparent, so the first show fades in from 0.
        this.setVisibility(INVISIBLE);
        this.setAlpha(0.0F);
    }

    public boolean isAutoFloorChangeEnabled()
    {
        return true;
    }

    public void setOnFloorSelectionChangedListener(OnFloorSelectionChangedListener listener)
    {
        this.floorSelectionListener = listener;
    }

    public View getView()
    {
        return this;
    }

    public void setList(List<Floor> items) {
        if (items == null) {
           return;
        } else {
            // Copies the items rather than keeping the caller's list; a null list is ignored and
            // keeps the current floors.
            this.floors.clear();
            this.floors.addAll(items);
            // Sorting with Floor.compareTo and then reversing puts the floor that compares
            // greatest in the top row.
            Collections.sort(this.floors, Floor::compareTo);
            Collections.reverse(this.floors);
            // adapter.items mirrors floors in the same order, so list position i and floors.get(i)
            // are the same floor; the click handler depends on this.
            this.adapter.items.clear();
            this.adapter.items.addAll(this.floors);
            this.adapter.notifyDataSetChanged();
        }
    }

    private boolean isZoomedIn()
    {
        // Example: zoom 16.9 keeps the control hidden, 17.0 allows it.
        return zoomLevel >= 17.0f;
    }

    public void show(boolean show, boolean animate)
    {
        // A request to show is turned into a hide below zoom 17.
        shown = show && isZoomedIn();

        float alpha = getAlpha();
        // When already shown at alpha 1 nothing happens, so repeated calls do not restart the
        // fade.
        if ( shown && alpha < 1 )
        {
            if (animate) {
                animate().alpha(1.0F).setDuration(500L).setListener(animationListener).start();
            } else {
                setVisibility(View.VISIBLE);
                setAlpha(1.0F);
            }
            // Puts back the real click handler that the hide branch swaps out.
            listView.setOnItemClickListener(itemClickListener);
        } else
            if ( !shown )
        {
            // A view at alpha 0.1 or less is hidden at once instead of faded.
            if (animate && alpha > 0.1F) {
                animate().alpha(0.0F).setDuration(500L).setListener(animationListener).start();
            } else {
                setVisibility(View.INVISIBLE);
                setAlpha(0.0F);
            }
            // A no-op listener ignores taps on rows while the control is hidden or fading out.
            listView.setOnItemClickListener((p,v,pos,id) -> {});
        }
    }

    public void setSelectedFloor(Floor activeFloor)
    {
        // Floors are matched by z-index, not by object identity, so a Floor from another source
        // still selects its row.
        int zIndex = activeFloor.getZIndex();
        int size = this.adapter.items.size();

        Floor floor;
        for(int i = 0; i < size; ++i) {
            floor = this.adapter.items.get(i);
            if (floor.getZIndex() == zIndex) {
                adapter.setSelectedIndex(i);
                break;
            }
        }

        // Scrolling is only needed when not every row fits.
        if (!this.isListOverflowing()) {
            return;
        }

        int floorIndex = -1;

        for(int i = 0; i < this.floors.size(); ++i) {
            floor = this.floors.get(i);
            if (floor.getZIndex() == activeFloor.getZIndex()) {
                floorIndex = i;
                break;
            }
        }

        this.listView.smoothScrollToPosition(floorIndex);
    }

    public void setSelectedFloorByZIndex(int zIndex) {
        if (this.floors != null && !this.floors.isEmpty()) {
            for (Floor floor : this.floors) {
                if (floor.getZIndex() == zIndex) {
                    this.setSelectedFloor(floor);
                    return;
                }
            }
        }
    }

    public void zoomLevelChanged(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        // Example: zoom 18 with floors loaded fades in; zoom 16, or an empty floor list, fades
        // out.
        this.show(isZoomedIn() && !this.floors.isEmpty(), true);
    }

    public void setUserPositionFloor(int zIndex) {
        // Stores the user's floor z-index on the adapter and redraws the rows so it is applied.
        this.adapter.userZIndex = zIndex;
        this.adapter.notifyDataSetChanged();
    }

    boolean isListOverflowing() {
        // Treats every row as tall as the first visible child. Example: 48 px rows and 5 floors
        // need 240 px, so a 200 px list overflows. With no child yet, as before the first layout,
        // the list does not count as overflowing.
        View firstChild = this.listView.getChildAt(0);
        return firstChild != null && firstChild.getHeight() * this.floors.size() > this.listView.getHeight();
    }


    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
            // pos indexes floors directly because adapter.items keeps the same order.
            MPDefaultFloorSelector.this.floorSelectionListener.onFloorSelectionChanged(MPDefaultFloorSelector.this.floors.get(pos));
            MPDefaultFloorSelector.this.adapter.setSelectedIndex(pos);
        }
    };
}
