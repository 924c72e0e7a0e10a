/*
 * Pairs each join action with a string id and a display label.
 */
package com.fenroro.loyalty.dao.model.login

enum class EJoinAction(val id: String, val value: String) {
    DO_NOTHING("1", "Do Nothing"),
    DISPLAY_PROGRAMS("2", "Display Programs"),
    WEB_PAGE("3", "Display Webpage"),
    FORM("4", "Display Form");
}
