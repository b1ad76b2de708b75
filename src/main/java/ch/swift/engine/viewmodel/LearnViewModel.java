/*
 * Lists the current set's categories as statistic tiles and opens the category details on a tap.
 * onInvalidate reloads every category and lets each one compute its figures for the current set
 * code. It keeps those that report true and builds a StatisticAdapter over them. afterInvalidate
 * installs that adapter and stops the action-bar progress that beforeInvalidate started, and
 * onResume reruns this cycle when comesBack() is true.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.adapter.StatisticAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Learn screen: the categories of the current set, each with the answer states of its questions,
 * under the progress bar of the whole set. A tap on a category opens its details; coming back
 * counts again.
 */
public class LearnViewModel extends TileViewModel<Category> {

    /**
     * Rebuilt on each successful invalidate. After a failure, afterInvalidate installs the
     * previous adapter again.
     */
    private StatisticAdapter mAdapter;

    public LearnViewModel(AActivity activity) {
        super(activity);
    }

    @Override
    protected void initContent(View root) {
        super.initContent(root);
        // Registered after super.initContent, so mListView is available. The item is taken from
        // the list's own adapter at the tapped position, and only its id travels in the "id"
        // extra.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Category category = (Category) mListView.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), CategoryDetailsActivity.class);
            intent.putExtra("id", category.getId());
            getActivity().startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return to this screen recounts, so the tiles pick up changes made while the
        // screen was away.
        if (comesBack()) {
            invalidate();
        }
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        try {
            // Categories without a question in the current set are left out.
            List<Category> all = getDatabaseHelper().getCategoryDao().getAll();
            List<Category> items = new ArrayList<>();
            if (all != null) {
                QuestionDao dao = getDatabaseHelper().getQuestionDao();
                String setCode = mApplication.getSetCode();
                for (Category category : all) {
                    // updatePercentage both fills the category's figures for this set code and
                    // answers whether to keep it, so the adapter reads values computed right here.
                    if (category.updatePercentage(dao, setCode)) {
                        items.add(category);
                    }
                }
            }
            // mItems is replaced before the adapter is built, so both refer to the same list.
            mItems = items;
            mAdapter = new StatisticAdapter(getActivity(), R.layout.ui_tile_base, mItems, R.layout.ui_statistic_row);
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
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void updateActionBarSubTitle() {
        //Donot update action bar.
    }
}
