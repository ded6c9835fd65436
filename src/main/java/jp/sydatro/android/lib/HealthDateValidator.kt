/*
 * Validates text entered for body measurements and clothing sizes and returns localized error
 * messages in check order; an empty list means the input passes. Each field is first matched
 * against the shared numeric-and-period pattern and is parsed and range-checked only after it
 * matches.
 */
package jp.sydatro.android.lib

import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.util.WNCommonUtil

object HealthDateValidator {

    /**
     * 身長体重のバリデーション
     * @param height 身長
     * @param weight 体重
     * @param isGram 体重をg単位で管理しているか
     * @param allowEmpty 空を許容するかどうか
     * @param allowOneEmpty 片方空を許容するかどうか
     * @return エラー文言
     */
    @JvmStatic
    fun validateBodyRecord(height: String, weight: String, isGram: Boolean, allowEmpty: Boolean = false, allowOneEmpty: Boolean = false): List<String> {
        val errorMessages: MutableList<String> = ArrayList()
        // Height is checked when filled in, or always when neither empty allowance is set. With
        // either allowance an empty height is skipped, so the empty-height message only appears
        // when both flags are false.
        if ((height.isNotEmpty()) || (!allowEmpty && !allowOneEmpty)) {
            if (height.isEmpty() && !allowEmpty) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_height_empty))
            } else if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(height).matches()) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_height_error))
            } else if (height.toDouble() < 20 || height.toDouble() > 300) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_height_error))
            }
        }
        if ((weight.isNotEmpty()) || (!allowEmpty && !allowOneEmpty)) {
            if (weight.isEmpty() && !allowEmpty) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_weight_empty))
            } else if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(weight).matches()) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_weight_error))
            } else {
                //g表記の体重のの場合とそれ以外のバリデーションを分ける
                if (isGram) {
                    // Gram weights below 250 get the general error and those above 10000 get the
                    // separate under-10kg message, so "12000" yields only the latter.
                    if (weight.toDouble() < 250) {
                        errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_weight_error))
                    }
                    if (weight.toDouble() > 10000) {
                        errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_weight_under_10kg))
                    }
                } else {
                    // Non-gram weights must lie between 0.2 and 300 inclusive.
                    if (weight.toDouble() < 0.2 || weight.toDouble() > 300) {
                        errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_weight_error))
                    }
                }
            }
        }
        //片方空を許容するときは両方空かどうかのチェックをする
        if (allowOneEmpty && height.isEmpty() && weight.isEmpty()) {
            // With allowOneEmpty and both fields empty, both field blocks are skipped, so this is
            // the only message returned.
            errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_empty))
        }
        return errorMessages
    }

    /**
     * 服・靴のサイズのバリデーション
     * @param clothing 服のサイズ
     * @param shoe 靴のサイズ
     * @return エラー文言
     */
    @JvmStatic
    fun validateClothingRecord(clothing: String, shoe: String, checkLength: Boolean = false): List<String> {
        // Empty clothing or shoe values are never errors here, and each field adds at most one
        // message.
        val errorMessages: MutableList<String> = ArrayList()
        //サイズは最大4桁までになっている。
        if (clothing.isNotEmpty() && !WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(clothing).matches()) {
            errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_cloting_error))
        } else if (clothing.isNotEmpty() && checkLength) {
            // The length check runs only on text that already matched the pattern and counts every
            // character, including the period: with checkLength, "123.5" has five characters and
            // fails.
            if (clothing.length > 4) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_cloting_error))
            }
        }
        //サイズは最大5桁までになっている。
        if (shoe.isNotEmpty() && !WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(shoe).matches()) {
            errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_shoe_error))
        } else if (shoe.isNotEmpty() && checkLength) {
            // Shoe sizes allow one more character, so "25.5" passes and "123.45" fails.
            if (shoe.length > 5) {
                errorMessages.add(SydatroApplication.instance.getString(R.string.health_validation_shoe_error))
            }
        }
        return errorMessages
    }
}
