/*
 * Persists Teacher rows through ORMLite and imports them from string arrays, either by named
 * columns or by fixed positions. Both import paths work the same way: look the teacher up by its
 * code, refresh it if found or create it if not, copy the values onto it, then write it back with
 * update. getAll picks visible teachers for the configured country, target and current language,
 * with premium teachers first, and for one country/target pair it falls back to a wider language
 * filter. Logging everywhere depends on the Config singleton's logging flag.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Keyed by Integer ids, while imports match rows on the "code" column rather than the id.
 */
public class TeacherDaoImpl extends BaseDaoImpl<Teacher, Integer> implements TeacherDao {

    private Context mContext;

    public TeacherDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Teacher.class);

        if (Config.getInstance().getIsLogging()) {
            Log.i(TeacherDao.class.getName(), "Teacher Dao Constructor");
        }

    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }


    @Override
    public boolean updateWithArray(String[] values, String[] columns) {
        // Without column names the positional import runs instead, and this still returns false
        // even if that import succeeded.
        if (columns == null) {
            if (Config.getInstance().getIsLogging()) {
                Log.i(this.getClass().getName(), "use old Teacher import...");
            }
            updateWithArray(values);
            return false;
        }

        // Values are matched to columns by index, so arrays of different lengths cannot be paired.
        if (columns.length != values.length) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(this.getClass().getName(), columns.length + " columns length != values length " + values.length);
            }
            return false;
        }
        String code = null;
        // The first "code" column wins, and a null entry in columns is skipped rather than
        // failing.
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            if (column != null && column.equals("code")) {
                code = values[i];
                break;
            }
        }
        if (code == null) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(this.getClass().getName(), "Can not import Teacher because code is null");
            }
            return false;
        }

        QueryBuilder<Teacher, Integer> qb;
        try {
            qb = queryBuilder();

            qb.where().eq("code", code);
            PreparedQuery<Teacher> preparedQuery = qb.prepare();
            List<Teacher> teachers = query(preparedQuery);

            Teacher teacher;
            // A new teacher is inserted before the other fields are set, so a later exception
            // leaves a row that has only its code.
            if (teachers.size() > 0) {
                teacher = teachers.get(0);
                refresh(teacher);
            } else {
                teacher = new Teacher(code);
                create(teacher);
            }

            // Column order is free and unknown names are only logged; "code" is written again here
            // with the same value that was used for the lookup.
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column != null) {
                    if (column.equals("code")) {
                        teacher.setCode(values[i]);
                    } else if (column.equals("teacher")) {
                        teacher.setTeacher(values[i]);
                    } else if (column.equals("surename")) {
                        teacher.setName(values[i]);
                    } else if (column.equals("name")) {
                        teacher.setSurename(values[i]);
                    } else if (column.equals("street")) {
                        teacher.setStreet(values[i]);
                    } else if (column.equals("postal")) {
                        teacher.setPostal(values[i]);
                    } else if (column.equals("city")) {
                        teacher.setCity(values[i]);
                    } else if (column.equals("phone")) {
                        teacher.setPhone(values[i]);
                    } else if (column.equals("tel")) {
                        teacher.setTel(values[i]);
                    } else if (column.equals("mail")) {
                        teacher.setMail(values[i]);
                    } else if (column.equals("web")) {
                        teacher.setWeb(values[i]);
                    } else if (column.equals("text")) {
                        teacher.setText(values[i]);
                    } else if (column.equals("language")) {
                        teacher.setLanguage(values[i]);
                    } else if (column.equals("latitude")) {
                        // Decimal commas become dots, so "47,37" is stored as 47.37; a value that
                        // still cannot be parsed gives null through parseDouble.
                        teacher.setLatitude(parseDouble(values[i].replace(",", ".")));
                    } else if (column.equals("longitude")) {
                        teacher.setLongitude(parseDouble(values[i].replace(",", ".")));
                    } else if (column.equals("types")) {
                        teacher.setTypes(values[i]);
                    } else if (column.equals("driving")) {
                        teacher.setIsDriving(parseInt(values[i]));
                    } else if (column.equals("motorcycle")) {
                        teacher.setIsMotorcycle(parseInt(values[i]));
                    } else if (column.equals("firstaid")) {
                        teacher.setIsFirstAid(parseInt(values[i]));
                    } else if (column.equals("premium")) {
                        teacher.setIsPremium(parseInt(values[i]));
                    } else if (column.equals("premiumexpired")) {
                        teacher.setIsPremiumExpired(parseInt(values[i]));
                    } else if (column.equals("rating")) {
                        // parseFloat does its own comma replacement, so rating needs no replace
                        // here.
                        teacher.setRating(parseFloat(values[i]));


                    } else if (column.equals("ratingtext")) {
                        teacher.setRatingText(values[i]);
                    } else if (column.equals("status")) {
                        // An empty or non-numeric status stores 0, as the other numeric fields
                        // store null for such values.
                        Integer status = parseInt(values[i]);
                        teacher.setStatus(status != null ? status : 0);
                    } else {
                        Log.e("DEBUG", "TEACHER updateWithArray: Not impelmented Field: " + column);
                    }
                }
            }
            // The single update persists every field set in the loop, including on a row that was
            // just created.
            update(teacher);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void updateWithArray(String[] values) {
        try {
            String code = values[0];

            if (Config.getInstance().getIsLogging()) {
                Log.i(Teacher.class.getName(), "Importing Teacher: " + code);
            }

            QueryBuilder<Teacher, Integer> qb;

            qb = queryBuilder();

            qb.where().eq("code", code);
            PreparedQuery<Teacher> preparedQuery = qb.prepare();
            List<Teacher> teachers = query(preparedQuery);

            Teacher teacher;
            if (teachers.size() > 0) {
                teacher = teachers.get(0);
                refresh(teacher);
            } else {
                teacher = new Teacher(code);
                create(teacher);
            }

            if (Config.getInstance().getIsLogging()) {
                // The length check only logs and does not stop the import.
                if (values.length < 21) {
                    Log.e("DEBUG", " Teacher columns are smaller than:" + "21");
                }
            }

            teacher.setTeacher(values[1]);
            teacher.setName(values[2]);
            teacher.setSurename(values[3]);
            teacher.setStreet(values[4]);
            teacher.setPostal(values[5]);
            teacher.setCity(values[6]);
            teacher.setPhone(values[7]);
            teacher.setTel(values[8]);
            teacher.setMail(values[9]);
            teacher.setWeb(values[10]);
            teacher.setIsDriving(parseInt(values[11]));
            teacher.setIsMotorcycle(parseInt(values[12]));
            teacher.setIsFirstAid(parseInt(values[13]));
            teacher.setTypes(values[14]);
            teacher.setText(values[15]);
            // Longitude comes before latitude in this layout, which is the reverse of their order
            // in many of the named-column imports.
            teacher.setLongitude(parseDouble(values[16].replace(",", ".")));
            teacher.setLatitude(parseDouble(values[17].replace(",", ".")));
            teacher.setIsPremium(parseInt(values[18]));
            teacher.setIsPremiumExpired(parseInt(values[19]));

            // The tail of the array depends on configuration. For "ch" without the marketingfox
            // target, rating is at 20, rating text at 21, language at 22 and status at 23, so 24
            // values are needed. For "dk" or marketingfox, status is at 20. For any other country,
            // language is at 20 and status at 21.
            int index = 20;
            if (Config.getInstance().isCountry("ch") && !Config.getInstance().isTarget("marketingfox")) {
                teacher.setRating(parseFloat(values[20]));
                teacher.setRatingText(values[21]);
                index = 22;
            }
            if (!Config.getInstance().isCountry("dk") && !Config.getInstance().isTarget("marketingfox")) {
                teacher.setLanguage(values[index]);
                index++;
            }

            Integer status = parseInt(values[index]);
            teacher.setStatus(status != null ? status : 0);

            update(teacher);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Teacher> getAll() {
        QueryBuilder<Teacher, Integer> qb;
        List<Teacher> teachers = null;
        try {
            qb = queryBuilder();
            // The empty branch adds no where clause, so every row matches regardless of language
            // or status.
            if (Config.getInstance().isCountry("dk") || Config.getInstance().isTarget("marketingfox")) {
                // for marketingfox and danish use everything
            } else if (Config.getInstance().isCountry("ch")) {
                Where where = qb.where();
                where.eq("language", Config.getInstance().getCurrentLanguage());
                where.and();
                where.eq("status", 0);
            } else {
                Where where = qb.where();
                where.eq("language", Config.getInstance().getCurrentLanguage());
                where.and();
                where.eq("status", 0);
            }

            // Descending order on premium puts premium teachers ahead of the others.
            qb.orderBy("premium", false);
            PreparedQuery<Teacher> preparedQuery = qb.prepare();
            teachers = this.query(preparedQuery);

            // The fallback runs only when the first query found nothing, the country is "ch" and
            // the target is "lic".
            if (teachers.size() == 0) {
                if (Config.getInstance().isCountry("ch")) {  // fall back to German or language-less teachers
                    if (Config.getInstance().isTarget("lic")) {
                        qb = queryBuilder();

                        // ORMLite combines these clauses in the order they are called, giving
                        // language "de" or empty language, combined with status 0.
                        Where where = qb.where();
                        where.eq("language", "de");
                        where.or();
                        where.eq("language", "");
                        where.and();
                        where.eq("status", 0);
                        qb.orderBy("premium", false);

                        teachers = this.query(qb.prepare());

                    }
                }
            }
            // Logs the statement of the first query even when the fallback result replaced teachers.
            if (Config.getInstance().getIsLogging()) {
                Log.e("DEBUG", "Teachers:" + preparedQuery.getStatement());
                Log.e("DEBUG", "list:" + teachers.size());
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return teachers;
    }

    @Override
    public Teacher queryForId(Integer id) throws SQLException {

        if (Config.getInstance().getIsLogging()) {
            Log.i(TeacherDao.class.getName(), "Teacher answer = " + id.toString());
        }

        return super.queryForId(id);
    }


    @Override
    public int update(Teacher data) throws SQLException {
        return super.update(data);
    }

    @Override
    public int refresh(Teacher data) throws SQLException {
        if (Config.getInstance().getIsLogging()) {
            Log.i(TeacherDao.class.getName(), "Refresh teacher = " + data);
        }
        return data != null ? super.refresh(data) : 0;
    }

    /**
     * Returns null instead of throwing on null or unparseable input, so callers store null for bad
     * numbers.
     */
    private Double parseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as parseDouble, so "1" gives 1 and "" or "yes" gives null.
     */
    private Integer parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces decimal commas itself, so "4,5" gives 4.5f, and null input ends in the catch and
     * returns null.
     */
    private Float parseFloat(String str) {
        try {
            str = str.replace(",", ".");
            return Float.parseFloat(str);
        } catch (Exception e) {
            return null;
        }
    }
}
