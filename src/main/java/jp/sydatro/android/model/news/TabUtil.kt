/*
 * Splits newTabs into two complementary lists: event tabs absent from oldTabs, returned in reverse
 * order, and all remaining tabs in their original order.
 */
@file:JvmName("TabUtil")

package jp.sydatro.android.model.news

fun getNewEventTab(oldTabs: List<Tab>, newTabs: List<Tab>): List<Tab> {
    return newTabs
            .filter { it.type != null && it.type == Tab.Type.Event.id && !oldTabs.contains(it) }
            .reversed()
}

fun getExcludeNewEventTab(oldTabs: List<Tab>, newTabs: List<Tab>): List<Tab> {
    return newTabs
            .filter { it.type == null || it.type != Tab.Type.Event.id || oldTabs.contains(it) }
}
