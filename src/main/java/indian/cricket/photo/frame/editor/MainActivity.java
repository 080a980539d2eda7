/*
 * Home screen that shows a two-column grid of frame thumbnails, a navigation drawer, a banner ad
 * and a card that opens the photo editor. onCreate chooses the list from the "index" extra: 0
 * selects App.favorites and hides the create card, any other value App.frames. That one list backs
 * both the CategoryAdapter and onCategoryClick, so a tapped position indexes the same resource id
 * in each. A tap opens FrameActivity with the frame id and category index, except that outside
 * favorites three fixed positions open store pages. Back presses close the drawer first and may
 * show a rating prompt before leaving.
 */
package indian.cricket.photo.frame.editor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import indian.cricket.photo.frame.editor.photoeditor.EditImageActivity;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener , CategoryAdapter.CategoryClickListener{

    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    ArrayList<Integer> frameIds;
    private int categoryIndex;
    CardView createCard;
    AdView adView;

    /**
     * Builds a view intent for this app's store page by appending "?id=" and the package name to
     * the given base URI. NO_HISTORY and MULTIPLE_TASK are always set; API 21 and later add
     * NEW_DOCUMENT, older releases CLEAR_WHEN_TASK_RESET.
     */
    private Intent buildStoreIntent(String url) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, getPackageName()))
        );

        final int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        else
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);

        return intent;
    }

    private void openGallery() {
        File directory = Environment.getExternalStoragePublicDirectory(getString(R.string.gallery_name));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(directory), "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Creates a 50dp banner with the placement id from the banner string and reserves that height
     * in the container before the ad loads. It looks up main_banner_container, so it must run
     * after setContentView.
     */
    private void loadBannerAd() {
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.main_banner_container);
        adContainer.setMinimumHeight(AdSize.BANNER_HEIGHT_50.getHeight());
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onCategoryClick(int position) {
        Intent intent;
        // Positions 3, 8 and 13 open store pages only when this screen is not favorites
        // (categoryIndex != 0); in favorites every position opens a frame. These are the same
        // positions CategoryAdapter leaves at full size.
        if(categoryIndex != 0) {
            if (position == 3){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"com.example.appone"));
                startActivity(intent);
                return;
            } else if (position == 8) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"com.example.apptwo"));
                startActivity(intent);
                return;
            } else if (position == 13) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"com.example.appthree"));
                startActivity(intent);
                return;
            }
        }
        // Because frameIds is the list the adapter shows, position picks the tapped resource id,
        // sent as frameId together with the category as indexId.
        intent = new Intent(getApplicationContext(), FrameActivity.class);
        intent.putExtra("frameId", frameIds.get(position));
        intent.putExtra("indexId", categoryIndex);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        // Favorite starts a new MainActivity with index 0 rather than switching this one's list.
        // More tries the market: scheme first and falls back to the web page when no app can
        // handle it.
        switch (item.getItemId()) {
            case R.id.nav_favorite:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;

            case R.id.nav_gallery:
                openGallery();
                break;

            case R.id.nav_more:
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Apps"));
                    startActivity(intent);
                }
                break;

            case R.id.nav_rate:
                rateApp();
                break;

            case R.id.nav_policy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/policy"));
                startActivity(intent);
                break;

            case R.id.nav_share:
                shareApp();
                break;

            default:
                break;
        }
        // Every item, unknown ones included, closes the drawer and is reported as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public void shareApp() {
        String msg = getString(R.string.msg), msgLink = getString(R.string.appLink);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Message and app link are sent as plain text on two lines; startActivity is called
        // without a chooser.
        intent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + msgLink);
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void rateApp() {
        try {
            // The market: URI is tried first; ActivityNotFoundException means no app handles it,
            // so the https store page is opened instead.
            Intent intent = buildStoreIntent("market://details");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and the activity stays.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // When App reports a rating is due, a non-cancelable dialog decides how the activity
            // leaves: Yes opens the store, passes 5 and 15 to App.addDays and App.addLaunches,
            // then finishes; No passes 1 and 5 and then runs the default back handling.
            if (App.isRateDue()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.rate_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.rate_yes_msg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.rateApp();
                                App.addDays(5);
                                App.addLaunches(15);
                                MainActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.rate_no_msg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                App.addDays(1);
                                App.addLaunches(5);
                                MainActivity.super.onBackPressed();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, and loadBannerAd needs the
        // inflated layout, so these three steps keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        loadBannerAd();

        // A default VM policy without penalties, so file:// URIs may be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        createCard = findViewById(R.id.CvCreateImage);
        createCard.setVisibility(View.VISIBLE);
        createCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EditImageActivity.class);
                startActivity(intent);
            }
        });

        frameIds = App.frames;
        // Defaults to -1 when the extra is absent; only 0 selects favorites, and any other value
        // is passed on unchanged to onCategoryClick and FrameActivity.
        categoryIndex = getIntent().getIntExtra("index", -1);
        if(categoryIndex == 0) { // favorites
            createCard.setVisibility(View.GONE);
            frameIds = App.favorites;
            getSupportActionBar().setTitle("Favorite");
        }

        recyclerView = findViewById(R.id.listCategory);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Passing this as the context makes this activity the adapter's CategoryClickListener.
        categoryAdapter = new CategoryAdapter(this,frameIds);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy; the null check covers an activity
        // destroyed before loadBannerAd assigned it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
