package jp.sydatro.android.model.store

/**
 * カレンダーのレイアウト. code is the layout_type the server sends and receives.
 */
enum class LayoutType(val code: Int) {
    Simple(0),
    Letter(1),
    Record(2);

    companion object {
        /**
         * An unknown code gives Simple.
         */
        fun from(code: Int): LayoutType = values().firstOrNull { it.code == code } ?: Simple
    }
}
