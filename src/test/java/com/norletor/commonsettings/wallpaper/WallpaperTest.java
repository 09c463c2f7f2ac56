/*
 * Tests the wallpaper repository, the sectioned adapters that list USB and board images, and the
 * path from choosing an image to the wallpaper service. setUp puts two PNG-encoded images and a
 * text file in the repository's board directory. It also creates a usb directory in the cache,
 * which counts as USB storage only after mount registers it as a removable volume. The host
 * listener records adapter callbacks as short strings in events, except removals, which it passes
 * straight to the repository.
 */
package com.norletor.commonsettings.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.FrameLayout;

import com.norletor.commonsettings.R;
import com.squareup.picasso.PicassoProvider;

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
    /**
     * JUnit creates a new instance for each test, so each test gets its own events list and
     * directories.
     */
    private final WallpaperRepository repository = RepositoryProvider.getRepository(app);
    private final List<String> events = new ArrayList<>();
    private File board;
    private File usb;

    /** Records the host callbacks the fragment gets, in the fragment's words. */
    private final WallpaperSectionsAdapter.WallpaperAdapterListener host = new WallpaperSectionsAdapter.WallpaperAdapterListener() {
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
        // Both images hold PNG data whatever their extension. The repository lists them as a.jpg
        // then b.png and leaves out notes.txt.
        image(board, "b.png");
        image(board, "a.jpg");
        new File(board, "notes.txt").createNewFile();
    }

    /**
     * Writes a 64 by 32 ARGB bitmap as PNG and returns its file URI, the form in which the
     * repository lists items.
     */
    private static Uri image(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Registers dir as a mounted volume for the current user. Only volumes marked removable are
     * listed as USB storage.
     */
    private void mount(File dir, boolean removable) {
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                dir.getName(), dir, dir.getName(), Process.myUserHandle(), "mounted").setIsRemovable(removable).build());
    }

    private WallpaperSectionsAdapter presenter() {
        return new WallpaperSectionsAdapter(Arrays.asList(
                new WallpaperAdapter(WallpaperSection.USB_SECTION, repository.getItems(StorageType.USB)),
                new WallpaperAdapter(WallpaperSection.BOARD_SECTION, repository.getItems(StorageType.BOARD))), host);
    }

    @Test
    public void repositoryListsImagesAsFileUrisAndDeletes() throws IOException {
        List<Uri> items = repository.getItems(StorageType.BOARD);
        assertEquals(Arrays.asList(Uri.fromFile(new File(board, "a.jpg")), Uri.fromFile(new File(board, "b.png"))), items);
        // Clearing the returned list does not affect a later call, so getItems hands back a new
        // list each time.
        items.clear();
        assertEquals(2, repository.getItems(StorageType.BOARD).size());
        // MainActivity reads the chosen image through java.net.URL
        assertTrue(new URL(repository.getItems(StorageType.BOARD).get(0).toString()).openStream().read() >= 0);

        File internal = new File(app.getCacheDir(), "internal");
        internal.mkdirs();
        image(internal, "d.png");
        Uri onUsb = image(usb, "c.png");
        // With no volume mounted, no USB image is found. After mounting one fixed and one
        // removable volume, only the removable volume's image is listed.
        assertTrue(repository.getItems(StorageType.USB).isEmpty());
        mount(internal, false);
        mount(usb, true);
        assertEquals(Arrays.asList(onUsb), repository.getItems(StorageType.USB));

        // deleteUris removes the file from disk, so the board listing drops from two items to one.
        repository.deleteUris(java.util.Collections.singleton(Uri.fromFile(new File(board, "a.jpg"))));
        assertFalse(new File(board, "a.jpg").exists());
        assertEquals(1, repository.getItems(StorageType.BOARD).size());
    }

    /** Host that, like MainActivity, is the wallpaper service's listener. */
    private static class Backdrop extends ContextWrapper implements WallpaperListener {
        /**
         * These hold the last URIs passed to onWallpaperChanged, for comparison with the
         * repository.
         */
        Uri image, blur;
        Backdrop(Application app) { super(app); }
        public void onWallpaperChanged(Uri image, Uri blur) { this.image = image; this.blur = blur; }
    }

    @Test
    public void endingSelectionModeLeavesTheOtherSectionChoosingAgain() throws IOException {
        // Sets up Picasso's provider so the library has a context when the holder is bound.
        Robolectric.setupContentProvider(PicassoProvider.class);
        image(usb, "c.png");
        mount(usb, true);
        WallpaperAdapter usbSection = new WallpaperAdapter(WallpaperSection.USB_SECTION, repository.getItems(StorageType.USB));
        WallpaperSectionsAdapter presenter = new WallpaperSectionsAdapter(Arrays.asList(usbSection,
                new WallpaperAdapter(WallpaperSection.BOARD_SECTION, repository.getItems(StorageType.BOARD))), host);
        // The USB adapter reports item clicks to the presenter, which passes a choice on to host.
        usbSection.setListener(presenter);
        // A long press on a board image enters selection mode. Turning selection mode off must
        // leave the USB section choosing again, so its click records a choice instead of a
        // selection.
        presenter.onItemLongClick(true, 0, Uri.fromFile(new File(board, "a.jpg")), WallpaperSection.BOARD_SECTION);
        presenter.setSelectionMode(false); // as the clear button leaves it
        WallpaperViewHolder item = usbSection.onCreateViewHolder(new FrameLayout(app), 0);
        usbSection.onBindViewHolder(item, 0);
        item.itemView.performClick();
        // Binding again after the click redraws the holder in its chosen state, which gives the
        // image frame a background.
        usbSection.onBindViewHolder(item, 0);
        assertTrue(events.contains("chosen c.png"));
        assertNotNull(item.itemView.findViewById(R.id.image_frame).getBackground()); // framed as the chosen one
    }

    @Test
    public void choosingAUsbImageSetsTheWallpaperSyncsItToTheBoardAndBlursIt() throws Exception {
        Uri onUsb = image(usb, "c.png");
        mount(usb, true);
        // No wallpaper has been set yet, so the original path is Uri.EMPTY.
        assertEquals(Uri.EMPTY, repository.getPath(PathType.ORIGINAL));
        Backdrop backdrop = new Backdrop(app);
        WallpaperApi.getInstance(backdrop).connect();
        List<Uri> synced = new ArrayList<>();
        // The callback may run off the test thread, so synced is only touched while holding its
        // lock.
        WallpaperSyncObserver observer = new WallpaperSyncObserver(uri -> { synchronized (synced) { synced.add(uri); } });
        observer.register(app);

        WallpaperSectionsAdapter presenter = presenter();
        // Clicking position 0 of the USB section reports the choice to host, and setWallpaper is
        // then called the way the activity would call it.
        presenter.onItemClick(0, false, onUsb, onUsb.getPath(), WallpaperSection.USB_SECTION);
        assertEquals("chosen c.png", events.get(0));
        WallpaperApi.getInstance(app).setWallpaper(onUsb); // what MainActivity.onUriChanged hands on

        // The USB image is copied into the board directory under the same name. That copy becomes
        // the original path and the image passed to the listener, and the blurred file must not be
        // empty.
        Uri copy = Uri.fromFile(new File(board, "c.png"));
        assertEquals(copy, repository.getPath(PathType.ORIGINAL));
        assertEquals(copy, backdrop.image);
        assertEquals(WallpaperApi.getInstance(app).getWallpaperUri(WallpaperType.BLURRED), backdrop.blur);
        assertTrue(new File(backdrop.blur.getPath()).length() > 0);
        // Polls for up to five seconds in 50 ms steps because the sync observer reports
        // asynchronously. The observer is unregistered before the final assertion.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            synchronized (synced) { if (synced.contains(copy)) break; }
            Thread.sleep(50);
        }
        observer.unregister(app);
        assertTrue(synced.contains(copy));
    }
}
