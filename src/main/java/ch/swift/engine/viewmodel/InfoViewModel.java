/*
 * Builds the info screen's list of title and text tiles from string resources and the database.
 * The set code is fixed at construction, and onInvalidate turns it into a set, counts its
 * questions, formats the exam figures and joins the category names into one text, collecting each
 * tile as a two-element array. beforeInvalidate turns the action-bar progress on, and
 * afterInvalidate hands the prepared adapter to the list found in initContent and turns the
 * progress off. A database failure is logged and keeps the tiles gathered before it.
 */
package ch.swift.engine.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.adapter.TileAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.CategoryDao;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.SetCategory;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Info screen: a tile about the app, then tiles about a set, its number of questions, the exam it
 * stands for (questions, time, points, error points allowed) and its categories. The set is the
 * one the arguments name under "set" (its code), else the current set; the home screen gives no
 * arguments.
 */
public class InfoViewModel extends BaseViewModel {

    private ListView mListView;
    private ArrayAdapter<String[]> mAdapter;
    /**
     * Null when there are no arguments or no "set" key. The fallback to the application's set code
     * happens at each invalidate, so a screen without arguments follows whatever set is current at
     * that time.
     */
    private final String mSetCode;

    public InfoViewModel(AActivity activity, Bundle arguments) {
        super(activity);
        mSetCode = arguments != null ? arguments.getString("set") : null;
    }

    @Override
    protected void initContent(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.list);
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        // The app tile goes in before the try, so the list holds at least that tile even when the
        // database read fails.
        List<String[]> entries = new ArrayList<>();
        entries.add(new String[]{getString(R.string.settings_category_about),
                getActivity().getString(R.string.view_info_app_text, getString(R.string.app_name))});
        try {
            Set set = getDatabaseHelper().getSetDao().queryForCode(mSetCode != null ? mSetCode : mApplication.getSetCode());
            // A set found without an id adds none of the set, exam or category tiles.
            if (set.getId() != null) {
                // The count comes from the question DAO for this set's code with type all, and it
                // is the number shown next to the set name.
                int questions = getDatabaseHelper().getQuestionDao()
                        .getNumberOfQuestions(-1, QuestionDao.NUMBER_TYPE.all, set.getCode(), "0");
                entries.add(new String[]{getString(R.string.view_info_set),
                        getActivity().getString(R.string.view_info_set_text, set.getName(), questions)});
                entries.add(new String[]{getString(R.string.view_info_exam),
                        getActivity().getString(R.string.view_info_exam_text, set.getCountQuestions(), set.getTime(),
                                set.getTotalPoints(), set.getMaxErrors())});
                StringBuilder names = new StringBuilder();
                if (set.getCategories() != null) {
                    CategoryDao categoryDao = getDatabaseHelper().getCategoryDao();
                    for (SetCategory setCategory : set.getCategories()) {
                        if (setCategory.getCategory() != null) {
                            // Each category is read again by the id in the set's reference, so its
                            // name comes from the category table. References without a category,
                            // and ids with no row, are skipped.
                            Category category = categoryDao.queryForId(setCategory.getCategory().getId());
                            if (category != null) {
                                // Names are separated by newlines, with none before the first:
                                // categories "X" and "Y" give "X\nY".
                                names.append(names.length() > 0 ? "\n" : "").append(category.getName());
                            }
                        }
                    }
                }
                // With no name gathered, the categories tile is left out rather than shown empty.
                if (names.length() > 0) {
                    entries.add(new String[]{getString(R.string.view_info_categories), names.toString()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
        // The adapter is built after the try, so afterInvalidate always receives one.
        mAdapter = new InfoAdapter(getActivity(), entries);
    }

    @Override
    protected void afterInvalidate() {
        // Guards against a layout without the list, or content that has not been bound yet.
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    /**
     * An entry per tile: {title, text}.
     */
    private static class InfoAdapter extends TileAdapter<String[]> {

        InfoAdapter(Context context, List<String[]> entries) {
            super(context, R.id.tile_text, R.layout.ui_text_row, entries);
        }

        /**
         * Each entry must hold at least two strings: index 0 goes to the tile title and index 1 to
         * the body text.
         */
        @Override
        protected void bind(View tile, String[] entry) {
            ((TextView) tile.findViewById(R.id.tile_text)).setText(entry[0]);
            ((TextView) tile.findViewById(R.id.view_text)).setText(entry[1]);
        }
    }
}
