/*
 * Checks how the DAOs import rows, either by a header of column names or, with a null header, by
 * position. The tests cover updating a row imported earlier by the same code, and rejecting rows
 * whose length does not match or that lack a code. They also cover an answer whose question is
 * unknown, and empty status fields. Each test works on the database helper of the application that
 * Robolectric creates, under the German resource qualifier.
 */
package ch.swift.engine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import ch.swift.engine.activity.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The named-column import rules that the start's data import rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ImportTest {

    private DatabaseHelper mHelper;

    @Before
    public void setUp() {
        mHelper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
    }

    @Test
    public void aLaterRowUpdatesWhatAnEarlierImportWrote() throws Exception {
        CategoryDao categories = mHelper.getCategoryDao();
        String[] columns = {"code", "sort", "namede", "status"};

        // Both rows carry code "7", so the second updates the first row instead of adding another:
        // one row, with sort "2" and name "Neu".
        assertTrue(categories.updateWithArray(new String[]{"7", "1", "Alt", "0"}, columns));
        assertTrue(categories.updateWithArray(new String[]{"7", "2", "Neu", "0"}, columns));

        assertEquals(1, categories.countOf());
        Category category = categories.queryForCode("7");
        assertEquals("2", category.getSort());
        assertEquals("Neu", category.getName());
    }

    @Test
    public void rowsWithAnotherLengthThanTheHeaderOrWithoutCodeAreRejected() throws Exception {
        SetDao sets = mHelper.getSetDao();

        // Two values against three column names are refused. The teacher header has no code
        // column, so that row is refused as well. The zero counts below show that a refused row
        // writes nothing.
        assertFalse(sets.updateWithArray(new String[]{"B", "B"}, new String[]{"code", "group", "sort"}));
        assertFalse(mHelper.getTeacherDao().updateWithArray(new String[]{"Fahrschule", "Bern"}, new String[]{"teacher", "city"}));

        assertEquals(0, sets.countOf());
        assertEquals(0, mHelper.getTeacherDao().countOf());
    }

    @Test
    public void anAnswerOfAnUnknownQuestionBelongsToNoQuestion() throws Exception {
        String[] questionColumns = {"code", "category_id", "sort", "points", "status", "namede"};
        assertTrue(mHelper.getQuestionDao().updateWithArray(new String[]{"Q1", "1", "1", "3", "0", "Frage"}, questionColumns));
        String[] answerColumns = {"question_id", "code", "iscorrect", "namede"};

        // The answer names question code Q404, which does not exist. The row is still accepted,
        // but its question_id stays null. It is not attached to Q1, and its values do not become
        // the row id 404.
        assertTrue(mHelper.getAnswerDao().updateWithArray(new String[]{"Q404", "1", "1", "Antwort"}, answerColumns));

        Question question = mHelper.getQuestionDao().queryForCode("Q1");
        List<Answer> orphans = mHelper.getAnswerDao().queryBuilder().where().isNull("question_id").query();
        assertEquals(1, orphans.size());
        assertEquals(0, mHelper.getAnswerDao().queryBuilder().where().eq("question_id", question.getId()).countOf());
        assertNull(mHelper.getAnswerDao().queryForId(404));
    }

    @Test
    public void anAnswerRowOfALanguageIsNotImportedWithoutAHelpLanguage() throws Exception {
        // Imports the question and answer data first. The answer count taken afterwards is the
        // baseline that the refused row must leave unchanged.
        mHelper.importData("question", "", null, 0);
        mHelper.importData("answer", "", null, 0);
        long answers = mHelper.getAnswerDao().countOf();

        // A row in language "es" returns false and adds no answer.
        assertFalse(mHelper.getAnswerDao().updateWithArray(new String[]{"Q101", "4", "es", "Nombre"}, new String[]{"question_id", "code", "language", "name"}));

        assertEquals(answers, mHelper.getAnswerDao().countOf());
    }

    @Test
    public void aTeacherWithAnEmptyStatusIsImported() throws Exception {
        // An empty status is accepted, and the row is stored with its city.
        assertTrue(mHelper.getTeacherDao().updateWithArray(new String[]{"T9", "Fahrschule", "Bern", ""}, new String[]{"code", "teacher", "city", "status"}));

        assertEquals("Bern", mHelper.getTeacherDao().queryForEq("code", "T9").get(0).getCity());

        // the positional form, its status (index 23) empty too
        String[] row = new String[24];
        Arrays.fill(row, "");
        row[0] = "T8";
        row[6] = "Bern";
        // With a null header, index 0 is read as the code and index 6 as the city. Only the stored
        // row is checked, not the return value.
        mHelper.getTeacherDao().updateWithArray(row, null);
        assertEquals("Bern", mHelper.getTeacherDao().queryForEq("code", "T8").get(0).getCity());
    }

    @Test
    public void rowsWithoutHeaderShorterThanTheirLayoutAreNotImported() {
        // Without a header, rows shorter than their positional layout are refused: 21 teacher
        // values, where the positional form above uses 24. The same holds for 4 answer values, 3
        // category values and 1 set value.
        String[] teacher = new String[21];
        Arrays.fill(teacher, "1");

        assertFalse(mHelper.getTeacherDao().updateWithArray(teacher, null));
        assertFalse(mHelper.getAnswerDao().updateWithArray(new String[]{"", "Q1", "1", "1"}, null));
        assertFalse(mHelper.getCategoryDao().updateWithArray(new String[]{"9", "9", "Name"}, null));
        assertFalse(mHelper.getSetDao().updateWithArray(new String[]{"C"}, null));
    }
}
