/*
 * Declares a public class with no fields, methods or superclass.
 */
package com.evlavik.megadateapp.Profil;

public class ProfilActivity{
}
