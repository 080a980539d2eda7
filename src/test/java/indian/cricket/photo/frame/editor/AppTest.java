/*
 * Pins down App's rate-prompt counting and the persistence of favorites under Robolectric. The
 * rate tests expect isRateDue to change with each call, to be due on the second call, and to be
 * due again two calls after addLaunches(2). After addDays(1), it must stay false for five calls.
 * The favorites test saves two ids, drops the list and reruns the application's onCreate to show
 * the list is reloaded in order.
 */
package indian.cricket.photo.frame.editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void rateIsDueOnTheSecondLaunchUnlessLaunchesWereAdded() {
        assertFalse(App.isRateDue());
        assertTrue(App.isRateDue());
        App.addLaunches(2);
        assertFalse(App.isRateDue());
        assertTrue(App.isRateDue());
    }

    @Test
    public void addedDaysPutTheRateOffWhateverTheLaunches() {
        App.addDays(1);
        for (int launch = 0; launch < 5; launch++)
            assertFalse(App.isRateDue());
    }

    @Test
    public void favoritesAreSavedAndLoadedAgainOnRestart() {
        assertTrue(App.favorites.isEmpty());
        App.favorites.add(R.drawable.fr_dhoni_2);
        App.favorites.add(R.drawable.fr_india);
        App.saveFavorites();
        // Nulling the list shows that onCreate builds a new list from storage rather than keeping
        // the old object.
        App.favorites = null;
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(Arrays.asList(R.drawable.fr_dhoni_2, R.drawable.fr_india), App.favorites);
    }
}
