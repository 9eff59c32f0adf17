/*
 * Gson model pairing the ordered car ids with the same cars keyed by id.
 */
package model

/**
 * The charge plan page: the cars in plan order, and the same cars keyed by their id. carsKey is
 * declared HashMap so that Gson builds one.
 */
class ChargePlanPage {
    var carList: List<CarListItem>? = null
    var carsKey: HashMap<String, CarsKeyObject>? = null

    class CarListItem {
        var carId: String? = null
    }
}
