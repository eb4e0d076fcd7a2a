package com.evlavik.megadateapp.modelforMenu;

/**
 * Gson reads the fields directly, so the JSON keys are: nickname, age, region, height, weight,
 * hair_color, eye_color.
 */
public class profileDetailParameter {
    public profileDetailParameter(String nickname, String age, String region, String height, String weight, String hair_color, String eye_color) {
        this.nickname = nickname;
        this.age = age;
        this.region = region;
        this.height = height;
        this.weight = weight;
        this.hair_color = hair_color;
        this.eye_color = eye_color;
    }

    private String nickname;
    private String age;
    private String region;
    private String height;
    private String weight;
    private String hair_color;
    private String eye_color;
}
