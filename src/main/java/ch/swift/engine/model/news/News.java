/*
 * A news item for the app; only named by Application.OnNewsLoadListener so far.
 */
package ch.swift.engine.model.news;

public class News {
}
