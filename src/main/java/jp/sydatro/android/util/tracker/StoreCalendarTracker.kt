/*
 * Records the photo-calendar store flow as analytics events. Each tracking function builds a new
 * EventTracker for one Name entry, optionally attaches parameters, and sends it with track(). Some
 * functions also pass that entry's ajdustKey to AdjustManager.postEvent, so those events reach two
 * sinks. Name pairs each event with its EventTracker id and an optional Adjust key. The nested
 * enums supply the parameter values. The object holds no mutable state, so calls are independent
 * and may come in any order.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.AdjustManager
import jp.sydatro.android.R
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.util.puree.tracker.EventTracker

object StoreCalendarTracker {

    /**
     * Parameter name for the child id. It is shared by the child select and child save events, so
     * both report the id under the same key.
     */
    private const val childKey = "child_id"
    /**
     * Parameter name for the destination id. Only trackPhotoCalendarAddressRowTap uses it.
     */
    private const val destinationKey = "destination_id"

    /**
     * Dual-sink pattern: the event goes to EventTracker first and then to Adjust. The Adjust event
     * posted comes only from the Name entry's second argument, so editing that entry changes what
     * Adjust receives without touching this function.
     */
    fun trackPhotoCalendarEditButtonTap() {
        val name = Name.PhotoCalendarEditButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackPhotoCalendarAddressRegistrationButtonTap() {
        val name = Name.PhotoCalendarAddressRegistrationButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    /**
     * This function and the text-tap one below both post
     * AdjustManager.Key.PhotoCalendarAboutPagePV. Adjust therefore counts image and text taps as
     * the same event, while EventTracker still sees two distinct ids.
     */
    fun trackPhotoCalendarAboutPageImageTap() {
        val name = Name.PhotoCalendarAboutPageImageTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackPhotoCalendarAboutPageTextTap() {
        val name = Name.PhotoCalendarAboutPageTextTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    /**
     * From here on, functions that only call EventTracker leave Adjust untouched. Their Name
     * entries rely on the default key.
     */
    fun trackPhotoCalendarImageTap() {
        EventTracker(Name.PhotoCalendarImageTap.id).track()
    }

    fun trackPhotoCalendarAddressEditButtonTap() {
        EventTracker(Name.PhotoCalendarAddressEditButtonTap.id).track()
    }

    fun trackPhotoCalendarOrderStatusButtonTap() {
        EventTracker(Name.PhotoCalendarOrderStatusButtonTap.id).track()
    }

    fun trackPhotoCalendarOrderHistoryButtonTap() {
        EventTracker(Name.PhotoCalendarOrderHistoryButtonTap.id).track()
    }

    fun trackPhotoCalendarCouponButtonTap() {
        EventTracker(Name.PhotoCalendarCouponButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarEditPage() {
        EventTracker(Name.ScreenPhotoCalendarEditPage.id).track()
    }

    /**
     * Sends the ImagePosition's string id under "position". For example, Left is sent as
     * position=left. The literal must match ImagePosition.Key.
     */
    fun trackPhotoCalendarEditPhotoImageTap(position: ImagePosition) {
        val tracker = EventTracker(Name.PhotoCalendarEditPhotoImageTap.id)
        tracker.addParam("position", position.id)
        tracker.track()
    }

    fun trackPhotoCalendarEditChildButtonTap() {
        EventTracker(Name.PhotoCalendarEditChildButtonTap.id).track()
    }

    fun trackPhotoCalendarEditAgeButtonTap() {
        EventTracker(Name.PhotoCalendarEditAgeButtonTap.id).track()
    }

    fun trackPhotoCalendarEditMessageButtonTap() {
        EventTracker(Name.PhotoCalendarEditMessageButtonTap.id).track()
    }

    fun trackPhotoCalendarEditGrowthRecordButtonTap() {
        EventTracker(Name.PhotoCalendarEditGrowthRecordButtonTap.id).track()
    }

    fun trackPhotoCalendarEditLayoutTypeButtonTap() {
        EventTracker(Name.PhotoCalendarEditLayoutTypeButtonTap.id).track()
    }

    fun trackPhotoCalendarEditDesignButtonTap() {
        EventTracker(Name.PhotoCalendarEditDesignButtonTap.id).track()
    }

    fun trackPhotoCalendarEditConfirmButtonTap() {
        EventTracker(Name.PhotoCalendarEditConfirmButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarSelectLayoutTypePage() {
        EventTracker(Name.ScreenPhotoCalendarSelectLayoutTypePage.id).track()
    }

    /**
     * Sends LayoutType.code, not the ordinal. Record sits second in declaration order (ordinal 1),
     * but it is sent as type=2.
     */
    fun trackPhotoCalendarSelectLayoutType(type: LayoutType) {
        val tracker = EventTracker(Name.PhotoCalendarSelectLayoutType.id)
        tracker.addParam("type", type.code)
        tracker.track()
    }

    /**
     * Uses the same "type" parameter and code values as the select event above, so both events
     * report a layout in the same numbering.
     */
    fun trackPhotoCalendarLayoutTypeSaveButtonTap(type: LayoutType) {
        val tracker = EventTracker(Name.PhotoCalendarLayoutTypeSaveButtonTap.id)
        tracker.addParam("type", type.code)
        tracker.track()
    }

    fun trackScreenPhotoCalendarSelectDesignPage() {
        EventTracker(Name.ScreenPhotoCalendarSelectDesignPage.id).track()
    }

    /**
     * Sends DesignType.id under "type". For example, Plain01 is sent as type=14 and March as
     * type=3.
     */
    fun trackPhotoCalendarSelectDesign(type: DesignType) {
        val tracker = EventTracker(Name.PhotoCalendarSelectDesign.id)
        tracker.addParam("type", type.id)
        tracker.track()
    }

    fun trackPhotoCalendarDesignSaveButtonTap(type: DesignType) {
        val tracker = EventTracker(Name.PhotoCalendarDesignSaveButtonTap.id)
        tracker.addParam("type", type.id)
        tracker.track()
    }

    fun trackScreenPhotoCalendarSelectChildPage() {
        EventTracker(Name.ScreenPhotoCalendarSelectChildPage.id).track()
    }

    /**
     * The child id is attached exactly as passed, with no range or existence check.
     */
    fun trackPhotoCalendarSelectChildTap(id: Int) {
        val tracker: EventTracker = EventTracker(Name.PhotoCalendarSelectChildTap.id)
        tracker.addParam(childKey, id)
        tracker.track()
    }

    /**
     * Same childKey parameter as the select tap, so a select followed by a save for child 5 both
     * carry child_id=5.
     */
    fun trackPhotoCalendarChildSaveButtonTap(id: Int) {
        val tracker = EventTracker(Name.PhotoCalendarChildSaveButtonTap.id)
        tracker.addParam(childKey, id)
        tracker.track()
    }

    fun trackPhotoCalendarChildAddButtonTap() {
        EventTracker(Name.PhotoCalendarChildAddButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarEditGrowthRecordPage() {
        EventTracker(Name.ScreenPhotoCalendarEditGrowthRecordPage.id).track()
    }

    fun trackPhotoCalendarGrowthRecordSaveButtonTap() {
        EventTracker(Name.PhotoCalendarGrowthRecordSaveButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarEditAgePage() {
        EventTracker(Name.ScreenPhotoCalendarEditAgePage.id).track()
    }

    /**
     * Edited.Change is sent as edited=1 and NoChange as edited=0.
     */
    fun trackPhotoCalendarAgeSaveButtonTap(edited: Edited) {
        val tracker = EventTracker(Name.PhotoCalendarAgeSaveButtonTap.id)
        tracker.addParam("edited", edited.code)
        tracker.track()
    }

    fun trackScreenPhotoCalendarEditMessagePage() {
        EventTracker(Name.ScreenPhotoCalendarEditMessagePage.id).track()
    }

    fun trackPhotoCalendarMessageSaveButtonTap() {
        EventTracker(Name.PhotoCalendarMessageSaveButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarEditPhotoPage() {
        EventTracker(Name.ScreenPhotoCalendarEditPhotoPage.id).track()
    }

    fun trackPhotoCalendarSydatroPhotoTabTap() {
        EventTracker(Name.PhotoCalendarSydatroPhotoTabTap.id).track()
    }

    fun trackPhotoCalendarDevicePhotoTabTap() {
        EventTracker(Name.PhotoCalendarDevicePhotoTabTap.id).track()
    }

    /**
     * Attaches two parameters before sending. For example, Brightness.On with ImagePosition.Right
     * produces brightness=1 and position=right.
     */
    fun trackPhotoCalendarBrightnessAdjustmentButtonTap(brightness: Brightness, position: ImagePosition) {
        val tracker = EventTracker(Name.PhotoCalendarBrightnessAdjustmentButtonTap.id)
        tracker.addParam("brightness", brightness.code)
        tracker.addParam("position", position.id)
        tracker.track()
    }

    fun trackPhotoCalendarPhotoSaveButtonTap() {
        EventTracker(Name.PhotoCalendarPhotoSaveButtonTap.id).track()
    }


    fun trackScreenPhotoCalendarConfirmPage() {
        EventTracker(Name.ScreenPhotoCalendarConfirmPage.id).track()
    }

    fun trackPhotoCalendarGoToOrderButtonTap() {
        EventTracker(Name.PhotoCalendarGoToOrderButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarSelectAddressPage() {
        EventTracker(Name.ScreenPhotoCalendarSelectAddressPage.id).track()
    }

    fun trackPhotoCalendarAddAddressButtonTap() {
        EventTracker(Name.PhotoCalendarAddAddressButtonTap.id).track()
    }

    /**
     * When destination.id is null, the event is still tracked, just without destination_id. A
     * non-null id is converted with toInt() before it is attached.
     */
    fun trackPhotoCalendarAddressRowTap(destination: Destination) {
        val name = Name.PhotoCalendarAddressRowTap
        val tracker = EventTracker(name.id)
        destination.id?.let {
            tracker.addParam(destinationKey, it.toInt())
        }
        // Here Adjust is posted before track(), the reverse of the other dual-sink functions. The
        // two calls are independent, so their order only affects which sink is called first.
        AdjustManager.postEvent(name.ajdustKey)
        tracker.track()
    }

    /**
     * Posts AdjustManager.Key.PhotoCalendarSelectAddressFinish after the EventTracker event.
     */
    fun trackPhotoCalendarSelectAddressFinishButtonTap() {
        val name = Name.PhotoCalendarSelectAddressFinishButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackScreenPhotoCalendarManageAddressPage() {
        EventTracker(Name.ScreenPhotoCalendarManageAddressPage.id).track()
    }

    fun trackScreenPhotoCalendarEditAddressPage() {
        EventTracker(Name.ScreenPhotoCalendarEditAddressPage.id).track()
    }

    fun trackPhotoCalendarEditAddressFinishButtonTap() {
        EventTracker(Name.PhotoCalendarEditAddressFinishButtonTap.id).track()
    }

    fun trackPhotoCalendarDestinationDeleteButtonTap() {
        EventTracker(Name.PhotoCalendarDestinationDeleteButtonTap.id).track()
    }

    fun trackPhotoCalendarPrivacyPolicyButtonTap() {
        EventTracker(Name.PhotoCalendarPrivacyPolicyButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarCreditCardPage() {
        EventTracker(Name.ScreenPhotoCalendarCreditCardPage.id).track()
    }

    /**
     * Posts the RegisterCreditCardFinish key. The card registration and card change taps below
     * post RegisterCreditCardStart instead.
     */
    fun trackPhotoCalendarCreditCardChangeButtonTap() {
        val name = Name.PhotoCalendarCreditCardChangeButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackScreenPhotoCalendarOrderConfirmPage() {
        EventTracker(Name.ScreenPhotoCalendarOrderConfirmPage.id).track()
    }

    fun trackPhotoCalendarCouponUseButtonTap() {
        EventTracker(Name.PhotoCalendarCouponUseButtonTap.id).track()
    }

    /**
     * This tap and the card change tap below post the same RegisterCreditCardStart key, so Adjust
     * cannot tell registration from change.
     */
    fun trackPhotoCalendarCardRegistrationButtonTap() {
        val name = Name.PhotoCalendarCardRegistrationButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackPhotoCalendarCardChangeButtonTap() {
        val name = Name.PhotoCalendarCardChangeButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    /**
     * Posts AdjustManager.Key.PhotoCalendarOrderFinish after the EventTracker event.
     */
    fun trackPhotoCalendarOrderFinishButtonTap() {
        val name = Name.PhotoCalendarOrderFinishButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackPhotoCalendarTermsOfUseButtonTap() {
        EventTracker(Name.PhotoCalendarTermsOfUseButtonTap.id).track()
    }

    fun trackPhotoCalendarSpecifiedCommercialTransactionButtonTap() {
        EventTracker(Name.PhotoCalendarSpecifiedCommercialTransactionButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarOrderCompletePage() {
        EventTracker(Name.ScreenPhotoCalendarOrderCompletePage.id).track()
    }

    fun trackScreenPhotoCalendarCouponPage() {
        EventTracker(Name.ScreenPhotoCalendarCouponPage.id).track()
    }

    fun trackPhotoCalendarCouponAdaptionsButtonTap() {
        EventTracker(Name.PhotoCalendarCouponAdaptionsButtonTap.id).track()
    }

    fun trackScreenPhotoCalendarOrderStatusPage() {
        EventTracker(Name.ScreenPhotoCalendarOrderStatusPage.id).track()
    }

    fun trackPhotoCalendarOrderStatusOrderChangeButtonTap() {
        EventTracker(Name.PhotoCalendarOrderStatusOrderChangeButtonTap.id).track()
    }

    /**
     * The order-status card change and registration taps also post RegisterCreditCardStart. Adjust
     * therefore merges these events with the two confirm-page card taps above.
     */
    fun trackPhotoCalendarOrderStatusCreditCardChangeButtonTap() {
        val name = Name.PhotoCalendarOrderStatusCreditCardChangeButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }

    fun trackPhotoCalendarOrderStatusCreditCardRegistrationButtonTap() {
        val name = Name.PhotoCalendarOrderStatusCreditCardRegistrationButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }


    /**
     * Posts AdjustManager.Key.PhotoCalendarOrderStop after the EventTracker event.
     */
    fun trackPhotoCalendarOrderStatusOrderStopButtonTap() {
        val name = Name.PhotoCalendarOrderStatusOrderStopButtonTap
        EventTracker(name.id).track()
        AdjustManager.postEvent(name.ajdustKey)
    }


    fun trackScreenPhotoCalendarOrderHistoryPage() {
        EventTracker(Name.ScreenPhotoCalendarOrderHistoryPage.id).track()
    }

    fun trackPhotoCalendarOrderHistoryDetailImageTap() {
        EventTracker(Name.PhotoCalendarOrderHistoryDetailImageTap.id).track()
    }

    /**
     * id is the event name given to EventTracker. ajdustKey defaults to AdjustManager.Key.Empty
     * when an entry gives no second argument.
     */
    enum class Name(val id: String, val ajdustKey: AdjustManager.Key = AdjustManager.Key.Empty) {
        /**
         * Every entry given an explicit Adjust key is passed to AdjustManager.postEvent by its
         * tracking function. Adding a key here has no effect until the matching function posts it.
         */
        PhotoCalendarEditButtonTap("photoCalendarEditButtonTap", AdjustManager.Key.PhotoCalendarEditStart),
        PhotoCalendarAddressRegistrationButtonTap("photoCalendarAddressRegistrationButtonTap", AdjustManager.Key.PhotoCalendarSelectAddressStart),
        PhotoCalendarAboutPageImageTap("photoCalendarAboutPageImageTap", AdjustManager.Key.PhotoCalendarAboutPagePV),
        PhotoCalendarAboutPageTextTap("photoCalendarAboutPageTextTap", AdjustManager.Key.PhotoCalendarAboutPagePV),
        PhotoCalendarImageTap("photoCalendarImageTap"),
        PhotoCalendarAddressEditButtonTap("photoCalendarAddressEditButtonTap"),
        PhotoCalendarOrderStatusButtonTap("photoCalendarOrderStatusButtonTap"),
        PhotoCalendarOrderHistoryButtonTap("photoCalendarOrderHistoryButtonTap"),
        PhotoCalendarCouponButtonTap("photoCalendarCouponButtonTap"),
        ScreenPhotoCalendarEditPage("screenPhotoCalendarEditPage"),
        PhotoCalendarEditPhotoImageTap("photoCalendarEditPhotoImageTap"),
        PhotoCalendarEditChildButtonTap("photoCalendarEditChildButtonTap"),
        PhotoCalendarEditAgeButtonTap("photoCalendarEditAgeButtonTap"),
        PhotoCalendarEditMessageButtonTap("photoCalendarEditMessageButtonTap"),
        PhotoCalendarEditGrowthRecordButtonTap("photoCalendarEditGrowthRecordButtonTap"),
        PhotoCalendarEditLayoutTypeButtonTap("photoCalendarEditLayoutTypeButtonTap"),
        PhotoCalendarEditDesignButtonTap("photoCalendarEditDesignButtonTap"),
        PhotoCalendarEditConfirmButtonTap("photoCalendarEditConfirmButtonTap"),
        ScreenPhotoCalendarSelectLayoutTypePage("screenPhotoCalendarSelectLayoutTypePage"),
        PhotoCalendarSelectLayoutType("photoCalendarSelectLayoutType"),
        PhotoCalendarLayoutTypeSaveButtonTap("photoCalendarLayoutTypeSaveButtonTap"),
        ScreenPhotoCalendarSelectDesignPage("screenPhotoCalendarSelectDesignPage"),
        PhotoCalendarSelectDesign("photoCalendarSelectDesign"),
        PhotoCalendarDesignSaveButtonTap("photoCalendarDesignSaveButtonTap"),
        ScreenPhotoCalendarSelectChildPage("screenPhotoCalendarSelectChildPage"),
        PhotoCalendarSelectChildTap("photoCalendarSelectChildTap"),
        PhotoCalendarChildSaveButtonTap("photoCalendarChildSaveButtonTap"),
        PhotoCalendarChildAddButtonTap("photoCalendarChildAddButtonTap"),
        ScreenPhotoCalendarEditGrowthRecordPage("screenPhotoCalendarEditGrowthRecordPage"),
        PhotoCalendarGrowthRecordSaveButtonTap("photoCalendarGrowthRecordSaveButtonTap"),
        ScreenPhotoCalendarEditAgePage("screenPhotoCalendarEditAgePage"),
        PhotoCalendarAgeSaveButtonTap("photoCalendarAgeSaveButtonTap"),
        ScreenPhotoCalendarEditMessagePage("screenPhotoCalendarEditMessagePage"),
        PhotoCalendarMessageSaveButtonTap("photoCalendarMessageSaveButtonTap"),
        ScreenPhotoCalendarEditPhotoPage("screenPhotoCalendarEditPhotoPage"),
        PhotoCalendarSydatroPhotoTabTap("photoCalendarSydatroPhotoTabTap"),
        PhotoCalendarDevicePhotoTabTap("photoCalendarDevicePhotoTabTap"),
        PhotoCalendarBrightnessAdjustmentButtonTap("photoCalendarBrightnessAdjustmentButtonTap"),
        PhotoCalendarPhotoSaveButtonTap("photoCalendarPhotoSaveButtonTap"),
        ScreenPhotoCalendarConfirmPage("screenPhotoCalendarConfirmPage"),
        PhotoCalendarGoToOrderButtonTap("photoCalendarGoToOrderButtonTap"),
        ScreenPhotoCalendarSelectAddressPage("screenPhotoCalendarSelectAddressPage"),
        PhotoCalendarAddAddressButtonTap("photoCalendarAddAddressButtonTap"),
        /**
         * This entry has no explicit key, but trackPhotoCalendarAddressRowTap still posts its
         * ajdustKey, which is therefore the default value.
         */
        PhotoCalendarAddressRowTap("photoCalendarAddressRowTap"),
        PhotoCalendarSelectAddressFinishButtonTap("photoCalendarSelectAddressFinishButtonTap", AdjustManager.Key.PhotoCalendarSelectAddressFinish),
        ScreenPhotoCalendarManageAddressPage("screenPhotoCalendarManageAddressPage"),
        ScreenPhotoCalendarEditAddressPage("screenPhotoCalendarEditAddressPage"),
        PhotoCalendarEditAddressFinishButtonTap("photoCalendarEditAddressFinishButtonTap"),
        PhotoCalendarDestinationDeleteButtonTap("photoCalendarDestinationDeleteButtonTap"),
        PhotoCalendarPrivacyPolicyButtonTap("photoCalendarPrivacyPolicyButtonTap"),
        ScreenPhotoCalendarCreditCardPage("screenPhotoCalendarCreditCardPage"),
        PhotoCalendarCreditCardChangeButtonTap("photoCalendarCreditCardChangeButtonTap", AdjustManager.Key.PhotoCalendarRegisterCreditCardFinish),
        ScreenPhotoCalendarOrderConfirmPage("screenPhotoCalendarOrderConfirmPage"),
        PhotoCalendarCouponUseButtonTap("photoCalendarCouponUseButtonTap"),
        PhotoCalendarCardRegistrationButtonTap("photoCalendarCardRegistrationButtonTap", AdjustManager.Key.PhotoCalendarRegisterCreditCardStart),
        PhotoCalendarCardChangeButtonTap("photoCalendarCardChangeButtonTap", AdjustManager.Key.PhotoCalendarRegisterCreditCardStart),
        PhotoCalendarOrderFinishButtonTap("photoCalendarOrderFinishButtonTap", AdjustManager.Key.PhotoCalendarOrderFinish),
        PhotoCalendarTermsOfUseButtonTap("photoCalendarTermsOfUseButtonTap"),
        PhotoCalendarSpecifiedCommercialTransactionButtonTap("photoCalendarSpecifiedCommercialTransactionButtonTap"),
        ScreenPhotoCalendarOrderCompletePage("screenPhotoCalendarOrderCompletePage"),
        ScreenPhotoCalendarCouponPage("screenPhotoCalendarCouponPage"),
        PhotoCalendarCouponAdaptionsButtonTap("photoCalendarCouponAdaptionsButtonTap"),
        ScreenPhotoCalendarOrderStatusPage("screenPhotoCalendarOrderStatusPage"),
        PhotoCalendarOrderStatusOrderChangeButtonTap("photoCalendarOrderStatusOrderChangeButtonTap"),
        PhotoCalendarOrderStatusCreditCardChangeButtonTap("photoCalendarOrderStatusCreditCardChangeButtonTap", AdjustManager.Key.PhotoCalendarRegisterCreditCardStart),
        PhotoCalendarOrderStatusCreditCardRegistrationButtonTap("photoCalendarOrderStatusCreditCardRegistrationButtonTap", AdjustManager.Key.PhotoCalendarRegisterCreditCardStart),
        PhotoCalendarOrderStatusOrderStopButtonTap("photoCalendarOrderStatusOrderStopButtonTap", AdjustManager.Key.PhotoCalendarOrderStop),
        ScreenPhotoCalendarOrderHistoryPage("screenPhotoCalendarOrderHistoryPage"),
        PhotoCalendarOrderHistoryDetailImageTap("photoCalendarOrderHistoryDetailImageTap");
    }

    /**
     * id is the string value sent under the "position" parameter.
     */
    enum class ImagePosition(val id: String) {
        Left("left"),
        Right("right");

        /**
         * Key equals the literal "position" that the tracking functions use directly. If either
         * one is renamed, the two must be changed together.
         */
        companion object {
            const val Key = "position"
        }
    }

    /**
     * Codes are not in declaration order: Simple is 0, Letter is 1, Record is 2. Reordering the
     * constants does not change what is sent, because code is used, not the ordinal.
     */
    enum class LayoutType(val code: Int) {
        Simple(0),
        Record(2),
        Letter(1);

        companion object {
            /**
             * Same value as DesignType.Key, because layout and design events both report under
             * "type".
             */
            const val Key = "type"
            /**
             * Maps one of three layout view ids to its LayoutType. Any other id returns null, so
             * callers must handle null before tracking. For example, R.id.record_calendar_layout
             * gives Record, which is then sent as 2.
             */
            fun fromLayoutId(id: Int): LayoutType? {
                return when (id) {
                    R.id.letter_calendar_layout -> Letter
                    R.id.record_calendar_layout -> Record
                    R.id.simple_calendar_layout -> Simple
                    else -> null
                }
            }
        }
    }

    /**
     * January through December use ids 1 to 12 in month order. BirthDay is 13, Plain01 to Plain05
     * are 14 to 18, and WhiteA is 19.
     */
    enum class DesignType(val id: Int) {
        January(1),
        February(2),
        March(3),
        April(4),
        May(5),
        June(6),
        Jury(7),
        August(8),
        September(9),
        October(10),
        November(11),
        December(12),
        BirthDay(13),
        Plain01(14),
        Plain02(15),
        Plain03(16),
        Plain04(17),
        Plain05(18),
        WhiteA(19);

        companion object {
            /**
             * Same string as LayoutType.Key, since design events also report under "type".
             */
            const val Key = "type"
            /**
             * Maps each listed model design to the tracker constant of the same name. Any model
             * value not listed falls to the else branch and is reported as Plain01 (id 14).
             */
            fun fromDesignType(designType: jp.sydatro.android.model.store.DesignType): DesignType = when (designType) {
                jp.sydatro.android.model.store.DesignType.January -> January
                jp.sydatro.android.model.store.DesignType.February -> February
                jp.sydatro.android.model.store.DesignType.March -> March
                jp.sydatro.android.model.store.DesignType.April -> April
                jp.sydatro.android.model.store.DesignType.May -> May
                jp.sydatro.android.model.store.DesignType.June -> June
                jp.sydatro.android.model.store.DesignType.Jury -> Jury
                jp.sydatro.android.model.store.DesignType.August -> August
                jp.sydatro.android.model.store.DesignType.September -> September
                jp.sydatro.android.model.store.DesignType.October -> October
                jp.sydatro.android.model.store.DesignType.November -> November
                jp.sydatro.android.model.store.DesignType.December -> December
                jp.sydatro.android.model.store.DesignType.BirthDay -> BirthDay
                jp.sydatro.android.model.store.DesignType.Plain01 -> Plain01
                jp.sydatro.android.model.store.DesignType.Plain02 -> Plain02
                jp.sydatro.android.model.store.DesignType.Plain03 -> Plain03
                jp.sydatro.android.model.store.DesignType.Plain04 -> Plain04
                jp.sydatro.android.model.store.DesignType.Plain05 -> Plain05
                jp.sydatro.android.model.store.DesignType.WhiteA -> WhiteA
                else -> Plain01
            }
        }
    }

    /**
     * code is the value sent under "edited": 1 for Change and 0 for NoChange.
     */
    enum class Edited(val code: Int) {
        Change(1),
        NoChange(0);

        companion object {
            const val Key = "edited"
        }
    }

    /**
     * code is the value sent under "brightness": 1 for On and 0 for Off.
     */
    enum class Brightness(val code: Int) {
        On(1),
        Off(0);

        /**
         * Key equals the literal "brightness" used in
         * trackPhotoCalendarBrightnessAdjustmentButtonTap. Keep the two in step.
         */
        companion object {
            const val Key = "brightness"
        }
    }

}
