/*
 * Row model holding one int image, which recyclerViewForProfilePage passes to Picasso and
 * BitmapFactory as a resource id.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

public class modelForGenderSelectAdapter {

    private int image;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public modelForGenderSelectAdapter(int image) {
        this.image = image;
    }
}
