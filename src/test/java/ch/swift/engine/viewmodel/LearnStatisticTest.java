/*
 * Drives the learn tab, a category's details with its practise button, the statistic tab and the
 * top progress bar through Robolectric activities. Each test reads list rows that it builds from
 * the adapter. Lists fill after setup returns, so waitFor polls the main looper until the expected
 * values appear. Some tests add replies and then pause and resume a screen, checking that its
 * counts and percentages move. Legacy graphics mode records drawn rectangles on the canvas, and
 * segment uses them to measure the bar.
 */
package ch.swift.engine.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.view.MultiProcessBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.List;
import java.util.function.BooleanSupplier;

import static ch.swift.engine.model.QuestionDaoImplTest.reply;

/**
 * The learn screen, a category's details with its practise button, the statistics screen and the
 * top progress bar, on the shipped data with replies to category 1 (set B, 6 questions each in 4
 * categories): its first question right twice, its second wrong once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LearnStatisticTest {

    private DatabaseHelper mHelper;
    private int mCategory;
    private List<Question> mQuestions;

    @Before
    public void setUp() throws Exception {
        // Runs every import step, then records two right replies to the first question of category
        // 1 and one wrong reply to the second.
        mHelper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
        for (int step = 1; step <= mHelper.stepCountImport(); step++) {
            mHelper.importAll("", step, null);
        }
        // Takes the id of the category with code "1"; the details intent and the question list use
        // it.
        mCategory = mHelper.getCategoryDao().queryForCode("1").getId();
        mQuestions = mHelper.getQuestionDao().getQuestions(mCategory, QuestionDao.NUMBER_TYPE.all, "B", "0");
        reply(mHelper, mQuestions.get(0), true, true);
        reply(mHelper, mQuestions.get(1), false);
    }

    /**
     * Polls up to 30 s, idling the main looper and sleeping 20 ms between checks. It throws
     * AssertionError on timeout instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The screen argument is used as the bottom navigation item id to select. Idling afterwards
     * lets the tab switch take effect.
     */
    private static ActivityController<HomeActivity> home(int screen) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.home_navigation)).setSelectedItemId(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The list row (headers counted) as the list shows it. */
    private static View row(ListView list, int position) {
        // Builds a fresh row with no recycled view, so the values always come from the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void learnListsTheSetsCategoriesAndATapOpensItsDetails() throws Exception {
        ActivityController<HomeActivity> controller = home(1);
        ListView list = controller.get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        assertEquals("Verkehrsregeln", text(row(list, 0), R.id.tile_text));
        // 17 % is one of six questions rounded, 1/6 ≈ 16.7. The wrongly answered second question
        // adds nothing.
        assertEquals("17 %", text(row(list, 0), R.id.tile_percent));
        assertEquals("Fahrzeug und Sicherheit", text(row(list, 3), R.id.tile_text));

        // Tapping the first row starts CategoryDetailsActivity with the category id in the "id"
        // extra.
        list.performItemClick(row(list, 0), 0, 0);
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CategoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(mCategory, details.getIntExtra("id", -1));

        reply(mHelper, mQuestions.get(2), true);
        // Pause and resume make the screen reload. With the third question now right, it shows 2/6
        // ≈ 33 %.
        controller.pause().resume();
        waitFor(() -> "33 %".equals(text(row(list, 0), R.id.tile_percent)));
    }

    @Test
    public void categoryDetailsShowItsNameAndCountsAndPractisingMovesThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailsActivity.class).putExtra("id", mCategory);
        ActivityController<CategoryDetailsActivity> details = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup();
        ListView list = details.get().findViewById(R.id.list);
        // Two header rows come before the six question rows of the category.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 6);

        assertEquals("Verkehrsregeln", details.get().getSupportActionBar().getSubtitle());
        View counts = row(list, 0);
        // First question right twice and second wrong once, so the remaining 6 − 2 = 4 are not
        // answered.
        assertEquals("1", text(counts, R.id.rightAnsweredMultiple));
        assertEquals("0", text(counts, R.id.rightAnswered));
        assertEquals("1", text(counts, R.id.wrongAnswered));
        assertEquals("0", text(counts, R.id.wrongAnsweredMultiple));
        assertEquals("4", text(counts, R.id.notAnswered));
        // Rows 2 to 4 hold the first three questions, so their labels show the states set up
        // before.
        assertEquals("mehrmals richtig", text(row(list, 2), R.id.view_text));
        assertEquals("falsch", text(row(list, 3), R.id.view_text));
        assertEquals("nicht beantwortet", text(row(list, 4), R.id.view_text));

        // The practise button sits in header row 1 and starts QActivity.
        row(list, 1).findViewById(R.id.category_practise).performClick();
        Intent practise = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(QActivity.class.getName(), practise.getComponent().getClassName());
        // Details is paused while QActivity checks the question and resumed afterwards, so the new
        // reply is loaded on resume.
        details.pause();
        // the first question, right twice before, checked with no answer ticked
        Robolectric.buildActivity(QActivity.class, practise).setup().get().findViewById(R.id.q_button).performClick();
        details.resume();

        counts = row(list, 0);
        // The first question's last two replies are now right, wrong, so it counts as wrong. That
        // gives 0 right repeatedly and 2 wrong, the first and second questions.
        assertEquals("0", text(counts, R.id.rightAnsweredMultiple));
        assertEquals("2", text(counts, R.id.wrongAnswered));
        waitFor(() -> "falsch".equals(text(row(list, 2), R.id.view_text)));
    }

    @Test
    public void statisticCountsTheChosenSetAndListsItsCategories() throws Exception {
        // Chooses set A, committed synchronously, before the home screen is built, so the
        // statistic reads it at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("set", "A").commit();
        ActivityController<HomeActivity> controller = home(2);
        ListView list = controller.get().findViewById(R.id.list);
        // headers: the progress bar, the counts; category 4 is not in set A
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 3
                && "17 %".equals(text(row(list, 2), R.id.tile_percent)));

        View counts = row(list, 1);
        assertEquals("1", text(counts, R.id.rightAnsweredMultiple));
        assertEquals("1", text(counts, R.id.wrongAnswered));
        // Three categories of six questions make 18, minus the 2 answered, which leaves 16.
        assertEquals("16", text(counts, R.id.notAnswered));
        assertEquals("Verkehrsregeln", text(row(list, 2), R.id.tile_text));
        assertEquals("Signale und Markierungen", text(row(list, 3), R.id.tile_text));
        assertEquals("Vortritt", text(row(list, 4), R.id.tile_text));
        // Nothing in the third category has been answered, so it shows 0 %.
        assertEquals("0 %", text(row(list, 4), R.id.tile_percent));
    }

    /** Width of the bar's segments in one colour, drawn 240 px wide (10 px per question of set B). */
    private static int segment(MultiProcessBar bar, int color) {
        // Draws the bar on a 240 × 10 canvas and adds up the rounded widths of the rectangles
        // painted in the given colour.
        Canvas canvas = new Canvas(Bitmap.createBitmap(240, 10, Bitmap.Config.ARGB_8888));
        // Measures and lays the bar out at exactly 240 × 10, so its width does not depend on the
        // activity's layout.
        bar.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 240, 10);
        bar.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        int width = 0;
        for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = shadow.getDrawnRect(i);
            if (rect.paint.getColor() == ContextCompat.getColor(bar.getContext(), color)) {
                width += Math.round(rect.right - rect.left);
            }
        }
        return width;
    }

    @Test
    public void theTopProgressBarShowsTheSetsCountsAndMovesWithLearning() throws Exception {
        ActivityController<HomeActivity> controller = home(1);
        MultiProcessBar bar = controller.get().findViewById(R.id.progressBar);

        // 10 px is one question: the first question is correct repeatedly, the second wrong once.
        assertEquals(10, segment(bar, R.color.view_progress_correct_multiple));
        assertEquals(0, segment(bar, R.color.view_progress_correct));
        assertEquals(10, segment(bar, R.color.view_progress_wrong));
        assertEquals(0, segment(bar, R.color.view_progress_wrong_multiple));

        // The fourth question right once becomes correct. The second question's second wrong reply
        // moves it from wrong to wrong repeatedly, so the wrong segment drops to 0.
        reply(mHelper, mQuestions.get(3), true);
        reply(mHelper, mQuestions.get(1), false);
        controller.pause().resume();
        // Idles after the resume so the bar is updated before it is drawn again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, segment(bar, R.color.view_progress_correct));
        assertEquals(0, segment(bar, R.color.view_progress_wrong));
        assertEquals(10, segment(bar, R.color.view_progress_wrong_multiple));
    }
}
