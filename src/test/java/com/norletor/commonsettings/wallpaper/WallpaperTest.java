package com.norletor.commonsettings.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonsettings.R;
import com.squareup.picasso.PicassoProvider;

import app.settings.ui.UsbStorageReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import storage.PathType;
import storage.RepositoryProvider;
import storage.StorageType;
import storage.WallpaperRepository;
import wallpaperapi.WallpaperApi;
import wallpaperapi.WallpaperListener;
import wallpaperapi.WallpaperType;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WallpaperRepository repository = RepositoryProvider.getRepository(app);
    private final List<String> events = new ArrayList<>();
    private File board;
    private WallpaperAdapter boardSection;
    private File usb;

    /** Records the host callbacks the fragment gets, in the fragment's words. */
    private final WallpaperAdapter2.WallpaperAdapterListener host = new WallpaperAdapter2.WallpaperAdapterListener() {
        public void onEditModeChanged(boolean enabled) { events.add("edit " + enabled); }
        public void onSelectionCountChanged(int count, int selectedCount) { events.add(count + "/" + selectedCount); }
        public void onRemovalsCommitted(Set<Uri> uris) { repository.deleteUris(uris); }
        public void onSingleSelected(Uri uri) { events.add("chosen " + uri.getLastPathSegment()); }
        public void onLongPressSelected(Uri uri) { }
    };

    @Before
    public void setUp() throws IOException {
        board = new File(repository.getPath(PathType.BOARD).getPath());
        usb = new File(app.getCacheDir(), "usb");
        board.mkdirs();
        usb.mkdirs();
        image(board, "b.png");
        image(board, "a.jpg");
        new File(board, "notes.txt").createNewFile();
    }

    private static Uri image(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void mount(File dir, boolean removable) {
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                dir.getName(), dir, dir.getName(), Process.myUserHandle(), "mounted").setIsRemovable(removable).build());
    }

    private WallpaperAdapter2 presenter() {
        return new WallpaperAdapter2(Arrays.asList(
                new WallpaperAdapter(WallpaperSection.USB_SECTION, repository.getItems(StorageType.USB)),
                boardSection = new WallpaperAdapter(WallpaperSection.BOARD_SECTION, repository.getItems(StorageType.BOARD))), host);
    }

    @Test
    public void repositoryListsImagesAsFileUrisAndDeletes() throws IOException {
        List<Uri> items = repository.getItems(StorageType.BOARD);
        assertEquals(Arrays.asList(Uri.fromFile(new File(board, "a.jpg")), Uri.fromFile(new File(board, "b.png"))), items);
        items.clear();
        assertEquals(2, repository.getItems(StorageType.BOARD).size());
        // MainActivity reads the chosen image through java.net.URL
        assertTrue(new URL(repository.getItems(StorageType.BOARD).get(0).toString()).openStream().read() >= 0);

        File internal = new File(app.getCacheDir(), "internal");
        internal.mkdirs();
        image(internal, "d.png");
        Uri onUsb = image(usb, "c.png");
        assertTrue(repository.getItems(StorageType.USB).isEmpty());
        mount(internal, false);
        mount(usb, true);
        assertEquals(Arrays.asList(onUsb), repository.getItems(StorageType.USB));

        repository.deleteUris(java.util.Collections.singleton(Uri.fromFile(new File(board, "a.jpg"))));
        assertFalse(new File(board, "a.jpg").exists());
        assertEquals(1, repository.getItems(StorageType.BOARD).size());
    }

    /** Host that, like MainActivity, is the wallpaper service's listener. */
    private static class Backdrop extends ContextWrapper implements WallpaperListener {
        Uri image, blur;
        Backdrop(Application app) { super(app); }
        public void onWallpaperChanged(Uri image, Uri blur) { this.image = image; this.blur = blur; }
    }

    @Test
    public void choosingAUsbImageSetsTheWallpaperSyncsItToTheBoardAndBlursIt() throws Exception {
        Uri onUsb = image(usb, "c.png");
        mount(usb, true);
        assertEquals(Uri.EMPTY, repository.getPath(PathType.ORIGINAL));
        Backdrop backdrop = new Backdrop(app);
        WallpaperApi.getInstance(backdrop).connect();
        List<Uri> synced = new ArrayList<>();
        WallpaperSyncObserver observer = new WallpaperSyncObserver(uri -> { synchronized (synced) { synced.add(uri); } });
        observer.register(app);

        WallpaperAdapter2 presenter = presenter();
        presenter.onItemClick(0, false, onUsb, onUsb.getPath(), WallpaperSection.USB_SECTION);
        assertEquals("chosen c.png", events.get(0));
        WallpaperApi.getInstance(app).setWallpaper(onUsb); // what MainActivity.onUriChanged hands on

        Uri copy = Uri.fromFile(new File(board, "c.png"));
        assertEquals(copy, repository.getPath(PathType.ORIGINAL));
        assertEquals(copy, backdrop.image);
        assertEquals(WallpaperApi.getInstance(app).getWallpaperUri(WallpaperType.BLURRED), backdrop.blur);
        assertTrue(new File(backdrop.blur.getPath()).length() > 0);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            synchronized (synced) { if (synced.contains(copy)) break; }
            Thread.sleep(50);
        }
        observer.unregister(app);
        assertTrue(synced.contains(copy));
    }

    @Test
    public void selectAllAndClearWithUndoThenCommit() {
        WallpaperAdapter2 presenter = presenter();
        Uri first = repository.getItems(StorageType.BOARD).get(0);
        presenter.onItemLongClick(true, 0, first, WallpaperSection.BOARD_SECTION);
        assertEquals(Arrays.asList("edit true", "2/1"), events);
        presenter.selectAll();
        assertEquals(2, presenter.getSelectedCount());

        // WallpaperFragment.onClear, then the banner's undo
        presenter.snapshotSelection();
        presenter.setSelectionMode(false);
        assertEquals(0, boardSection.getItemCount());
        presenter.restorePendingUris();
        presenter.setSelectionModeFor(false, null);
        assertEquals(2, boardSection.getItemCount());
        assertEquals(2, repository.getItems(StorageType.BOARD).size());

        // again, and the banner expires
        presenter.onItemLongClick(true, 0, first, WallpaperSection.BOARD_SECTION);
        presenter.selectAll();
        presenter.snapshotSelection();
        presenter.setSelectionMode(false);
        presenter.commitRemovals();
        assertTrue(repository.getItems(StorageType.BOARD).isEmpty());
    }

    @Test
    public void screenShowsBothGridsMarksTheCurrentOneAndReloadsUsbOnMount() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class); // as the device installs the manifest's providers
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_wallpaper_settings2_2, null);
        WallpaperRecyclerView list = root.findViewById(R.id.wallpaper_list_fragment);
        WallpaperDeleteContainer footer = root.findViewById(R.id.wallpaper_delete_footer);
        WallpaperAdapter2 presenter = presenter();
        presenter.selectByName(WallpaperSection.BOARD_SECTION, "b.png");
        list.setAdapter(presenter);
        UsbStorageReceiver receiver = new UsbStorageReceiver(add -> {
            if (add) {
                presenter.addUris(WallpaperSection.USB_SECTION, repository.getItems(StorageType.USB));
            } else {
                presenter.clearSectionListeners(WallpaperSection.USB_SECTION);
            }
        });
        receiver.register(app);
        layout(root);

        RecyclerView usbGrid = list.getChildAt(0).findViewById(R.id.recycler_section);
        RecyclerView boardGrid = list.getChildAt(1).findViewById(R.id.recycler_section);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.no_file_layout).getVisibility());
        assertEquals(2, boardGrid.getChildCount());
        assertEquals(null, boardGrid.getChildAt(0).findViewById(R.id.image_frame).getBackground());
        assertNotNull(boardGrid.getChildAt(1).findViewById(R.id.image_frame).getBackground());

        image(usb, "c.png");
        mount(usb, true);
        app.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_MOUNTED"));
        ShadowLooper.idleMainLooper();
        layout(root);
        assertEquals(1, usbGrid.getChildCount());
        usbGrid.getChildAt(0).performClick();
        assertEquals("chosen c.png", events.get(events.size() - 1));

        app.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_UNMOUNTED"));
        ShadowLooper.idleMainLooper();
        layout(root);
        assertEquals(0, usbGrid.getAdapter().getItemCount());

        // edit mode footer: select all through its button
        boardGrid.getChildAt(0).performLongClick();
        footer.setMultiSelectListener(new WallpaperDeleteContainer.MultiSelectListener() {
            public void onSelectAll() { presenter.selectAll(); footer.updateSelection(2, presenter.getSelectedCount()); }
            public void onDelete() { }
            public void onClear() { }
        });
        root.findViewById(R.id.button_select_all).performClick();
        assertEquals("Delete (2)", ((TextView) root.findViewById(R.id.button_delete_files)).getText().toString());
        assertFalse(root.findViewById(R.id.button_select_all).isEnabled());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1600, 1200);
    }
}
