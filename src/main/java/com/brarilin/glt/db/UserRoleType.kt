/*
 * Classifies user role codes. Province and city checks match code prefixes against fixed lists,
 * and the patrol tab check combines one exact match with two prefix matches. A null code always
 * gives false.
 */
package com.brarilin.glt.db

object UserRoleType {
    object HLY {
        const val NORMAL = "03002"
        const val VILLAGE = "01005"
        const val TEAM = "01006"
    }

    object JGY {
        const val VALUE = "03001"
    }

    @JvmStatic
    private val PROVINCE_TYPE = mutableListOf("01001", "02001")

    @JvmStatic
    private val CITY_TYPE = mutableListOf("01002", "02002")

    /**
     * 是否为省级管理员类型
     */
    @JvmStatic
    fun isProvinceType(code: String?): Boolean {
        if (code == null) {
            return false
        }
        // Prefix match: "0200105" starts with "02001", so it counts as province type; "0100"
        // matches neither entry.
        PROVINCE_TYPE.forEach {
            if (code.startsWith(it)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否为市级管理员类型
     */
    @JvmStatic
    fun isCityType(code: String?): Boolean {

        if (code == null) {
            return false
        }
        // Same prefix rule as the province check: "01002" and any longer code starting with it
        // count as city type.
        CITY_TYPE.forEach {
            if (code.startsWith(it)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否展示巡查
     */
    @JvmStatic
    fun canShowPatrolTab(code: String?): Boolean {
        // VILLAGE and TEAM match when the code starts with the constant, like the other checks,
        // while NORMAL needs an exact match.
        return HLY.NORMAL == code
                || code != null && code.startsWith(HLY.VILLAGE)
                || code != null && code.startsWith(HLY.TEAM)
    }

}
