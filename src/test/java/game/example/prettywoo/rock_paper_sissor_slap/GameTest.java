/*
 * Exercises the rock-paper-sissor game under Robolectric, launching it from the package's launch
 * intent and playing it through button clicks while real time passes for its background threads.
 * Every activity goes through start, which records its controller so leaveEverything can tear them
 * all down, let lingering loops run out, and restore System.out. runFor is the shared clock: it
 * sleeps in 20 ms steps and idles the main looper so that posted UI updates land. Results are read
 * from the screen: energy counters from TextViews, and picks and portraits from the resource ids
 * their drawables were created from. The end-screen tests point System.out at printed to watch the
 * result screens' print loops.
 */
package game.example.prettywoo.rock_paper_sissor_slap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game as Android runs it: started from the manifest's launch intent, played through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Button ids indexed by pick, in the same order as IMAGES, so index 0 rock, 1 paper, 2 sissor
     * links each button to the image it shows.
     */
    private static final int[] PICKS = {R.id.rock, R.id.paper, R.id.sissor};
    private static final List<Integer> IMAGES = Arrays.asList(R.drawable.rock, R.drawable.paper, R.drawable.sissor);
    /**
     * Outcomes from the player's side; round returns one of these.
     */
    private static final int LOSE = 0, WIN = 1, DRAW = 2;

    /**
     * Controllers of every activity this test started, so leaveEverything can destroy them;
     * leavingTheGameEndsItsLoop takes one out to manage it itself.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Kept so System.out can be restored after endScreen redirects it.
     */
    private final PrintStream stdout = System.out;
    /**
     * Collects what the result screens print once System.out points here; it is reset before each
     * window being watched.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void leaveEverything() throws InterruptedException {
        for (ActivityController<? extends Activity> c : started) {
            // Destroying each activity is what lets its game loop end; without this, loops from
            // one test would keep posting into the next.
            c.pause().stop().destroy();
        }
        runFor(1300); // the longest wait in the game loop is 1.2 s
        System.setOut(stdout);
    }

    private Activity start(Intent intent) throws Exception {
        // Resolves the class named by the intent's component, so one helper starts the launcher,
        // the result screens and the new game their buttons open; asSubclass fails at once if the
        // name is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and first layout, so the activity's loop is already
        // running when this returns.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts whatever activity the manifest declares as launcher rather than naming
        // Main_activity, so the manifest is checked too.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Lets real time pass for the game's threads, running what they post to the UI thread. */
    private static void runFor(long ms) throws InterruptedException {
        // Steps of 20 ms: runFor(1300) makes 65 sleeps and 65 idles, and a value that is not a
        // multiple of 20 rounds up to the next step.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            // The sleep lets background threads post, and this idle then runs what they posted on
            // the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static int shown(Activity a, int id) {
        return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString());
    }

    private static int resOf(Drawable d) {
        // Identifies a drawable by the resource id it was created from, so images are compared as
        // ids rather than as objects.
        return shadowOf(d).getCreatedFromResId();
    }

    private static int background(Activity a, int id) {
        return resOf(a.findViewById(id).getBackground());
    }

    /** 0 rock, 1 paper, 2 sissor, for the image shown. */
    private static int pickOf(int image) {
        int i = IMAGES.indexOf(image);
        // Fails the test if the image is not one of the three picks.
        assertTrue(i >= 0);
        return i;
    }

    private static int portrait(Activity a, int id) {
        return resOf(((ImageView) a.findViewById(id)).getDrawable());
    }

    /**
     * Plays one round with the given pick (0 rock, 1 paper, 2 sissor), checks it against the rules,
     * checks that a press in the pause that follows plays nothing, and waits the pause out.
     */
    private int round(Activity game, int pick) throws Exception {
        // Counters are read before the click so that the expected loss can be applied to them.
        int zhuge = shown(game, R.id.zhuge_energy_index);
        int wanglang = shown(game, R.id.wanglang_energy_index);
        game.findViewById(PICKS[pick]).performClick();
        // The computer's pick is the image the zhuge button shows after the click.
        int computer = pickOf(background(game, R.id.zhuge_button));
        // A pick beats the one two ahead of it mod 3: paper (1) beats rock since (1+2)%3 = 0, rock
        // (0) beats sissor since (0+2)%3 = 2, and sissor (2) beats paper since (2+2)%3 = 1.
        int result = computer == pick ? DRAW : computer == (pick + 2) % 3 ? WIN : LOSE;
        // The pressed button turns red to mark the player's pick.
        assertEquals(Color.RED, ((ColorDrawable) game.findViewById(PICKS[pick]).getBackground()).getColor());
        // A loss costs zhuge one energy, a win costs wanglang one, and a draw costs neither.
        zhuge -= result == LOSE ? 1 : 0;
        wanglang -= result == WIN ? 1 : 0;
        assertEquals(zhuge, shown(game, R.id.zhuge_energy_index));
        assertEquals(wanglang, shown(game, R.id.wanglang_energy_index));

        // Another button, e.g. pick 2 gives 0, is pressed during the pause; it must keep its image
        // and the counters must not move.
        int other = (pick + 1) % 3;
        game.findViewById(PICKS[other]).performClick(); // at once, before the pause has begun
        assertEquals((int) IMAGES.get(other), background(game, PICKS[other]));
        // 400 ms is still inside the pause, so a second press there must also be ignored.
        runFor(400);
        game.findViewById(PICKS[other]).performClick();
        assertEquals((int) IMAGES.get(other), background(game, PICKS[other]));
        assertEquals(zhuge, shown(game, R.id.zhuge_energy_index));
        assertEquals(wanglang, shown(game, R.id.wanglang_energy_index));

        // Once the pause is over, all three buttons must show their images again, which also means
        // the red mark is gone.
        runFor(1300);
        for (int i = 0; i < 3; i++) {
            assertEquals((int) IMAGES.get(i), background(game, PICKS[i]));
        }
        return result;
    }

    private static boolean nearEnd(Activity game) {
        // A game with a side at 1 could end on the next round and open a result screen, so callers
        // start a fresh game instead.
        return shown(game, R.id.zhuge_energy_index) == 1 || shown(game, R.id.wanglang_energy_index) == 1;
    }

    @Test
    public void startShowsBothSidesAndAnimates() throws Exception {
        Activity game = launch();
        assertTrue(game instanceof Main_activity);
        assertEquals(5, shown(game, R.id.zhuge_energy_index));
        assertEquals(10, shown(game, R.id.wanglang_energy_index));
        assertEquals("Zhuge energy", ((TextView) game.findViewById(R.id.zhuge_energy)).getText().toString());
        assertEquals("Wanglang energy", ((TextView) game.findViewById(R.id.wanglang_energy)).getText().toString());

        Set<Integer> zhuge = new HashSet<>(), wanglang = new HashSet<>();
        // Samples the zhuge button every 40 ms for 30 samples, about 1.2 s, counting how often its
        // image changes.
        int last = background(game, R.id.zhuge_button), changes = 0;
        for (int t = 0; t < 30; t++) {
            runFor(40);
            int now = background(game, R.id.zhuge_button);
            if (now != last) {
                int i = pickOf(last);
                // Each change steps back one pick, from index i to (i+2)%3: paper (1) to rock (0),
                // then rock to sissor (2).
                assertEquals((int) IMAGES.get((i + 2) % 3), now); // paper, rock, sissor, paper...
                changes++;
            }
            last = now;
            zhuge.add(portrait(game, R.id.zhuge_img));
            wanglang.add(portrait(game, R.id.wanglang_img));
        }
        assertTrue("changes: " + changes, changes >= 3);
        // At full energy only the two stage 1 frames appear, and both must show up within the
        // sampling window.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.zhugeliang_stage_1_01, R.drawable.zhugeliang_stage_1_02)), zhuge);
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.wanglang_stage_1_01, R.drawable.wanglang_stage_1_02)), wanglang);
    }

    @Test
    public void roundsFollowTheRulesAndPause() throws Exception {
        Activity game = launch();
        Set<Integer> seen = new HashSet<>();
        // Cycles through rock, paper and sissor until all three outcomes have been seen, failing
        // after 40 rounds.
        for (int r = 0; seen.size() < 3; r++) {
            assertTrue("rounds played: " + r, r < 40);
            if (nearEnd(game)) {
                game = launch();
            }
            seen.add(round(game, r % 3));
        }
    }

    @Test
    public void portraitsChangeStageAtThreeAndSeven() throws Exception {
        Activity game = launch();
        boolean zhugeChanged = false, wanglangChanged = false;
        // Stops once both portraits have been seen in stage 2, and fails after 60 rounds.
        for (int r = 0; !(zhugeChanged && wanglangChanged); r++) {
            assertTrue("rounds played: " + r, r < 60);
            if (nearEnd(game)) {
                game = launch();
            }
            round(game, r % 3);
            // Gives the animation a tick to swap in the new stage's frame.
            runFor(200);
            // Stage 2 applies at zhuge energy 3 or below and wanglang energy 7 or below; the
            // portrait must show a stage 2 frame exactly then.
            boolean zhuge2 = shown(game, R.id.zhuge_energy_index) <= 3;
            boolean wanglang2 = shown(game, R.id.wanglang_energy_index) <= 7;
            int zhuge = portrait(game, R.id.zhuge_img), wanglang = portrait(game, R.id.wanglang_img);
            assertEquals(zhuge2, zhuge == R.drawable.zhugeliang_stage_2_01 || zhuge == R.drawable.zhugeliang_stage_2_02);
            assertEquals(wanglang2, wanglang == R.drawable.wanglang_stage_2_01 || wanglang == R.drawable.wanglang_stage_2_02);
            zhugeChanged |= zhuge2;
            wanglangChanged |= wanglang2;
        }
    }

    /**
     * Plays games side by side, a press in each every 20 ms, until one opens the wanted result
     * screen, and starts that screen. A game that ends otherwise gives way to a new one.
     */
    private Activity playUntil(Class<? extends Activity> wanted) throws Exception {
        List<Activity> games = new ArrayList<>();
        // Sixteen games at once raise the chance that one of them ends the wanted way within the
        // step budget.
        for (int i = 0; i < 16; i++) {
            games.add(launch());
        }
        // At most 6000 steps of about 20 ms each, roughly two minutes of real time.
        for (int t = 0; t < 6000; t++) {
            for (int i = 0; i < games.size(); i++) {
                Activity game = games.get(i);
                if (shown(game, R.id.zhuge_energy_index) > 0 && shown(game, R.id.wanglang_energy_index) > 0) {
                    game.findViewById(PICKS[t % 3]).performClick();
                } else {
                    // A side at 0 means the game has ended; it is replaced, and the ended activity
                    // stays in started for teardown.
                    games.set(i, launch());
                }
            }
            runFor(20);
            // Drains every activity start the application has recorded since the last check;
            // starts of the other result screen are dropped.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(wanted.getName())) {
                    printed.reset();
                    return start(next);
                }
            }
        }
        throw new AssertionError("no " + wanted.getSimpleName() + " opened");
    }

    /** Checks the result screen's print loop and that its button starts a new game and ends the loop. */
    private void endScreen(Class<? extends Activity> type, int button, String line) throws Exception {
        // Autoflush makes lines printed from other threads reach printed straight away.
        System.setOut(new PrintStream(printed, true));
        Activity end = playUntil(type);
        runFor(2100);
        String out = printed.toString();
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences; at least two in 2.1 s shows the print loop repeats.
        assertTrue(out, out.split(line, -1).length - 1 >= 2);

        end.findViewById(button).performClick();
        // Robolectric only records the intent the button sends, so the new game is started here by
        // hand.
        Activity game = start(shadowOf(end).getNextStartedActivity());
        assertTrue(game instanceof Main_activity);
        assertEquals(5, shown(game, R.id.zhuge_energy_index));
        assertEquals(10, shown(game, R.id.wanglang_energy_index));
        // Lets the result screen's loop notice it has been left before the output is reset.
        runFor(100);
        printed.reset();
        runFor(1300);
        assertTrue(printed.toString(), !printed.toString().contains(line));
    }

    @Test
    public void zhugeAtZeroLosesAndStartsANewGame() throws Exception {
        endScreen(Lose.class, R.id.lose_to_main, "losed!");
    }

    @Test
    public void wanglangAtZeroWinsAndStartsANewGame() throws Exception {
        endScreen(Win.class, R.id.win_to_main, "Win!");
    }

    @Test
    public void leavingTheGameEndsItsLoop() throws Exception {
        // Runs once with plain destruction and once with recreation, as happens on rotation.
        for (boolean rotate : new boolean[] {false, true}) {
            Activity game = launch();
            runFor(500);
            // Taken out of started so teardown does not act again on a controller that is handled
            // here.
            ActivityController<? extends Activity> c = started.remove(started.size() - 1);
            if (rotate) {
                Drawable before = game.findViewById(R.id.zhuge_button).getBackground();
                while (before == game.findViewById(R.id.zhuge_button).getBackground()) {
                    runFor(20); // until a tick, so that the old loop sleeps through the rotation
                }
                // recreate gives a new activity, while game still refers to the old one, whose
                // views are the ones checked.
                started.add(c.recreate()); // as on rotation: a new screen and loop replace these
            } else {
                c.pause().stop().destroy();
            }
            // Waits past the loop's longest sleep, so a loop still running would have ticked by
            // now.
            runFor(1300);
            Drawable button = game.findViewById(R.id.zhuge_button).getBackground();
            Drawable portrait = ((ImageView) game.findViewById(R.id.zhuge_img)).getDrawable();
            runFor(800);
            // The same drawable objects 800 ms later show that the old loop has stopped changing
            // its views.
            assertSame(button, game.findViewById(R.id.zhuge_button).getBackground());
            assertSame(portrait, ((ImageView) game.findViewById(R.id.zhuge_img)).getDrawable());
        }
    }
}
