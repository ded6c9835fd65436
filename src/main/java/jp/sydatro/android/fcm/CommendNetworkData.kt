/*
 * Holds the view entries of a push payload. The service's Gson reads only the Expose fields, so
 * apply is used to attach the parameter after it is parsed separately.
 */
package jp.sydatro.android.fcm

import com.google.gson.annotations.Expose

import jp.sydatro.android.model.Command

data class CommendNetworkData(
    val view: List<View>
) {
    data class View(
        @Expose
        val sort: Int = -1,
        @Expose
        val lifetime: Int,
        @Expose
        val type: String,
        val parameter: Command.Parameter? = Command.Parameter.Empty
    ) {
        /**
         * Returns a copy with the same sort, lifetime and type but the given parameter, which may
         * be null.
         */
        fun apply(parameter: Command.Parameter?): View =
            View(sort, lifetime, type, parameter)
    }
}
