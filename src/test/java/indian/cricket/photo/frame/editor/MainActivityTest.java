/*
 * Drives MainActivity under native graphics: the home grid and its tiles, the drawer's items and
 * closing, the favorites mode opened with an "index" extra, and back with its rate prompt. Started
 * activities are never launched; each intent is read back with getNextStartedActivity, which hands
 * out recorded intents one by one in order, so a screen that sends several is read in sequence.
 * The rate tests seed and read back the preference file that the rate logic is expected to use,
 * and settle renders frames so the drawer's slide ends before its state is checked.
 */
package indian.cricket.photo.frame.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Milliseconds in a day (86,400,000), matching how "extra_days" is compared below.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("save_fav_pref", Context.MODE_PRIVATE);
    }

    /** The drawer slides on draws, so frames are drawn until it settles. */
    private void settle(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // Sized to the decor view, so the activity must already be laid out with a non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the main-looper clock by 960 ms.
        for (int frame = 0; frame < 60; frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Opens the drawer without animation, runs the menu item's action as a tap would, and checks
     * the item closed the drawer; returns null when the item sent no intent.
     */
    private Intent pickFromDrawer(MainActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsAllFramesInTwoColumnsWithCreateCardBannerAndDrawer() {
        MainActivity main = Ui.start(MainActivity.class, null);
        RecyclerView grid = main.findViewById(R.id.listCategory);
        // The grid is expected to show every frame in two columns, with at least one tile laid
        // out, the create card visible, a banner view, six drawer items and the fixed counts of
        // backgrounds and stickers.
        assertEquals(18, App.frames.size());
        assertEquals(App.frames.size(), grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.CvCreateImage).getVisibility());
        assertTrue(((ViewGroup) main.findViewById(R.id.main_banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(main.getSupportActionBar() != null);
        assertEquals(6, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals(6, App.backgrounds.size());
        assertEquals(23, App.stickers.length);
    }

    @Test
    public void tileOpensFrameEditorWithFrameAndIndex() {
        Intent intent = Ui.tapTile(1);
        assertEquals(FrameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.drawable.fr_virat_1, intent.getIntExtra("frameId", 0));
        // The default passed to getIntExtra is 0, so reading -1 proves the main grid set the index
        // explicitly.
        assertEquals(-1, intent.getIntExtra("indexId", 0));
    }

    @Test
    public void storeTilesOpenStorePagesButNotInFavorites() {
        String[] apps = {"com.example.appone", "com.example.apptwo", "com.example.appthree"};
        // These three positions of the main grid are store tiles, each matched to the app id at
        // the same index.
        int[] positions = {3, 8, 13};
        for (int i = 0; i < 3; i++) {
            Intent intent = Ui.tapTile(positions[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=" + apps[i], intent.getDataString());
        }
        // Favorites hold the first four frames; position 3 here is expected to open the editor
        // rather than a store page.
        App.favorites.addAll(App.frames.subList(0, 4));
        MainActivity favorites = Ui.start(MainActivity.class, new Intent().putExtra("index", 0));
        Ui.clickItem(favorites.findViewById(R.id.listCategory), 3);
        Intent intent = shadowOf(favorites).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.drawable.all_photo_main, intent.getIntExtra("frameId", 0));
        // The default is -1, so 0 shows the "index" extra given to this screen was passed on.
        assertEquals(0, intent.getIntExtra("indexId", -1));
    }

    @Test
    public void favoritesItemOpensGridOfSavedFavorites() {
        App.favorites.add(R.drawable.fr_dhoni_1);
        // The favorites item is expected to restart MainActivity, which is then started by hand
        // since recorded intents are not launched.
        Intent intent = pickFromDrawer(Ui.start(MainActivity.class, null), R.id.nav_favorite);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity favorites = Ui.start(MainActivity.class, intent);
        assertEquals("Favorite", favorites.getSupportActionBar().getTitle());
        assertEquals(View.GONE, favorites.findViewById(R.id.CvCreateImage).getVisibility());
        assertEquals(1, ((RecyclerView) favorites.findViewById(R.id.listCategory)).getAdapter().getItemCount());
    }

    @Test
    public void drawerItemsSendTheirIntentsAndCloseTheDrawer() {
        MainActivity main = Ui.start(MainActivity.class, null);
        Intent gallery = pickFromDrawer(main, R.id.nav_gallery);
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        assertTrue(gallery.getData().getPath().endsWith(main.getString(R.string.gallery_name)));
        // Each call consumes the next recorded intent, so the items are read in the order they
        // were picked.
        assertEquals("market://search?q=pub:Example+Apps", pickFromDrawer(main, R.id.nav_more).getDataString());
        assertEquals("market://details?id=indian.cricket.photo.frame.editor",
                pickFromDrawer(main, R.id.nav_rate).getDataString());
        assertEquals("https://app.example/policy", pickFromDrawer(main, R.id.nav_policy).getDataString());
        Intent share = pickFromDrawer(main, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.msg) + "\n" + main.getString(R.string.appLink),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeItemsFallBackToTheWebWithoutAMarketApp() {
        // With activity checks on, an intent that nothing resolves throws instead of being
        // recorded, so the market links fail and only the registered web addresses can succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String web : Arrays.asList("http://play.google.com/store/apps/developer?id=Example+Apps",
                "https://play.google.com/store/apps/details?id=indian.cricket.photo.frame.editor")) {
            // Fills in a package and class name so the intent resolves to an activity.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        MainActivity main = Ui.start(MainActivity.class, null);
        assertEquals("http://play.google.com/store/apps/developer?id=Example+Apps",
                pickFromDrawer(main, R.id.nav_more).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=indian.cricket.photo.frame.editor",
                pickFromDrawer(main, R.id.nav_rate).getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity main = Ui.start(MainActivity.class, null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
    }

    /** Makes the rate due, presses back and answers the dialog with the given button. */
    private MainActivity answerRateDialog(int button) {
        // Five launches and a first-launch time of 1 ms put both thresholds far behind, so back is
        // expected to ask; commit writes synchronously before the activity reads it.
        prefs().edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        MainActivity main = Ui.start(MainActivity.class, null);
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Lets the click's posted work run before the activity is expected to be finishing for
        // either answer.
        Ui.idle();
        assertTrue(main.isFinishing());
        return main;
    }

    @Test
    public void backWhenRateIsDueAsksAndRatingDefersTheNextAsk() {
        MainActivity main = answerRateDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=indian.cricket.photo.frame.editor",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Rating is expected to push the next ask 5 days and 15 launches away, against 1 day and 5
        // launches for declining below.
        assertEquals(5 * DAY, prefs().getLong("extra_days", 0));
        assertEquals(15, prefs().getLong("extra_launches", 0));
    }

    @Test
    public void backWhenRateIsDueAndDeclinedDefersLessAndGoesBack() {
        MainActivity main = answerRateDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(DAY, prefs().getLong("extra_days", 0));
        assertEquals(5, prefs().getLong("extra_launches", 0));
    }

    @Test
    public void backWhenRateIsNotDueLeaves() {
        MainActivity main = Ui.start(MainActivity.class, null);
        main.onBackPressed();
        // Fresh preferences leave the rate not due, so no dialog is expected and back simply
        // finishes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }
}
