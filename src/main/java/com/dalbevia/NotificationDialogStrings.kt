/*
 * Holds the notification dialog's title and three button labels, one fixed set per enum constant.
 */
package com.dalbevia

internal enum class NotificationDialogStrings(
    val title: String, val close: String, val pollNowButton: String, val testButton: String
) {
    SC("通知", "关闭", "立即轮询", "测试"),
    TC("通知", "關閉", "立即輪詢", "測試"),
    EN("Notifications", "Close", "Poll now", "Test")
}
