// Stand-in for the app's back end (the maker's server, which can't be had): the data file it
// answers from, and what it computes from it for each call.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The data file: per price zone an hourly price profile ("zones"), per DSO id its day and night
 * tariffs ("dsos"), and the cars ("cars"). Prices are those of today in the server's local date,
 * one entry per hour, with start and end as UTC times.
 */
class BackendData {
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final JsonObject zones;
    private final JsonObject dsos;
    private final JsonArray cars;

    BackendData(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        zones = data.getAsJsonObject("zones");
        dsos = data.getAsJsonObject("dsos");
        cars = data.getAsJsonArray("cars");
    }

    boolean hasZone(String zone) {
        return zones.has(zone);
    }

    boolean hasDso(String dsoId) {
        return dsos.has(dsoId);
    }

    /** {"prices":[{startTime, endTime, price, area, currency, unit}]}, with tariff and priceWithTariff for a DSO. */
    JsonObject prices(String zone, String dsoId) {
        JsonObject profile = zones.getAsJsonObject(zone);
        JsonArray prices = new JsonArray();
        for (ZonedDateTime start : todaysHours()) {
            double price = hourPrice(profile, start);
            JsonObject item = new JsonObject();
            item.addProperty("startTime", utc(start));
            item.addProperty("endTime", utc(start.plusHours(1)));
            item.addProperty("price", price);
            if (dsoId != null) {
                double tariff = tariff(dsos.getAsJsonObject(dsoId), start);
                item.addProperty("tariff", tariff);
                item.addProperty("priceWithTariff", round(price + tariff));
            }
            item.addProperty("area", zone);
            item.addProperty("currency", profile.get("currency").getAsString());
            item.addProperty("unit", profile.get("unit").getAsString());
            prices.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("prices", prices);
        return response;
    }

    /** {"records":[{start, end, price, source, unit, region}]}, with tariffDay and tariffNight for a DSO. */
    JsonObject records(String zone, String dsoId) {
        JsonObject profile = zones.getAsJsonObject(zone);
        JsonArray records = new JsonArray();
        for (ZonedDateTime start : todaysHours()) {
            JsonObject record = new JsonObject();
            record.addProperty("start", utc(start));
            record.addProperty("end", utc(start.plusHours(1)));
            record.addProperty("price", hourPrice(profile, start));
            if (dsoId != null) {
                JsonObject dso = dsos.getAsJsonObject(dsoId);
                record.addProperty("tariffDay", dso.get("tariffDay").getAsDouble());
                record.addProperty("tariffNight", dso.get("tariffNight").getAsDouble());
            }
            record.addProperty("source", profile.get("source").getAsString());
            record.addProperty("unit", profile.get("unit").getAsString());
            record.addProperty("region", zone);
            records.add(record);
        }
        JsonObject response = new JsonObject();
        response.add("records", records);
        return response;
    }

    /** {"items":[car...], "cars":{id: car}}; a car's external id is its id. */
    JsonObject chargeStatus() {
        JsonArray items = new JsonArray();
        JsonObject byId = new JsonObject();
        for (JsonElement element : cars) {
            JsonObject data = element.getAsJsonObject();
            String id = data.get("id").getAsString();
            JsonObject car = new JsonObject();
            car.addProperty("id", id);
            car.addProperty("name", data.get("name").getAsString());
            car.addProperty("label", data.get("label").getAsString());
            car.addProperty("soc", data.get("soc").getAsInt());
            car.addProperty("chargingStatusCode", data.get("chargingStatusCode").getAsInt());
            car.addProperty("externalId", id);
            JsonObject externalCar = new JsonObject();
            externalCar.addProperty("external_id", id);
            car.add("car", externalCar);
            items.add(car);
            byId.add(id, car);
        }
        JsonObject response = new JsonObject();
        response.add("items", items);
        response.add("cars", byId);
        return response;
    }

    /** {"carList":[{carId}], "carsKey":{id: {carId, car, currentStatus}}}; carId is the car's plan id. */
    JsonObject chargePlanPage() {
        JsonArray carList = new JsonArray();
        JsonObject carsKey = new JsonObject();
        for (JsonElement element : cars) {
            JsonObject data = element.getAsJsonObject();
            String id = data.get("id").getAsString();
            String planCarId = data.has("planCarId") ? data.get("planCarId").getAsString() : id;
            JsonObject listItem = new JsonObject();
            listItem.addProperty("carId", planCarId);
            carList.add(listItem);
            JsonObject keyed = new JsonObject();
            keyed.addProperty("carId", planCarId);
            keyed.addProperty("car", data.get("name").getAsString());
            keyed.addProperty("currentStatus", data.get("chargingStatusCode").getAsInt());
            carsKey.add(id, keyed);
        }
        JsonObject response = new JsonObject();
        response.add("carList", carList);
        response.add("carsKey", carsKey);
        return response;
    }

    /** The start of every hour of today's local date: 24, or 23 or 25 on a daylight-saving change. */
    private static List<ZonedDateTime> todaysHours() {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        ZonedDateTime end = today.plusDays(1).atStartOfDay(zone);
        List<ZonedDateTime> hours = new ArrayList<>();
        for (ZonedDateTime start = today.atStartOfDay(zone); start.isBefore(end); start = start.plusHours(1)) {
            hours.add(start);
        }
        return hours;
    }

    private static double hourPrice(JsonObject profile, ZonedDateTime start) {
        return profile.getAsJsonArray("hourly").get(start.getHour()).getAsDouble();
    }

    /** The day tariff from dayFromHour until nightFromHour, local time; the night tariff otherwise. */
    private static double tariff(JsonObject dso, ZonedDateTime start) {
        int hour = start.getHour();
        boolean day = hour >= dso.get("dayFromHour").getAsInt() && hour < dso.get("nightFromHour").getAsInt();
        return dso.get(day ? "tariffDay" : "tariffNight").getAsDouble();
    }

    private static String utc(ZonedDateTime time) {
        return time.withZoneSameInstant(ZoneOffset.UTC).format(UTC_TIME);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
