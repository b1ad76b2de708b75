/*
 * Binds teachers into the shared tiles of TileAdapter, building a heading, a place line and a
 * distance text for each tile on every getView. The join helper keeps missing name or address
 * parts from leaving stray spaces or the word null.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.swift.engine.model.Teacher;

import com.nastylion.itheorie.R;

import java.util.List;

/**
 * Teachers as tiles (ui_tile_base): the school (or the teacher's name) in the given text view,
 * below it the place and, once a location is known, the distance.
 */
public class TeacherAdapter extends TileAdapter<Teacher> {

    private final int mTextViewId;

    public TeacherAdapter(Context context, int textViewId, List<Teacher> items) {
        super(context, textViewId, R.layout.ui_teacher_row, items);
        mTextViewId = textViewId;
    }

    @Override
    protected void bind(View tile, Teacher teacher) {
        String name = teacher.getTeacher();
        // A null or empty teacher field falls back to surname and name joined together.
        if (name == null || name.length() == 0) {
            name = join(teacher.getSurename(), teacher.getName());
        }
        ((TextView) tile.findViewById(mTextViewId)).setText(name);
        ((TextView) tile.findViewById(R.id.teacher_place)).setText(join(teacher.getPostal(), teacher.getCity()));
        // A null distance writes an empty text, so a recycled tile never keeps the distance of a
        // previous teacher.
        Double distance = teacher.getDistance();
        ((TextView) tile.findViewById(R.id.teacher_distance)).setText(
                distance == null ? "" : getContext().getString(R.string.view_teacher_distance, distance));
    }

    /**
     * Joins with one space and drops null or empty parts; for example, ("8000", null) gives "8000"
     * and (null, null) gives "".
     */
    private static String join(String first, String second) {
        if (first == null || first.length() == 0) {
            return second == null ? "" : second;
        }
        return second == null || second.length() == 0 ? first : first + " " + second;
    }
}
