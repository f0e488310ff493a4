package unnamed

/** Kinds of truck restriction OverpassRestrictions reads and rates; written from its callers. */
enum class RestrictionType {
    HEIGHT, WEIGHT, WIDTH, LENGTH, AXLE, NO_HGV, HGV_DESTINATION, HAZMAT, CONDITIONAL
}
