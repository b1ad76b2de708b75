/*
 * Flattens a list of groups into RecyclerView rows. fillRows makes each group a header row,
 * followed by one row per set, and always appends a close row, so the count is never zero. The
 * length of each row array picks its view type in getItemViewType and its branch in
 * onBindViewHolder. Clicks go to the SetListAdapterListener; choosing a set first writes its code
 * to the default preferences. setBuyEnabled and update both rebind every row through
 * notifyDataSetChanged.
 */
package ch.swift.engine.adapter;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.model.Set;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.viewmodel.SetListViewModel.Group;

import com.nastylion.itheorie.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the set chooser: per group a header with its licence state and buy / login buttons,
 * then its sets with their question counts; a close button ends the list.
 */
public class SetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The array length of a row maps to these types: one element is a group header, two are a set,
     * none is the close row.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SET = 1;
    private static final int TYPE_CLOSE = 2;

    private final SetListAdapterListener mListener;
    /**
     * Rows read by getItemViewType and onBindViewHolder; fillRows rebuilds this list in place and
     * never replaces it.
     */
    private final List<Object[]> mRows = new ArrayList<>();
    /**
     * Applied to the buy button of each header at bind time; it stays false until setBuyEnabled is
     * called, so buy buttons start disabled.
     */
    private boolean mBuyEnabled;

    public SetListAdapter(List<Group> groups, SetListAdapterListener listener) {
        mListener = listener;
        fillRows(groups);
    }

    public void setBuyEnabled(boolean buyEnabled) {
        mBuyEnabled = buyEnabled;
        // A full rebind is needed because the flag affects every group header row.
        notifyDataSetChanged();
    }

    public void update(List<Group> groups) {
        fillRows(groups);
        notifyDataSetChanged();
    }

    /**
     * One row per group header ({group}), one per set ({group, set}) and the close row ({}).
     */
    private void fillRows(List<Group> groups) {
        // Clearing first makes update replace the rows instead of appending to them; a null group
        // list leaves only the close row.
        mRows.clear();
        if (groups != null) {
            for (Group group : groups) {
                mRows.add(new Object[]{group});
                if (group.sets != null) {
                    for (Set set : group.sets) {
                        mRows.add(new Object[]{group, set});
                    }
                }
            }
        }
        // Added even for null or empty input; for example, two groups with three sets and no sets
        // give 1+3+1+1 = 6 rows.
        mRows.add(new Object[]{});
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).length == 0 ? TYPE_CLOSE : (mRows.get(position).length == 1 ? TYPE_GROUP : TYPE_SET);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_GROUP ? R.layout.ui_set_group_row
                : (viewType == TYPE_SET ? R.layout.ui_set_row : R.layout.ui_set_close_row);
        // The anonymous subclass exists only because RecyclerView.ViewHolder is abstract; it holds
        // no view references, so each bind looks its views up again.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object[] row = mRows.get(position);
        View view = holder.itemView;
        if (row.length == 0) {
            // Listeners are reassigned on every bind because recycled views may have belonged to
            // another row.
            view.findViewById(R.id.set_close).setOnClickListener(v -> mListener.onCloseClicked());
            return;
        }
        // Header rows and set rows both keep the group at index 0; set rows need it for the
        // question count.
        final Group group = (Group) row[0];
        if (row.length == 1) {
            ((TextView) view.findViewById(R.id.set_group_name)).setText(group.name);
            LicenceContainer licence = group.licenseContainer;
            // A group with no licence container counts as unlicensed.
            boolean licensed = licence != null && licence.isValid();
            TextView state = (TextView) view.findViewById(R.id.set_group_licence);
            if (licensed) {
                state.setText(view.getContext().getString(R.string.view_set_licensed_until,
                        DateFormat.getDateInstance().format(new Date(licence.getValidUntil()))));
            } else {
                state.setText(R.string.view_set_not_licensed);
            }
            Button buy = (Button) view.findViewById(R.id.set_group_buy);
            // Buy and login show only for unlicensed groups; the enabled flag is applied even
            // while the button is hidden.
            buy.setVisibility(licensed ? View.GONE : View.VISIBLE);
            buy.setEnabled(mBuyEnabled);
            buy.setOnClickListener(v -> mListener.onBuyClicked(group));
            Button login = (Button) view.findViewById(R.id.set_group_login);
            login.setVisibility(licensed ? View.GONE : View.VISIBLE);
            login.setOnClickListener(v -> mListener.onLoginClicked());
            return;
        }
        final Set set = (Set) row[1];
        ((TextView) view.findViewById(R.id.set_name)).setText(set.getName());
        ((TextView) view.findViewById(R.id.set_count)).setText(
                view.getContext().getString(R.string.view_set_question_count, group.getQuestionCount(set.getCode())));
        // Each bind replaces the click listener, so a recycled row never opens the set it showed
        // before.
        view.setOnClickListener(v -> {
            // the chosen set is the "set" preference, which the listeners then read
            PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putString("set", set.getCode()).apply();
            mListener.onSetChanged(set);
        });
    }

    public interface SetListAdapterListener {
        void onLoginClicked();

        void onBuyClicked(Group group);

        void onSetChanged(Set set);

        void onCloseClicked();
    }
}
