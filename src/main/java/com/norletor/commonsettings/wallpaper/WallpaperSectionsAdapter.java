/*
 * Outer RecyclerView adapter in which each row is a SectionedRecyclerView bound to one
 * WallpaperAdapter; at bind time it registers itself as the item listener of every inner adapter,
 * so all clicks funnel through here and are reported onward to a WallpaperAdapterListener.
 * selectionMode and selectedType record whether multi-select is on and which section owns it.
 * Deletion is two-step: snapshotSelection backs up the section's URIs and pulls out the selected
 * ones, then either commitRemovals sends them or restorePendingUris puts the backup back. Touching
 * a section outside its items ends selection mode.
 */
package com.norletor.commonsettings.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonsettings.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class WallpaperSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WallpaperAdapter.SelectionListener {

  // if this is null, then no items are selected. The selected item's type is stored here
  private WallpaperSection selectedType;
  /**
   * List order is row order; onBindViewHolder indexes it by adapter position.
   */
  private List<WallpaperAdapter> sections;
  /**
   * Copied from the inflated section layout in onCreateViewHolder and reapplied on every bind,
   * because bind overrides the top or bottom padding for the first and last rows.
   */
  private int paddingLeft, paddingRight, paddingTop, paddingBottom;
  private int firstPaddingTop, lastPaddingBottom;
  private WallpaperAdapterListener listener;
  /**
   * Backup of the selected section's full URI list taken by snapshotSelection; null when no
   * snapshot exists.
   */
  private List<Uri> pendingUris = null;
  private Set<Uri> pendingRemovals = null;
  private boolean selectionMode = false;
  /**
   * One listener instance shared by all rows.
   */
  private SectionedRecyclerView.SectionTouchListener sectionTouchListener = () -> onSectionTouch();

  WallpaperSectionsAdapter(List<WallpaperAdapter> sections, WallpaperAdapterListener listener) {
    this.sections = sections;
    this.listener = listener;

  }

  /**
   * Other sections lose their selection and current path, then the item in the touched section is
   * matched by its last path segment before the listener hears of it.
   */
  private void onSingleSelect(Uri uri, String currentPath, WallpaperSection section) {
    // just clear the selection in adapters other than the one just selected
    for (WallpaperAdapter wa : sections) {
      if (wa.getSection() != section) {
        wa.clearSelection();
        wa.clearCurrentPath();
        wa.refresh();
      }
    }
    selectByName(section, currentPath);
    listener.onSingleSelected(uri);
  }

  private void onCountChanged(int itemCount, int selectedCount) {
    // Only a section that is completely empty, with zero items and zero selected, forces selection
    // mode off for all sections.
    if (itemCount == selectedCount && itemCount == 0) {
      // Nothing to show at all, bail.
      setSelectionModeFor(false, null);
    }
    listener.onSelectionCountChanged(itemCount, selectedCount);
  }

  private void onSectionTouch() {
    // leave selection mode and clear the selection in all sections
    if (selectionMode) {
      setSelectionModeFor(false, null);
      listener.onEditModeChanged(false);
    }
  }

  @Nullable
  private WallpaperAdapter findSection(WallpaperSection section) {
    for (WallpaperAdapter wa : sections) {
      if (wa.getSection() == section) {
        return wa;
      }
    }
    return null;
  }

  /**
   * A false result from addSelectedUri leads to deselecting the URI instead, so a second tap on
   * the same item undoes the first, and the new counts are reported.
   */
  private void toggleUri(Uri uri, WallpaperSection section) {
    final WallpaperAdapter adapter = findSection(section);
    if (adapter != null) {
      if (!adapter.addSelectedUri(uri)) {
        adapter.deselectUri(uri);
      }
      adapter.refresh();
      listener.onSelectionCountChanged(adapter.getItemCount(), adapter.getSelectedCount());
    }
  }

  /**
   * Removes the URI from its section and from the selection, rebinds all rows, and reports counts
   * through onCountChanged, which ends selection mode if the section is now empty.
   */
  private void selectLongPressed(Uri uri, WallpaperSection section) {
    final WallpaperAdapter adapter = findSection(section);
    if (adapter != null) {
      adapter.removeUri(uri);
      adapter.deselectUri(uri);
      adapter.refresh();
      notifyDataSetChanged();
      onCountChanged(adapter.getItemCount(), adapter.getSelectedCount());
      listener.onLongPressSelected(uri);
    }
  }

  public void setUris(WallpaperSection section, List<Uri> uris) {
    // An empty list is ignored, so this cannot empty a section; clearSection does that.
    if (uris.isEmpty()) {
      // no change.
      return;
    }
    final WallpaperAdapter adapter = findSection(section);
    if (adapter != null) {
      adapter.setUris(uris);

      notifyDataSetChanged();
    }
  }

  public void addUri(WallpaperSection section, Uri uri) {
    final WallpaperAdapter adapter = findSection(section);
    if (adapter != null) {
      adapter.addUri(uri);
    }
  }

  /**
   * Only the first item whose last path segment equals leafName is selected; with no match nothing
   * changes.
   */
  public void selectByName(WallpaperSection section, String leafName) {
    for (WallpaperAdapter adapter : sections) {
      if (adapter.getSection() != section) {
        continue;
      }

      List<Uri> uris = adapter.getUris();
      for (int i = 0; i < adapter.getItemCount(); i++) {
        String lastPathSegment = uris.get(i).getLastPathSegment();
        if (leafName.equals(lastPathSegment)) {
          adapter.selectPosition(i);
          return; // found
        }
      }
    }
  }

  /**
   * Does nothing unless a section owns the selection and removals are pending; pendingRemovals is
   * cleared after sending, so a second call sends nothing.
   */
  public void commitRemovals() {
    // send deletions
    WallpaperAdapter adapter = findSection(selectedType);
    if (adapter != null && pendingRemovals != null && pendingRemovals.size() > 0) {
      listener.onRemovalsCommitted(pendingRemovals);
      pendingRemovals = null;
    }
  }

  public int getSelectedCount() {
    WallpaperAdapter adapter = findSection(selectedType);
    return (adapter == null) ? 0 : adapter.getSelectedCount();
  }

  /**
   * The backup must be copied before removeSelected runs, otherwise it would no longer hold the
   * removed items.
   */
  public void snapshotSelection() {
    WallpaperAdapter adapter = findSection(selectedType);
    if (adapter != null) {
      pendingUris = new ArrayList<>(adapter.getUris()); // backup of all items, so they can be restored
      // Now, remove the selected items and keep them for committing.
      pendingRemovals = adapter.removeSelected();
      notifyDataSetChanged();
    } else {
      pendingUris = null;
      pendingRemovals = null;
    }
  }

  public void resetSection() {
    WallpaperAdapter adapter = findSection(selectedType);
    if (adapter != null) {
      adapter.clearSelection();
      adapter.refresh();
      listener.onSelectionCountChanged(adapter.getItemCount(), adapter.getSelectedCount());
    }
  }

  public void clearSection(WallpaperSection section) {
    final WallpaperAdapter adapter = findSection(section);
    if (adapter != null) {
      adapter.clearAll();
      notifyDataSetChanged();
    }
  }

  public void selectAll() {
    WallpaperAdapter adapter = findSection(selectedType);
    if (adapter != null) {
      adapter.selectAll();
      adapter.refresh();
      listener.onSelectionCountChanged(adapter.getItemCount(), adapter.getSelectedCount());
    }
  }

  /**
   * Applies the mode to whichever section currently owns the selection, or to all sections when
   * none does.
   */
  public void setSelectionMode(boolean selectMode) {
    // If selecting; sections should be unselectable.
    // If de-selecting; all sections should become selectable but have no items selected
    setSelectionModeFor(selectMode, selectedType);
  }

  // With a type, only that section switches its multi-select mode; the others stay out of it and
  // are unselectable while it is on.
  public void setSelectionModeFor(boolean selected, final WallpaperSection type) {
    // First, set the selection mode
    selectionMode = selected;
    // Then store which items are concerned
    selectedType = type;
    // With no owning section every section is reset: for example, setSelectionModeFor(false, null)
    // makes all sections selectable, none multi-select, clears their selections and reports each
    // section's counts.
    if (type == null) {
      // set to no selected items
      for (WallpaperAdapter wa : sections) {
        wa.setSelectable(!selected);
        wa.setMultiSelectMode(selected);
        wa.clearSelection();
        wa.refresh();
        listener.onSelectionCountChanged(wa.getItemCount(), wa.getSelectedCount());
      }
    } else {
      // With an owning section existing selections are kept; only that section's multi-select flag
      // follows the mode, and the others become unselectable while it is on.
      for (WallpaperAdapter wa : sections) {
        if (wa.getSection() == type) {
          wa.setMultiSelectMode(selected);
        } else {
          wa.setSelectable(!selected);
          wa.setMultiSelectMode(false);
        }
        wa.refresh();
      }
    }
    listener.onEditModeChanged(selected);
  }

  /**
   * pendingUris is not cleared here, so repeated calls restore the same backup into the section
   * that owns the selection.
   */
  public void restorePendingUris() {
    if (pendingUris == null) {
      // nothing saved. Likely this was not an aborted transaction.
      return;
    }
    WallpaperAdapter adapter = findSection(selectedType);
    if (adapter == null) {
      return; // no selected no change
    }
    adapter.setUris(pendingUris);
    notifyDataSetChanged();
  }

  // Callbacks

  @Override
  public void onItemClick(int position,
                          boolean multiSelect,
                          Uri uri, String currentPath, WallpaperSection section) {
    // Outside selection mode a click is a single select; in selection mode the multiSelect flag
    // removes the item, otherwise its selection is toggled.
    if (!selectionMode) {
      // there could be many areas with this item selected. Need to
      // clear these areas - except the one selected
      onSingleSelect(uri, currentPath, section);
    } else if (multiSelect) {
      selectLongPressed(uri, section);
    } else {
      toggleUri(uri, section);
    }
  }

  @Override
  public void onItemLongClick(boolean selectMode,
                              int position,
                              Uri uri, WallpaperSection section) {
    // Only sections that allow deletion react; the mode is switched for that section first, so the
    // long-pressed item is toggled while multi-select is already on.
    if (section.allowsDelete) {
      setSelectionModeFor(selectMode, section);
      toggleUri(uri, section);
    }
  }

  // RecyclerView.Adapter

  @Override
  public int getItemCount() {
    return sections.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    SectionedRecyclerView sectionView = (SectionedRecyclerView) holder.itemView;
    WallpaperAdapter adapter = sections.get(position);
    sectionView.bindAdapter(adapter);
    sectionView.setSectionTouchListener(sectionTouchListener);
    // Refreshes the inner adapter after binding so a recycled row shows the newly bound section's
    // items.
    adapter.notifyDataSetChanged();
    // With a single section, position 0 matches first, so that row gets firstPaddingTop but the
    // normal bottom padding rather than lastPaddingBottom.
    if (position == 0) {
      sectionView.setPadding(paddingLeft, firstPaddingTop, paddingRight, paddingBottom);
    } else if (position == sections.size() - 1) {
      sectionView.setPadding(paddingLeft, paddingTop, paddingRight, lastPaddingBottom);
    } else {
      sectionView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    // Receive the item clicks of the section
    adapter.setListener(this);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final Context context = parent.getContext();

    View sectionView = LayoutInflater.from(context)
        .inflate(R.layout.section_recycler_view, parent, false);
    Resources res = context.getResources();
    // Each inflation overwrites these fields; every row uses the same layout, so the values stay
    // the same.
    paddingLeft = sectionView.getPaddingLeft();
    paddingRight = sectionView.getPaddingRight();
    paddingTop = sectionView.getPaddingTop();
    paddingBottom = sectionView.getPaddingBottom();
    firstPaddingTop = res.getDimensionPixelOffset(R.dimen.first_section_padding_top);
    lastPaddingBottom = res.getDimensionPixelOffset(R.dimen.last_section_padding_bottom);
    return new RecyclerView.ViewHolder(sectionView) {
    };
  }

  /**
   * Receives the aggregated selection, removal and mode events produced by this adapter.
   */
  interface WallpaperAdapterListener {

    void onEditModeChanged(boolean enabled);

    void onSelectionCountChanged(int count, int selectedCount);

    void onRemovalsCommitted(Set<Uri> uris);

    void onSingleSelected(Uri uri);

    void onLongPressSelected(Uri uri);
  }


}
