/*
 * Maps each vehicle category to a placeholder drawable, a regular drawable and a display name
 * string. All three are exhaustive when expressions with no else branch, so a new category will
 * not compile until it is added to each. The two icon mappings share one grouping that sends nine
 * categories to a shared other image, while the name mapping gives seven of those their own keys
 * and keeps only other and unknown apart.
 */
package app.mapping

import app.fleet2.VehicleCategory
import app.i18n.normalize
import com.tortevio.vallevel.R

/**
 * Returns an R.drawable id from the vehicle_type_placeholder_ set; eighteen categories map to
 * their own image.
 */
fun VehicleCategory.vehicleTypePlaceholderIcon(): Int =
    when (this) {
        VehicleCategory.car -> R.drawable.vehicle_type_placeholder_car
        VehicleCategory.van -> R.drawable.vehicle_type_placeholder_van
        VehicleCategory.truck -> R.drawable.vehicle_type_placeholder_truck
        VehicleCategory.bus -> R.drawable.vehicle_type_placeholder_bus
        VehicleCategory.tractor -> R.drawable.vehicle_type_placeholder_tractor
        VehicleCategory.trailer -> R.drawable.vehicle_type_placeholder_trailer
        VehicleCategory.moped -> R.drawable.vehicle_type_placeholder_moped
        // mc maps to the drawable named motorcicle, and asset below to the container drawable.
        VehicleCategory.mc -> R.drawable.vehicle_type_placeholder_motorcicle
        VehicleCategory.asset -> R.drawable.vehicle_type_placeholder_container
        VehicleCategory.tool -> R.drawable.vehicle_type_placeholder_tool
        VehicleCategory.lift -> R.drawable.vehicle_type_placeholder_lift
        VehicleCategory.forklift -> R.drawable.vehicle_type_placeholder_forklift
        VehicleCategory.wheelLoader -> R.drawable.vehicle_type_placeholder_wheelloader
        VehicleCategory.lawnmower -> R.drawable.vehicle_type_placeholder_lawnmower
        VehicleCategory.excavator -> R.drawable.vehicle_type_placeholder_excavator
        VehicleCategory.hauler -> R.drawable.vehicle_type_placeholder_hauler
        VehicleCategory.atv -> R.drawable.vehicle_type_placeholder_atv
        VehicleCategory.heavyMachine -> R.drawable.vehicle_type_placeholder_heavymachine
        // Nine categories without a dedicated image, including unknown, fall back to the shared
        // other placeholder.
        VehicleCategory.other,
        VehicleCategory.motorTools,
        VehicleCategory.terrainBike,
        VehicleCategory.allTerrainScooter,
        VehicleCategory.snowmobile,
        VehicleCategory.lightTruck,
        VehicleCategory.mobileHome,
        VehicleCategory.caravan,
        VehicleCategory.unknown,
        -> R.drawable.vehicle_type_placeholder_other
    }

/**
 * Same category grouping as vehicleTypePlaceholderIcon but drawn from the vehicle_type_ drawable
 * set; keep both in step when adding a category.
 */
fun VehicleCategory.vehicleTypeIcon(): Int =
    when (this) {
        VehicleCategory.car -> R.drawable.vehicle_type_car
        VehicleCategory.van -> R.drawable.vehicle_type_van
        VehicleCategory.truck -> R.drawable.vehicle_type_truck
        VehicleCategory.bus -> R.drawable.vehicle_type_bus
        VehicleCategory.tractor -> R.drawable.vehicle_type_tractor
        VehicleCategory.trailer -> R.drawable.vehicle_type_trailer
        VehicleCategory.moped -> R.drawable.vehicle_type_moped
        VehicleCategory.mc -> R.drawable.vehicle_type_motorcicle
        // asset again uses the container image here.
        VehicleCategory.asset -> R.drawable.vehicle_type_container
        VehicleCategory.tool -> R.drawable.vehicle_type_tool
        VehicleCategory.lift -> R.drawable.vehicle_type_lift
        VehicleCategory.forklift -> R.drawable.vehicle_type_forklift
        VehicleCategory.wheelLoader -> R.drawable.vehicle_type_wheelloader
        VehicleCategory.lawnmower -> R.drawable.vehicle_type_lawnmower
        VehicleCategory.excavator -> R.drawable.vehicle_type_excavator
        VehicleCategory.hauler -> R.drawable.vehicle_type_hauler
        VehicleCategory.atv -> R.drawable.vehicle_type_atv
        VehicleCategory.heavyMachine -> R.drawable.vehicle_type_heavymachine
        // Same nine-category fallback as the placeholder mapping, here to vehicle_type_other.
        VehicleCategory.other,
        VehicleCategory.motorTools,
        VehicleCategory.terrainBike,
        VehicleCategory.allTerrainScooter,
        VehicleCategory.snowmobile,
        VehicleCategory.lightTruck,
        VehicleCategory.mobileHome,
        VehicleCategory.caravan,
        VehicleCategory.unknown,
        -> R.drawable.vehicle_type_other
    }

/**
 * Display name via normalize with a vehicle_type_ key; unlike the icon mappings, every named
 * category gets its own key.
 */
val VehicleCategory.vehicleTypeName: String
    get() =
        when (this) {
            VehicleCategory.car -> normalize("vehicle_type_car")
            VehicleCategory.van -> normalize("vehicle_type_van")
            VehicleCategory.truck -> normalize("vehicle_type_truck")
            VehicleCategory.bus -> normalize("vehicle_type_bus")
            VehicleCategory.tractor -> normalize("vehicle_type_tractor")
            VehicleCategory.trailer -> normalize("vehicle_type_trailer")
            VehicleCategory.moped -> normalize("vehicle_type_moped")
            // The name key for mc is vehicle_type_mc, though its drawables are named motorcicle.
            VehicleCategory.mc -> normalize("vehicle_type_mc")
            // asset takes the container key, matching its container images.
            VehicleCategory.asset -> normalize("vehicle_type_container")
            VehicleCategory.tool -> normalize("vehicle_type_tool")
            VehicleCategory.lift -> normalize("vehicle_type_lift")
            VehicleCategory.forklift -> normalize("vehicle_type_forklift")
            VehicleCategory.wheelLoader -> normalize("vehicle_type_wheelloader")
            VehicleCategory.lawnmower -> normalize("vehicle_type_lawnmower")
            VehicleCategory.excavator -> normalize("vehicle_type_excavator")
            VehicleCategory.hauler -> normalize("vehicle_type_hauler")
            VehicleCategory.atv -> normalize("vehicle_type_atv")
            VehicleCategory.heavyMachine -> normalize("vehicle_type_heavymachine")
            // These seven categories share the other icon but each keeps a distinct name key.
            VehicleCategory.motorTools -> normalize("vehicle_type_motortools")
            VehicleCategory.terrainBike -> normalize("vehicle_type_terrainbike")
            VehicleCategory.allTerrainScooter -> normalize("vehicle_type_allterrainscooter")
            VehicleCategory.snowmobile -> normalize("vehicle_type_snowmobile")
            VehicleCategory.lightTruck -> normalize("vehicle_type_lighttruck")
            VehicleCategory.mobileHome -> normalize("vehicle_type_mobilehome")
            VehicleCategory.caravan -> normalize("vehicle_type_caravan")
            VehicleCategory.other -> normalize("vehicle_type_other")
            // unknown uses the bare "unknown" key rather than a vehicle_type_ key.
            VehicleCategory.unknown -> normalize("unknown")
        }
