package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: nickname, hair_color, eye_color.
 */
public class detailFirstParameter {
    public detailFirstParameter(String nickname, String hair_color, String eye_color) {
        this.nickname = nickname;
        this.hair_color = hair_color;
        this.eye_color = eye_color;
    }

    private String nickname;
    private String hair_color;
    private String eye_color;
}
