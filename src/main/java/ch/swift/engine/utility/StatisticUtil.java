/*
 * The application's statistics helper: made when the application starts and destroyed when it
 * terminates. It holds nothing yet, so destroy has nothing to release.
 */
package ch.swift.engine.utility;

public class StatisticUtil {

    public StatisticUtil() {
    }

    public void destroy() {
    }
}
