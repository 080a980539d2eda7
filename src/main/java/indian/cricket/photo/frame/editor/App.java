/*
 * Application subclass that, in onCreate, opens the "save_fav_pref" preferences file, restores the
 * favorite frame ids from a Gson JSON list, and fills public static lists of drawable resource ids
 * for backgrounds, frames and stickers that screens such as FrameActivity read directly. Static
 * helpers keep the favorites and a rating prompt in the same preferences: isRateDue counts
 * launches and records the first launch time, while addLaunches and addDays push its thresholds
 * back. These helpers use the static prefs and prefsEditor, so they work only after onCreate has
 * assigned them.
 */
package indian.cricket.photo.frame.editor;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class App extends Application {

    private String prefsName = "save_fav_pref";
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Favorite frames
     */
    public static ArrayList<Integer> favorites;
    /**
     * Preferences key holding the favorites as a JSON array of ints, written by saveFavorites and
     * read by loadFavorites.
     */
    private static String favKey = "save_fav_key";
    public static ArrayList<Integer> backgrounds;
    public static ArrayList<Integer> frames;
    public static int[] stickers;
    /* RATE PREFS */
    private static int minLaunches = 2;
    /**
     * Only this class can assign it and nothing here does, so it stays 0 and the day check in
     * isRateDue reduces to the first launch time plus extraDays.
     */
    private static int rateDelayDays;
    private static long extraDays;
    private static long extraLaunches;

    /**
     * Returns an empty list when prefs is null. On a first run nothing is stored, so the default
     * "{}" (an empty JSON object) is parsed; Gson cannot read an object as a list and throws, the
     * catch logs it, and the initial empty list is returned.
     */
    private ArrayList<Integer> loadFavorites(String fKey) {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            if (prefs != null) {
                String val = prefs.getString(fKey, new JSONObject().toString());
                Type type = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                ids = new Gson().fromJson(val, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Saves favorite Ids in Shared Pref.
     */
    public static void saveFavorites() {
        // commit writes synchronously, so the whole current list is stored as JSON when this
        // returns.
        SharedPreferences.Editor e = prefs.edit();
        String str = new Gson().toJson(favorites);
        e.putString(favKey, str);
        e.commit();
    }

    public static void addLaunches(int n) {
        long launchesExtra = prefs.getLong("extra_launches", 0) + n;
        prefsEditor.putLong("extra_launches", launchesExtra);
        prefsEditor.commit();
    }

    public static void addDays(int n) {
        // Casting n to long before multiplying keeps the product in long arithmetic: 3 days gives
        // 3 * 86,400,000 = 259,200,000 ms, added to the stored extra delay.
        Long dayspan = (long) n * 1000 * 60 * 60 * 24;
        Long daysExtra = prefs.getLong("extra_days", 0) + dayspan;
        prefsEditor.putLong("extra_days", daysExtra);
        prefsEditor.commit();
    }

    /**
     * Each call counts as a launch, so it should run once per app start. With minLaunches 2 and no
     * extras, the first call stores count 1 and returns false; the second stores 2, passes the
     * launch check, and returns true once the current time reaches the first launch time plus
     * extraDays.
     */
    public static boolean isRateDue() {
        extraDays = prefs.getLong("extra_days", 0);
        extraLaunches = prefs.getLong("extra_launches", 0);
        /* Increment launch counter */
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefsEditor.putLong("launch_count", launchCount);
        /* Get date of first launch */
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            prefsEditor.putLong("date_firstlaunch", dateFirstLaunch);
        }
        // Committed before the checks so the new count and first launch time persist whatever the
        // result.
        prefsEditor.commit();
        /* Launch count threshold check */
        if (launchCount >= minLaunches + extraLaunches) {
            /* Date threshold check */
            if (System.currentTimeMillis() >= dateFirstLaunch + (rateDelayDays * 24 * 60 * 60 * 1000) + extraDays) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getApplicationContext().getSharedPreferences(prefsName, 0);
        prefsEditor = prefs.edit();
        favorites = loadFavorites(favKey);
        backgrounds = new ArrayList<>(6);
        backgrounds.add(R.drawable.bg_1);
        backgrounds.add(R.drawable.bg_2);
        backgrounds.add(R.drawable.bg_3);
        backgrounds.add(R.drawable.bg_4);
        backgrounds.add(R.drawable.bg_5);
        backgrounds.add(R.drawable.bg_6);
        // The order here is the order FrameActivity hands its FrameAdapter when not showing
        // favorites; FrameActivity.onFrameClick treats all_photo_main, rose_main and
        // bollywood_main as store links rather than frames.
        frames = new ArrayList<>(18);
        frames.add(R.drawable.fr_india);
        frames.add(R.drawable.fr_virat_1);
        frames.add(R.drawable.fr_dhoni_1);
        frames.add(R.drawable.all_photo_main);
        frames.add(R.drawable.fr_dhoni_2);
        frames.add(R.drawable.fr_virat_2);
        frames.add(R.drawable.fr_sachin_1);
        frames.add(R.drawable.fr_shikhar_1);
        frames.add(R.drawable.rose_main);
        frames.add(R.drawable.fr_rohit_1);
        frames.add(R.drawable.fr_dinesh_1);
        frames.add(R.drawable.fr_shikhar_1);
        frames.add(R.drawable.fr_yuvraj_1);
        frames.add(R.drawable.bollywood_main);
        frames.add(R.drawable.fr_bumrah_1);
        frames.add(R.drawable.fr_shikhar_2);
        frames.add(R.drawable.fr_bhuvnesh_1);
        frames.add(R.drawable.fr_rohit_2);
        stickers = new int[]{
                R.drawable.st_hearts,
                R.drawable.st_like,
                R.drawable.st_cup,
                R.drawable.st_bat,
                R.drawable.st_batball,
                R.drawable.st_batsman,
                R.drawable.st_ground,
                R.drawable.st_whole,
                R.drawable.st_stump,
                R.drawable.st_flag_1,
                R.drawable.st_flag_2,
                R.drawable.st_flag_3,
                R.drawable.st_dhoni_1,
                R.drawable.st_dhoni_2,
                R.drawable.st_virat_1,
                R.drawable.st_virat_2,
                R.drawable.st_virat_3,
                R.drawable.st_rohit_1,
                R.drawable.st_dinesh_1,
                R.drawable.st_hardik_1,
                R.drawable.st_shikhar_1,
                R.drawable.st_bhuvneshwar_1,
                R.drawable.st_bumrah_1};
    }
}
