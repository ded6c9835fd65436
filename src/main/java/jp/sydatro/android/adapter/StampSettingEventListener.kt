/*
 * Holds the callbacks a stamp group row invokes for taps, downloads and deletes.
 */
package jp.sydatro.android.adapter

import jp.sydatro.android.model.StampGroup

interface StampSettingEventListener {
    val onRowTap: (StampGroup) -> Unit
    val onDownloadButtonClick: (StampGroup) -> Unit
    val onDeleteButtonClick: (StampGroup) -> Unit
}
