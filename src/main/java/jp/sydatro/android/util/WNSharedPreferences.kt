package jp.sydatro.android.util

import android.content.Context

import jp.sydatro.android.model.User

/**
 * Wrapper around the app's Android [SharedPreferences]
 */
object WNSharedPreferences {
    /**
     * Returns the current user's ID
     * @return the user ID, or an empty string when there is none
     */
    private val userId: String
        get() {
            // Resolved on every access, so the suffixed keys follow whichever user User.me()
            // returns at call time.
            val user : User = User.me() ?: return ""

            return user.userId ?: ""
        }

    /**
     * Stores an int value
     * @param key
     * @param value
     */
    fun putInt(context: Context, key: String, value: Int) {
        // Every method here uses the same private preferences file named after the app package.
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.putInt(key, value)
        // apply() updates memory at once and writes to disk in the background; reads right after
        // already see the new value.
        spEditor.apply()
    }

    /**
     * Stores an int value under a key suffixed with the user ID
     * @param key
     * @param value
     */
    fun putIntWithUserId(context: Context, key: String, value: Int) {
        putInt(context, key + userId, value)
    }

    /**
     * Stores a string value
     * @param key
     * @param value
     */
    fun putString(context: Context, key: String, value: String) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.putString(key, value)
        spEditor.apply()
    }

    /**
     * Stores true for the key
     * @param key
     */
    fun flagUp(context: Context, key: String) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.putBoolean(key, true)
        spEditor.apply()
    }

    /**
     * Stores true under a key suffixed with the user ID
     * @param key
     */
    fun flagUpWithUserId(context: Context, key: String) {
        flagUp(context, key + userId)
    }

    /**
     * Stores a long value
     * @param key
     * @param value
     */
    fun putLong(context: Context, key: String, value: Long) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.putLong(key, value)
        spEditor.apply()
    }

    /**
     * Reads an int value
     * @param key
     * @param defValue value returned when the key is missing
     * @return the stored value
     */
    fun getInt(context: Context, key: String, defValue: Int): Int {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        return sp.getInt(key, defValue)
    }

    /**
     * Reads an int value stored under a key suffixed with the user ID
     * @param key
     * @param defValue value returned when the key is missing
     * @return the stored value
     */
    fun getIntWithUserId(context: Context, key: String, defValue: Int): Int {
        return getInt(context, key + userId, defValue)
    }

    /**
     * Reads a string value
     * @param key
     * @param defValue value returned when the key is missing
     * @return the stored value, or an empty string when null
     */
    fun getString(context: Context, key: String, defValue: String?): String {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // Callers never receive null, so a stored empty string and a missing key read the same
        // when defValue is null or empty.
        return sp.getString(key, defValue) ?: ""
    }

    /**
     * Reads a boolean flag
     * @param key
     * @return the stored flag, false when missing
     */
    fun isFlagUp(context: Context, key: String): Boolean {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // A missing key reads as false, so lowering a flag can be done with remove().
        return sp.getBoolean(key, false)
    }

    /**
     * Reads a boolean flag stored under a key suffixed with the user ID
     * @param key
     * @return the stored flag, false when missing
     */
    fun isFlagUpWithUserId(context: Context, key: String): Boolean {
        return isFlagUp(context, key + userId)
    }

    /**
     * Reads a long value
     * @param key
     * @param defValue value returned when the key is missing
     * @return the stored value
     */
    fun getLong(context: Context, key: String, defValue: Long): Long {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        return sp.getLong(key, defValue)
    }

    /**
     * Removes the key
     * @param key
     */
    fun remove(context: Context, key: String) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.remove(key)
        spEditor.apply()
    }

    /**
     * Stores a set of strings
     * @param key
     * @param element
     */
    fun putList(context: Context, key: String, element: Set<String>?) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        // Passing null to putStringSet removes the key instead of storing an empty set.
        spEditor.putStringSet(key, element)
        spEditor.apply()
    }

    /**
     * Adds a string to the stored set
     * @param key
     * @param element
     */
    fun addList(context: Context, key: String, element: String) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

        // The set returned by getStringSet must not be modified, so a mutable copy is taken first.
        val set = sp.getStringSet(key, emptySet())?.toMutableSet()
        // add() returns a non-null Boolean, so the set is written back even when the element was
        // already present.
        set?.add(element)?.let { putList(context, key , set?.toSet())}
    }

    /**
     * Reads the stored set of strings
     * @param key
     * @return Set<String>
     */
    fun getList(context: Context, key: String): Set<String>?{
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // Callers must not modify the returned set, since it may be the instance the preferences
        // hold.
        return sp.getStringSet(key, emptySet())
    }
}
