/*
 * Builds tests through TestDao on the helper from QActivityTest.data() and checks how many
 * questions each category gets, the time limit and the allowed errors that come from the set.
 */
package ch.swift.engine.model;

import static org.junit.Assert.*;

import ch.swift.engine.activity.QActivityTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/**
 * Drawing a test by the set's category counts.
 */
@RunWith(RobolectricTestRunner.class)
public class TestDaoImplTest {

    private final DatabaseHelper mHelper = QActivityTest.data();

    /** Questions of the test per category; the shipped codes are "Q" + category + number. */
    private static String perCategory(Test test) {
        // Category digit 1 to 4 in the question code maps to index 0 to 3; for example "Q3…" adds
        // to counts[2]. The assertTrue fails if a question is drawn twice.
        int[] counts = new int[4];
        java.util.Set<String> drawn = new HashSet<>();
        for (Reply reply : test.getReplies()) {
            assertTrue(drawn.add(reply.getQuestion().getCode()));
            counts[reply.getQuestion().getCode().charAt(1) - '1']++;
        }
        return Arrays.toString(counts);
    }

    @org.junit.Test
    public void aTestDrawsTheSetsCountOfEachCategoryOrTheSetsCountFromAllAndIsTimedByTheSet() throws Exception {
        TestDao dao = mHelper.getTestDao(true);
        // Set B draws 5 questions from each of the 4 categories. It allows 30 × 60 = 1800 seconds
        // and 6 errors.
        Test b = dao.createTest("", true);
        assertEquals("[5, 5, 5, 5]", perCategory(b));
        assertEquals(30 * 60, b.getSecondsTotal());
        assertEquals(6, b.getMaxErrors());

        // Set C has only a total of 7 and no count per category, so its test draws 7 from all
        // questions. The replies add up to the 20 of the B test plus 7.
        Set plain = new Set("C");
        plain.setCountQuestions(7);
        mHelper.getSetDao().create(plain);
        dao.createTest("C", false);
        assertEquals(20 + 7, mHelper.getReplyDao().countOf());
    }
}
