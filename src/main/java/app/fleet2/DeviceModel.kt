/*
 * Maps the integer device model codes 0 to 33 from JSON onto constants, with unknown at 0. There
 * is no -1 entry, so Gson's enum adapter gives null, not unknown, for -1 or for any code it cannot
 * match.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class DeviceModel(val value: Int) {
    @SerializedName("0") unknown(0),
    @SerializedName("1") tq10(1),
    @SerializedName("2") tq10_Pro(2),
    @SerializedName("3") tq10_ProBt(3),
    @SerializedName("4") tq11(4),
    @SerializedName("5") tq11_Bt(5),
    @SerializedName("6") tq11_Btrfid(6),
    @SerializedName("7") tq11_Rfid(7),
    @SerializedName("8") tq12(8),
    @SerializedName("9") tq12_Bt(9),
    @SerializedName("10") tq12V2(10),
    @SerializedName("11") tq277(11),
    @SerializedName("12") tq278(12),
    @SerializedName("13") tq377(13),
    @SerializedName("14") tq394(14),
    @SerializedName("15") tq399(15),
    @SerializedName("16") tq400(16),
    @SerializedName("17") tq42(17),
    @SerializedName("18") tq405(18),
    @SerializedName("19") tq404(19),
    @SerializedName("20") tq10Bt(20),
    @SerializedName("21") tq427(21),
    @SerializedName("22") tq429(22),
    @SerializedName("23") tq424(23),
    @SerializedName("24") tq425(24),
    @SerializedName("25") tq426(25),
    @SerializedName("26") tq371(26),
    @SerializedName("27") tq430(27),
    @SerializedName("28") tq431(28),
    @SerializedName("29") tq434(29),
    @SerializedName("30") tq436(30),
    @SerializedName("31") tq443(31),
    @SerializedName("32") tq444(32),
    /**
     * Codes run from 0 to 33 in declaration order with no gaps, so each ordinal currently equals
     * value. Inserting a constant anywhere but the end would shift the ordinals but not the
     * values, so comparisons should use value or the constant.
     */
    @SerializedName("33") tq445(33);
}
