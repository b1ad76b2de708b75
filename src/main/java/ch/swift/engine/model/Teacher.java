/*
 * A driving teacher with school, address, contact, coordinates, offered lessons and rating.
 * distance (km from the user) is not stored; TeacherViewModel sets it.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "teacher")
public class Teacher {

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Indexed column, so a query that filters teachers by code need not scan the whole table; it
     * is separate from the generated id.
     */
    @DatabaseField(columnName = "code", index = true)
    private String code;

    /**
     * The text that compair falls back to as its last sort key, compared without regard to case.
     */
    @DatabaseField(columnName = "teacher")
    private String teacher;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "surename")
    private String surename;

    @DatabaseField(columnName = "street")
    private String street;

    @DatabaseField(columnName = "postal")
    private String postal;

    @DatabaseField(columnName = "city")
    private String city;

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "tel")
    private String tel;

    @DatabaseField(columnName = "mail")
    private String mail;

    @DatabaseField(columnName = "web")
    private String web;

    @DatabaseField(columnName = "text")
    private String text;

    @DatabaseField(columnName = "language")
    private String language;

    /**
     * Boxed Double, so a teacher without coordinates keeps null here instead of 0.0.
     */
    @DatabaseField(columnName = "latitude")
    private Double latitude;

    @DatabaseField(columnName = "longitude")
    private Double longitude;

    @DatabaseField(columnName = "types")
    private String types;

    @DatabaseField(columnName = "driving")
    private Integer isDriving;

    @DatabaseField(columnName = "motorcycle")
    private Integer isMotorcycle;

    @DatabaseField(columnName = "firstaid")
    private Integer isFirstAid;

    /**
     * Stored as Integer rather than boolean: isPremium() counts a teacher as premium only when
     * this is exactly 1, so null, 0 or any other number means not premium.
     */
    @DatabaseField(columnName = "premium")
    private Integer isPremium;

    /**
     * isPremium() treats the premium as lapsed only when this is exactly 1; null or any other
     * value leaves a teacher with isPremium 1 premium.
     */
    @DatabaseField(columnName = "premiumexpired")
    private Integer isPremiumExpired;

    @DatabaseField(columnName = "rating")
    private Float rating;

    @DatabaseField(columnName = "ratingtext")
    private String ratingText;

    @DatabaseField(columnName = "status")
    private int status;

    private Double distance;

    Teacher() {
        // for ORMLite
    }

    public Teacher(String code) {
        this.code = code;
    }

    /**
     * List order: premium teachers (not expired) first, then the nearer one when both have a
     * distance, then by school name.
     */
    public int compair(Teacher other) {
        // Premium status decides first, whatever the distances: a premium teacher sorts before a
        // non-premium one even when it is farther away.
        boolean premium = isPremium();
        if (premium != other.isPremium()) {
            // A negative value puts this teacher first. Example: this premium and the other not
            // gives -1; the reverse gives 1.
            return premium ? -1 : 1;
        }
        // Distance counts only when both teachers have one. If either is null, the comparison
        // falls through to the name, so a teacher without a distance is not pushed to the end.
        if (distance != null && other.distance != null) {
            // Double.compare gives the sign without subtracting: 2.5 km against 10.0 km is
            // negative, so the nearer teacher comes first, and equal distances return 0 and move
            // on to the name.
            int byDistance = Double.compare(distance, other.distance);
            if (byDistance != 0) {
                return byDistance;
            }
        }
        // String.valueOf turns a null name into the text "null", so this never throws, and a
        // teacher without a name sorts as if it were named that. Case is ignored, so "Abc" and
        // "abc" compare as 0.
        return String.valueOf(teacher).compareToIgnoreCase(String.valueOf(other.teacher));
    }

    private boolean isPremium() {
        // Each Integer is null-checked before == 1 because that comparison unboxes it and would
        // throw on null. Example: isPremium 1 with expired null gives true; isPremium 1 with
        // expired 1 gives false; isPremium null gives false.
        return isPremium != null && isPremium == 1 && (isPremiumExpired == null || isPremiumExpired != 1);
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurename() {
        return surename;
    }

    public void setSurename(String surename) {
        this.surename = surename;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setIsDriving(Integer isDriving) {
        this.isDriving = isDriving;
    }

    public void setIsMotorcycle(Integer isMotorcycle) {
        this.isMotorcycle = isMotorcycle;
    }

    public void setIsFirstAid(Integer isFirstAid) {
        this.isFirstAid = isFirstAid;
    }

    public void setIsPremium(Integer isPremium) {
        this.isPremium = isPremium;
    }

    public void setIsPremiumExpired(Integer isPremiumExpired) {
        this.isPremiumExpired = isPremiumExpired;
    }

    public Float getRating() {
        return rating;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Km from the user's last location, or null when unknown.
     */
    public Double getDistance() {
        return distance;
    }

    /**
     * Takes a primitive double, so once a distance is set, this setter cannot put the field back
     * to null.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "Teacher{" + id + ", " + code + ", " + teacher + "}";
    }
}
