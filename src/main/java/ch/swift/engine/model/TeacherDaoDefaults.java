/*
 * Static helpers that take untyped Object arguments, cast them to Integer or Teacher, and forward
 * to the typed queryForId, refresh and update methods of the given TeacherDao.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

public final class TeacherDaoDefaults {
   public static Object queryForId(TeacherDao teacherDao, Object id) throws SQLException {
      // An argument of the wrong type throws ClassCastException before the DAO is called.
      return teacherDao.queryForId((Integer)id);
   }

   public static int refresh(TeacherDao teacherDao, Object teacher) throws SQLException {
      return teacherDao.refresh((Teacher)teacher);
   }

   public static int update(TeacherDao teacherDao, Object teacher) throws SQLException {
      return teacherDao.update((Teacher)teacher);
   }
}
