/*
 * Settings screen that lists wallpapers in a USB section and a board section, both loaded from the
 * repository, and shows a multi-select footer in edit mode. WallpaperSectionsAdapter acts as the
 * presenter. The fragment passes it footer actions and section updates, and receives selection
 * counts, single picks, long presses and committed removals, which it turns into repository calls
 * or host-activity callbacks. Clearing shows an undo banner, and dismissing it either restores
 * pending URIs or commits the removals. Sync, USB and edit-mode receivers are registered in
 * onStart and unregistered in onStop, and posted work runs on a main-thread handler that onStop
 * empties.
 */
package com.norletor.commonsettings.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.commonsettings.MainActivity;
import com.norletor.commonsettings.R;

import app.settings.ui.UsbStorageReceiver;

import app.settings2.EditModeChangeListener;
import app.settings2.LayoutParamsChangeListener;
import app.settings2.SettingsPreferenceFragment;
import app.settings2.UriListener;

import banner.MessageBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import storage.PathType;
import storage.RepositoryProvider;
import storage.StorageType;
import storage.WallpaperRepository;
import com.norletor.commonsettings.wallpaper.WallpaperSyncObserver;

public class WallpaperFragment extends SettingsPreferenceFragment
        implements WallpaperSectionsAdapter.WallpaperAdapterListener,
        WallpaperSyncObserver.SyncListener, WallpaperDeleteContainer.MultiSelectListener {

    /**
     * Runs sync and USB updates on the main thread; onStop removes every pending task, including
     * delayed ones.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WallpaperRecyclerView wallpaperRecyclerView;
    private WallpaperDeleteContainer deleteContainer;

    private WallpaperSectionsAdapter presenter;
    private WallpaperSyncObserver syncObserver;
    private WallpaperRepository repository;

    private EditModeChangeListener editModeListener;
    private LayoutParamsChangeListener layoutListener;
    private UriListener wallpaperListener;
    private UsbStorageReceiver usbStorageReceiver;

    /**
     * The USB section is added before the board section, and the presenter receives them in that
     * order.
     */
    private List<WallpaperAdapter> buildSections() {
        WallpaperAdapter usbSection = new WallpaperAdapter(WallpaperSection.USB_SECTION, repository.getItems(StorageType.USB));
        WallpaperAdapter boardSection = new WallpaperAdapter(WallpaperSection.BOARD_SECTION, repository.getItems(StorageType.BOARD));
        List<WallpaperAdapter> sections = new ArrayList<>();
        sections.add(usbSection);
        sections.add(boardSection);
        return sections;
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
        // Edit mode lengthens the fading edge from 150 to 400 pixels and hides the scrollbar. The
        // footer listener is set only in edit mode, so outside it the footer buttons do nothing.
        wallpaperRecyclerView.setFadingEdgeLength(isEditMode ? 400 : 150);
        wallpaperRecyclerView.setVerticalScrollBarEnabled(!isEditMode);
        deleteContainer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        editModeListener.onEditModeChanged(isEditMode);
        deleteContainer.setMultiSelectListener(isEditMode ? this : null);
    }

    @Override
    public void onSelectAll() {
        presenter.selectAll();
    }

    @Override
    public void onSelectionCountChanged(int count, int selCount) {
        deleteContainer.updateSelection(count, selCount);
    }

    @Override
    public void onRemovalsCommitted(Set<Uri> uris) {
        repository.deleteUris(uris);
    }

    @Override
    public void onSingleSelected(Uri uri) {
        wallpaperListener.onUriChanged(uri);
    }

    @Override
    public void onDelete() {
        presenter.resetSection();
    }

    @Override
    public void onClear() {
        int selectedCount = presenter.getSelectedCount();
        String title = getResources().getQuantityString(R.plurals.restore_wallpaper_title, selectedCount, selectedCount);
        String message = getString(R.string.restore_wallpaper_description);

        // The banner padding is one grid unit plus the sidebar width, and just the grid unit under
        // lockdown; with 8 and 300 pixels that gives 308, or 8.
        int padding = getResources().getDimensionPixelOffset(R.dimen.grid_1) +
                ((MainActivity.lockdownActive) ? 0 : (int)getResources().getDimension(R.dimen.layout_persistent_sidebar_width));

        MessageBanner banner = MessageBanner.create(title, message, ContextCompat.getColor(getActivity(), R.color.wallpaper_banner_background_gray), padding);
        // Snapshotted before selection mode is switched off below; the banner's dismissal later
        // either restores pending URIs or commits removals.
        presenter.snapshotSelection();
        // Dismissal reports whether undo was chosen, and exitEditMode uses that to restore or
        // commit.
        banner.show(getActivity(), new MessageBanner.MessageBannerListener() {
                    @Override
                    public void onMessageBannerDismissed(boolean undo) {
                        exitEditMode(undo);
                    }
                }, 5000);

        // Edit mode ends at once, without waiting for the banner; exitEditMode switches it off
        // again on dismissal.
        presenter.setSelectionMode(false);
        onEditModeChanged(false);
    }

    private void exitEditMode(boolean undoClear) {
        onEditModeChanged(false);
        if (undoClear) {
            presenter.restorePendingUris();
        } else {
            presenter.commitRemovals();
        }
        presenter.setSelectionModeFor(false, null);
    }

    @Override
    public void onSyncWallpaper(Uri wallpaperUri) {
        // Posted to the main handler so the presenter is changed only on the main thread.
        mainHandler.post(() -> addBoardWallpaper(wallpaperUri));
    }

    private void addBoardWallpaper(Uri uri) {
        presenter.addUri(WallpaperSection.BOARD_SECTION, uri);
    }

    @Override
    public void onLongPressSelected(Uri uri) {
        repository.setWallpaper(uri);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement all three interfaces; a failed cast is rethrown with a
        // message that names them.
        try {
            editModeListener = (EditModeChangeListener) activity;
            layoutListener = (LayoutParamsChangeListener) activity;
            wallpaperListener = (UriListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement EditModeChangeListener, LayoutParamsChangeListener and WallpaperChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = RepositoryProvider.getRepository(getActivity());
        syncObserver = new WallpaperSyncObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with restoreContentFrame in onDestroyView.
        layoutListener.expandContentFrame();
        return inflater.inflate(R.layout.fragment_wallpaper_settings2_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wallpaperRecyclerView = view.findViewById(R.id.wallpaper_list_fragment);
        deleteContainer = view.findViewById(R.id.wallpaper_delete_footer);

        ViewCompat.setElevation(wallpaperRecyclerView, 0f);
        ViewCompat.setElevation(deleteContainer, 1f);
        ((ConstraintLayout)view).bringChildToFront(deleteContainer);
        // The board item named like the stored original path is preselected.
        String filename = repository.getPath(PathType.ORIGINAL).getLastPathSegment();
        presenter = new WallpaperSectionsAdapter(buildSections(), this);
        // getLastPathSegment gives null for a path with no segments, and then no item is
        // preselected.
        if (filename != null) {
            presenter.selectByName(WallpaperSection.BOARD_SECTION, filename);
        }
        wallpaperRecyclerView.setAdapter(presenter);
        // USB attach or detach events reload or clear the USB section after a 750 ms delay.
        usbStorageReceiver = new UsbStorageReceiver(this::scheduleUsbUpdate);
    }

    private final BroadcastReceiver editModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any edit-mode-changed local broadcast turns selection mode off, whatever the intent
            // carries.
            presenter.setSelectionModeFor(false, null);
        }
    };

    @Override
    public void onDestroyView() {
        layoutListener.restoreContentFrame();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Host references are dropped so the detached fragment no longer holds the activity.
        editModeListener = null;
        layoutListener = null;
        wallpaperListener = null;
        super.onDetach();
    }

    /**
     * An empty list clears the section instead of setting an empty list of URIs.
     */
    private void onUsbListLoaded(List<Uri> usbList) {
        if (usbList.isEmpty()) {
            presenter.clearSection(WallpaperSection.USB_SECTION);
        } else {
            presenter.setUris(WallpaperSection.USB_SECTION, usbList);
        }
    }

    private void updateUsbSection(boolean add) {
        if (add) {
            List<Uri> usbFiles = repository.getItems(StorageType.USB);
            presenter.setUris(WallpaperSection.USB_SECTION, usbFiles);
        } else {
            presenter.clearSection(WallpaperSection.USB_SECTION);
        }
    }

    private void scheduleUsbUpdate(boolean add) {
        mainHandler.postDelayed(() -> updateUsbSection(add), 750);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The USB list is read at once on start, and applying it is posted to the handler.
        List<Uri> usbFiles = RepositoryProvider.getRepository(getActivity()).getItems(StorageType.USB);
        mainHandler.post(() -> onUsbListLoaded(usbFiles));
         syncObserver.register(getActivity());
         usbStorageReceiver.register(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                editModeReceiver, new IntentFilter("com.norletor.commonsettings.ACTION_EDITMODE_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        mainHandler.removeCallbacksAndMessages(null);
        syncObserver.unregister(getActivity());
        usbStorageReceiver.unregister(getActivity());
        // Leaving the screen also ends selection mode, so the fragment restarts out of edit mode.
        presenter.setSelectionModeFor(false, null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(editModeReceiver);
    }
}
