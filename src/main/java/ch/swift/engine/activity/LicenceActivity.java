/*
 * Licence code screen (LicenceFragment); the extra "PARAM_VOUCHER" fills in a code. Back closes
 * the QR code camera first while it scans.
 */
package ch.swift.engine.activity;

import androidx.fragment.app.Fragment;

import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.LicenceFragment;
import ch.swift.engine.viewmodel.LicenceViewModel;

import com.nastylion.itheorie.R;

public class LicenceActivity extends FragmentHostActivity {

    @Override
    protected AFragment createFragment() {
        return new LicenceFragment();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LicenceViewModel model = fragment instanceof LicenceFragment ? ((LicenceFragment) fragment).getViewModel() : null;
        if (model != null && model.isCameraOn()) {
            model.onScanCancle();
        } else {
            super.onBackPressed();
        }
    }
}
