/*
 * Plain JSON model whose values, times and numbers included, are all text, and isCurrent defaults
 * to false. Its public fields and default constructor let a mapper fill it directly.
 */
package app.widget2;

/**
 * One hour of electricity prices as the widgets store it, as JSON, in the "DATA" preferences;
 * PriceListViewsFactory reads the same fields back.
 */
public class PriceEntry {
    public String start;
    public String end;
    public String price;
    public String tariff;
    public String total;
    public String tariffDay;
    public String tariffNight;
    public String area;
    public String currency;
    public String unit;
    public String source;
    public String region;
    public boolean isCurrent;
}
