/*
 * Pairs a charger name with its Location; both fields are public and can be reassigned.
 */
package app.charging;

import android.location.Location;

public class ChargerLocation {
    public String name;
    public Location location;

    public ChargerLocation(String name,Location location){
        this.name=name;
        this.location=location;
    }
}
