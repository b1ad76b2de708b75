package ch.swift.engine.viewmodel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One category: the progress bar counts its questions of the current set by answer state, the
 * list shows each question with its state. The category's name is the subtitle.
 */
public class CategoryDetailsViewModel extends TileViewModel<Question> {

    private final int mCategoryId;
    private Category mCategory;
    private QuestionAdapter mAdapter;

    public CategoryDetailsViewModel(AActivity activity, int categoryId) {
        super(activity);
        mCategoryId = categoryId;
    }

    /**
     * Counts the questions of this category only.
     */
    @Override
    protected void calculateProcessBar() {
        try {
            int[] counts = getDatabaseHelper().getQuestionDao().countByState(mCategoryId, mApplication.getSetCode(), "0");
            mTotalQuestions = counts[QuestionDao.NUMBER_TYPE.all.ordinal()];
            mResultNotAnswered = counts[QuestionDao.NUMBER_TYPE.notAnswered.ordinal()];
            mResultCorrectAnswered = counts[QuestionDao.NUMBER_TYPE.correct.ordinal()];
            mResultCorrectAnsweredMultiple = counts[QuestionDao.NUMBER_TYPE.correctMultiple.ordinal()];
            mResultWrongAnswered = counts[QuestionDao.NUMBER_TYPE.wrong.ordinal()];
            mResultWrongAnsweredMultiple = counts[QuestionDao.NUMBER_TYPE.wrongMultiple.ordinal()];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        try {
            mCategory = getDatabaseHelper().getCategoryDao().queryForId(mCategoryId);
            QuestionDao dao = getDatabaseHelper().getQuestionDao();
            String setCode = mApplication.getSetCode();
            mItems = dao.getQuestions(mCategoryId, QuestionDao.NUMBER_TYPE.all, setCode, "0");
            Map<Integer, QuestionDao.NUMBER_TYPE> states = new HashMap<>();
            for (QuestionDao.NUMBER_TYPE type : QuestionDao.NUMBER_TYPE.values()) {
                if (type != QuestionDao.NUMBER_TYPE.all) {
                    for (Question question : dao.getQuestions(mCategoryId, type, setCode, "0")) {
                        states.put(question.getId(), type);
                    }
                }
            }
            for (Question question : mItems) {
                dao.refreshLanguages(question);
            }
            mAdapter = new QuestionAdapter(getActivity(), mItems, states);
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void afterInvalidate() {
        setAdapter(mAdapter);
        updateActionBarSubTitle();
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void updateActionBarSubTitle() {
        if (mCategory != null) {
            getActivity().setSubTitle(mCategory.getName());
        }
    }

    /**
     * A question per tile: its text and its answer state.
     */
    private static class QuestionAdapter extends ArrayAdapter<Question> {

        private final Map<Integer, QuestionDao.NUMBER_TYPE> mStates;

        QuestionAdapter(Context context, List<Question> items, Map<Integer, QuestionDao.NUMBER_TYPE> states) {
            super(context, R.layout.ui_tile_base, R.id.tile_text, items);
            mStates = states;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tile = convertView;
            if (tile == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                tile = inflater.inflate(R.layout.ui_tile_base, parent, false);
                inflater.inflate(R.layout.ui_text_row, (ViewGroup) tile.findViewById(R.id.tile_content), true);
            }
            Question question = getItem(position);
            ((TextView) tile.findViewById(R.id.tile_text)).setText(question.getName());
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
            return tile;
        }
    }
}
