/*
 * Details of one driving teacher (TeacherDetailFragment); the extra "id" names the teacher.
 */
package ch.swift.engine.activity;

import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.TeacherDetailFragment;

public class TeacherDetailActivity extends FragmentHostActivity {

    @Override
    protected AFragment createFragment() {
        return new TeacherDetailFragment();
    }
}
