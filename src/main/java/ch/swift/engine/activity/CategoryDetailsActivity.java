/*
 * Details of one category (CategoryDetailsFragment); the extra "id" names the category.
 */
package ch.swift.engine.activity;

import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.CategoryDetailsFragment;

public class CategoryDetailsActivity extends FragmentHostActivity {

    @Override
    protected AFragment createFragment() {
        return new CategoryDetailsFragment();
    }
}
