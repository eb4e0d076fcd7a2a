/*
 * Declares an empty class with no fields or methods.
 */
package com.evlavik.megadateapp.firebase;

public class MyFirebaseInstanceIDService {
}
