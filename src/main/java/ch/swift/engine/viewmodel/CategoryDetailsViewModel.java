/*
 * Shows one category's questions. initView puts a counts header and a practise button above the
 * list. onInvalidate, off the UI thread, loads the category, its active questions of the current
 * set and each question's answer state. afterInvalidate then hands the new adapter to the list and
 * sets the subtitle. calculateProcessBar narrows the shared counts to this category,
 * updateTopProgressBarUI also writes them into the counts header, and returning after a pause
 * reloads everything.
 */
package ch.swift.engine.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.adapter.TileAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One category: the progress bar and the counts header count its questions of the current set by
 * answer state, the list shows each question with its state. The category's name is the subtitle.
 * The button in the header practises the questions in QActivity; coming back counts again.
 */
public class CategoryDetailsViewModel extends TileViewModel<Question> {

    /**
     * Fixed at construction; every query and the practise intent use it.
     */
    private final int mCategoryId;
    private Category mCategory;
    private QuestionAdapter mAdapter;
    /**
     * Null until initView inflates it; updateTopProgressBarUI skips the header while it is null.
     */
    private View mCounts;

    public CategoryDetailsViewModel(AActivity activity, int categoryId) {
        super(activity);
        mCategoryId = categoryId;
    }

    @Override
    protected void initView(View root) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mCounts = inflater.inflate(R.layout.ui_statistic, mListView, false);
        // Added with no data object and as not selectable, so the list does not treat the header
        // as a selectable item.
        mListView.addHeaderView(mCounts, null, false);
        View practise = inflater.inflate(R.layout.ui_category_practise, mListView, false);
        practise.findViewById(R.id.category_practise).setOnClickListener(v -> practise());
        mListView.addHeaderView(practise, null, false);
        // Both headers are added before super.initView runs, with the counts above the practise
        // button in the order they were added.
        super.initView(root);
    }

    /**
     * Learning question type of QActivity over this category's questions.
     */
    private void practise() {
        Intent intent = new Intent(mActivity, QActivity.class);
        intent.putExtra("BUNDLE_QUESTION_TYPE", QActivity.TYPE_LEARN);
        intent.putExtra("category_id", mCategoryId);
        mActivity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // comesBack is true only after a pause, so the first resume does not reload here. Answers
        // given while practising change the counts and states, so returning from a pause reloads
        // them.
        if (comesBack()) {
            invalidate();
        }
    }

    @Override
    public synchronized void updateTopProgressBarUI() {
        super.updateTopProgressBarUI();
        // The counts come from the fields that countStates filled; this only copies them into the
        // header's text views.
        if (mCounts != null) {
            ((TextView) mCounts.findViewById(R.id.rightAnsweredMultiple)).setText(String.valueOf(mResultCorrectAnsweredMultiple));
            ((TextView) mCounts.findViewById(R.id.rightAnswered)).setText(String.valueOf(mResultCorrectAnswered));
            ((TextView) mCounts.findViewById(R.id.wrongAnswered)).setText(String.valueOf(mResultWrongAnswered));
            ((TextView) mCounts.findViewById(R.id.wrongAnsweredMultiple)).setText(String.valueOf(mResultWrongAnsweredMultiple));
            ((TextView) mCounts.findViewById(R.id.notAnswered)).setText(String.valueOf(mResultNotAnswered));
        }
    }

    /**
     * Counts the questions of this category only.
     */
    @Override
    protected void calculateProcessBar() {
        // Example: categoryId 12 counts only that category's active questions, where the base
        // version passes -1 for all of them.
        countStates(mCategoryId);
    }

    @Override
    protected void beforeInvalidate() {
        // The spinner turns on before the background load, and afterInvalidate turns it off.
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        try {
            // This runs off the UI thread, so it only fills fields; views are touched in
            // afterInvalidate.
            mCategory = getDatabaseHelper().getCategoryDao().queryForId(mCategoryId);
            QuestionDao dao = getDatabaseHelper().getQuestionDao();
            String setCode = mApplication.getSetCode();
            // mItems holds every active question (status "0") of the category in the current set.
            // The loop below gathers each question's state from the per-state lists.
            mItems = dao.getQuestions(mCategoryId, QuestionDao.NUMBER_TYPE.all, setCode, "0");
            Map<Integer, QuestionDao.NUMBER_TYPE> states = new HashMap<>();
            // all is skipped because it would mark every question. A question found in several
            // state lists keeps the last state visited, in enum order.
            for (QuestionDao.NUMBER_TYPE type : QuestionDao.NUMBER_TYPE.values()) {
                if (type != QuestionDao.NUMBER_TYPE.all) {
                    for (Question question : dao.getQuestions(mCategoryId, type, setCode, "0")) {
                        states.put(question.getId(), type);
                    }
                }
            }
            // refreshLanguages runs on each item here, in the background, before the adapter is
            // built, rather than per tile in bind.
            for (Question question : mItems) {
                dao.refreshLanguages(question);
            }
            mAdapter = new QuestionAdapter(getActivity(), mItems, states);
        } catch (Exception e) {
            // On failure the fields keep whatever they held before, and afterInvalidate still runs
            // with them.
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void afterInvalidate() {
        // Runs on the UI thread, after onInvalidate has set mAdapter and mCategory.
        setAdapter(mAdapter);
        updateActionBarSubTitle();
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void updateActionBarSubTitle() {
        // mCategory is null when loading failed before the category was read; the subtitle then
        // stays as it was.
        if (mCategory != null) {
            getActivity().setSubTitle(mCategory.getName());
        }
    }

    /**
     * A question per tile: its text and its answer state.
     */
    private static class QuestionAdapter extends TileAdapter<Question> {

        private final Map<Integer, QuestionDao.NUMBER_TYPE> mStates;

        QuestionAdapter(Context context, List<Question> items, Map<Integer, QuestionDao.NUMBER_TYPE> states) {
            super(context, R.id.tile_text, R.layout.ui_text_row, items);
            mStates = states;
        }

        @Override
        protected void bind(View tile, Question question) {
            ((TextView) tile.findViewById(R.id.tile_text)).setText(question.getName());
            // A question that is in no state list has no entry here, so it keeps the not-answered
            // text.
            QuestionDao.NUMBER_TYPE state = mStates.get(question.getId());
            int text = R.string.view_question_not_answered;
            if (state == QuestionDao.NUMBER_TYPE.correct) {
                text = R.string.view_question_correct;
            } else if (state == QuestionDao.NUMBER_TYPE.correctMultiple) {
                text = R.string.view_question_correct_multiple;
            } else if (state == QuestionDao.NUMBER_TYPE.wrong) {
                text = R.string.view_question_wrong;
            } else if (state == QuestionDao.NUMBER_TYPE.wrongMultiple) {
                text = R.string.view_question_wrong_multiple;
            }
            ((TextView) tile.findViewById(R.id.view_text)).setText(text);
        }
    }
}
