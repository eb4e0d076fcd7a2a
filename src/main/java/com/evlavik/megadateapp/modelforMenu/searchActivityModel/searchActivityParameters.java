/*
 * Collects the filters of a profile search: the searcher's mailbox id, gender, the age, height and
 * weight parameter objects, and optional hair colour, eye colour and region. Eight constructors
 * cover different subsets of these filters, and any field a constructor does not take stays null.
 * Several overloads share an argument count, so Java picks one by the order of parameter types.
 * The position of age and the order of height and weight therefore decide which field a trailing
 * String fills.
 */
package com.evlavik.megadateapp.modelforMenu.searchActivityModel;

public class searchActivityParameters {
    /**
     * Set only by the constructors; this class provides no getter or setter for it.
     */
    String user_mailbox_id;
    searchActivityAgeParams age;
    String gender;
    searchActivityHeightParams height;
    searchActivityWeightParams weight;
    String hair_color;

    String region;
    String eye_color;

    /**
     * The only overload that sets every field; eye_color comes right after age, and gender is the
     * fourth argument here but the third in the next overload.
     */
    public searchActivityParameters(String user_mailbox_id, searchActivityAgeParams age, String eye_color, String gender, String hair_color, searchActivityHeightParams height, String region, searchActivityWeightParams weight) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.eye_color = eye_color;
        this.gender = gender;
        this.hair_color = hair_color;
        this.height = height;
        this.region = region;
        this.weight = weight;
    }

    /**
     * Leaves eye_color null; the Strings after age are gender and hair_color, and the String after
     * height is region.
     */
    public searchActivityParameters(String user_mailbox_id, searchActivityAgeParams age, String gender, String hair_color, searchActivityHeightParams height, String region, searchActivityWeightParams weight) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.region = region;
        this.hair_color = hair_color;
    }



    /**
     * Differs from the next overload only in that height comes before weight; here the last two
     * Strings are hair_color and eye_color, while the other overload takes region and eye_color.
     */
    public searchActivityParameters(String user_mailbox_id, String gender, searchActivityAgeParams age, searchActivityHeightParams height, searchActivityWeightParams weight, String hair_color, String eye_color) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.eye_color = eye_color;
        this.hair_color = hair_color;
    }

    public searchActivityParameters(String user_mailbox_id, String gender, searchActivityAgeParams age, searchActivityWeightParams weight, searchActivityHeightParams height, String region, String eye_color) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.eye_color = eye_color;
        this.region = region;
    }

    /**
     * Example: (id, "f", age, weight, height, "north") lands here and sets region to "north", but
     * (id, "f", age, height, weight, "north") resolves to the following overload and stores
     * "north" as eye_color.
     */
    public searchActivityParameters(String user_mailbox_id, String gender, searchActivityAgeParams age, searchActivityWeightParams weight, searchActivityHeightParams height, String region) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.region = region;
    }



    public searchActivityParameters(String user_mailbox_id, String gender, searchActivityAgeParams age, searchActivityHeightParams height, searchActivityWeightParams weight, String eye_color) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.eye_color = eye_color;
    }


    /**
     * Putting age before gender selects this overload, where the trailing String becomes
     * hair_color.
     */
    public searchActivityParameters(String user_mailbox_id, searchActivityAgeParams age, String gender, searchActivityHeightParams height, searchActivityWeightParams weight, String hair_color) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.hair_color = hair_color;
    }

    /**
     * Minimal form: hair_color, eye_color and region all remain null.
     */
    public searchActivityParameters(String user_mailbox_id, searchActivityAgeParams age, String gender, searchActivityHeightParams height, searchActivityWeightParams weight) {
        this.user_mailbox_id = user_mailbox_id;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
    }





    public searchActivityAgeParams getAge() {
        return age;
    }

    public void setAge(searchActivityAgeParams age) {
        this.age = age;
    }

    public String getEye_color() {
        return eye_color;
    }

    public void setEye_color(String eye_color) {
        this.eye_color = eye_color;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHair_color() {
        return hair_color;
    }

    public void setHair_color(String hair_color) {
        this.hair_color = hair_color;
    }

    public searchActivityHeightParams getHeight() {
        return height;
    }

    public void setHeight(searchActivityHeightParams height) {
        this.height = height;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public searchActivityWeightParams getWeight() {
        return weight;
    }

    public void setWeight(searchActivityWeightParams weight) {
        this.weight = weight;
    }
}
