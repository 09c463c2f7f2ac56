/*
 * Feeds one wallpaper section's list of image URIs to a grid and tracks two kinds of selection: a
 * single current item matched by URI path, and a set of URIs used in multi-select mode. Bound
 * holders get click, long-click and action callbacks only while the adapter is selectable. These
 * callbacks update the current path and pass the position, URI and section to a weakly held
 * SelectionListener. Callers change the list through setUris, addUri, removeUri and
 * removeSelected; only addUri refreshes the grid itself, so the other methods need refresh() or
 * another notification afterwards.
 */
package com.norletor.commonsettings.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonsettings.R;
import com.squareup.picasso.Picasso;

import app.settings.ui.AccessibilityIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class WallpaperAdapter extends RecyclerView.Adapter<WallpaperViewHolder> {
    /**
     * The list passed in is kept as given and mutated in place, so the caller's list changes along
     * with it.
     */
    private final List<Uri> uris;
    private final WallpaperSection section;
    private WeakReference<SelectionListener> listener;
    private Context context;
    private int selectedPosition = -1;
    private boolean selectable = true;
    private boolean multiSelectMode = false;
    private final Set<Uri> selectedUris = new HashSet<>();
    /**
     * Path of the single current item; outside multi-select mode, rows whose URI path equals it
     * are highlighted.
     */
    private String currentPath = null;

    interface SelectionListener {
        void onItemClick(int position, boolean shouldDeselect, Uri uri, String current, WallpaperSection section);
        void onItemLongClick(boolean shouldSelect, int position, Uri uri, WallpaperSection section);
    }

    WallpaperAdapter(WallpaperSection section, List<Uri> uris) {
        this.section = section;
        this.uris = uris;
    }

    /**
     * Returns early on an empty list, before indexing. Outside multi-select mode the clicked item
     * becomes current. If the listener has been collected, the method returns before the highlight
     * moves; if no listener was ever set, the highlight still moves.
     */
    private void notifyItemClick(boolean shouldDeselect, int position) {
        if (uris.isEmpty()) {
            return;
        }
        Uri uri = uris.get(position);
        if (!multiSelectMode) {
            currentPath = uri.getPath();
        }
        if (listener != null) {
            SelectionListener listener = this.listener.get();
            if (listener == null) {
                return;
            }
            listener.onItemClick(position, shouldDeselect, uri, currentPath, section);
        }
        updateSelectedPosition(position);
    }

    private void notifyItemLongClick(boolean shouldSelect, int position) {
        if (listener != null) {
            SelectionListener listener = this.listener.get();
            if (listener == null) {
                return;
            }
            listener.onItemLongClick(shouldSelect,
                    position,
                    uris.get(position),
                    section);
        }
    }

    /**
     * Rebinds both the new and the previous row so the highlight moves; going from 2 to 5 notifies
     * 5, then 2, then stores 5, while the initial -1 is skipped.
     */
    private void updateSelectedPosition(int position) {
        if (position >= 0) {
            notifyItemChanged(position);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
    }

    void setUris(List<Uri> uris) {
        this.uris.clear();
        this.uris.addAll(uris);
    }

    void addUri(Uri uri) {
        if (uris.contains(uri)) {
            return;
        }
        // New items go to the front, and Picasso's cached image for the URI is invalidated so the
        // image is fetched again.
        uris.add(0, uri);
        Picasso.get().invalidate(uri);
        refresh();
    }

    public boolean addSelectedUri(Uri selectedUri) {
        return selectedUris.add(selectedUri);
    }

    public void clearSelection() {
        selectedUris.clear();
    }

    public void clearCurrentPath() {
        currentPath = null;
    }

    List<Uri> getUris() {
        return uris;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is reused only for the same
        // position.
        return position;
    }

    public WallpaperSection getSection() {
        return section;
    }

    int getSubtitleRes() {
        return section.subtitleRes;
    }
    int getTitleRes() {
        return section.titleRes;
    }

    public int getSelectedCount() {
        return selectedUris.size();
    }

    boolean isEmpty() {
        return uris.size() == 0;
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder vh, int position) {
        if (uris.isEmpty()) {
            return;
        }
        Uri item = uris.get(position);
        vh.clearClickListeners();
        vh.loadImage(item);
        vh.setDimmed(!selectable);
        AccessibilityIds.setAccessibilityIdByName(context, vh.itemView, "wp_bg_" + position);
        if (multiSelectMode) {
            vh.setSelectedHighlight(selectedUris.contains(item));
        } else {
            vh.setSelectedHighlight(TextUtils.equals(item.getPath(), currentPath));
        }
        if (selectable) {
            // The holder passes back the bound position: a plain click asks for no deselect, an
            // action click asks for a deselect, and a long click asks to select.
            vh.setClickListener(new WallpaperViewHolder.ItemClickListener(position) {
                @Override
                void onItemLongClick(int position) {
                    notifyItemLongClick(/* shouldSelect=*/true, position);
                }

                @Override
                void onItemClick(int position) {
                    notifyItemClick(/* shouldDeselect=*/false, position);
                }

                @Override
                void onActionClick(int position) {
                    notifyItemClick(/* shouldDeselect=*/true, position);
                }
            });
        }
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for the accessibility ids set in onBindViewHolder, so
        // binding relies on a holder having been created first.
        context = parent.getContext();
        return new WallpaperViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_wallpaper_2, parent, false));
    }

    void clearAll() {
        selectedUris.clear();
        uris.clear();
    }

    void removeUri(Uri uri) {
        for (int i = 0; i < uris.size(); i++) {
            if (uris.get(i).equals(uri)) {
                uris.remove(uri);
                return;
            }
        }
    }

    public void deselectUri(Uri uri) {
        selectedUris.remove(uri);
    }

    public Set<Uri> removeSelected() {
        // Returns a copy of the selection taken before clearing; a selected URI that is not in the
        // list is still reported as removed.
        Set<Uri> removedUris = new HashSet<>(selectedUris);
        List<Uri> allUris = new ArrayList<Uri>(selectedUris);
        uris.removeAll(allUris);
        selectedUris.clear();
        return removedUris;
    }

    boolean selectAll() {
        // False on an empty list or when every URI was already selected, because addAll reports
        // whether the set grew.
        return !uris.isEmpty() && selectedUris.addAll(uris);
    }

    void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }

    void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    void selectPosition(int position) {
        if (uris.isEmpty()) {
            return;
        }
        currentPath = (uris.get(position)).getPath();
        updateSelectedPosition(position);
    }

    void setListener(WallpaperAdapter.SelectionListener listener) {
        this.listener = new WeakReference(listener);
    }
}
