/*
 * Reads the charger_locations array from a JSON text and builds one ChargerLocation per entry,
 * from its name and from its position's latitude and longitude.
 */
package app.charging;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargerLocationParser {

    public ArrayList<ChargerLocation> parseChargers(String jsonResponse) {
        ArrayList<ChargerLocation> chargerLocations = new ArrayList<>();
        // Any JSONException, such as malformed text or a missing key, ends the loop. The stack
        // trace is printed, and chargers added before the failure are still returned.
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray chargersArray = jsonObject.getJSONArray("charger_locations");

            for (int i = 0; i < chargersArray.length(); i++) {
                JSONObject chargerObject = chargersArray.getJSONObject(i);
                JSONObject positionObject = chargerObject.getJSONObject("position");

                double latitude = positionObject.getDouble("latitude");
                double longitude = positionObject.getDouble("longitude");
                String name = chargerObject.getString("name");

                // The charger name also becomes the Location's provider string.
                Location location = new Location(name);
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                ChargerLocation chargerLocation = new ChargerLocation(name, location);
                chargerLocations.add(chargerLocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chargerLocations;
    }
}
