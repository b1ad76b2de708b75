/*
 * Shows one teacher row, read from the teacher DAO by the id given at construction. initContent
 * binds the views and onInvalidate loads the row. afterInvalidate formats the name and address,
 * fills the other fields, hides the rating bar when there is no rating and attaches the tap
 * handlers. The handlers go through open, which builds an intent from an action and a URI, and all
 * text joining goes through lines.
 */
package ch.swift.engine.viewmodel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.model.Teacher;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

/**
 * One driving teacher read by id: school, name and address, phone numbers, mail, web, text and
 * rating. Tapping a phone number, the mail or the web address opens the dialer, mail app or browser.
 */
public class TeacherDetailViewModel extends BaseViewModel {

    private final int mTeacherId;
    /**
     * Stays null when the query fails or finds nothing; afterInvalidate then fills no view.
     */
    private Teacher mTeacher;
    private TextView mName;
    private TextView mAddress;
    private TextView mPhone;
    private TextView mTel;
    private TextView mMail;
    private TextView mWeb;
    private TextView mText;
    private RatingBar mRating;
    private TextView mRatingText;

    public TeacherDetailViewModel(AActivity activity, int teacherId) {
        super(activity);
        mTeacherId = teacherId;
    }

    @Override
    protected void initContent(View rootView) {
        mName = (TextView) rootView.findViewById(R.id.teacher_name);
        mAddress = (TextView) rootView.findViewById(R.id.teacher_address);
        mPhone = (TextView) rootView.findViewById(R.id.teacher_phone);
        mTel = (TextView) rootView.findViewById(R.id.teacher_tel);
        mMail = (TextView) rootView.findViewById(R.id.teacher_mail);
        mWeb = (TextView) rootView.findViewById(R.id.teacher_web);
        mText = (TextView) rootView.findViewById(R.id.teacher_text);
        mRating = (RatingBar) rootView.findViewById(R.id.teacher_rating);
        mRatingText = (TextView) rootView.findViewById(R.id.teacher_rating_text);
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
        try {
            mTeacher = getDatabaseHelper().getTeacherDao().queryForId(mTeacherId);
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void afterInvalidate() {
        // The progress is turned off before the early return, so it stops even when no teacher was
        // loaded.
        getActivity().showActionbarProcessBarIndeterminate(false);
        // mName stays null until initContent has bound the views.
        if (mTeacher == null || mName == null) {
            return;
        }
        // The surname comes first: surname "S" and name "N" give "S N". If either part is missing,
        // the other stands alone without a space.
        String person = lines(" ", mTeacher.getSurename(), mTeacher.getName());
        String school = mTeacher.getTeacher();
        // With a school name, the school is the title and the person becomes the first address
        // line. Without one, the person is the title and the address starts at the street.
        mName.setText(school != null && school.length() > 0 ? school : person);
        mAddress.setText(lines("\n", school != null && school.length() > 0 ? person : null,
                mTeacher.getStreet(), lines(" ", mTeacher.getPostal(), mTeacher.getCity())));
        mPhone.setText(mTeacher.getPhone());
        mTel.setText(mTeacher.getTel());
        mMail.setText(mTeacher.getMail());
        mWeb.setText(mTeacher.getWeb());
        mText.setText(mTeacher.getText());
        if (mTeacher.getRating() != null) {
            mRating.setRating(mTeacher.getRating());
        } else {
            // A missing rating hides the bar instead of showing zero stars; the rating text is
            // still set.
            mRating.setVisibility(View.GONE);
        }
        mRatingText.setText(mTeacher.getRatingText());
        // The listeners read mTeacher at tap time, and open ignores a field that is empty.
        mPhone.setOnClickListener(v -> open(Intent.ACTION_DIAL, "tel", mTeacher.getPhone()));
        mTel.setOnClickListener(v -> open(Intent.ACTION_DIAL, "tel", mTeacher.getTel()));
        mMail.setOnClickListener(v -> open(Intent.ACTION_SENDTO, "mailto", mTeacher.getMail()));
        mWeb.setOnClickListener(v -> open(Intent.ACTION_VIEW, null, mTeacher.getWeb()));
    }

    /**
     * Starts the action on the value (as a URI of the scheme, or as it is without one); an empty
     * value opens nothing.
     */
    private void open(String action, String scheme, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        try {
            // With a scheme, Uri.fromParts takes the value as the scheme-specific part, so a phone
            // number with spaces is encoded rather than parsed. The web address has no scheme
            // given and is parsed as written. If no installed app handles the intent, the
            // exception is printed and nothing opens.
            getActivity().startActivity(new Intent(action, scheme != null ? Uri.fromParts(scheme, value, null) : Uri.parse(value)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The non-empty parts joined by the separator.
     */
    private static String lines(String separator, String... parts) {
        // Null and empty parts are skipped, and the separator goes only between kept parts:
        // lines("\n", "A", null, "C") gives "A\nC", and all-empty parts give an empty string.
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (result.length() > 0) {
                    result.append(separator);
                }
                result.append(part);
            }
        }
        return result.toString();
    }
}
