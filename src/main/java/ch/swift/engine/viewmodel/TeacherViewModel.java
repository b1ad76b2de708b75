/*
 * Shows teachers from the database as a list and opens a detail screen for the one tapped. When a
 * network location is known, the list is narrowed to teachers within 20 km of it. The class
 * registers itself as a LocationListener: onResume starts location updates, and each new fix or
 * updateLocation call clears mItems and posts an invalidate. mItems also works as a cache flag,
 * because initItemsAndAdapter rebuilds the list and adapter only while it is null. The invalidate
 * cycle shows the action bar spinner before loading and installs mAdapter afterwards.
 */
package ch.swift.engine.viewmodel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.TeacherDetailActivity;
import ch.swift.engine.adapter.TeacherAdapter;
import ch.swift.engine.model.Teacher;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.GeoUtil;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.StaticUtil;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeacherViewModel extends TileViewModel<Teacher> implements LocationListener {

    /**
     * Teachers farther than this many kilometres from the current location are dropped from the
     * list.
     */
    private static final double TEACHER_CUT_OFF_DISTANCE_IN_KM = 20.0d;
    private TeacherAdapter mAdapter;
    private LocationManager mLocationManager;
    /**
     * Latest fix, from getLastKnownLocation or onLocationChanged; while it is null, no distance
     * filtering happens.
     */
    private Location mLastLocation;

    public TeacherViewModel(AActivity activity) {
        super(activity);
        // The spinner is turned on here and switched off again in initView.
        getActivity().showActionbarProcessBarIndeterminate(true);

        // Checks the state of the location permission and requests it if it is denied.
        if (StaticUtil.hasMarshmellow() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            // 1201 is the request code the activity gets back with the permission result.
            getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1201);
        }

    }


    @Override
    protected void initView(View root) {
        super.initView(root);

        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void initContent(View root) {
        super.initContent(root);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up through the list's own adapter rather than mAdapter, so
                // positions still line up when header rows are present.
                Teacher item = (Teacher) mListView.getAdapter().getItem(position);

                //Analytics
                AnalyticsWrapper.track("Teacher", new Props("Code", item.getCode(), "Name", item.getName()));

                Intent intent = new Intent(getActivity(), TeacherDetailActivity.class);
                // The detail screen receives only the teacher id, under the key "id".
                intent.putExtra("id", item.getId());
                getActivity().startActivity(intent);

            }
        });
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        try {
            initItemsAndAdapter();
        } catch (Exception e) {
            // Failures are only printed, and afterInvalidate still runs with whatever mAdapter
            // holds.
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInvalidate() {
        // mAdapter may be null when no teachers loaded, or unchanged when mItems was already
        // cached.
        setAdapter(mAdapter);
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void updateActionBarSubTitle() {
        //Donot update action bar.
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLocation returns at once when a LocationManager is already held, so repeated resumes
        // do not register again.
        initLocation();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            // Stops the updates registered in initLocation so the manager no longer calls back
            // into this object.
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * The body runs once the permission is granted; until then mLocationManager is cleared again,
     * so a later resume or updateLocation() asks for updates.
     */
    private void initLocation() {
        if (mLocationManager != null) {
            return;
        }
        try {
            mLocationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mLastLocation == null) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mLocationManager = null;
                    return;
                }
                // Uses the network provider, reporting at most every 5000 ms and only after a move
                // of 50 m, on the calling thread's looper.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 50.0F, this, Looper.myLooper());
            }
            // Reads the last known fix right away, so the list can be filtered before the first
            // callback arrives.
            updateLocationInternal();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateLocationInternal() {
        if (mLocationManager != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The result can be null when the provider has no fix yet; the list then stays
            // unfiltered.
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public void updateLocation() {
        initLocation();
        if (mLocationManager != null) {
            try {
                updateLocationInternal();

                Log.e("DEBUGXX", "updateLocation: " + mLastLocation);

                // Clearing mItems is what makes initItemsAndAdapter rebuild instead of returning
                // early.
                mItems = null; //recalculation is needed
                postInvalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Synchronized on this object, so two invalidations cannot rebuild mItems at the same time.
     */
    private synchronized void initItemsAndAdapter() throws Exception {
        if (Config.getInstance().getIsLogging()) {
            Log.i(TeacherViewModel.class.getName(), "Show teacher list again");
        }
        try {
            if (mItems != null) {
                return;
            }
            //Loading teachers...

            mItems = getDatabaseHelper().getTeacherDao().getAll();
            // An empty table leaves mItems null, so the next invalidate tries loading again; the
            // user is told about the missing data by a toast on the UI thread.
            if (mItems.size() == 0) {
                mItems = null;
                Log.e(TeacherViewModel.class.getName(), "NO TEACHERS FOUND!!!");
                Log.e(TeacherViewModel.class.getName(), "Teacher DB Size: " + getDatabaseHelper().getTeacherDao().countOf());

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.toast_missing_data), Toast.LENGTH_LONG).show();
                    }
                });

                return;
            }

            //Calc distance
            Thread.yield();
            if (mLastLocation != null) {
                //Cut off terrible distance
                List<Teacher> items = new ArrayList<Teacher>(mItems);
                double curLat = mLastLocation.getLatitude();
                double curLng = mLastLocation.getLongitude();
                for (int i = 0; i < items.size(); i++) {
                    Teacher teacher = items.get(i);
                    if (teacher != null) {
                        Double lng = teacher.getLongitude();
                        Double lat = teacher.getLatitude();
                        // Teachers without coordinates cannot be measured and are dropped; i--
                        // keeps the next element from being skipped.
                        if (lng == null || lat == null) {
                            items.remove(i);
                            i--;
                            continue;
                        }
                        double dist = GeoUtil.calcDistOrthodrome(lat, lng, curLat, curLng);
                        teacher.setDistance(dist);
                        // For example, a teacher 25.3 km away is removed, while one at 12.0 km
                        // stays with that distance stored on it.
                        if (dist > TEACHER_CUT_OFF_DISTANCE_IN_KM) {
                            items.remove(i);
                            i--;
                        }
                    }
                }

                // If every teacher was dropped, the full list is kept instead of an empty one.
                if (items.size() != 0) {
                    mItems = items;
                }
            }


            Thread.yield();
            if (mItems == null || mItems.size() == 0) {
                return;
            }

            Collections.sort(mItems, new Comparator<Teacher>() {
                @Override
                public int compare(Teacher lhs, Teacher rhs) {
                    // Null entries sort to the end; for any other pair, Teacher.compair decides
                    // the order.
                    if (lhs == null) {
                        return +1;
                    }

                    if (rhs == null) {
                        return -1;
                    }

                    return lhs.compair(rhs);

                }
            });


            // A new adapter is built only on a full rebuild, always over the current mItems.
            mAdapter = new TeacherAdapter(getActivity(), R.id.tile_text, mItems);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", ex.getLocalizedMessage());
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the stored one and forces a rebuild with the new distances.
        mLastLocation = location;
        mItems = null; //recalculation is needed
        postInvalidate();
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
