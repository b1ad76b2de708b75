/*
 * Result of one test (TestResultFragment); extras "id", "RESHOWN" and
 * "BUNDLE_TEST_IN_APPLICATION" name the test.
 */
package ch.swift.engine.activity;

import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.TestResultFragment;

public class TestResultActivity extends FragmentHostActivity {

    @Override
    protected AFragment createFragment() {
        return new TestResultFragment();
    }
}
