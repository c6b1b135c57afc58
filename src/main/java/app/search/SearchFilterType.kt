package app.search

import app.vehicle.PoolVehicle

/** The pool-vehicle state that TripApi.getTripStatus reports (UserRepositoryImpl returns PoolVehicle). */
typealias SearchFilterType = PoolVehicle
