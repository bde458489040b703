// Stand-in for the phone app's telephony service (PhoneInterfaceManager ships in com.android.phone,
// which can't be had here): the members that the hooks name, answering from the cells it holds.
package com.android.phone

import android.telephony.CellIdentity
import android.telephony.CellInfo
import android.telephony.ICellInfoCallback

class PhoneInterfaceManager(
    private val cells: List<CellInfo>,
    private val cellLocation: CellIdentity?,
) {
    fun getAllCellInfo(callingPackage: String, callingFeatureId: String?): List<CellInfo> = cells

    fun getCellLocation(callingPackage: String, callingFeatureId: String?): CellIdentity? = cellLocation

    fun requestCellInfoUpdate(
        subId: Int,
        callback: ICellInfoCallback,
        callingPackage: String,
        callingFeatureId: String?,
    ) {
        callback.onCellInfo(cells)
    }
}
