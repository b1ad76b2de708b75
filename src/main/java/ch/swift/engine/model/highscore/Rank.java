/*
 * The score server's answer to a rank query, read with simple-xml:
 * <rank><person scope="d" rank="3" player="..." score="812.0"/>...</rank>, one person entry per
 * scope (d day, w week, m month, y year) giving the player's place in it.
 */
package ch.swift.engine.model.highscore;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "rank", strict = false)
public class Rank {

    @ElementList(entry = "person", inline = true, required = false)
    private List<Person> persons;

    public List<Person> getPersons() {
        return persons;
    }

    @Root(name = "person", strict = false)
    public static class Person {

        @Attribute(required = false)
        private String scope;

        @Attribute(required = false)
        private int rank;

        @Attribute(required = false)
        private String player;

        @Attribute(required = false)
        private double score;

        public String getScope() {
            return scope;
        }

        @Override
        public String toString() {
            return "Person{" + scope + ", rank=" + rank + ", player=" + player + ", score=" + score + "}";
        }
    }
}
