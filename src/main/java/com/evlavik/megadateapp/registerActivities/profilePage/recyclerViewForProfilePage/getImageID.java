/*
 * Single-method callback contract that receives one int identifier.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

public interface getImageID {
    void getID(int id);
}
