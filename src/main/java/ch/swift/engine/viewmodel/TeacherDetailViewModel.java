package ch.swift.engine.viewmodel;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.model.Teacher;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

/**
 * One driving teacher read by id: school, name and address, phone numbers, mail, web and text.
 */
public class TeacherDetailViewModel extends BaseViewModel {

    private final int mTeacherId;
    private Teacher mTeacher;
    private TextView mName;
    private TextView mAddress;
    private TextView mPhone;
    private TextView mMail;
    private TextView mWeb;
    private TextView mText;

    public TeacherDetailViewModel(AActivity activity, int teacherId) {
        super(activity);
        mTeacherId = teacherId;
    }

    @Override
    protected void initContent(View rootView) {
        mName = (TextView) rootView.findViewById(R.id.teacher_name);
        mAddress = (TextView) rootView.findViewById(R.id.teacher_address);
        mPhone = (TextView) rootView.findViewById(R.id.teacher_phone);
        mMail = (TextView) rootView.findViewById(R.id.teacher_mail);
        mWeb = (TextView) rootView.findViewById(R.id.teacher_web);
        mText = (TextView) rootView.findViewById(R.id.teacher_text);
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
        getActivity().showActionbarProcessBarIndeterminate(false);
        if (mTeacher == null || mName == null) {
            return;
        }
        String person = lines(" ", mTeacher.getSurename(), mTeacher.getName());
        String school = mTeacher.getTeacher();
        mName.setText(school != null && school.length() > 0 ? school : person);
        mAddress.setText(lines("\n", school != null && school.length() > 0 ? person : null,
                mTeacher.getStreet(), lines(" ", mTeacher.getPostal(), mTeacher.getCity())));
        mPhone.setText(lines("\n", mTeacher.getPhone(), mTeacher.getTel()));
        mMail.setText(mTeacher.getMail());
        mWeb.setText(mTeacher.getWeb());
        mText.setText(mTeacher.getText());
    }

    /**
     * The non-empty parts joined by the separator.
     */
    private static String lines(String separator, String... parts) {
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
