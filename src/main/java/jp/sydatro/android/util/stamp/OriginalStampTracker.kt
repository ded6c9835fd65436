/*
 * Sends analytics events for the original stamp flow, from the config and post-start banners
 * through the edit, brightness, web guidance and preview screens. Each method builds an
 * EventTracker from a Name id, chains addParam calls under Key ids, and ends with track(), so
 * parameters have to be added before that final call. Every method that takes a Stamp sends the
 * same three stamp fields. Some also send where the action happened, the photo source, a
 * brightness value or a stamp type. Every method is @JvmStatic so Java code can call it on the
 * class itself.
 */
package jp.sydatro.android.util.stamp

import jp.sydatro.android.model.Stamp
import jp.sydatro.android.util.puree.tracker.EventTracker

import kotlin.jvm.JvmStatic

object OriginalStampTracker {
    /**
     * Sent as its integer id, so Home logs 0 and INPUT logs 1; reordering entries changes nothing,
     * but editing an id changes the logged value.
     */
    enum class At(val id: Int){
        Home(0),
        INPUT(1)
    }

    /**
     * Logged as id under PHOTO_FROM: Sydatro is 0, Local is 1.
     */
    enum class PhotoFrom(val id: Int){
        Sydatro(0),
        Local(1)
    }

    /**
     * Parameter names sent are the id strings, not the constant names, so STAMP_GROUP_VALUE is
     * logged under its id; renaming a constant keeps the logged key, editing an id changes it.
     */
    enum class Key(val id: String){
        STAMP_GROUP_NAME("stamp_group_name"),
        STAMP_GROUP_VALUE("stamp_value"),
        STAMP_GROUP_DIRECTORY("stamp_group_directory"),
        BRIGHTNESS("brightness"),
        PHOTO_FROM("photo_from"),
        AT("at"),
        STAMP_TYPE("stamp_type"),
    }

    /**
     * The event name sent is the id string; four ids start with stamp and three with screen
     * instead of originalStamp, so reports must match them as written.
     */
    enum class Name(val id: String){
        ConfigBannerImp("originalStampConfigBannerImp"),
        ConfigBannerTap("originalStampConfigBannerTap"),
        PostStartBannerTap("originalStampPostStartBannerTap"),
        EditNextNavButtonTap("originalStampEditNextNavButtonTap"),
        EditCloseNavButtonTap("originalStampEditCloseNavButtonTap"),
        EditCloseAlertTap("originalStampEditCloseAlertTap"),
        ScreenEdit("screenOriginalStampEdit"),
        ScreenBrightness("screenOriginalStampBrightness"),
        BrightnessBackNavButtonTap("originalStampBrightnessBackNavButtonTap"),
        BrightnessCompleteNavButtonTap("originalStampBrightnessCompleteNavButtonTap"),
        ScreenWebGuidance("screenOriginalStampWebGuidance"),
        WebGuidanceCreateButtonTap("originalStampWebGuidanceCreateButtonTap"),
        PreviewEditButtonTap("originalStampPreviewEditButtonTap"),

        PreviewCancelButtonTap("stampPreviewCancelButtonTap"),
        PreviewPostButtonTap("stampPreviewPostButtonTap"),
        PreviewLineButtonTap("originalStampPreviewLineButtonTap"),
        PreviewInstagramButtonTap("originalStampPreviewInstagramButtonTap"),
        PreviewStampImageTap("stampPreviewStampImageTap"),
        SelectedStampTap("stampSelectedStampTap"),
        TapForCreate("originalStampTapForCreate"),
        DetailWebGuidanceLinkTap("originalStampDetailWebGuidanceLinkTap"),
    }

    /**
     * Banner and other parameterless events send only the event name.
     */
    @JvmStatic
    fun trackConfigBannerImp(){
        EventTracker(Name.ConfigBannerImp.id).track()
    }

    @JvmStatic
    fun trackConfigBannerTap(){
        EventTracker(Name.ConfigBannerTap.id).track()
    }

    @JvmStatic
    fun trackPostStartBannerTap(){
        EventTracker(Name.PostStartBannerTap.id).track()
    }

    /**
     * Passes the stamp's group name, value and original stamp directory through unchanged; the
     * edit-close, close-alert, screen and brightness-back events below send this same set.
     */
    @JvmStatic
    fun trackEditNextNavButtonTap(stamp: Stamp){
        EventTracker(Name.EditNextNavButtonTap.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    @JvmStatic
    fun trackEditCloseNavButtonTap(stamp: Stamp){
        EventTracker(Name.EditCloseNavButtonTap.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * Uses the same three stamp fields as the nav button events around it.
     */
    @JvmStatic
    fun trackEditCloseAlertTap(stamp: Stamp){
        EventTracker(Name.EditCloseAlertTap.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    @JvmStatic
    fun trackScreenEdit(stamp: Stamp){
        EventTracker(Name.ScreenEdit.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * Sends only the stamp fields; brightness and photo source are sent by
     * trackBrightnessCompleteNavButtonTap.
     */
    @JvmStatic
    fun trackScreenBrightness(stamp: Stamp){
        EventTracker(Name.ScreenBrightness.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    @JvmStatic
    fun trackBrightnessBackNavButtonTap(stamp: Stamp){
        EventTracker(Name.BrightnessBackNavButtonTap.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * Adds brightness as the raw Int it is given and photoFrom as its id, e.g. PhotoFrom.Local
     * logs 1, ahead of the three stamp fields.
     */
    @JvmStatic
    fun trackBrightnessCompleteNavButtonTap(
        stamp: Stamp,
        bringhtness: Int,
        photoFrom: PhotoFrom,
    ){
        EventTracker(Name.BrightnessCompleteNavButtonTap.id)
            .addParam(Key.BRIGHTNESS.id, bringhtness)
            .addParam(Key.PHOTO_FROM.id, photoFrom.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * Only the event name is sent, with no stamp data.
     */
    @JvmStatic
    fun trackWebGuidanceCreateButtonTap(){
        EventTracker(Name.WebGuidanceCreateButtonTap.id).track()
    }

    /**
     * Adds at.id before the stamp fields, so reports can tell Home (0) from INPUT (1) for the same
     * preview action.
     */
    @JvmStatic
    fun trackPreviewEditButtonTap(stamp: Stamp, at: At){
        EventTracker(Name.PreviewEditButtonTap.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * stampType is passed through as the raw Int with no range check; cancel and post send it
     * between the group name and value, while image tap, selected and create send it last.
     */
    @JvmStatic
    fun trackPreviewCancelButtonTap(stamp: Stamp, at: At, stampType: Int){
        EventTracker(Name.PreviewCancelButtonTap.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_TYPE.id, stampType)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    @JvmStatic
    fun trackPreviewPostButtonTap(stamp: Stamp, at: At, stampType: Int){
        EventTracker(Name.PreviewPostButtonTap.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_TYPE.id, stampType)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * The LINE and Instagram button events send at and the three stamp fields but no stamp type.
     */
    @JvmStatic
    fun trackPreviewLineButtonTap(stamp: Stamp, at: At){
        EventTracker(Name.PreviewLineButtonTap.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    @JvmStatic
    fun trackPreviewInstagramButtonTap(stamp: Stamp, at: At){
        EventTracker(Name.PreviewInstagramButtonTap.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .track()
    }

    /**
     * Same parameters as the cancel and post events, with stampType added last.
     */
    @JvmStatic
    fun trackPreviewStampImageTap(stamp: Stamp, at: At, stampType: Int){
        EventTracker(Name.PreviewStampImageTap.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .addParam(Key.STAMP_TYPE.id, stampType)
            .track()
    }

    /**
     * Sends the same parameters in the same order as trackPreviewStampImageTap; only the event
     * name differs.
     */
    @JvmStatic
    fun trackSelectedStampTap(stamp: Stamp, at: At, stampType: Int){
        EventTracker(Name.SelectedStampTap.id)
                .addParam(Key.AT.id, at.id)
                .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
                .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
                .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
                .addParam(Key.STAMP_TYPE.id, stampType)
                .track()
    }

    /**
     * Sends at, the three stamp fields and stampType, like the selected-stamp event.
     */
    @JvmStatic
    fun trackTapForCreate(stamp: Stamp, at: At, stampType: Int){
        EventTracker(Name.TapForCreate.id)
            .addParam(Key.AT.id, at.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stamp.stamp_group_name)
            .addParam(Key.STAMP_GROUP_VALUE.id, stamp.stamp_value)
            .addParam(Key.STAMP_GROUP_DIRECTORY.id, stamp.original_stamp_directory)
            .addParam(Key.STAMP_TYPE.id, stampType)
            .track()
    }

    /**
     * Takes only a group name string, not a Stamp, so this is the one stamp event sending
     * STAMP_GROUP_NAME alone.
     */
    @JvmStatic
    fun trackDetailWebGuidanceLinkTap(stampGroupName: String){
        EventTracker(Name.DetailWebGuidanceLinkTap.id)
            .addParam(Key.STAMP_GROUP_NAME.id, stampGroupName)
            .track()
    }

    /**
     * Screen event with no parameters, like the web guidance create button.
     */
    @JvmStatic
    fun trackScreenWebGuidance() {
        EventTracker(Name.ScreenWebGuidance.id).track()
    }
}
