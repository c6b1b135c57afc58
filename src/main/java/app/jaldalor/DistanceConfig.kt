package app.jaldalor

internal class DistanceConfig {
    private val threshold = 1.0
}
