/*
 * Licence code screen (LicenceFragment); the extra "PARAM_VOUCHER" fills in a code.
 */
package ch.swift.engine.activity;

import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.LicenceFragment;

public class LicenceActivity extends FragmentHostActivity {

    @Override
    protected AFragment createFragment() {
        return new LicenceFragment();
    }
}
