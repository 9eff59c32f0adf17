/*
 * Plain JSON model in which every value, numbers included, is kept as text. Its public fields and
 * default constructor let a JSON mapper fill it directly.
 */
package app.widget;

/**
 * One hour of a charge plan as stored, as JSON, under "chargePlan" in the "DATA" preferences;
 * ChargePlanWidgetFactory colours each row by its status.
 */
public class ChargePlanEntry {
    public String startTime;
    public String endTime;
    public String value;
    public String price;
    public String currency;
    public String tariff;
    public String total;
    public String emission;
    public String status;
    public boolean isActual;
    public boolean selected;
}
