/*
 * Gson model of one car entry; each field is null when its key is absent.
 */
package model

/**
 * A car of the charge plan page: its plan id, its name and its charging status code.
 */
class CarsKeyObject {
    var carId: String? = null
    var car: String? = null
    var currentStatus: Int? = null
}
