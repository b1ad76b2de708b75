/*
 * The questions of a test. Extras: "id" the test (0 draws a new test of the chosen set), "demo"
 * (a test taken in the demo is a guest test) and "BUNDLE_QUESTION_TYPE". For now it lists the
 * test's questions in test order; answering them comes later.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;

public class QActivity extends AActivity {

    private static final String STATE_TEST_ID = "id";

    private Test mTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A drawn test keeps its id across a restart, so it is not drawn twice.
        int testId = savedInstanceState != null ? savedInstanceState.getInt(STATE_TEST_ID, 0) : getIntent().getIntExtra("id", 0);
        boolean demo = getIntent().getBooleanExtra("demo", false);
        List<String> questions = new ArrayList<>();
        try {
            DatabaseHelper helper = ((Application) getApplication()).getDataBaseHelper();
            if (testId == 0) {
                mTest = helper.getTestDao(true).createTest("", demo);
            } else {
                mTest = helper.getTestDao(true).queryForId(testId);
            }
            for (Reply reply : mTest.getReplies()) {
                Question question = helper.getQuestionDao().queryForId(reply.getQuestion().getId());
                questions.add((reply.getSort() + 1) + ". " + (question != null ? question.getName() : ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
            Toast.makeText(this, R.string.toast_missing_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, questions));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTest != null) {
            outState.putInt(STATE_TEST_ID, mTest.getId());
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getIcon() {
        return 0;
    }

    @Override
    protected int getTitleResource() {
        return R.string.drawer_test;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_q;
    }
}
