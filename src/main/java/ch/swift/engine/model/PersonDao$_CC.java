/*
 * Static helpers that take a PersonDao and an untyped id or object, cast it to Integer or Person,
 * and pass it on to the typed queryForId, refresh or update.
 */
package ch.swift.engine.model;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.sql.SQLException;

@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class PersonDao$_CC {
    public static Object $default$queryForId(PersonDao $this, Object id) throws SQLException {
        return $this.queryForId((Integer) id);
    }

    public static int $default$refresh(PersonDao $this, Object data) throws SQLException {
        return $this.refresh((Person) data);
    }

    public static int $default$update(PersonDao $this, Object data) throws SQLException {
        return $this.update((Person) data);
    }
}
