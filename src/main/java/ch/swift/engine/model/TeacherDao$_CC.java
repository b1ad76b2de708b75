/*
 * Static helpers that take untyped Object arguments, cast them to Integer or Teacher, and forward
 * to the typed queryForId, refresh and update methods of the given TeacherDao.
 */
package ch.swift.engine.model;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.sql.SQLException;

@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class TeacherDao$_CC {
   public static Object $default$queryForId(TeacherDao teacherDao, Object id) throws SQLException {
      // An argument of the wrong type throws ClassCastException before the DAO is called.
      return teacherDao.queryForId((Integer)id);
   }

   public static int $default$refresh(TeacherDao teacherDao, Object teacher) throws SQLException {
      return teacherDao.refresh((Teacher)teacher);
   }

   public static int $default$update(TeacherDao teacherDao, Object teacher) throws SQLException {
      return teacherDao.update((Teacher)teacher);
   }
}
